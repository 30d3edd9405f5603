/*
 * Game activity that links the native Cocos2d-x layer with the platform SDK base class. onCreate
 * stores the instance in a static field, registers it as the AndroidNDKHelper receiver and
 * initializes CMGEInvoke with fixed channel values. Calls from native code arrive at the methods
 * that take a JSONObject. These unpack the parameters and hand off to SdkBaseActivity. Results go
 * back to native code through AndroidNDKHelper.SendMessageWithParameters under the names
 * receiveLoginInfo and receiveCallBack.
 */
package com.platform.main;

import android.os.Bundle;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;
import com.platform.main.sdk.invoke.CMGEInvoke;
import com.platform.main.sdk.src.SdkBaseActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SdkBaseActivity
{
    /**
     * Set in onCreate and never cleared in this class, so it keeps the most recently created
     * instance.
     */
    public static MainActivity instances = null;

    protected MainActivity getInstances()
    {
        return instances;
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instances = this;
        System.out.println("android logcat onCreate");
        // Makes this activity the target of messages that native code sends through
        // AndroidNDKHelper.
        AndroidNDKHelper.SetNDKReciever(this);
        String groupId =  "hhw_yingyongbao";
        String wxId = "67";
        String payId = "hhw";
        String refName = "应用宝";
        CMGEInvoke.getInstance().init(this, groupId, wxId, payId, refName);
    }

    public Cocos2dxGLSurfaceView onCreateView()
    {
        System.out.println("android logcat onCreateView");
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    /**
     * The result goes into the login payload as otherpl, so native code receives an empty string
     * there.
     */
    public static String getOtherPl()
    {
        return "";
    }

    public static void showToolBar()
    {
    }

    public static String getPlatformName()
    {
        // Always yields "Android_yingyongbao".
        return "Android_" + "yingyongbao";
    }

    public static String getWxShare()
    {
        return "false";
    }

    public static boolean isLogin()
    {
        return false;
    }

    public void enterPlatform(JSONObject prms) {
        super.enterPlatform(prms);
    }

    public void initialize(JSONObject prms)
    {
        System.out.println("android logcat initialize prms=" + prms.toString());
        super.initialize(prms);
    }

    /**
     * The prms argument is ignored, and the base login that takes no arguments is used.
     */
    public void login(JSONObject prms)
    {
        super.login();
    }

    public void loginGame(JSONObject prms)
    {
        super.loginGame(prms);
    }

    public void loginWithQQ(JSONObject prms)
    {
        super.loginWithQQ(prms);
    }

    public void loginWithWeixin(JSONObject prms)
    {
        super.loginWithWeixin(prms);
    }

    public void logout()
    {
        System.out.println("android logcat logout");
        letUserLogout();
    }

    /**
     * Like the no-argument overload, but it also logs prms; prms has no other effect on the
     * logout.
     */
    public void logout(JSONObject prms)
    {
        System.out.println("android logcat logout prms=" + prms);
        letUserLogout();
    }

    /**
     * Tells native code through receiveCallBack with {"functionName":"logout"}. If put throws, the
     * message is still sent, with an empty object.
     */
    public void logoutCallBack()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("functionName", "logout");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
        System.out.println("android logcat logoutCallBack");
    }

    /**
     * Ignores code and userName and builds the payload from inherited session fields. state is
     * fixed at "0", and accessToken is sent twice, under both openkey and accessToken.
     */
    public void onGotAuthorizationCode(String code, String userName)
    {
        System.out.println("android logcat onGotAuthorizationCode");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("state", "0");
            jsonObject.put("openid", openid);
            jsonObject.put("openkey", accessToken);
            jsonObject.put("payToken", payToken);
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("action", action);
            jsonObject.put("pf", pf);
            jsonObject.put("pfkey", pfkey);
            jsonObject.put("newsdk", newsdkTag);
            jsonObject.put("otherpl", getOtherPl());
            System.out.println("android logcat onGotAuthorizationCode jsonObject=" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters("receiveLoginInfo", jsonObject);
    }

    public void onGotError(int errorCode)
    {
    }

    /**
     * Each key missing from prms leaves its argument null. If any getString throws, super.pay is
     * not called at all.
     */
    public void pay(JSONObject prms)
    {
        System.out.println("android logcat pay prms=" + prms.toString());
    	String coins = null;
    	String uid = null;
    	String groupId = null;
    	String payType = null;
    	String amount = null;
    	String otherInfo = null;
    	try {
			if(prms.has("coins")){
				coins = prms.getString("coins");
			}
			if(prms.has("uid")){
				uid = prms.getString("uid");
			}
			if(prms.has("groupId")){
				groupId = prms.getString("groupId");
			}
			if(prms.has("payType")){
				payType = prms.getString("payType");
			}
			if(prms.has("amount")){
				amount = prms.getString("amount");
			}
			if(prms.has("otherInfo")){
				otherInfo = prms.getString("otherInfo");
			}
			super.pay(coins,uid,groupId,payType,amount,otherInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * Ignores prms and only logs a fixed message.
     */
    public void pause(JSONObject prms)
    {
        Log.v("SampleSelector", "传过来的参数是 : ");
    }

    public void exit(JSONObject prms)
    {
        System.out.println("android logcat exit");
        doExit();
    }

    /**
     * optString gives "" for absent keys. Only level is defaulted, to "0", so that parseInt gets a
     * number; for example, a missing appUlevel passes 0. A non-numeric level still makes parseInt
     * throw NumberFormatException.
     */
    public void openCMGECustomerService(JSONObject prms) {
        System.out.println("openCMGECustomerService:"+prms.toString());
        String serverId = prms.optString("groupId");
        String serverName = prms.optString("groupName");
        String roleId = prms.optString("appUid");
        String roleName = prms.optString("appUname");
        String vipLevel = prms.optString("appUvip");
        String level = prms.optString("appUlevel");
        if(level.equals("")){
            level = "0";
        }
        CMGEInvoke.getInstance().show("yingyongbao"+roleId, "0", "", serverId, serverName, roleName, roleId, vipLevel, Integer.parseInt(level));
    }
    
    public String getPlatform()
    {
        return "yingyongbao";
    }
}
