// Stand-in for Tencent YSDK (not the real SDK): sign-in keeps one local account made up on the device, billing
// answers unpaid unless a test has set the next answer to paid, reports and anti-addiction calls are only logged.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.UUID;

public class YSDKApi {
    public static final String TAG = "YSDK";
    private static UserListener userListener;
    private static UserLoginRet account;
    private static boolean nextRechargePaid;

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + activity);
    }

    public static void init() {
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
    }

    /**
     * Drops the listener, so onTimeLimitNotify and onLoginLimitNotify never fire here, unlike
     * YSDK, which calls them when a play-time or login limit applies.
     */
    public static void setAntiAddictListener(AntiAddictListener listener) {
    }

    public static void handleIntent(Intent intent) {
        Log.i(TAG, "handleIntent " + intent);
    }

    /** Signs in a new local account on that platform (1 QQ, 2 WeChat) and tells the user listener, flag 0. */
    public static void login(ePlatform platform) {
        // Signs in at once on the calling thread with no QQ or WeChat screen, whereas YSDK opens
        // that app and reports the result later through the user listener.
        account = new UserLoginRet();
        account.ret = 0;
        account.platform = platform == ePlatform.QQ ? 1 : 2;
        account.open_id = newToken();
        account.pf = platform == ePlatform.QQ ? "qq_m_qq" : "wechat_wx";
        account.pf_key = newToken();
        account.accessToken = newToken();
        account.payToken = newToken();
        Log.i(TAG, "login " + account);
        UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        if (userListener != null) {
            userListener.OnLoginNotify(ret);
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    /** Fills ret with the signed-in account (ret 0), or ret 1 when nobody is signed in. */
    public static void getLoginRecord(UserLoginRet ret) {
        if (account == null) {
            ret.ret = 1;
            return;
        }
        ret.ret = 0;
        ret.flag = 0;
        ret.platform = account.platform;
        ret.open_id = account.open_id;
        ret.pf = account.pf;
        ret.pf_key = account.pf_key;
        ret.accessToken = account.accessToken;
        ret.payToken = account.payToken;
    }

    public static void logout() {
        Log.i(TAG, "logout");
        account = null;
    }

    public static String getPf() {
        return account == null ? "" : account.pf;
    }

    public static String getPfKey() {
        return account == null ? "" : account.pf_key;
    }

    public static boolean switchUser(boolean useWakeupAccount) {
        return account != null;
    }

    /** A test's own call: the next recharge answers paid. */
    public static void setNextRechargePaid() {
        nextRechargePaid = true;
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ysdkExt, PayListener listener) {
        Log.i(TAG, "recharge zoneId=" + zoneId + " saveValue=" + saveValue + " ysdkExt=" + ysdkExt
                + " icon=" + appResData.length + " bytes");
        // Answers straight away with no payment page, whereas YSDK shows its pay screen and calls
        // the listener once the player finishes or leaves it.
        PayRet ret = new PayRet();
        ret.payState = nextRechargePaid ? 0 : 1;
        nextRechargePaid = false;
        listener.OnPayNotify(ret);
    }

    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName,
                                          long roleCreateTime, long roleLevel, long reserved,
                                          HashMap<String, String> extMap) {
        Log.i(TAG, "reportGameRoleInfo zoneId=" + zoneId + " zoneName=" + zoneName + " roleId=" + roleId
                + " roleName=" + roleName + " roleCreateTime=" + roleCreateTime + " roleLevel=" + roleLevel);
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        Log.i(TAG, "reportAntiAddictExecute type=" + ret.type + " time=" + time);
    }

    public static void setAntiAddictGameStart() {
        Log.i(TAG, "setAntiAddictGameStart");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy " + activity);
    }
}
