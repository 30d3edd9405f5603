/*
 * Connects a game activity to the YSDK login, payment, Bugly and anti-addiction callbacks, and to
 * a game server reached over signed HTTP GET requests. A purchase runs in this order: pay asks the
 * server for an order, the handler then starts the YSDK recharge, OnPayNotify reports the result,
 * and requestPay confirms it with the server. Each HTTP call runs on a worker thread and posts its
 * reply back through handler, keyed by one of the request-type constants. The fields isPaying,
 * orderid, zoneid, amt, action and openkey are shared across these steps, so they must be set
 * before later steps read them.
 */
package com.platform.main.sdk.src;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;
import com.example.yingyongbao.R;
import newsdk.base.DeviceUuidFactory;
import com.platform.main.sdk.base.InterfaceAndroid;
import com.platform.main.sdk.invoke.CMGEInvoke;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import newsdk.base.BTLog;
import newsdk.base.PlatformUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses get the SDK lifecycle and callback wiring from here; logout handling and native
 * messaging come from InterfaceAndroid through logoutCallBack and handleInfonFromLua.
 */
public abstract class SdkBaseActivity extends InterfaceAndroid implements UserListener,BuglyListener,PayListener,AntiAddictListener{


	protected static final String TAG = "SdkBaseActivity";
	/**
	 * These values are the Message.what codes that sendRequest sets and handleMessage switches on,
	 * so each request can be matched to its reply.
	 */
	public final static int PAY_REQUEST =0;				//请求支付
	public final static int GET_ORDER_REQUEST =1;		//获取订单
	public final static int CANCEL_ORDER_REQUEST =2;	//取消订单
	public final static int REPORT_EXCEPTION =3;		//支付异常上报

	/**
	 * This flag becomes true once initialize has read the server URLs, and onDestroy clears it.
	 */
	protected boolean isInit = false;

	/**
	 * This flag guards against overlapping purchases, because pay returns early while it is set.
	 * Every success, failure and cancel path clears it, including the IOException path in
	 * sendRequest on the worker thread.
	 */
	private boolean isPaying;		//支付中标志
	private String payUrl = ""; 			// 正式版本：支付下单接口URL
	private String getOrderUrl = ""; 		// 正式版本：取订单接口URL
	private String cancelOrderUrl = ""; 	// 正式版本：撤单接口URL
	private String reportLogUrl = "";		// 支付异常日志上报接口
	private String pl = ""; 			// 注册的渠道
	private String gn = "";				// 游戏编号
	/**
	 * This holds the player id from the last pay call, and the exception reports reuse it.
	 */
	private String uid = "";

	/**	新增渠道接口属性
	 */
	protected String newsdkTag = "newsdk"; //透传参数
	/**
	 * refreshUserInfo and enterGame fill these fields from the YSDK login record. pay and the
	 * handler fill zoneid, amt and orderid. requestPay, cancelOrder and openChannelPay read them
	 * later.
	 */
	protected String action = ""; //渠道名称
	protected String openid = ""; //新玩家体系openid
	protected String accessToken = ""; //新玩家体系access token
	protected String payToken = ""; //新玩家体系pay token
	protected String openkey = ""; //新玩家体系key
	protected String amt = ""; //价格
	protected String pf = ""; //平台参数
	protected String pfkey = ""; //平台pf key
	protected String orderid = ""; //订单号
	protected String zoneid = ""; //区服号

