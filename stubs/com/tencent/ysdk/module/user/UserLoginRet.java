// Stand-in for Tencent YSDK's login record (not the real SDK): ret 0 signed in, 1 nobody; platform 1 QQ, 2 WeChat.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int ret = 1;
    public int flag;
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public String accessToken = "";
    public String payToken = "";

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    @Override
    public String toString() {
        return "UserLoginRet{ret=" + ret + ", flag=" + flag + ", platform=" + platform + ", open_id=" + open_id + "}";
    }
}
