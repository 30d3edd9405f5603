/*
 * Robolectric tests of MainActivity, driven the way the native side drives it. Before each test
 * the activity is set up and initialized so that its order, notify, cancel and log URLs point at a
 * local OrderServer. Each test then calls the bridge methods and checks three records. They are
 * the messages the bridge sent to the native side (NativeSide.sent), the calls logged under
 * YSDKApi's tag (NativeSide.ysdk), and the HTTP requests the server received. Network work
 * finishes off the main thread, so those checks go through waitFor, which idles the main looper
 * between polls.
 */
package com.platform.main;

import static com.platform.main.NativeSide.last;
import static com.platform.main.NativeSide.sent;
import static com.platform.main.NativeSide.waitFor;
import static com.platform.main.NativeSide.ysdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alsalin.fknsg.wxapi.WXEntryActivity;
import com.example.yingyongbao.R;
import com.platform.main.sdk.invoke.CMGEInvoke;
import com.platform.main.sdk.src.SdkBaseActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import gameserver.OrderServer;
import newsdk.base.PlatformUtil;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Bridge message asking the native side to start a QQ login; it is sent when no login record
     * is kept and after each logout.
     */
    private static final String QQ_LOGIN = "receiveCallBack {\"functionName\":\"qqLogin\"}";
    private static final String LOGOUT = "receiveCallBack {\"functionName\":\"logout\"}";
    private OrderServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity game;

    @Before
    public void startGame() throws Exception {
        // YSDK's login record and the anti-addiction flag are static, so they are reset here or
        // one test's login would carry into the next.
        YSDKApi.logout();
        SdkBaseActivity.mAntiAddictExecuteState = false;
        // Port 0 lets the server take any free port; url builds addresses on that port.
        server = new OrderServer(0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
        // Besides the endpoints, pl and gn are kept and sent with each getOrder request, as
        // initializeKeepsTheOrderUrlsAndChannel checks.
        game.initialize(new JSONObject().put("payUrl", server.url("/payNotify"))
                .put("getOrderUrl", server.url("/getOrder")).put("cancelOrderUrl", server.url("/cancelOrder"))
                .put("reportLogUrl", server.url("/reportLog")).put("pl", "yyb").put("gn", "sanguo"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A pay message as the game sends it; groupId "game3" reaches the order server as group_id=3.
     */
    private static JSONObject pay(String uid) throws Exception {
        return new JSONObject().put("coins", "60").put("uid", uid).put("groupId", "game3").put("payType", "1")
                .put("amount", "1");
    }

    /**
     * Returns the newest recorded request that starts with path, or "" when there is none; it
     * loops over an array copy of the list, not the list itself.
     */
    private String request(String path) {
        String found = "";
        for (String request : server.requests.toArray(new String[0])) {
            // A later match replaces an earlier one, so the last request wins.
            found = request.startsWith(path) ? request : found;
        }
        return found;
    }

    private int count(String path) {
        return (int) server.requests.stream().filter(r -> r.startsWith(path)).count();
    }

    /**
     * Fills a fresh UserLoginRet from YSDK's kept login record, to compare with what the game was
     * sent.
     */
    private static UserLoginRet account() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        return ret;
    }

    @Test
    public void onCreateStartsYsdkAndCmgeUnderTheGlView() {
        // The Cocos2d-x GL surface is the first child of the content view; YSDK gets onCreate with
        // the activity, and CMGEInvoke logs its init with the channel's values.
        assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(ysdk().contains("onCreate " + game));
        assertTrue(NativeSide.logs(CMGEInvoke.TAG).contains("init hhw_yingyongbao 67 hhw 应用宝"));
    }

    @Test
    public void initializeKeepsTheOrderUrlsAndChannel() throws Exception {
        // No one is logged in, so the recharge is not paid and the order is cancelled; the cancel
        // comes after the getOrder request, so waiting for it also waits for the order request.
        game.pay(pay("7"));
        waitFor(() -> count("/cancelOrder") == 1);
        assertTrue(request("/getOrder").contains("pl=yyb"));
        assertTrue(request("/getOrder").contains("gn=sanguo"));
    }

    @Test
    public void loginAsksForQqLoginUnlessARecordIsKept() throws Exception {
        // With no kept login record, login only asks the game for a QQ login.
        game.login(new JSONObject());
        assertEquals(QQ_LOGIN, last(sent()));

        // After a WeChat login, login sends the kept account straight back with action weixinAc.
        YSDKApi.login(ePlatform.WX);
        game.login(new JSONObject());
        // The message is "receiveLoginInfo " followed by JSON, so the prefix is cut off before
        // parsing.
        JSONObject info = new JSONObject(last(sent()).substring("receiveLoginInfo ".length()));
        assertEquals(account().open_id, info.getString("openid"));
        assertEquals("weixinAc", info.getString("action"));
    }

    @Test
    public void loginWithQqSendsTheAccountToTheGame() throws Exception {
        game.loginWithQQ(new JSONObject());
        assertTrue(last(sent()).startsWith("receiveLoginInfo "));
        JSONObject info = new JSONObject(last(sent()).substring("receiveLoginInfo ".length()));
        UserLoginRet account = account();
        assertEquals(account.open_id, info.getString("openid"));
        // openkey carries YSDK's access token, and payToken and pf are passed on as YSDK gives
        // them.
        assertEquals(account.getAccessToken(), info.getString("openkey"));
        assertEquals(account.getPayToken(), info.getString("payToken"));
        assertEquals(account.pf, info.getString("pf"));
        assertEquals("phoneQQAc", info.getString("action"));
        assertEquals("newsdk", info.getString("newsdk"));
    }

    @Test
    public void loginFlagsOtherThanZeroToastOrLogOut() {
        // Flag 1004 only shows a toast and sends nothing to the game.
        UserLoginRet ret = new UserLoginRet();
        ret.flag = 1004;
        game.OnLoginNotify(ret);
        assertEquals("没有安装QQ客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(sent().isEmpty());

        // Flag 3100 logs out, which sends the logout message and then a login request, so there
        // are two messages and the logout comes first.
        ret.flag = 3100;
        game.OnLoginNotify(ret);
        waitFor(() -> sent().size() == 2);
        assertEquals(LOGOUT, sent().get(0));
    }

    @Test
    public void logoutTellsTheGameThenAsksForLogin() {
        // The WeChat login sends one message, so the logout and the QQ login request that follows
        // are the second and third; the kept record then has ret 1.
        game.loginWithWeixin(new JSONObject());
        game.logout(new JSONObject());
        waitFor(() -> sent().size() == 3);
        assertEquals(LOGOUT, sent().get(1));
        assertEquals(QQ_LOGIN, sent().get(2));
        assertEquals(1, account().ret);
    }

    @Test
    public void unpaidRechargeCancelsTheSignedOrder() throws Exception {
        game.loginWithQQ(new JSONObject());
        // The second pay call starts no order of its own: after the cancel there is still only one
        // getOrder request.
        game.pay(pay("7"));
        game.pay(pay("7"));
        waitFor(() -> count("/cancelOrder") == 1);
        assertEquals(1, count("/getOrder"));

        // Rebuilds the signature: the query's pairs without sign are sorted by key in a TreeMap
        // and joined as key=value with no separator. The signing key is appended before MD5, so
        // pairs b=2&a=1 sign the text a=1b=2 followed by the key.
        String query = request("/getOrder").substring("/getOrder?".length());
        TreeMap<String, String> pairs = new TreeMap<String, String>();
        for (String pair : query.split("&")) {
            pairs.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        String sign = pairs.remove("sign");
        StringBuilder signed = new StringBuilder();
        pairs.forEach((key, value) -> signed.append(key).append('=').append(value));
        assertEquals(PlatformUtil.getMD5(signed + "PRIVATE_KEY_PLACEHOLDER"), sign);
        assertEquals("3", pairs.get("group_id"));

        // The recharge goes to zone 3 for 60 coins and carries the order id 1000 from getOrder as
        // ysdkExt; the cancel that follows uses the same id.
        assertTrue(last(ysdk()).startsWith("recharge zoneId=3 saveValue=60 ysdkExt=1000 "));
        assertTrue(request("/cancelOrder").contains("order_id=1000&"));
        assertEquals("取消支付(2-301)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidRechargeNotifiesTheOrderServer() throws Exception {
        game.loginWithQQ(new JSONObject());
        // setNextRechargePaid makes the next recharge report success, so the order is notified,
        // not cancelled.
        YSDKApi.setNextRechargePaid();
        game.pay(pay("7"));
        waitFor(() -> count("/payNotify") == 1);
        // The notify request carries the order id as billno, along with the logged-in openid.
        assertTrue(request("/payNotify").contains("billno=1000&"));
        assertTrue(request("/payNotify").contains("openid=" + account().open_id));
        assertEquals(0, count("/cancelOrder"));
    }

    @Test
    public void anUnfinishedOrderAsksToPayOrCancel() throws Exception {
        game.loginWithQQ(new JSONObject());
        for (String answer : new String[] {"已付款", "取消订单"}) {
            String order;
            // The test makes an order for pid 9 itself and leaves it unfinished, so the game's pay
            // for uid 9 finds it and shows the dialog instead of recharging.
            try (InputStream in = new URL(server.url("/getOrder?pid=9&group_id=3&amount=60")).openStream()) {
                order = new JSONObject(new String(in.readAllBytes())).getString("id");
            }
            game.pay(pay("9"));
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("您当前有未完成的订单", shadowOf(dialog).getMessage().toString());
            // The positive button means the order was paid and notifies it by its id; the negative
            // button cancels it with isUser=1.
            int button = answer.equals("已付款") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
            assertEquals(answer, dialog.getButton(button).getText().toString());
            dialog.getButton(button).performClick();
            if (button == AlertDialog.BUTTON_POSITIVE) {
                waitFor(() -> request("/payNotify").contains("billno=" + order + "&"));
            } else {
                waitFor(() -> request("/cancelOrder").contains("isUser=1&order_id=" + order + "&"));
            }
        }
    }

    @Test
    public void aPaidAnswerThatCannotReachTheServerClosesTheSpinner() throws Exception {
        game.loginWithQQ(new JSONObject());
        // The test's own getOrder leaves an unfinished order, so pay shows the paid-or-cancel
        // dialog.
        new URL(server.url("/getOrder?pid=9&group_id=3&amount=60")).openStream().close();
        game.pay(pay("9"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Starting and stopping a server gives a port that nothing listens on.
        OrderServer gone = new OrderServer(0);
        gone.stop();
        // Only payUrl is passed, which points the notify at the dead port.
        game.initialize(new JSONObject().put("payUrl", gone.url("/payNotify")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clicking "paid" shows a progress dialog, which has to close once the notify fails.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        game.pay(pay("9"));
        // Paying again still works: three getOrder requests are the test's own plus one from each
        // pay call.
        waitFor(() -> count("/getOrder") == 3);
    }

    @Test
    public void roleReportsReachYsdkByLuaType() throws Exception {
        JSONObject role = new JSONObject().put("appUid", "123").put("appUname", "Liu").put("groupId", "3")
                .put("groupName", "S3").put("appUlevel", "10").put("RoleCreateTime", "1700000000");
        // Lua's type is the ordinal of fanctionType. Type 0, entering the game server, reports
        // nothing to YSDK. Types 1 to 3 (new role, game hall, role level) each report the role
        // with the same fields.
        game.handleInfonFromLua(role.put("type", "0"));
        assertFalse(last(ysdk()).startsWith("reportGameRoleInfo"));
        for (String type : new String[] {"1", "2", "3"}) {
            game.handleInfonFromLua(role.put("type", type));
            assertEquals("reportGameRoleInfo zoneId=3 zoneName=S3 roleId=123 roleName=Liu roleCreateTime=1700000000"
                    + " roleLevel=10", last(ysdk()));
        }
    }

    @Test
    public void antiAddictionNoticesShowAndModalOnesLogOut() {
        AntiAddictRet ret = new AntiAddictRet();
        // A modal type-1 notice shows its content in a dialog whose button logs out.
        ret.type = 1;
        ret.modal = 1;
        ret.content = "请休息";
        game.onTimeLimitNotify(ret);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请休息", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> sent().contains(LOGOUT));

        // Type 3 with a URL opens a popup page and reports the execution to YSDK. Closing the
        // popup logs out again, which brings the message count to four, and clears
        // mAntiAddictExecuteState.
        ret.type = 3;
        ret.url = "http://127.0.0.1/notice";
        game.onLoginLimitNotify(ret);
        PopupWindow popup = shadowOf(game.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(last(ysdk()).startsWith("reportAntiAddictExecute type=3"));
        popup.getContentView().findViewById(R.id.pop_window_close).performClick();
        assertFalse(popup.isShowing());
        waitFor(() -> sent().size() == 4);
        assertFalse(SdkBaseActivity.mAntiAddictExecuteState);
    }

    @Test
    public void wakeupNoticesChooseAnAccountOrLogOut() {
        WakeupRet ret = new WakeupRet();
        // Flag 3303 opens the account dialog, whose positive button logs out; flag 3301 adds two
        // more messages, bringing the count to four.
        ret.flag = 3303;
        game.OnWakeupNotify(ret);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("异账号提示", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> sent().contains(LOGOUT));

        ret.flag = 3301;
        game.OnWakeupNotify(ret);
        waitFor(() -> sent().size() == 4);
    }

    @Test
    public void platformExitAndCustomerService() throws Exception {
        game.enterPlatform(new JSONObject());
        // enterPlatform only shows a notice dialog.
        assertEquals("此功能暂未开启", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // An empty appUlevel is sent to customer service as level 0, and the user id gets the
        // channel prefix.
        game.openCMGECustomerService(new JSONObject().put("appUid", "123").put("appUlevel", ""));
        assertTrue(last(NativeSide.logs(CMGEInvoke.TAG)).startsWith("show yingyongbao123 "));
        assertTrue(last(NativeSide.logs(CMGEInvoke.TAG)).endsWith(" level=0"));

        game.exit(new JSONObject());
        assertTrue(game.isFinishing());
    }

    @Test
    public void queriesTheGameMakes() {
        // These static queries return fixed values for this channel.
        assertEquals("Android_yingyongbao", MainActivity.getPlatformName());
        assertEquals("false", MainActivity.getWxShare());
        assertFalse(MainActivity.isLogin());
        assertEquals("", MainActivity.getOtherPl());
        MainActivity.showToolBar();
        assertEquals("yingyongbao", game.getPlatform());
        assertTrue(game.OnCrashExtMessageNotify().startsWith("new Upload extra crashing message for bugly on "));
    }

    @Test
    public void lifecycleReachesYsdkAndDestroyEndsCmge() {
        // Destroying the activity forwards onDestroy to YSDK and ends CMGEInvoke.
        controller.pause().stop().destroy();
        assertEquals("onDestroy " + game, last(ysdk()));
        assertEquals("onDestroy", last(NativeSide.logs(CMGEInvoke.TAG)));

        // WXEntryActivity hands its intent to YSDK and finishes at once.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(wx.isFinishing());
        assertEquals("handleIntent " + wx.getIntent(), last(ysdk()));
    }
}