	//下单请求回调接口Handler
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The handler is built in a field initializer with the no-argument constructor, so it
			// binds to the Looper of the thread that creates the activity, and its toasts and
			// dialogs run there. In this branch the payment confirmation reply ends the purchase.
			// Codes 12 to 14 show the server message only while a payment is still marked as in
			// progress.
			if(msg.what==PAY_REQUEST){		//请求支付
				hideLoading();		//关闭转菊花
				String rest = (String) msg.obj;
				System.out.println("android logcat handleMessage rest="+rest);
					try {
						JSONObject json = new JSONObject(rest);
						int code = json.getInt("ret");
						if(code == 0 || code == 1){
							//订单id
						    String orderId = json.getString("orderId");
						}else{
							if (isPaying && (code == 12 || code == 13 || code == 14))
								Toast.makeText(getApplicationContext(), json.optString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch(Exception e){
						e.printStackTrace();
						System.out.println("删除订单异常");
					}
				// The flag is cleared even when parsing fails. A network failure delivers an empty
				// string, which lands in the catch block above.
				isPaying = false;
			}else if(msg.what==GET_ORDER_REQUEST){		//获取订单回调
				String rest = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(rest);
					int code = json.getInt("ret");
					// 获取支付参数
					if(code==0){
						// A ret of 0 carries the new order id. openChannelPay runs only when that
						// id is non-empty, and otherwise isPaying stays set.
						orderid = json.getString("id");
						if(!isNullOrEmpty(orderid)){
							openChannelPay();
						}

					//创建订单返回信息
					}else if(code==-1){
						Toast.makeText(getApplicationContext(), "创建订单失败，请稍后再试", Toast.LENGTH_LONG).show();
						isPaying = false;
					}else if(code==-2){    // 充值请求bad request
						Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_LONG).show();
						isPaying = false;
					}else if(code==-3){     //当前有未完成订单提示是否支付
						// A ret of -3 means an earlier order is still open. Its id, group and
						// amount replace the values that pay just stored, so both buttons act on
						// the old order.
						JSONObject orderinfo=json.optJSONObject("orderinfo");
						orderid = orderinfo.optString("transaction_id");
						zoneid = orderinfo.optString("group_id");
						amt = orderinfo.optString("gameMoney");
						AlertDialog.Builder builder  = new AlertDialog.Builder(SdkBaseActivity.this).setTitle("提示").setMessage("您当前有未完成的订单").setPositiveButton("已付款", new DialogInterface.OnClickListener() {//添加"Yes"按钮
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								showLoading();
								// This button resumes at the server-confirmation step with a null
								// PayRet, and requestPay refreshes the login state first.
								requestPay(null);
							}
						}).setNegativeButton("取消订单", new DialogInterface.OnClickListener() {//添加取消
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// cancelOrder copies isUser into its parameter map right away, so
								// setting it to "1" around the call marks this one cancel as
								// chosen by the user.
								isUser = "1";
								cancelOrder(null);
								isUser = "0";
								isPaying = false;
							}
						});
						// The dialog cannot be dismissed, so the player must pick a button, and
						// each button decides how isPaying ends.
						builder.setCancelable(false);
						builder.show();
					}else{
						Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_LONG).show();
						isPaying = false;
					}
				}catch (Exception e) {
					e.printStackTrace();
					isPaying = false;
					Toast.makeText(getApplicationContext(), "获取订单错误，请稍后再试", Toast.LENGTH_LONG).show();
				}
			}else if(msg.what==CANCEL_ORDER_REQUEST){		//取消订单请求回调
				String rest = (String) msg.obj;
				JSONObject json = null;
				try {
					json = new JSONObject(rest);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// An unparsable reply, such as the empty string sent on a network failure, is
				// ignored here without a toast.
				if (json == null) {
					return;
				}
				int code=json.optInt("ret");
				if(code == -2) {
					Toast.makeText(getApplicationContext(), json.optString("msg"), Toast.LENGTH_LONG).show();
				}
			}else if(msg.what==REPORT_EXCEPTION){								//支付异常上报回调
			}
		}
	};

	/**
	 * The dialog is created once on first use and reused, so repeated showLoading calls show the
	 * same instance.
	 */
	private ProgressDialog dialog = null;
	public void showLoading(){
		if(dialog == null){
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("处理中...");
		}
		dialog.show();
	}

	public void hideLoading(){
		if(dialog!=null){
			// cancel only hides the dialog, and a later showLoading can show it again.
			dialog.cancel();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// YSDK is set up before its listeners are registered, and the launch Intent is passed on
		// so a wake-up from another app reaches OnWakeupNotify.
		YSDKApi.onCreate(this);
		YSDKApi.init();
		// 设置用户登录回调
		YSDKApi.setUserListener(this);
		// 设置Bugly异常上报回调
		YSDKApi.setBuglyListener(this);
		// 处理拉起游戏的Intent
		YSDKApi.handleIntent(this.getIntent());
		// 防沉迷回调
		YSDKApi.setAntiAddictListener(this);

	}

	@Override
	public void initialize(JSONObject prms) {
		System.out.println("android logcat initialise prms="+prms.toString());
		try {
			// Each key is optional, and a missing key keeps the previous value. A JSONException
			// stops reading the remaining keys, but isInit is still set.
			if (prms.has("payUrl"))
				payUrl = prms.getString("payUrl");
			if (prms.has("getOrderUrl"))
				getOrderUrl = prms.getString("getOrderUrl");
			if(prms.has("cancelOrderUrl"))
				cancelOrderUrl = prms.getString("cancelOrderUrl");
			if(prms.has("reportLogUrl"))
				reportLogUrl = prms.getString("reportLogUrl");
			if(prms.has("pl"))
				pl=prms.getString("pl");
			if(prms.has("gn"))
				gn=prms.getString("gn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		isInit = true;
	}

	//弹出登录界面
	public void loginGame(JSONObject prms) {
		System.out.println("android logcat loginGame prms="+prms);
	}
	/**
	 * 请求登录，尝试自动登录
	 */
	protected void login() {
		// 若找到自动登录票据，则尝试自动登录
		UserLoginRet ret = new UserLoginRet();
		// A record ret of 1 asks the native side to show its login UI, and 0 goes straight into
		// the game. Any other value does nothing.
		YSDKApi.getLoginRecord(ret);
		if (ret.ret == 1) {
			   showLogin();
		} else if (ret.ret == 0) {
			enterGame();
		}
	}

	private static final String privateKey = "PRIVATE_KEY_PLACEHOLDER";
	public static final String LOG_TAG = "SdkBaseActivity";

    /**
     * This re-reads the login record just before payment confirmation. If the record is invalid,
     * it logs the user out and returns false so requestPay stops.
     */
    private boolean refreshUserInfo() {

    	UserLoginRet ret = new UserLoginRet();

		YSDKApi.getLoginRecord(ret);
		Log.d(TAG, "UserLoginRet: " + ret.toString());
		Log.d(TAG, "platform: " + ret.platform);
		if (ret.ret != 0) {
			Toast.makeText(this, "UserLogin error!!!", Toast.LENGTH_LONG).show();
			Log.d(TAG, "UserLogin error!!!");
			letUserLogout();
			return false;
		}

		// QQ logins use the pay token as openkey, and WeChat logins use the access token. For any
		// other platform value, action and openkey keep their earlier contents.
		if(ret.platform == 1){			// QQ
			action="phoneQQAc";
			openkey = ret.getPayToken();
		}else if(ret.platform == 2){	// 微信
			action="weixinAc";
			openkey = ret.getAccessToken();
		}
		openid = ret.open_id;
		accessToken = ret.getAccessToken();
		payToken = ret.getPayToken();
		pf = ret.pf;
		pfkey = ret.pf_key;
		return true;
	}

	/**
	 * A second call while a purchase is in progress is dropped. The order request is signed, and
	 * the reply is handled under GET_ORDER_REQUEST.
	 */
	protected void pay(String price,String uid,String groupId,String payType,String amount,String otherInfo) {
		if(isPaying){
			Log.w("yingyongbao","paying");
			return;
		}
		isPaying = true;
		// A "game" prefix is removed from the group id, so "game12" becomes the zone "12".
		if (groupId != null) {
			if (groupId.contains("game")) {
				groupId = groupId.replace("game", "");
			}
		}
		this.uid = uid;
		//下单接口参数
		zoneid=groupId;
		amt=price;
		Map<String, String> getOrderMap = new HashMap<String,String>();
		getOrderMap.put("pl",pl);
		getOrderMap.put("gn",gn);
		getOrderMap.put("os","android");
		getOrderMap.put("group_id",zoneid);
		getOrderMap.put("pid",uid);
		getOrderMap.put("amount",amt);
		getOrderMap.put("product_num",amount);
		getOrderMap.put("uuid", DeviceUuidFactory.getUUID(this).toString());
		getOrderMap.put("product_type",payType);
		getOrderMap.put("action",action);
		getOrderMap.put("openkey",openkey);
		getOrderMap.put("pf", YSDKApi.getPf());
		getOrderMap.put("pfkey", YSDKApi.getPfKey());
		// The time parameter is in Unix seconds, for example 1700000000123 ms divided by 1000
		// gives "1700000000".
		getOrderMap.put("time",System.currentTimeMillis()/1000+"");
		//获取请求URL
		String url = getRequestUrl(getOrderUrl, getOrderMap,privateKey);
		sendRequest(url,handler,GET_ORDER_REQUEST);

	}


	public void openChannelPay() {
		// The diamonds drawable is encoded as PNG bytes and passed to recharge as the app resource
		// data. The zone, amount and order id come from the fields set by the order step.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.diamonds);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);

		byte[] appResData= baos.toByteArray();

		// Passing this as the PayListener makes OnPayNotify receive the outcome.
		YSDKApi.recharge(zoneid, amt, false, appResData, orderid, this);

		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
			isPaying = false;
		}

	}

	@Override
	public void preExit() {}

	public void enterPlatform(JSONObject prms) {
		new AlertDialog.Builder(this)
				.setMessage("此功能暂未开启")
				.setTitle("提示！")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}})
				.show();
	}


	public void requestPay(PayRet ret){
		try {
			// If the login check fails, the user is already logged out, so only the spinner and
			// flag need resetting.
			if (!refreshUserInfo()) {  //此处会刷新登录态，失效时已登出，不再请求
				hideLoading();
				isPaying = false;
				return;
			}
			System.out.println("requestPay ret="+ret);
			Map<String, String> paymap = new HashMap<String,String>();
			paymap.put("action",action);
			paymap.put("amt",amt);
			paymap.put("billno",orderid);
			paymap.put("newsdk",newsdkTag);
			paymap.put("openid",openid);
			paymap.put("openkey",openkey);
			paymap.put("pf", pf);
			paymap.put("pfkey", pfkey);
			paymap.put("zoneid",zoneid);
			String url = getRequestUrl(payUrl, paymap,privateKey);
			sendRequest(url, handler, PAY_REQUEST);
		} catch (Exception e) {
			// An exception while building or sending the confirmation is reported to reportLogUrl.
			// The reply comes back as REPORT_EXCEPTION, which the handler ignores.
			Map<String, String> reportMap = new HashMap<String,String>();
			reportMap.put("pid",uid);
			reportMap.put("env","YYBPay");
			reportMap.put("gn",gn);
			reportMap.put("pl",pl);
			reportMap.put("os","android");
			reportMap.put("server_group",zoneid);
			reportMap.put("uuid", DeviceUuidFactory.getUUID(this).toString());
			reportMap.put("exception",e.toString());
			// A null key makes getRequestUrl skip the sign parameter for this report.
			String url = getRequestUrl(reportLogUrl,reportMap,null);
			sendRequest(url, handler, REPORT_EXCEPTION);
			e.printStackTrace();
		}

	}
	private String isUser="0";
	/**
	 * This sends the current orderid to the cancel URL. It is called after a user cancel, after
	 * any failed recharge, and from the pending-order dialog.
	 */
	public void cancelOrder(PayRet ret){
		Map<String, String> cancelOrderMap = new HashMap<String,String>();
		cancelOrderMap.put("pl",pl);
		cancelOrderMap.put("gn",gn);
		cancelOrderMap.put("os","android");
		cancelOrderMap.put("order_id",orderid);
		cancelOrderMap.put("isUser",isUser);
		cancelOrderMap.put("time",System.currentTimeMillis()/1000+"");
		//获取请求URL
		String url = getRequestUrl(cancelOrderUrl, cancelOrderMap,privateKey);
		sendRequest(url,handler,CANCEL_ORDER_REQUEST);
	}

	/**获取http请求URL
	 */
	private String getRequestUrl(String url,Map<String,String> map, String privateKey){
		//计算sign参数
		String signStr ="";
		Set<String> keySet=map.keySet();
		TreeSet<String> treeSet=new TreeSet<String>(keySet);
		for(String key:treeSet){
			String separator;
			// The first parameter is added with "?" unless the base URL already has a query, and
			// every later parameter uses "&".
			if(url.contains("?")){
				separator = "&";
			}else{
				separator = "?";
			}
			// The sign string uses the raw values with no separators between pairs, while the URL
			// uses URL-encoded values. A null value becomes the text "null" in both.
			signStr += key+"="+map.get(key);
			url += separator+key+"="+URLEncoder.encode(String.valueOf(map.get(key)));
		}
		// The signature is the MD5 of the sign string followed by the key, and it is appended last
		// as the sign parameter.
		if(!isNullOrEmpty(privateKey)){
	    	String sign = PlatformUtil.getMD5(signStr+privateKey);
	    	url +="&sign="+sign;
		}
		return url;
	}
	/**通过url发送Http请求
	 *
	 */
	public void sendRequest(final String url,final Handler handler,final int type){
		System.out.println("android logcat sendRequest url="+url);
		// The network call runs on a new thread because the reply is read in blocking 512-byte
		// chunks. The result is returned only through the handler message.
		new Thread(){
			public void run() {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					URL httpUrl = new URL(url);		//创建URL对象
					HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();	//创建HttpURLConnect对象
					InputStream inputStream = connection.getInputStream(); //获取输入流对象，一旦获取输入流，连接将自动打开
					byte[] buff=new byte[512];
					int len=-1;
					while((len=inputStream.read(buff))!=-1){
						baos.write(buff, 0, len);
					}
					inputStream.close();
					connection.disconnect();
					String resultJson = new String(baos.toByteArray());
					System.out.println("android logcat sendRequest resultJson ="+resultJson);
					Message msg = Message.obtain();
					msg.what=type;
					msg.obj=resultJson;
					// The handler turns the reply string back into work on its own thread, with
					// what set to the caller's request type.
					handler.sendMessage(msg);
				} catch (IOException e) {
					// On failure, an empty result is sent under the same type, so each handler
					// branch goes through its own parse-failure path.
					isPaying = false;
					System.out.println("android logcat sendRequest IOException e="+e.toString());
					Message msg = Message.obtain();	//请求失败时以空结果回调，关闭转菊花并提示
					msg.what=type;
					msg.obj="";
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// New Intents are passed on so that wake-ups while the activity is running also reach
		// OnWakeupNotify.
		YSDKApi.handleIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		YSDKApi.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CMGEInvoke.getInstance().onDestroy();
		// The flag is cleared so a recreated activity has to be initialized again.
		isInit = false;
		YSDKApi.onDestroy(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		YSDKApi.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		YSDKApi.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		YSDKApi.onRestart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		YSDKApi.onStop(this);
	}

	public static ProgressDialog mAutoLoginWaitingDlg;
	public static ProgressDialog mProgressDialog;
	/**
	 * This does not call YSDK. It sends a qqLogin function name to the native side through the
	 * receiveCallBack channel, and the game then calls loginWithQQ or loginWithWeixin.
	 */
	private void showLogin() {

		System.out.println("android logcat letLonin");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("functionName", "qqLogin");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
	}

	public void loginWithQQ(JSONObject prms) {
		System.out.println("android logcat loginWithQQ");

		YSDKApi.login(ePlatform.QQ);
	}

	public void loginWithWeixin(JSONObject prms) {
		System.out.println("android logcat loginWithWeixin");

		YSDKApi.login(ePlatform.WX);
	}

	// 公共弹窗
	public void showDialog(String msg) {
		new AlertDialog.Builder(this)
				.setMessage(msg)
				.setTitle("提示")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}})
				.show();
	}
	public void startWaiting() {
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				Log.d(TAG, "startWaiting");
				// runOnUiThread runs at once when already on the UI thread, so any older waiting
				// dialog is dismissed before the new one is created.
				stopWaiting();
				mAutoLoginWaitingDlg = new ProgressDialog(SdkBaseActivity.this);
				mAutoLoginWaitingDlg.setTitle("自动登录中...");
				mAutoLoginWaitingDlg.show();
			}
		});
	}
	public void stopWaiting() {
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				Log.d(TAG, "stopWaiting");
				if(mAutoLoginWaitingDlg != null && mAutoLoginWaitingDlg.isShowing())
				{
					mAutoLoginWaitingDlg.dismiss();
				}
			}
		});
	}
	/**
	 * 游戏账号和平台不一致提示用户选择登录帐号
	 */
	public void showDiffLogin() {
		runOnUiThread(new Runnable() {
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(SdkBaseActivity.this);
				builder.setTitle("异账号提示");
				builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
				builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Toast.makeText(SdkBaseActivity.this, "选择使用本地账号", Toast.LENGTH_LONG).show();
						// When switchUser returns false, the switch did not happen, and the user
						// is sent back to login.
						if (!YSDKApi.switchUser(false)) {
							letUserLogout();
						}
					}
				});
				builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Toast.makeText(SdkBaseActivity.this, "选择使用拉起账号", Toast.LENGTH_LONG).show();
						if (!YSDKApi.switchUser(true)) {
							letUserLogout();
						}
					}
				});
				builder.show();
			}
		});
	}
	// 让当前用户失去登录态并回到登录界面
	public void letUserLogout() {
		runOnUiThread(new Runnable() {
			public void run()
			{
				// 注销游戏登录态
				YSDKApi.logout();
				// The YSDK session ends first, then subclasses are notified, and then the native
				// login UI is requested.
				logoutCallBack();
				showLogin();
			}
		});
	}

	// 进入游戏
	public void enterGame() {
		// The anti-addiction timing is started before the record check, so it starts even when the
		// check then logs the user out.
		YSDKApi.setAntiAddictGameStart();
		UserLoginRet ret = new UserLoginRet();

		YSDKApi.getLoginRecord(ret);
		Log.d(TAG, "flag: " + ret.flag);
		Log.d(TAG, "platform: " + ret.platform);

		if (ret.ret != 0) {
			Toast.makeText(this, "UserLogin error!!!", Toast.LENGTH_LONG).show();
			Log.d(TAG, "UserLogin error!!!");
			letUserLogout(); // 清除本地票据数据
			return;
		}
		// This mirrors refreshUserInfo, and afterwards onGotAuthorizationCode with empty arguments
		// tells the game that login is complete.
		if(ret.platform == 1){			// QQ
			action="phoneQQAc";
			openkey = ret.getPayToken();
		}else if(ret.platform == 2){	// 微信
			action="weixinAc";
			openkey = ret.getAccessToken();
		}
		openid = ret.open_id;
		accessToken = ret.getAccessToken();
		payToken = ret.getPayToken();
		pf = ret.pf;
		pfkey = ret.pf_key;
		// 通知登录完成
		onGotAuthorizationCode("", "");
	}
	// 登录回调
	@Override
	public void OnLoginNotify(UserLoginRet ret) {

		Log.d(TAG, "called");

		Log.d(TAG, "ret.flag" + ret.flag);

		stopWaiting();
		// Flag 0 enters the game. The listed cancel flags are ignored, and the client-missing or
		// outdated cases only show a toast. Flag 3100 and every unlisted flag log the user out.
		switch (ret.flag) {
			// 登录成功
			case 0:
				enterGame();
				break;
			// 以下结果不做处理
			case 1002:
			case 1003:
			case 2002:
			case 2004:
				break;
			case 1004:
				Toast.makeText(this, "没有安装QQ客户端", Toast.LENGTH_LONG).show();
				break;
			case 1005:
				Toast.makeText(this, "请升级QQ客户端", Toast.LENGTH_LONG).show();
				break;
			case 2000:
				Toast.makeText(this, "没有安装微信客户端", Toast.LENGTH_LONG).show();
				break;
			case 2001:
				Toast.makeText(this, "请升级微信客户端", Toast.LENGTH_LONG).show();
				break;
			case 3100:
				Log.d(TAG, ret.toString());
				letUserLogout();
				break;
			case 3101:
				Toast.makeText(this, "您的账号没有进行实名认证，请完成实名认证后重试", Toast.LENGTH_LONG).show();
				break;
			case 3103:
				Toast.makeText(this, "您的账号没有进行实名认证，请完成实名认证后重试", Toast.LENGTH_LONG).show();
				break;
			case 3104:
				Toast.makeText(this, "免登录校验失败，请重启重试", Toast.LENGTH_LONG).show();
				break;
			default:
				letUserLogout();
				break;

		}
	}

	@Override
	public void OnWakeupNotify(WakeupRet ret) {
		Log.d(TAG, "called");
		Log.d(TAG, "flag:" + ret.flag);
		Log.d(TAG, "msg:" + ret.msg);
		Log.d(TAG, "platform:" + ret.platform);

		// Flag 0 and 3302 only log. 3303 asks which account to keep, and 3301 and every other flag
		// force a logout.
		if (ret.flag == 0) {

			Log.d(TAG, "login success flag:" + ret.flag);
		} else if (3302 == ret.flag) {

		} else if (ret.flag == 3303) {
			// 拉起账号与本地账号不一致，由用户选择登录账号
			Log.d(TAG, "diff account");
			showDiffLogin();
		} else if (ret.flag == 3301) {
			Log.d(TAG, "need login");
			Toast.makeText(this, "没有有效的票据，登出游戏让用户重新登录", Toast.LENGTH_LONG).show();
			letUserLogout();
		} else {
			Log.d(TAG, "logout");
			letUserLogout();
		}
	}

	@Override
	public void OnRelationNotify(UserRelationRet relationRet) {
		// The relation result is only written to the log. When the person list is present, only
		// its first entry is shown.
		String result = "";
		result = result + "flag:" + relationRet.flag + "\n";
		result = result + "msg:" + relationRet.msg + "\n";
		result = result + "platform:" + relationRet.platform + "\n";

		if (null != relationRet.persons && relationRet.persons.size() > 0) {
			PersonInfo personInfo = relationRet.persons.firstElement();
			String nick_name = "nick_name: " + personInfo.nickName + "\n";
			String open_id = "open_id: " + personInfo.openId + "\n";
			String userId = "userId: " + personInfo.userId + "\n";
			String gender = "gender: " + personInfo.gender + "\n";
			String picture_small = "picture_small: " + personInfo.pictureSmall + "\n";
			String picture_middle = "picture_middle: " + personInfo.pictureMiddle + "\n";
			String picture_large = "picture_large: " + personInfo.pictureLarge + "\n";
			String provice = "provice: " + personInfo.province + "\n";
			String city = "city: " + personInfo.city + "\n";
			String country = "country: " + personInfo.country + "\n";
			result = result +
					"UserInfoResponse json: \n"
					+ nick_name
					+ open_id
					+ userId
					+ gender
					+ picture_small
					+ picture_middle
					+ picture_large
					+ provice
					+ city
					+ country;
		} else {
			result += "relationRet.persons is bad";
		}
		Log.d(TAG, "OnRelationNotify" + result);
	}
	@Override
	public String OnCrashExtMessageNotify() {
		Log.d(TAG, "OnCrashExtMessageNotify called");
		Date now=new Date();
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Bugly attaches this text to crash reports, with the current time in local time.
		return "new Upload extra crashing message for bugly on " + format.format(now);
	}

	@Override
	public byte[] OnCrashExtDataNotify() {
		// Returning null adds no extra binary data to crash reports.
		return null;
	}


	@Override
	public void OnPayNotify(PayRet ret) {
		//支付结果回调
		isPaying = false;
		Log.d(TAG, ret.toString());
		// 非支付成功、非取消支付时记录支付信息
		if (ret.payState != 1 && ret.payState != 0 ){
			// A payState other than 0 (success) or 1 (cancel) is recorded first, whether or not
			// ret is 0.
			sendPayInfo(ret);
		}
		// ret 0 means the recharge flow finished, and payState tells the outcome. Any other ret
		// always cancels the order, then explains the flag.
		if (ret.ret == 0) {

			switch (ret.payState) {
				// 支付成功
				case 0:
					// Both success and an unknown result (-1) are confirmed with the server, which
					// decides the real state.
					requestPay(ret);
					break;
				// 取消支付
				case 1:
					cancelOrder(ret);
					Toast.makeText(this, "取消支付(2-301)", Toast.LENGTH_LONG).show();
					break;
				// 支付异常
				case 2:
					Toast.makeText(this, "支付异常(2-301)", Toast.LENGTH_LONG).show();
					break;
				// 支付结果未知
				case -1:
					requestPay(ret);
					break;
				default:
					break;
			}
		} else {
			cancelOrder(ret);

			switch (ret.flag) {
				// 登录态失效
				case 3100:
					Toast.makeText(this, "登陆态过期，请重新登陆", Toast.LENGTH_LONG).show();
					letUserLogout();
					break;

				// 参数错误
				case 4002:
					Toast.makeText(this, "充值失败(2-301)，参数错误", Toast.LENGTH_LONG).show();
					break;

				// 玩家取消支付
				case 4001:
					Toast.makeText(this, "取消支付(2-301)", Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(this, "支付异常(2-301)", Toast.LENGTH_LONG).show();

					break;
			}
		}

	}

	/**
	 * This gathers the order context for a recharge that neither succeeded nor was cancelled, then
	 * writes the key fields to BTLog.
	 */
	void sendPayInfo(PayRet ret){
		Map<String, String> reportMap = new HashMap<String,String>();
		reportMap.put("pid",uid);
		reportMap.put("env","YYBPay");
		reportMap.put("gn",gn);
		reportMap.put("pl",pl);
		reportMap.put("os","android");
		reportMap.put("server_group",zoneid);
		reportMap.put("uuid", DeviceUuidFactory.getUUID(this).toString());
		reportMap.put("ret", ret.ret+"");
		reportMap.put("payState", ret.payState+"");
		reportMap.put("flag", ret.flag+"");
		reportMap.put("info", URLEncoder.encode(ret.toString()));
		reportMap.put("orderid", orderid);
		reportMap.put("openid", openid);
		BTLog.e(LOG_TAG, "ret:" + ret.ret + ",payState:" + ret.payState + ",msg:" + ret.msg + ",flag:" + ret.flag);

	}
	@Override
	public void onTimeLimitNotify(AntiAddictRet ret) {
		// Both anti-addiction callbacks act only when ret is 0 and share one dialog path.
		if (ret.ret == 0) {
			executeInstruction(ret);
		}
	}

	@Override
	public void onLoginLimitNotify(AntiAddictRet ret) {
		if (ret.ret == 0) {
			executeInstruction(ret);
		}
	}

	/**
	 * This flag is static, so at most one anti-addiction prompt is open across activity instances
	 * until its button clears the flag.
	 */
	public static boolean mAntiAddictExecuteState = false;
	public void executeInstruction(final AntiAddictRet ret) {
		final int modal = ret.modal;
		int type = ret.type;
		switch (type) {
			case 1:
			case 2:
				// 模态弹窗
				if (!mAntiAddictExecuteState) {
					// Types 1 and 2 use a native alert and type 3 uses a web popup. Other types do
					// nothing, and a prompt that arrives while one is showing is dropped.
					changeExecuteState(true);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(ret.title);
					builder.setMessage(ret.content);
					builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// modal 1 forces a logout on acknowledgement, and for other values the
							// dialog just closes.
							if (modal == 1) {
								// 强模态，走退出游戏
								letUserLogout();
							}
							changeExecuteState(false);
						}
					});

					builder.setCancelable(false);
					builder.show();
					//上报客户端拉起防沉迷弹窗
					YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
				}
				return;
			case 3:

				if (!mAntiAddictExecuteState) {
					// 网页弹窗
					changeExecuteState(true);

					// The web page is loaded inside the app through a plain WebViewClient with
					// JavaScript enabled, in a fixed 1000x1000 pixel popup.
					View popwindowView = View.inflate(SdkBaseActivity.this, R.layout.pop_window_web_layout, null);
					WebView webView = popwindowView.findViewById(R.id.pop_window_webview);
					Button closeButton = popwindowView.findViewById(R.id.pop_window_close);

					//开启JavaScript
					WebSettings settings = webView.getSettings();
					settings.setJavaScriptEnabled(true);
					webView.setWebViewClient(new WebViewClient());
					webView.loadUrl(ret.url);

					// 这里把宽高写死了，游戏开发者如果想根据屏幕宽高来设置弹窗的宽高，需要另写代码来处理。
					final PopupWindow popupWindow = new PopupWindow(popwindowView, 1000, 1000);
					// Touches outside the popup do not close it, so the close button is the only
					// exit and the only place the flag is cleared.
					popupWindow.setTouchable(true);
					popupWindow.setOutsideTouchable(false);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());

					// 设置弹窗关闭事件
					closeButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (modal == 1) {
								// 强模态，走退出游戏逻辑
								letUserLogout();
							}
							popupWindow.dismiss();
							// 修改弹窗执行标志
							changeExecuteState(false);
						}
					});

					// 窗口弹出
					popupWindow.showAtLocation(popwindowView, Gravity.CENTER, 0, 0);
					//上报客户端拉起防沉迷弹窗
					YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
				}
				return;
			default:
				break;
		}
	}

	/**
	 * The flag is set when a prompt is shown and cleared only from that prompt's button.
	 */
	private static void changeExecuteState(boolean state) {
		mAntiAddictExecuteState = state;
	}

	@Override
	public void handleInfonFromLua(JSONObject prms) {
		String mtype = null;
		int mtypeInt = 0;
		try {
			// If type is missing, the JSONException is caught and the index stays 0, so it maps to
			// the first enum constant.
			mtype = prms.getString("type");
			mtypeInt = Integer.valueOf(mtype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println(InterfaceAndroid.fanctionType.K_ENTER_GAMESERVE.ordinal());
		System.out.println(InterfaceAndroid.fanctionType.K_CREATE_NEWROLE.ordinal());
		System.out.println(InterfaceAndroid.fanctionType.values()[0]);
		System.out.println(InterfaceAndroid.fanctionType.values()[1]);
		// The number is used as an ordinal into fanctionType, so its order must match the codes
		// the caller sends.
		InterfaceAndroid.fanctionType fanctionTypeValue=InterfaceAndroid.fanctionType.values()[mtypeInt];
		switch (fanctionTypeValue){
			case K_CREATE_NEWROLE:
				createNewRole(prms);
				break;
			case K_ENTER_THEGAMEHALL:
				enterTheGameHall(prms);
				break;
			case K_ROLE_LEVEL:
				roleLevel(prms);
				break;
			default:
				break;
		}

	}
	// 创建角色上报
	protected void createNewRole(JSONObject prms) {
		String roleId = prms.optString("appUid");
		String roleName = prms.optString("appUname");
		String groupId = prms.optString("groupId");
		String groupName = prms.optString("groupName");
		// optString returns an empty string for a missing key, and Long.parseLong throws
		// NumberFormatException on it, so the level and creation time must be numeric strings.
		Long roleLevel = Long.parseLong(prms.optString("appUlevel"));
		Long roleCreateTime = Long.parseLong(prms.optString("RoleCreateTime"));
		/*
		调用提交游戏角色扩展数据接口
		groupId      角色所在游戏大区的id。
		groupName    角色所在游戏大区的名称。
		roleId       角色id。
		roleName     角色名称。
		roleCreateTime  角色创建时间。
		roleLevel    角色等级。
		reserved     预留，填-1。
		extMap       预留，填null。
              */
		YSDKApi.reportGameRoleInfo(groupId, groupName, roleId, roleName, roleCreateTime, roleLevel, -1L, null);
		Log.e(TAG, "提交游戏createNewRole扩展数据功能调用成功");
	}

	//进入游戏大厅上报
	protected void enterTheGameHall(JSONObject prms) {
		String roleId = prms.optString("appUid");
		String roleName = prms.optString("appUname");
		String groupId = prms.optString("groupId");
		String groupName = prms.optString("groupName");
		Long roleLevel = Long.parseLong(prms.optString("appUlevel"));
		Long roleCreateTime = Long.parseLong(prms.optString("RoleCreateTime"));
		// This sends the same role report as createNewRole. Only the log message differs.
		YSDKApi.reportGameRoleInfo(groupId, groupName, roleId, roleName, roleCreateTime, roleLevel, -1L, null);
		Log.e(TAG, "提交游戏enterTheGameHall扩展数据功能调用成功");
	}

	//角色升级时上报
	protected void roleLevel(JSONObject prms) {
		String roleId = prms.optString("appUid");
		String roleName = prms.optString("appUname");
		String groupId = prms.optString("groupId");
		String groupName = prms.optString("groupName");
		Long roleLevel = Long.parseLong(prms.optString("appUlevel"));
		Long roleCreateTime = Long.parseLong(prms.optString("RoleCreateTime"));
		// Level changes send the same role report, with the reserved argument set to -1 and the
		// ext map set to null.
		YSDKApi.reportGameRoleInfo(groupId, groupName, roleId, roleName, roleCreateTime, roleLevel, -1L, null);
		Log.e(TAG, "提交游戏roleLevel扩展数据功能调用成功");
	}
}
