/*
 * Exercises the three ways of logging in: name and password, a phone number with a four-box SMS
 * code, and WeChat. The login screens are reached from the settings hub as a user would reach
 * them, against a local server whose recorded SMS codes the tests read back. WeChat's reply is
 * built by the WeChat SDK's own message channel and started on the app's entry activity. Success
 * is judged from GlobInfo config: the screen finishes, auto-login is on, the expected role is
 * stored and the token is 32 characters long. Failures must leave the screen open and auto-login
 * off.
 */
package com.selvara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.main.SelvaRaModule;
import com.selvara.s2ioem.wxapi.WXEntryActivity;
import com.selvara.testing.AppTestSupport;
import com.selvara.util.GlobInfo;
import com.selvara.util.LoginUtil;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Logging in from the settings hub with name and password, phone and SMS code, or WeChat. */
public class LoginTest extends SettingsTestBase {

    /**
     * An eleven-digit number that isMobileNO accepts. server.lastSmsCode looks up the code sent to
     * it.
     */
    private static final String PHONE = "13800138000";

    /** The login screen as the settings hub's login row opens it (nobody logged in). */
    private Intent loginRow() throws InterruptedException {
        // Starts the hub with nobody logged in, so its ll_login row opens the login screen.
        S2iSettingActivity settings = start(S2iSettingActivity.class);
        settings.findViewById(R.id.ll_login).performClick();
        // Waits up to 1000 ms for the intent the hub starts. The fromSetting extra must be true;
        // the intent is returned so callers can open the login screen from it.
        Intent next = AppTestSupport.nextStarted(settings, 1000);
        assertTrue(next.getBooleanExtra("fromSetting", false));
        return next;
    }

