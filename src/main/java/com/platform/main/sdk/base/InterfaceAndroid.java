package com.platform.main.sdk.base;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

/**
 * Base of the game activity: what the native side calls on every channel.
 */
public abstract class InterfaceAndroid extends Cocos2dxActivity {

	/** Lua's "type" is the ordinal. */
	public enum fanctionType {
		K_ENTER_GAMESERVE, K_CREATE_NEWROLE, K_ENTER_THEGAMEHALL, K_ROLE_LEVEL
	}

	public abstract void initialize(JSONObject prms);

	public abstract void preExit();

	public abstract void handleInfonFromLua(JSONObject prms);

	public abstract void onGotAuthorizationCode(String code, String userName);

	public abstract void logoutCallBack();

	public void doExit() {
		preExit();
		finish();
	}

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
