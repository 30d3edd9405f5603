// Stand-in for the CMGE customer service SDK (not the real SDK): logs what it would open.
package com.platform.main.sdk.invoke;

import android.app.Activity;
import android.util.Log;

public class CMGEInvoke {
    public static final String TAG = "CMGEInvoke";
    private static final CMGEInvoke instance = new CMGEInvoke();

    public static CMGEInvoke getInstance() {
        return instance;
    }

    public void init(Activity activity, String groupId, String wxId, String payId, String refName) {
        Log.i(TAG, "init " + groupId + " " + wxId + " " + payId + " " + refName);
    }

    public void show(String uid, String type, String extra, String serverId, String serverName, String roleName,
                     String roleId, String vipLevel, int level) {
        Log.i(TAG, "show " + uid + " server=" + serverId + " " + serverName + " role=" + roleId + " " + roleName
                + " vip=" + vipLevel + " level=" + level);
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }
}
