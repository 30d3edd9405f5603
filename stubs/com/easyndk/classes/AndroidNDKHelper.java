// Stand-in for the bridge to the game's native side (not the real bridge): logs each message that would go there.
package com.easyndk.classes;

import android.util.Log;

import org.json.JSONObject;

public class AndroidNDKHelper {
    public static final String TAG = "AndroidNDKHelper";
    public static void SetNDKReciever(Object reciever) {
    }

    public static void SendMessageWithParameters(String name, JSONObject prms) {
        Log.i(TAG, name + " " + prms);
    }
}
