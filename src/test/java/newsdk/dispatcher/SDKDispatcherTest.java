/*
 * Robolectric tests of SDKDispatcher, the YSDK plug-in that a host activity drives through
 * BaseSdk's hooks. Before each test it is initialized with pl, gn and key, which requests
 * permissions and sends the init callback. Each result reaches the native side as "receiveCallBack
 * " plus JSON from SDKHelper.callBack. In that JSON ActionType is 1 for init, 2 for login, 6 for
 * pay and 8 for logout, and errornu is 0 on success and 1 on failure. Orders come in as WebInfo
 * JSON that already holds the notify and cancel URLs, so the local OrderServer sees only notify
 * and cancel requests.
 */
package newsdk.dispatcher;

import static com.platform.main.NativeSide.last;
import static com.platform.main.NativeSide.sent;
import static com.platform.main.NativeSide.waitFor;
import static com.platform.main.NativeSide.ysdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.example.yingyongbao.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import gameserver.OrderServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDKDispatcherTest {
    /** The game's activity, as the README shows it: it hosts the plug-in and forwards its lifecycle. */
    public static class GameActivity extends Activity {
        /**
         * Made in a field initializer, so the plug-in exists before onCreate hands it the
         * activity.
         */
        final SDKDispatcher sdk = new SDKDispatcher();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            sdk.onCreate(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            sdk.onResume();
        }

        @Override
        protected void onDestroy() {
            sdk.onDestroy();
            super.onDestroy();
        }
    }

    private OrderServer server;
    private ActivityController<GameActivity> controller;
    private SDKDispatcher sdk;

    @Before
    public void startGame() throws Exception {
        YSDKApi.logout();
        // Static login and anti-addiction state is reset so tests stay independent.
        SDKDispatcher.mAntiAddictExecuteState = false;
        server = new OrderServer(0);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        sdk = controller.get().sdk;
        sdk.initialize(new JSONObject().put("pl", "yyb").put("gn", "sanguo").put("key", "k3y"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Parses the newest bridge message after its "receiveCallBack " prefix.
     */
    private static JSONObject callback() throws Exception {
        return new JSONObject(last(sent()).substring("receiveCallBack ".length()));
    }

    /**
     * Looks the login view up through the window's decor view; the result is null once the view is
     * removed.
     */
    private View loginView() {
        return controller.get().getWindow().getDecorView().findViewById(R.id.loginview);
    }

    /**
     * Builds a pay message. ret is the order server's answer: "ok", "fail", or "-3" for an
     * unfinished order. id 1000 is the new order, extent holds the notify and cancel URLs, and
     * orderinfo is the unfinished order 900 in zone 3 for 60.
     */
    private JSONObject pay(String ret) throws Exception {
        JSONObject webInfo = new JSONObject().put("ret", ret).put("id", "1000").put("extent", new JSONObject()
                .put("notifyUrl", server.url("/payNotify")).put("cancelOrderUrl", server.url("/cancelOrder")));
        webInfo.put("orderinfo", new JSONObject().put("order_id", "900").put("group_id", "3").put("gameMoney", "60"));
        // ProductPrice comes back in the pay callback, as paidRechargeNotifiesAndCallsBackSuccess
        // checks.
        return new JSONObject().put("WebInfo", webInfo.toString()).put("ProductPrice", "6").put("ServerID", "3")
                .put("Pid", "7");
    }

    @Test
    public void initializeBuildsTheLoginViewAndCallsBack() throws Exception {
        assertEquals("1", callback().getString("ActionType"));
        assertEquals("0", callback().getString("errornu"));
        // initialize asks for the manifest's missing permissions through
        // BaseSdk.requestPermissions.
        assertTrue(shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions.length > 0);
    }

    @Test
    public void loginShowsTheViewWhoseQqButtonSignsIn() throws Exception {
        // With no login record, login shows the login view; its QQ button removes the view and
        // sends a login callback with the account's tokens.
        sdk.login(new JSONObject());
        assertTrue(loginView().isShown());
        controller.get().findViewById(R.id.qqlogin).performClick();
        assertEquals(null, loginView());

        JSONObject login = callback();
        assertEquals("2", login.getString("ActionType"));
        assertEquals("0", login.getString("errornu"));
        UserLoginRet account = new UserLoginRet();
        YSDKApi.getLoginRecord(account);
        assertEquals(account.open_id, login.getString("openid"));
        assertEquals(account.getPayToken(), login.getString("payToken"));
        assertEquals(account.getAccessToken(), login.getString("accessToken"));
        assertEquals("phoneQQAc", login.getString("action"));

        // Once logged in, login skips the view and sends the kept account again.
        sdk.login(new JSONObject());
        assertEquals(null, loginView());
        assertEquals(login.getString("openid"), callback().getString("openid"));
    }

    @Test
    public void closingTheLoginViewOrAFailedLoginCallsBackFailure() throws Exception {
        sdk.login(new JSONObject());
        // Closing the view counts as a failed login, with errornu 1.
        controller.get().findViewById(R.id.closelogin).performClick();
        assertEquals(null, loginView());
        assertEquals("1", callback().getString("errornu"));

        UserLoginRet ret = new UserLoginRet();
        // Flag 2000 shows a toast and sends a failed login callback; flag 0 with no account only
        // shows a toast and sends nothing.
        ret.flag = 2000;
        sdk.OnLoginNotify(ret);
        assertEquals("没有安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals("2", callback().getString("ActionType"));
        assertEquals("1", callback().getString("errornu"));

        int answers = sent().size();
        ret.flag = 0;
        sdk.OnLoginNotify(ret);
        assertEquals("UserLogin error!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(answers, sent().size());
    }

    @Test
    public void logoutOnlyWhenLoggedIn() throws Exception {
        // The three messages are the init callback, the WeChat login and the logout; a second
        // logout while logged out sends nothing.
        sdk.loginWithWeixin();
        assertEquals("weixinAc", callback().getString("action"));
        sdk.logout(new JSONObject());
        waitFor(() -> last(sent()).contains("\"ActionType\":\"8\""));
        assertEquals(3, sent().size());
        sdk.logout(new JSONObject());
        assertEquals(3, sent().size());
    }

    @Test
    public void unpaidRechargeCancelsAndCallsBackFailure() throws Exception {
        // Logs in through YSDK directly, so the plug-in sends no login callback.
        YSDKApi.login(ePlatform.QQ);
        sdk.pay(pay("ok"));
        assertTrue(last(ysdk()).startsWith("recharge zoneId=3 saveValue=60 ysdkExt=1000 "));
        waitFor(() -> last(sent()).contains("\"ActionType\":\"6\""));
        assertEquals("1", callback().getString("errornu"));
        // The first server request is the cancel of order 1000, with isUser=0; a cancel chosen in
        // the dialog sends isUser=1 instead.
        assertTrue(server.requests.get(0).startsWith("/cancelOrder?gn=sanguo&isUser=0&order_id=1000&"));
    }

    @Test
    public void paidRechargeNotifiesAndCallsBackSuccess() throws Exception {
        YSDKApi.login(ePlatform.QQ);
        YSDKApi.setNextRechargePaid();
        sdk.pay(pay("ok"));
        waitFor(() -> last(sent()).contains("\"ActionType\":\"6\""));
        JSONObject paid = callback();
        assertEquals("0", paid.getString("errornu"));
        assertEquals("6", paid.getString("ProductPrice"));
        // The notify goes to extent's notifyUrl and carries the new order id as billno.
        assertTrue(server.requests.get(0).startsWith("/payNotify?accessToken="));
        assertTrue(server.requests.get(0).contains("&billno=1000&"));
    }

    @Test
    public void failedOrUnfinishedOrdersDoNotRecharge() throws Exception {
        // ret "fail" only shows a toast. "-3" shows the unfinished-order dialog, whose cancel
        // button cancels order 900 from orderinfo. Neither case recharges.
        sdk.pay(pay("fail"));
        assertEquals("创建订单失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        sdk.pay(pay("-3"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您当前有未完成的订单", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> server.requests.size() == 1);
        assertTrue(server.requests.get(0).contains("isUser=1&order_id=900&"));
        assertFalse(ysdk().stream().anyMatch(log -> log.startsWith("recharge")));
    }

    @Test
    public void roleReportsOrderExtAntiAddictionAndExit() throws Exception {
        // createNewRole maps the message's UID, Uname, ServerID, ServerName, Ulevel and
        // RoleCreateTime onto YSDK's role report.
        sdk.createNewRole(new JSONObject().put("UID", "123").put("Uname", "Liu").put("ServerID", "3")
                .put("ServerName", "S3").put("Ulevel", "10").put("RoleCreateTime", "1700000000"));
        assertEquals("reportGameRoleInfo zoneId=3 zoneName=S3 roleId=123 roleName=Liu roleCreateTime=1700000000"
                + " roleLevel=10", last(ysdk()));

        sdk.loginWithQQ();
        // getOrderExt works with a null argument and returns JSON holding the logged-in openid.
        assertEquals(callback().getString("openid"), new JSONObject(sdk.getOrderExt(null)).getString("openid"));

        AntiAddictRet ret = new AntiAddictRet();
        // The button of a modal type-2 notice logs out, as the type-1 notice does in MainActivity.
        ret.type = 2;
        ret.modal = 1;
        sdk.onTimeLimitNotify(ret);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> last(sent()).contains("\"ActionType\":\"8\""));

        assertEquals("yingyongbao", sdk.getPlatform());
        // exit ends by finishing the host activity, even with a null message.
        sdk.exit(null);
        assertTrue(controller.get().isFinishing());
    }
}