    private static void assertLoggedIn(Activity login, int role) throws InterruptedException {
        // The screen must finish within 5000 ms before the config is read. Each default (false, 0,
        // "") is chosen so that a missing value fails the check.
        assertTrue("the login screen stayed open", AppTestSupport.waitUntil(login::isFinishing, 5000));
        assertEquals(true, GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false));
        assertEquals(role, GlobInfo.getConfigValue(GlobInfo.USER_ROlE, 0));
        assertEquals(32, GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, "").length());
    }

    /** The login screen switched to phone login, with the number typed and the button pressed. */
    private S2iLoginActivity askForCode(String phone) throws InterruptedException {
        S2iLoginActivity login = start(S2iLoginActivity.class, loginRow());
        // change_login_mode switches to phone entry. The same slide_login_et_name field then holds
        // the number, and slide_login_btn_login asks for the code.
        login.findViewById(R.id.change_login_mode).performClick();
        ((EditText) login.findViewById(R.id.slide_login_et_name)).setText(phone);
        login.findViewById(R.id.slide_login_btn_login).performClick();
        return login;
    }

    private static void typeCode(Activity validate, String code) {
        int[] boxes = {R.id.validate_num_one, R.id.validate_num_two, R.id.validate_num_three, R.id.validate_num_four};
        // Puts one digit per box, in order. The code must have at least four characters, or
        // substring throws.
        for (int i = 0; i < 4; i++) {
            ((EditText) validate.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    /**
     * What the WeChat app hands back after the user's answer: the response intent for the app's WeChat entry
     * activity, made by the SDK's own message channel as WeChat sends it.
     */
    static Intent wechatAnswer(Context app, int errCode, String code) {
        // The answer carries the given errCode and code and a fixed state. toBundle writes them
        // under the SDK's own keys before the token key entry is added.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "s2i_wechat_state";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // The content names the app's WeChat id from GlobInfo, and targetPkgName names the app's
        // package, so the channel addresses the reply to this app.
        args.content = "weixin://sendresp?appid=" + GlobInfo.getWechatId(app);
        args.launchMode = 1;
        Intent[] sent = new Intent[1];
        // Reports WeChat's package name as the sender. It stores the intent the SDK would start in
        // sent[0] instead of starting it; the one-element array lets the anonymous class write the
        // result.
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        };
        // send must return true. Otherwise sent[0] stays null and null is returned.
        assertTrue(MMessageActV2.send(wechat, args));
        return sent[0];
    }

    @Test
    public void nameAndPassword() throws Exception {
        // the token is checked by the clientinit that follows; then the screen closes
        assertLoggedIn(logIn(loginRow(), "demo_admin", "admin123"), 1);
        assertEquals("demo_admin", GlobInfo.getConfigValue(GlobInfo.USER_LOGIN_USER_NAME, ""));
    }

    @Test
    public void screenDestroyedBehindTheLoginScreenLeavesItsLoginRunning() throws Exception {
        // the settings hub opens the login screen and finishes; Android destroys it once the login screen runs
        ActivityController<S2iSettingActivity> settings = Robolectric.buildActivity(S2iSettingActivity.class).setup();
        // The hub is finished and paused first, and the login screen is started from an intent
        // with fromSetting=true. The login is pressed before the hub is stopped and destroyed, so
        // the hub dies while the request is in flight, and the login must still complete.
        settings.get().finish();
        settings.pause();
        S2iLoginActivity login = start(S2iLoginActivity.class, new Intent(app, S2iLoginActivity.class).putExtra("fromSetting", true));
        ((EditText) login.findViewById(R.id.slide_login_et_name)).setText("demo_admin");
        ((EditText) login.findViewById(R.id.slide_login_et_pwd)).setText("admin123");
        login.findViewById(R.id.slide_login_btn_login).performClick();
        settings.stop().destroy();
        assertLoggedIn(login, 1);
    }

    @Test
    public void phoneAndSmsCode() throws Exception {
        S2iLoginValidateActivity validate = follow(askForCode(PHONE), S2iLoginValidateActivity.class);
        // null would mean the server never received a code request for this number.
        String code = server.lastSmsCode(PHONE);
        assertNotNull("no SMS code was asked for", code);
        typeCode(validate, code);
        assertLoggedIn(validate, 2);
        // the number is kept as the screen shows it
        assertEquals("138 0013 8000", GlobInfo.setTextByUsernameOrPhone(true));
    }

    @Test
    public void wechat() throws Exception {
        S2iLoginActivity login = start(S2iLoginActivity.class, loginRow());
        login.findViewById(R.id.ib_login_wechat).performClick();
        // No WeChat app here: the SDK says so, and the screen tells the user.
        AppTestSupport.idle();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // WeChat's answer goes to the entry activity the SDK names
        Intent answer = wechatAnswer(app, BaseResp.ErrCode.ERR_OK, "wx-demo-code");
        // The SDK must address the intent to WXEntryActivity. Started on it, the entry screen
        // finishes at once, and the login screen opened before it must then close as logged in.
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        assertTrue(start(WXEntryActivity.class, answer).isFinishing());
        assertLoggedIn(login, 2);
        // After a WeChat login the display text is the WeChat name, not a phone number.
        assertEquals("Demo WeChat", GlobInfo.setTextByUsernameOrPhone(true));
    }

    @Test
    public void wrongPasswordShowsTheServersAnswerAndStaysLoggedOut() throws Exception {
        S2iLoginActivity login = logIn(loginRow(), "demo_admin", "wrong-password");
        assertFalse(login.isFinishing());
        // The dialog must show exactly the text of the http_status_code_login_420 string.
        assertEquals(app.getString(R.string.http_status_code_login_420), shadowOf(latestDialog()).getMessage().toString());
        // The password field is emptied asynchronously, so it is polled for up to 5000 ms.
        assertTrue(AppTestSupport.waitUntil(() -> text(login, R.id.slide_login_et_pwd).isEmpty(), 5000));
        // Here the defaults are the opposite of the expected values (true, "x"), so a missing key
        // cannot pass.
        assertEquals(false, GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, true));
        assertEquals("", GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, "x"));
        // seven characters are too few for the button
        ((EditText) login.findViewById(R.id.slide_login_et_pwd)).setText("admin12");
        // Seven characters leave the login button not clickable.
        assertFalse(login.findViewById(R.id.slide_login_btn_login).isClickable());
    }

    @Test
    public void wrongSmsCodeThenTheRightOne() throws Exception {
        S2iLoginValidateActivity validate = follow(askForCode(PHONE), S2iLoginValidateActivity.class);
        String code = server.lastSmsCode(PHONE);
        // Picks a wrong code that cannot equal the real one: "1111" when the real code is "0000",
        // otherwise "0000".
        typeCode(validate, code.equals("0000") ? "1111" : "0000");
        // refused: a dialog, and the boxes are emptied
        assertTrue(AppTestSupport.waitUntil(() -> latestDialog() != null && text(validate, R.id.validate_num_one).isEmpty(), 5000));
        assertFalse(validate.isFinishing());
        typeCode(validate, code);
        assertLoggedIn(validate, 2);
        // the hub shows the phone number the user logged in with
        assertEquals("138 0013 8000", text(start(S2iSettingActivity.class), R.id.tv_user_name));
    }

    @Test
    public void phoneNumberRulesAndResending() throws Exception {
        // 12345678901 begins with 12 and is refused locally: a validate_phone toast, no code
        // requested and no screen started within 300 ms.
        S2iLoginActivity login = askForCode("12345678901");
        assertEquals(app.getString(R.string.validate_phone), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastSmsCode("12345678901"));
        assertNull(AppTestSupport.nextStarted(login, 300));
        // 13900000000 passes the local check, yet the request ends in a dialog, and no validate
        // screen is started (checked with a 0 ms wait).
        login = askForCode("13900000000");
        assertTrue(AppTestSupport.waitUntil(() -> latestDialog() != null, 5000));
        assertNull(AppTestSupport.nextStarted(login, 0));

        S2iLoginValidateActivity validate = follow(askForCode(PHONE), S2iLoginValidateActivity.class);
        TextView resend = validate.findViewById(R.id.get_validate_code);
        // While the countdown runs, the resend text has no click listener.
        assertFalse(resend.hasOnClickListeners());
        // Advancing the main looper by 61 seconds runs the countdown past its end. The text then
        // reads re_get and can be clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(app.getString(R.string.re_get), resend.getText().toString());
        resend.performClick();
        // "sending" covers the screen until the server has sent the new code
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppTestSupport.waitUntil(() -> app.getString(R.string.sms_send).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After resending, lastSmsCode returns the newer code, which must be accepted.
        typeCode(validate, server.lastSmsCode(PHONE));
        assertLoggedIn(validate, 2);
    }

    @Test
    public void wechatCancelledOrAnswerRefusedLeavesTheUserLoggedOut() throws Exception {
        S2iLoginActivity login = start(S2iLoginActivity.class, loginRow());
        login.findViewById(R.id.ib_login_wechat).performClick();
        // ERR_USER_CANCEL with a null code gives only the toast "您取消了登录" (you cancelled the
        // login).
        start(WXEntryActivity.class, wechatAnswer(app, BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertEquals("您取消了登录", ShadowToast.getTextOfLatestToast());
        // a code WeChat never issued: the token call gets WeChat's error answer
        start(WXEntryActivity.class, wechatAnswer(app, BaseResp.ErrCode.ERR_OK, "wx-unknown-code"));
        // "数据读取失败，请重试" says reading the data failed and asks the user to retry. The screen stays
        // open and auto-login stays off.
        assertTrue(AppTestSupport.waitUntil(() -> "数据读取失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(login.isFinishing());
        assertEquals(false, GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false));
    }

    @Test
    public void forcedLoginOpensTheCameraAfterLoggingIn() throws Exception {
        // With forceLogin on, startS2iCamera(false) starts the login screen first, with
        // firstLogin=true, instead of the camera.
        restartWith(software -> software.addProperty("forceLogin", true));
        SelvaRaModule.startS2iCamera(false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(S2iLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("firstLogin", false));
        S2iLoginActivity login = start(S2iLoginActivity.class, intent);
        // A forced first login shows no back button. This first instance is then finished, and
        // logIn uses the same intent.
        assertEquals(View.GONE, login.findViewById(R.id.navigation_btn_back).getVisibility());
        login.finish();

        assertLoggedIn(logIn(intent, "demo_admin", "admin123"), 1);
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertNotNull("no camera screen after the login", camera);
        // The class name must end in CameraActivity or Camera2Activity. The actual name is given
        // as the failure message.
        assertTrue(camera.getComponent().getClassName(), camera.getComponent().getClassName().matches(".*Camera2?Activity"));
    }

    @Test
    public void phoneNumbersStartingWith16Or19AreAccepted() {
        // Numbers starting with 16 or 19 are accepted; one starting with 12 is refused.
        assertTrue(S2iLoginActivity.isMobileNO("16612345678"));
        assertTrue(S2iLoginActivity.isMobileNO("19912345678"));
        assertFalse(S2iLoginActivity.isMobileNO("12345678901"));
    }

    @Test
    public void deleteKeyRemovesOneCharacterAndNothingBeforeTheCursor() throws Exception {
        S2iLoginActivity login = start(S2iLoginActivity.class, loginRow());
        EditText name = login.findViewById(R.id.slide_login_et_name);
        // a user name: one press, one character
        name.setText("abcd");
        // With the cursor at the end of "abcd", one delete press removes only the "d".
        name.setSelection(4);
        pressDelete(name);
        assertEquals("abc", name.getText().toString());
        // a phone number with the cursor at its start: nothing to delete
        login.findViewById(R.id.change_login_mode).performClick();
        name.setText("138 ");
        // In phone mode, with the cursor at 0 in "138 ", there is nothing before the cursor, so
        // the text stays as it is, trailing space included.
        name.setSelection(0);
        pressDelete(name);
        assertEquals("138 ", name.getText().toString());
    }

    private static void pressDelete(EditText field) {
        // Both the down and the up event are dispatched, as a real key press delivers them.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    @Test
    public void wechatAnswerReachingANewProcessLogsIn() throws Exception {
        // a new process: no WeChat api made yet, the login screen recreated under WeChat's answer
        ReflectionHelpers.setStaticField(LoginUtil.class, "instance", null);
        S2iLoginActivity login = start(S2iLoginActivity.class, loginRow());
        assertTrue(start(WXEntryActivity.class, wechatAnswer(app, BaseResp.ErrCode.ERR_OK, "wx-demo-code")).isFinishing());
        assertLoggedIn(login, 2);
    }

    @Test
    public void wechatRefusingTheProfileIsNotALogin() throws Exception {
        // WeChat gives a token, then refuses the profile with its error answer
        HttpServer wechat = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        wechat.createContext("/sns", ex -> {
            // A path ending in /access_token gets a token and an openid. Any other /sns path gets
            // WeChat's error JSON, still with HTTP 200, so the failure appears only in the body.
            String json = ex.getRequestURI().getPath().endsWith("/access_token")
                    ? "{\"access_token\":\"t\",\"openid\":\"o\"}"
                    : "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}";
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        wechat.start();
        try {
            // WECHAT_API_HOST is pointed at this local server's port before the login screen is
            // started.
            GlobInfo.setConfigValue("WECHAT_API_HOST", "http://127.0.0.1:" + wechat.getAddress().getPort());
            S2iLoginActivity login = start(S2iLoginActivity.class, loginRow());
            login.findViewById(R.id.ib_login_wechat).performClick();
            start(WXEntryActivity.class, wechatAnswer(app, BaseResp.ErrCode.ERR_OK, "wx-demo-code"));
            assertTrue(AppTestSupport.waitUntil(() -> "数据读取失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertFalse(login.isFinishing());
            assertEquals(false, GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false));
        } finally {
            // stop(0) in finally frees the port even when an assertion fails.
            wechat.stop(0);
        }
    }
}
