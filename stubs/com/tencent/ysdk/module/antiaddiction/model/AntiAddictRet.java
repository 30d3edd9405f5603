// Stand-in for Tencent YSDK's anti-addiction notice (not the real SDK): type 1, 2 dialog, 3 web page; modal 1 forces logout.
package com.tencent.ysdk.module.antiaddiction.model;

public class AntiAddictRet {
    public int ret;
    public int type;
    public int modal;
    public String title = "";
    public String content = "";
    public String url = "";
}
