/*
 * Connects a native game layer to the YSDK library for login, payment, anti-addiction prompts and
 * role reporting. Native requests arrive through the BaseSdk overrides, and YSDK replies through
 * the user, pay and anti-addiction listener callbacks. Results go back through the four *CallBack
 * methods, each of which sends a JSON object to the native "receiveCallBack". Login tokens and the
 * current order (orderId, zoneid, amt, payPrms) live in instance fields shared by these paths, so
 * refreshUserInfo must succeed before a login result or server pay request is built. Server calls
 * run on worker threads in sendRequest and hand their reply text to handler, which finishes the
 * pay and cancel flows.
 */
package newsdk.dispatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.example.yingyongbao.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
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
import newsdk.base.BaseSdk;
import newsdk.base.DeviceUuidFactory;
import newsdk.base.PlatformUtil;
import newsdk.base.SDKHelper;
import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four YSDK listener interfaces itself, so the same object that starts a login or
 * recharge also receives its result.
 */
public class SDKDispatcher extends BaseSdk implements UserListener, BuglyListener, PayListener, AntiAddictListener {
    public static String tag = "BTSDK_JAVA";
    /**
     * Static, so it is shared by every instance; true while an anti-addiction dialog or popup is
     * on screen, which stops a second notify from stacking another one on top.
     */
    public static boolean mAntiAddictExecuteState = false;
    
    /**
     * isInit blocks a second initialize and makes OnLoginNotify ignore results until initialize
     * has run; isLogin is set only by refreshUserInfo and cleared by letUserLogout and onDestroy.
     */
    public boolean isInit = false;
    public boolean isLogin = false;

    /**
     * Login fields stay empty until refreshUserInfo copies them from a successful YSDK login
     * record; enterGame, getOrderExt and requestPay all read them from here.
     */
    protected String action = "";
    protected String openid = "";
    protected String accessToken = "";
    protected String payToken = "";
    protected String amt = "";
    protected String pf = "";
    protected String pfkey = "";

    /**
     * Set by pay from ServerID and the server order id, or from the pending order's orderinfo in
     * the "-3" case, then read by recharge, requestPay, cancelOrder and sendPayInfo.
     */
    protected String zoneid = "";
    protected String orderId = "";

    /**
     * Sent as the isUser field of a cancel request; it is "1" only during the cancel-button click
     * of the pending-order dialog, and because cancelOrder copies it into its map synchronously,
     * resetting it right after that call is enough.
     */
    private String isUser = "0";

    private LayoutInflater mInflater;
    /**
     * Inflated once in initialize; hasAddView keeps addLoginView from adding the same view to the
     * decor view twice.
     */
    View loginView = null;
    boolean hasAddView = false;
    private ProgressDialog dialog = null;

    protected String pl = "";
    protected String gn = "";

    /**
     * Secret appended to the sorted parameter string before hashing in getRequestUrl; pay and
     * cancel requests use it, exception reports do not.
     */
    protected String privateKey = "";

    protected String pid = "";

    /**
     * payUrl and cancelOrderUrl come from the "extent" object of each order in pay; reportLogUrl
     * comes from initialize.
     */
    protected String cancelOrderUrl = "";
    protected String reportLogUrl = "";
    protected String payUrl = "";

    /**
     * Request kinds, passed to sendRequest and echoed back as Message.what so handler knows which
     * reply it is reading.
     */
    public static final int PAY_REQUEST = 0;
    public static final int GET_ORDER_REQUEST = 1;
    public static final int CANCEL_ORDER_REQUEST = 2;
    public static final int REPORT_EXCEPTION = 3;

    /**
     * Guards pay against a second order while one is in progress; it is cleared on a "fail" or
     * unknown order result, a JSON error, OnPayNotify, each PAY_REQUEST reply, a network
     * IOException and the pending-order cancel button.
     */
    private boolean isPaying;
    /**
     * The native pay request object; handler adds errornu, errordesc and ActionType to it and
     * sends it back through payCallBack.
     */
    private JSONObject payPrms;

