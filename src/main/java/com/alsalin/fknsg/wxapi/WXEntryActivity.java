/*
 * Exposes the YSDK WeChat entry activity under this package, adding nothing of its own.
 */
package com.alsalin.fknsg.wxapi;

import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

public class WXEntryActivity extends YSDKWXEntryActivity {

}
