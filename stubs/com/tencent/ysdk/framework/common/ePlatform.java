// Stand-in for Tencent YSDK's platform choice (not the real SDK): the two sign-in platforms the code names.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ, WX
}