    /**
     * A no-argument Handler runs on the looper of the thread that builds this object; sendRequest
     * posts server replies here from its worker threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A network failure arrives as an empty string, which makes new JSONObject throw; the
            // catch then swallows it, so only isPaying is cleared and no pay callback is sent.
            if (msg.what == PAY_REQUEST) {
                hideLoading();
                String rest = (String) msg.obj;
                System.out.println("android logcat handleMessage rest=" + rest);
                try {
                    JSONObject json = new JSONObject(rest);
                    int ret = json.getInt("ret");
                    // ret 0 or 1 is success, but getString throws when "orderId" is absent, which
                    // skips the callback; e.g. {"ret":0,"orderId":"A1"} sends payPrms with errornu
                    // "0" and ActionType "6".
                    if (ret == 0 || ret == 1) {
                        json.getString("orderId");
                        {
                            try {
                                payPrms.put("errornu", "0");
                                payPrms.put("errordesc", "支付成功");
                                payPrms.put("ActionType", "6");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            payCallBack(payPrms);
                        }
                    } else if (isPaying && (ret == 12 || ret == 13 || ret == 14)) {
                        Toast.makeText(gameactivity, json.optString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("删除订单异常");
                }
                isPaying = false;
            } else if (msg.what == CANCEL_ORDER_REQUEST) {
                String rest = (String) msg.obj;
                JSONObject json = null;
                try {
                    json = new JSONObject(rest);
                    payPrms.put("errornu", "1");
                    payPrms.put("errordesc", "支付失败");
                    payPrms.put("ActionType", "6");
                    payCallBack(payPrms);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // json stays null when parsing failed, and optInt gives 0 for a missing "ret", so
                // the toast needs an explicit -2.
                if (json != null && json.optInt("ret") == -2) {
                    Toast.makeText(gameactivity, json.optString("msg"), Toast.LENGTH_LONG).show();
                }
            } else if (msg.what == GET_ORDER_REQUEST) {
            }
        }
    };


    /**
     * Uses the stored YSDK login record: ret 1 shows the QQ/WX chooser, ret 0 goes straight to
     * enterGame, and any other value does nothing.
     */
    @Override
    public void login(JSONObject prms) {
        Log.d(tag, "login");
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);// 获取游戏玩家账户信息
        if (ret.ret == 1) {
            addLoginView();
        } else if (ret.ret == 0) {
            enterGame();
        }
    }

    /**
     * Only starts the login; the outcome arrives later through OnLoginNotify.
     */
    public void loginWithQQ() {
        System.out.println("android logcat loginWithQQ");
        YSDKApi.login(ePlatform.QQ);
    }

    public void loginWithWeixin() {
        System.out.println("android logcat loginWithWeixin");
        YSDKApi.login(ePlatform.WX);
    }

    /**
     * If refreshUserInfo fails it has already logged out, so this returns without a login
     * callback; otherwise it starts anti-addiction timing and sends code "2"/"0" with the six
     * token fields to native.
     */
    public void enterGame() {
        System.out.println("android logcat enterGame");
        if (!refreshUserInfo()) return;
        YSDKApi.setAntiAddictGameStart();

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("pf", pf);
        hashMap.put("pfkey", pfkey);
        hashMap.put("openid", openid);
        hashMap.put("payToken", payToken);
        hashMap.put("accessToken", accessToken);
        hashMap.put("action", action);

        loginCallBack(SDKHelper.callBack("2", "0", "登陆成功", hashMap));
    }

    /**
     * isLogin is cleared before posting, so repeated calls before the UI thread runs still log out
     * only once; the YSDK logout and the "8" callback both run on the UI thread.
     */
    public void letUserLogout() {
        System.out.println("android logcat letUserLogout");
        if (!isLogin) {
            return;
        }
        isLogin = false;
        gameactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YSDKApi.logout();
                logoutCallBack(SDKHelper.callBack("8", "0", "注销成功", null));
            }
        });
    }

    /**
     * Clears hasAddView so a later login can show the chooser again.
     */
    private void removeLoginView() {
        if (loginView == null)
            return;
        hasAddView = false;
        Window window = gameactivity.getWindow();
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        decorView.removeView(loginView);
    }

    /**
     * The chooser is laid over the whole decor view, and its touch listener returns true so
     * touches are consumed and never reach the game underneath.
     */
    private void addLoginView() {
        if (loginView != null && !hasAddView) {
            hasAddView = true;
            Window window = gameactivity.getWindow();
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            decorView.addView(loginView);
            loginView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    @Override
    public void logout(JSONObject prms) {
        System.out.println("android logcat logout");
        Log.d(tag, "logout");
        letUserLogout();
    }

    /**
     * Expects WebInfo as a JSON string carrying ret, id, optional extent and orderinfo, plus
     * ServerID, Pid and ProductPrice at top level; a missing ProductPrice makes getString throw,
     * which clears isPaying in the catch.
     */
    @Override
    public void pay(JSONObject prms) {
        System.out.println("android logcat recharge prms=" + prms);
        if (isPaying) {
            Log.w("yingyongbao", "paying");
            return;
        }
        payPrms = prms;
        isPaying = true;
        try {
            String webInfo = prms.optString("WebInfo");
            JSONObject webJson = new JSONObject(webInfo);
            String ret = webJson.optString("ret");
            orderId = webJson.optString("id");
            zoneid = prms.optString("ServerID");
            pid = prms.optString("Pid");

            // When extent is empty the previous payUrl and cancelOrderUrl are kept from an earlier
            // order.
            String extent = webJson.optString("extent");
            if (!TextUtils.isEmpty(extent)) {
                JSONObject extentJson = new JSONObject(extent);
                payUrl = extentJson.optString("notifyUrl");
                cancelOrderUrl = extentJson.optString("cancelOrderUrl");
            }

            amt = prms.getString("ProductPrice");
            // On "ok" the channel payment opens only when the server supplied a non-empty order
            // id.
            if (ret.equals("ok")) {
                if (!isNullOrEmpty(orderId)) openChannelPay();
            } else if (ret.equals("fail")) {
                Toast.makeText(gameactivity, "创建订单失败，请稍后再试", Toast.LENGTH_LONG).show();
                isPaying = false;
            } else if (ret.equals("-3")) {
                JSONObject orderinfo = webJson.optJSONObject("orderinfo");
                orderId = orderinfo.optString("order_id");
                zoneid = orderinfo.optString("group_id");
                amt = String.valueOf(Integer.parseInt(orderinfo.optString("gameMoney")) / 10);
                // The dialog cannot be dismissed: "paid" shows the spinner and asks the server to
                // confirm via requestPay, and "cancel" sends a user-flagged cancel.
                AlertDialog.Builder builder = new AlertDialog.Builder(gameactivity).setTitle("提示").setMessage("您当前有未完成的订单").setPositiveButton("已付款", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading();
                        requestPay(null);
                    }
                }).setNegativeButton("取消订单", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isUser = "1";
                        cancelOrder(null);
                        isUser = "0";
                        isPaying = false;
                    }
                });
                builder.setCancelable(false);
                builder.show();
            } else {
                isPaying = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            isPaying = false;
        }
    }

    /**
     * Encodes the diamonds drawable as PNG bytes for the recharge screen and sends amt times ten,
     * e.g. amt "60" becomes "600"; the result comes back to OnPayNotify because this object is the
     * pay listener.
     */
    public void openChannelPay() { // 打开channel 支付
        Bitmap bmp = BitmapFactory.decodeResource(gameactivity.getResources(), R.drawable.diamonds);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] appResData = baos.toByteArray();
        int saveValue = Integer.parseInt(amt);
        YSDKApi.recharge(zoneid, String.valueOf(saveValue * 10), false, appResData, orderId, this);

        // The stream is closed only after recharge has taken its byte array.
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
            isPaying = false;
        }
    }

    @Override
    public void initialize(JSONObject prms) {
        Log.d(tag, "initialize");

        requestPermissions(gameactivity);

        if (isInit) {
            initCallBack(SDKHelper.callBack("1", "0", "初始化成功", null));
            return;
        }
        isInit = true;

        pl = prms.optString("pl");
        gn = prms.optString("gn");
        privateKey = prms.optString("key");
        reportLogUrl = prms.optString("reportLogUrl");

        mInflater = LayoutInflater.from(gameactivity);
        WindowManager wm = gameactivity.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        loginView = mInflater.inflate(R.layout.txlogin, null);
        View background = loginView.findViewById(R.id.loginview);
        ViewGroup.LayoutParams params = background.getLayoutParams();

        // The panel is 85% of the shorter screen side and 80% as tall as it is wide, e.g. 1080 by
        // 1920 gives 918 by 734.
        params.width = (int) (0.85f * (height > width ? width : height));
        params.height = (int) (params.width * 0.8f);
        background.setLayoutParams(params);

        View qq = loginView.findViewById(R.id.qqlogin);
        View weixin = loginView.findViewById(R.id.wxlogin);
        View close = loginView.findViewById(R.id.closelogin);

        // Each platform button starts its login and hides the chooser; the close button hides it
        // and reports login failure "2"/"1" at once.
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithQQ();
                removeLoginView();
            }
        });

        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithWeixin();
                removeLoginView();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLoginView();
                loginCallBack(SDKHelper.callBack("2", "1", "登陆失败(2-201)", null));
            }
        });

        initCallBack(SDKHelper.callBack("1", "0", "初始化成功", null));
    }

    /**
     * doExit comes from BaseSdk; nothing YSDK-specific is done here.
     */
    @Override
    public void exit(JSONObject prms) {
        Log.d(tag, "exit");
        doExit();
    }

    /**
     * Fixed channel identifier reported to the shared SDK layer.
     */
    @Override
    public String getPlatform() {
        return "yingyongbao";
    }

    /**
     * User center and toolbar calls have no counterpart in this channel, so they only log.
     */
    @Override
    public void enterUserCenter(JSONObject prms) {
        Log.d(tag, "enterUserCenter");
    }

    @Override
    public void showToolBar(JSONObject prms) {
        Log.d(tag, "showToolBar");
    }

    @Override
    public void hideToolBar(JSONObject prms) {
        Log.d(tag, "hideToolBar");
    }

    /**
     * Listeners are registered before handleIntent, so any login or wakeup result triggered by the
     * launching intent already has a receiver.
     */
    @Override
    public void onCreate(Activity context) {
        super.onCreate(context);
        YSDKApi.onCreate(context);
        YSDKApi.init();// 初始化平台与sdk通信
        YSDKApi.setUserListener(this);// 设置用户监听器，接受用户登录相关回调
        YSDKApi.setBuglyListener(this);// 设置buglyListener，监测闪退数据
        YSDKApi.setAntiAddictListener(this);// 设置防沉迷监听器
        YSDKApi.handleIntent(gameactivity.getIntent());
    }

    /**
     * Forwards a relaunch intent so YSDK can handle it as it did the launching one.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YSDKApi.handleIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resetting isInit means OnLoginNotify ignores results and the next initialize rebuilds the
     * login view; isLogin is reset so letUserLogout does nothing afterwards.
     */
    @Override
    public void onDestroy() {
        super.onStop();
        isInit = false;
        isLogin = false;
        YSDKApi.onDestroy(gameactivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        YSDKApi.onResume(gameactivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        YSDKApi.onPause(gameactivity);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        YSDKApi.onRestart(gameactivity);
    }

    @Override
    public void onStop() {
        super.onStop();
        YSDKApi.onStop(gameactivity);
    }

    /**
     * Wakeup results are only printed; a login that follows still arrives through OnLoginNotify.
     */
    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        System.out.println("OnWakeupNotify ret=" + ret.toString());
    }

    @Override
    public void OnRelationNotify(UserRelationRet relationRet) {
    }

    /**
     * Ignored before initialize. Flag 0 enters the game, 3100 logs out, and the listed codes show
     * a toast; every non-zero flag, listed or not, then reports login failure to native.
     */
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        System.out.println("android logcat OnLoginNotify ret=" + ret.flag + " time=" + System.currentTimeMillis());
        if (!isInit)
            return;
        Log.d(tag, "ret.flag" + ret.flag);
        switch (ret.flag) {
            case 0:
                enterGame();
                break;
            case 3100:
                Log.d(tag, ret.toString());
                letUserLogout();
                break;
            case 3104:
                Toast.makeText(this.gameactivity, "免登录校验失败，请重启重试", Toast.LENGTH_LONG).show();
                break;
            case 1005:
                Toast.makeText(this.gameactivity, "请升级QQ客户端", Toast.LENGTH_LONG).show();
                break;
            case 1004:
                Toast.makeText(this.gameactivity, "没有安装QQ客户端", Toast.LENGTH_LONG).show();
                break;
            case 2001:
                Toast.makeText(this.gameactivity, "请升级微信客户端", Toast.LENGTH_LONG).show();
                break;
            case 2000:
                Toast.makeText(this.gameactivity, "没有安装微信客户端", Toast.LENGTH_LONG).show();
                break;
            case 3101:
                Toast.makeText(this.gameactivity, "您的账号没有进行实名认证，请完成实名认证后重试", Toast.LENGTH_LONG).show();
                break;
            case 3103:
                Toast.makeText(this.gameactivity, "您的账号没有进行实名认证，请完成实名认证后重试", Toast.LENGTH_LONG).show();
                break;
        }

        if (ret.flag != 0)
            loginCallBack(SDKHelper.callBack("2", "1", "登陆失败(2-201)", null));
    }

    /**
     * Extra text attached to crash reports, stamped with the current time in the device's default
     * time zone.
     */
    @Override
    public String OnCrashExtMessageNotify() {
        Date nowTime=new Date();
        SimpleDateFormat time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return "new Upload extra crashing message for bugly on "+time.format(nowTime);
    }

    /**
     * No binary data is attached to crash reports.
     */
    @Override
    public byte[] OnCrashExtDataNotify() {
        return null;
    }

    /**
     * isPaying is cleared first, so a new pay can start while the server confirmation is still
     * pending. With ret 0, payState 0 and -1 ask the server to confirm, 1 cancels the order, and 2
     * only toasts; any other ret always cancels the order, then picks its message by flag, and
     * 3100 also logs out.
     */
    @Override
    public void OnPayNotify(PayRet ret) {
        isPaying = false;
        Log.d(tag, ret.toString());

        // States 0 and 1 skip the diagnostic log, so only abnormal states are logged.
        if (ret.payState != 0 && ret.payState != 1) {
            sendPayInfo(ret);
        }

        if (ret.ret == 0) {
            switch (ret.payState) {
                case 0:
                    requestPay(ret);
                    break;
                case 1:
                    cancelOrder(ret);
                    Toast.makeText(gameactivity, "取消支付(2-301)", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(gameactivity, "支付异常(2-301)", Toast.LENGTH_LONG).show();
                    break;
                case -1:
                    requestPay(ret);
                    break;
                default:
                    break;
            }

        } else {
            cancelOrder(ret);
            switch (ret.flag) {
                case 3100:
                    Toast.makeText(gameactivity, "登陆态过期，请重新登陆", Toast.LENGTH_LONG).show();
                    letUserLogout();
                    break;
                case 4002:
                    Toast.makeText(gameactivity, "充值失败(2-301)，参数错误", Toast.LENGTH_LONG).show();
                    break;
                case 4001:
                    Toast.makeText(gameactivity, "取消支付(2-301)", Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(gameactivity, "支付异常(2-301)", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Returns the current login tokens serialized by BaseSdk.map2String; before a successful login
     * every value is empty.
     */
    @Override
    public String getOrderExt(JSONObject prms) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("pf", pf);
        hashMap.put("pfkey", pfkey);
        hashMap.put("openid", openid);
        hashMap.put("payToken", payToken);
        hashMap.put("accessToken", accessToken);
        hashMap.put("action", action);
        return map2String(hashMap);
    }

    /**
     * All four callbacks use the same native entry point, so native tells them apart by the code
     * in the payload: "1" init, "2" login, "8" logout, ActionType "6" pay.
     */
    @Override
    public void initCallBack(JSONObject prms) {
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
    }

    @Override
    public void payCallBack(JSONObject prms) {
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
    }

    @Override
    public void loginCallBack(JSONObject prms) {
        System.out.println("android logcat  loginCallBack");
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
    }

    @Override
    public void logoutCallBack(JSONObject prms) {
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
    }

    /**
     * Builds a report map from the current order and device and writes ret, payState, msg and flag
     * to BTLog; the one-argument URLEncoder.encode uses the platform default charset.
     */
    void sendPayInfo(PayRet ret) {
        Map<String, String> reportMap = new HashMap<String, String>();
        reportMap.put("pid", pid);
        reportMap.put("env", "YYBPay");
        reportMap.put("gn", gn);
        reportMap.put("pl", pl);
        reportMap.put("os", "android");
        reportMap.put("server_group", zoneid);
        reportMap.put("uuid", DeviceUuidFactory.getUUID(gameactivity).toString());

        reportMap.put("ret", String.valueOf(ret.ret));
        reportMap.put("payState", String.valueOf(ret.payState));
        reportMap.put("flag", String.valueOf(ret.flag));
        reportMap.put("info", URLEncoder.encode(ret.toString()));
        reportMap.put("orderid", orderId);
        reportMap.put("openid", openid);

        BTLog.e(TAG, "ret:" + ret.ret + ",payState:" + ret.payState + ",msg:" + ret.msg + ",flag:" + ret.flag);
    }

    /**
     * If the login record is gone, it hides the spinner and clears isPaying so the player can
     * retry. Otherwise the signed request goes to payUrl and its reply reaches handler as
     * PAY_REQUEST; ret is only printed.
     */
    public void requestPay(PayRet ret) {
        try {
            if (!refreshUserInfo()) {
                hideLoading();
                isPaying = false;
                return;
            }
            System.out.println("requestPay ret=" + ret);
            Map<String, String> paymap = new HashMap<String, String>();
            paymap.put("action", action);
            paymap.put("amt", amt);
            paymap.put("billno", orderId);
            paymap.put("openid", openid);
            paymap.put("pf", pf);
            paymap.put("pfkey", pfkey);
            paymap.put("zoneid", zoneid);
            paymap.put("payToken", payToken);
            paymap.put("accessToken", accessToken);

            String url = getRequestUrl(payUrl, paymap, privateKey);
            sendRequest(url, handler, PAY_REQUEST);
        } catch (Exception e) {
            Map<String, String> reportMap = new HashMap<String, String>();
            reportMap.put("pid", pid);
            reportMap.put("env", "YYBPay");
            reportMap.put("gn", gn);
            reportMap.put("pl", pl);
            reportMap.put("os", "android");
            reportMap.put("server_group", zoneid);
            reportMap.put("uuid", DeviceUuidFactory.getUUID(gameactivity).toString());
            reportMap.put("exception", e.toString());

            String url = getRequestUrl(reportLogUrl, reportMap, null);
            sendRequest(url, handler, REPORT_EXCEPTION);
            e.printStackTrace();
        }
    }

    /**
     * time is Unix seconds, e.g. 1234567890123 ms becomes "1234567890"; the reply reaches handler
     * as CANCEL_ORDER_REQUEST.
     */
    public void cancelOrder(PayRet ret) {
        Map<String, String> cancelOrderMap = new HashMap();
        cancelOrderMap.put("pl", pl);
        cancelOrderMap.put("gn", gn);
        cancelOrderMap.put("os", "android");
        cancelOrderMap.put("order_id", orderId);
        cancelOrderMap.put("isUser", isUser);
        cancelOrderMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        String url = getRequestUrl(cancelOrderUrl, cancelOrderMap, privateKey);
        sendRequest(url, handler, CANCEL_ORDER_REQUEST);
    }

    /**
     * Keys are walked in sorted order. Each pair is appended URL-encoded to the URL, using "?"
     * first when none exists and "&" after, and raw with no separator to the sign string. A
     * non-empty key adds sign = MD5(signStr + key); e.g. {b:"2", a:"x y"} yields "?a=x+y&b=2" and
     * signs "a=x yb=2" plus the key.
     */
    private String getRequestUrl(String url, Map<String, String> map, String privateKey) {
        String signStr = "";
        Set<String> keySet = map.keySet();
        TreeSet<String> treeSet = new TreeSet(keySet);

        for (String key : treeSet) {
            String separator;
            if (url.contains("?")) {
                separator = "&";
            } else {
                separator = "?";
            }
            signStr = signStr + key + "=" + map.get(key);
            url = url + separator + key + "=" + URLEncoder.encode(String.valueOf(map.get(key)));
        }
        if (!isNullOrEmpty(privateKey)) {
            String sign = PlatformUtil.getMD5(signStr + privateKey);
            url = url + "&sign=" + sign;
        }
        return url;
    }

    /**
     * Each call starts a new thread that reads the whole body and decodes it with the platform
     * default charset. It posts the body, or "" after an IOException, to callbackHandler with
     * requestType as what. HttpURLConnection throws IOException on error statuses, so those also
     * arrive as "".
     */
    public void sendRequest(final String url, final Handler callbackHandler, final int requestType) {
        System.out.println("android logcat sendRequest requestType=" + requestType);
        new Thread() {
            @Override
            public void run() {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    URL httpUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();
                    InputStream inputStream = connection.getInputStream();
                    byte[] buff = new byte[512];
                    int len;
                    while ((len = inputStream.read(buff)) != -1) {
                        baos.write(buff, 0, len);
                    }
                    inputStream.close();
                    connection.disconnect();
                    String resultJson = new String(baos.toByteArray());
                    System.out.println("android logcat sendRequest resultJson =" + resultJson);
                    Message msg = Message.obtain();
                    msg.what = requestType;
                    msg.obj = resultJson;
                    callbackHandler.sendMessage(msg);
                } catch (IOException e) {
                    // Cleared here as well, so a failed network call can never leave pay blocked.
                    isPaying = false;
                    System.out.println("android logcat sendRequest IOException e=" + e.toString());
                    Message msg = Message.obtain();
                    msg.what = requestType;
                    msg.obj = "";
                    callbackHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Reads the YSDK login record; a non-zero ret toasts, logs out and returns false, otherwise
     * isLogin is set and every token field is overwritten from the record.
     */
    private boolean refreshUserInfo() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);// 获取游戏玩家账户信息

        Log.d(tag, "flag: " + ret.flag);
        Log.d(tag, "platform: " + ret.platform);
        if (ret.ret != 0) {
            Toast.makeText(gameactivity, "UserLogin error!!!", Toast.LENGTH_LONG).show();
            Log.d(tag, "UserLogin error!!!");
            letUserLogout();
            return false;
        }

        isLogin = true;
        // platform 1 is QQ, anything else is treated as WeChat
        action = ret.platform == 1 ? "phoneQQAc" : "weixinAc";
        openid = ret.open_id;
        accessToken = ret.getAccessToken();
        payToken = ret.getPayToken();
        pf = ret.pf;
        pfkey = ret.pf_key;
        return true;
    }

    /**
     * The dialog is built once and reused; it cannot be cancelled by back or outside touch, so it
     * stays up until hideLoading runs.
     */
    public void showLoading() {
        if (dialog == null) {
            dialog = new ProgressDialog(gameactivity);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("处理中...");
        }
        dialog.show();
    }

    public void hideLoading() {
        if (dialog != null) dialog.cancel();
    }

    /**
     * Both anti-addiction notifies act only when ret is 0, and both share executeInstruction.
     */
    @Override
    public void onTimeLimitNotify(final AntiAddictRet ret) {
        if (ret.ret == 0) executeInstruction(ret);
    }

    @Override
    public void onLoginLimitNotify(final AntiAddictRet ret) {
        if (ret.ret == 0) executeInstruction(ret);
    }

    /**
     * Type 1 or 2 shows a text dialog and type 3 a web popup; any other type does nothing. Each is
     * reported to YSDK with the current time once shown, and modal 1 logs the player out when it
     * is dismissed.
     */
    public void executeInstruction(final AntiAddictRet ret) {
        System.out.println("executeInstruction ret.type : " + ret.type);
        int modal = ret.modal;
        switch (ret.type) {
            case 1:
            case 2:
                // The shared flag makes a notify that arrives while a prompt is open be dropped
                // rather than queued.
                if (!mAntiAddictExecuteState) {
                    changeExecuteState(true);
                    AlertDialog.Builder builder = new AlertDialog.Builder(gameactivity);
                    builder.setTitle(ret.title);
                    builder.setMessage(ret.content);
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (modal == 1) {
                                // 玩家强制下线
                                logout(null);
                            }
                            changeExecuteState(false);
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;
            case 3:
                if (!mAntiAddictExecuteState) {
                    changeExecuteState(true);
                    // The popup loads ret.url in a WebView with JavaScript on, and the plain
                    // WebViewClient keeps links inside it.
                    View popwindowView = View.inflate(gameactivity, R.layout.pop_window_web_layout, null);
                    WebView webView = popwindowView.findViewById(R.id.pop_window_webview);
                    Button closeButton = popwindowView.findViewById(R.id.pop_window_close);
                    WebSettings settings = webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(ret.url);
                    // Fixed 1000 by 1000 pixels, regardless of screen size.
                    final PopupWindow popupWindow = new PopupWindow(popwindowView, 1000, 1000);
                    popupWindow.setTouchable(true);
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (modal == 1) {
                                // 玩家强制下线
                                logout(null);
                            }
                            popupWindow.dismiss();
                            // Clearing the flag only after dismissal lets the next notify show a
                            // new prompt.
                            changeExecuteState(false);
                        }
                    });
                    popupWindow.showAtLocation(popwindowView, Gravity.CENTER, 0, 0);
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;
        }
    }

    private static void changeExecuteState(boolean executing) {
        mAntiAddictExecuteState = executing;
    }

    /**
     * Ulevel and RoleCreateTime must be numeric; optString gives "" for a missing key, and
     * parseLong then throws NumberFormatException out of this method.
     */
    @Override
    public void createNewRole(JSONObject prms) {
        String gameRoleID = prms.optString("UID");
        String gameRoleName = prms.optString("Uname");
        String gameAreaID = prms.optString("ServerID");
        String gameAreaName = prms.optString("ServerName");
        Long gameLevel = Long.parseLong(prms.optString("Ulevel"));
        Long gameRoleCreateTime = Long.parseLong(prms.optString("RoleCreateTime"));
        YSDKApi.reportGameRoleInfo(gameAreaID, gameAreaName, gameRoleID, gameRoleName, gameRoleCreateTime, gameLevel, -1L, null);
        Log.e(TAG, "提交游戏createNewRole扩展数据功能调用成功");
    }

    /**
     * Sends exactly the same report as createNewRole; only the log text differs.
     */
    @Override
    public void roleLevel(JSONObject prms) {
        String gameRoleID = prms.optString("UID");
        String gameRoleName = prms.optString("Uname");
        String gameAreaID = prms.optString("ServerID");
        String gameAreaName = prms.optString("ServerName");
        Long gameLevel = Long.parseLong(prms.optString("Ulevel"));
        Long gameRoleCreateTime = Long.parseLong(prms.optString("RoleCreateTime"));
        YSDKApi.reportGameRoleInfo(gameAreaID, gameAreaName, gameRoleID, gameRoleName, gameRoleCreateTime, gameLevel, -1L, null);
        Log.e(TAG, "提交游戏roleLevel扩展数据功能调用成功");
    }

    /**
     * Same report again, sent when the player reaches the game hall.
     */
    @Override
    public void enterTheGameHall(JSONObject prms) {
        String gameRoleID = prms.optString("UID");
        String gameRoleName = prms.optString("Uname");
        String gameAreaID = prms.optString("ServerID");
        String gameAreaName = prms.optString("ServerName");
        Long gameLevel = Long.parseLong(prms.optString("Ulevel"));
        Long gameRoleCreateTime = Long.parseLong(prms.optString("RoleCreateTime"));
        YSDKApi.reportGameRoleInfo(gameAreaID, gameAreaName, gameRoleID, gameRoleName, gameRoleCreateTime, gameLevel, -1L, null);
        Log.e(TAG, "提交游戏enterTheGameHall扩展数据功能调用成功");
    }

}
