/*
 * Drives the splash screen's phone choice against a backend started fresh for each test. It covers
 * one-click login with the SIM's number, and the phone form's registration, login and agreement
 * link. It also checks the form being cancelled while an SMS request is still pending. setUp calls
 * reset() and then starts the server, and tearDown stops it. Most checks read the backend's log
 * lines for the parameters the app posted, then read SPUtils for the session it stored.
 */
package com.tencent.tmgp.ztxy;

import static com.tencent.tmgp.ztxy.LoginSupport.*;
import static com.tencent.tmgp.ztxy.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPUtils;
import com.tencent.tmgp.ztxy.activity.SplashActivity;
import com.tencent.tmgp.ztxy.activity.WebViewActivity;
import com.tencent.tmgp.ztxy.view.ImgCodeDiaFra;
import com.tencent.tmgp.ztxy.view.PhoneRegisterFragment;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;

/** The phone button: one-click login, and the phone form's registration, login and agreement link. */
@RunWith(RobolectricTestRunner.class)
public class LoginPhoneTest {
    /**
     * Used by every test here. Dropping its first digit with substring(1) gives the ten-digit
     * number the form must refuse.
     */
    private static final String PHONE = "13800138000";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        reset();
        // A new server for each test, so request counts, such as the two one-click logins checked
        // below, only see this test's requests.
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The phone button is tapped three times: twice while logged out, each time a one-click login,
     * then once while logged in, which opens the form.
     */
    @Test
    public void phoneButtonLogsInByOneClickAsTheSimsNumberThenOpensThePhoneForm() throws Exception {
        // The number is registered first, so one-click login finds an existing account; its uid is
        // what the stored session must match.
        String uid = registerPhone(server, PHONE, "secret1").getUid();
        SplashActivity splash = launch(true).get();
        // Robolectric's TelephonyManager shadow now reports PHONE as the SIM's line number, the
        // number one-click login resolves to the registered account.
        shadowOf(splash.getSystemService(TelephonyManager.class)).setLine1Number(PHONE);
        tapChoice(R.id.phone);

        assertTrue(awaitGame().getStringExtra("game_url").startsWith(server.url()));
        // The line is kept so the second login below can compare its token with this one.
        String login = lastLine(server, "> POST /mobile/login/phoneOneClickLogin ");
        // The token JVerificationInterface last issued must be the one the app posted.
        assertEquals(JVerificationInterface.lastLoginToken, param(login, "loginToken"));
        assertEquals(uid, SPUtils.getInstance().getString("uid")); // the number's account
        assertTrue(SPUtils.getInstance().getBoolean("isLogined"));

        // the same SIM again: a new token, the same account
        SPUtils.getInstance().put("isLogined", false);
        // With isLogined cleared, this tap runs one-click login again instead of opening the form.
        tapChoice(R.id.phone);
        awaitGame();
        // login still holds the first request's line, so the second login must have sent a
        // different token.
        assertFalse(param(login, "loginToken").equals(JVerificationInterface.lastLoginToken));
        assertEquals(uid, SPUtils.getInstance().getString("uid"));

        tapChoice(R.id.phone);
        PhoneRegisterFragment form = awaitShown(splash, PhoneRegisterFragment.class);
        // Opened while logged in, the form is titled phone login, not the phone registration title
        // the SIM-less path shows.
        assertEquals("手机登录", text(form.getView(), R.id.tv_name));
        // The third tap made no one-click request: two in all.
        assertEquals(2, requests(server, "/mobile/login/phoneOneClickLogin").size());
    }

    @Test
    public void registrationRefusesBadFieldsThenCaptchaSmsAndRegisterOpenGame() throws Exception {
        SplashActivity splash = launch(true).get();
        View form = openFormWithoutSim(splash); // one-click answers 6001: the form, in register mode
        assertEquals("手机注册", text(form, R.id.tv_name));

        // The code button with no number typed is refused before any captcha opens.
        click(form, R.id.sen_yanzhen);
        assertTrue(toastShown("手机号不能为空"));
        click(form, R.id.register);
        assertTrue(toastShown("请填写手机号码"));
        type(form, R.id.username, PHONE);
        click(form, R.id.register);
        // With a number but no code requested yet, register asks for the code first, ahead of the
        // password and code checks.
        assertTrue(toastShown("请获取验证码"));

        // the image captcha: loaded, a wrong code refused by the server, the right one accepted
        click(form, R.id.sen_yanzhen);
        // The code button opens the image captcha dialog; the wait covers both the backend logging
        // the captcha it made and the image being set.
        View captcha = awaitShown(splash, ImgCodeDiaFra.class).getView();
        idleUntil(() -> lastLine(server, "captcha key=") != null
                && ((ImageView) captcha.findViewById(R.id.iv_code)).getDrawable() != null);
        String code = param(lastLine(server, "captcha key="), "code");
        // A wrong code is made by changing only the first character: '9' becomes '0' and anything
        // else becomes '9', e.g. 4821 gives 9821 and 9821 gives 0821, so it always differs from
        // the real code.
        type(captcha, R.id.et_code, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        click(captcha, R.id.confirm);
        idleUntil(() -> toastShown("图形验证码错误"));
        // A refused captcha leaves the dialog open for another try.
        assertNotNull(shown(splash, ImgCodeDiaFra.class));
        type(captcha, R.id.et_code, code);
        click(captcha, R.id.confirm);

        // the SMS code is sent and the button counts down
        idleUntil(() -> toastShown("验证码已发送"));
        // An accepted captcha closes the dialog and sends the SMS, whose code is then read from
        // the backend's log line for this number.
        assertNull(shown(splash, ImgCodeDiaFra.class));
        String sms = param(lastLine(server, "sms to=" + PHONE + " "), "code");
        assertFalse(form.findViewById(R.id.sen_yanzhen).isEnabled());
        assertTrue(text(form, R.id.sen_yanzhen).matches("\\d+秒"));
        // Sixty seconds of idled time runs the countdown out; the button is enabled again with its
        // retry text.
        idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", text(form, R.id.sen_yanzhen));
        assertTrue(form.findViewById(R.id.sen_yanzhen).isEnabled());

        // each missing or malformed field is refused with its message, before any request
        click(form, R.id.register);
        // The password is checked before the code, and the number's format after both; each field
        // is fixed in turn so the next message shows.
        assertTrue(toastShown("请填写密码"));
        type(form, R.id.password, "secret1");
        click(form, R.id.register);
        assertTrue(toastShown("请填写验证码"));
        type(form, R.id.yanzhengma, sms);
        type(form, R.id.username, PHONE.substring(1));
        click(form, R.id.register);
        assertTrue(toastShown("手机号码格式错误"));
        type(form, R.id.username, PHONE);
        click(form, R.id.register);
        // With every field valid, only the unchecked agreement box blocks registration.
        assertTrue(toastShown("请勾选\"我已阅读《示例平台用户注册协议》\""));
        // None of the refusals above reached the backend.
        assertEquals(0, requests(server, "/mobile/?ct=user&ac=appReg").size());

        click(form, R.id.check_box);
        click(form, R.id.register);
        assertTrue(awaitGame().getStringExtra("game_url").startsWith(server.url()));
        assertTrue(toastShown("注册成功,已自动登录"));
        // The stored uid is the one the backend logged for the new account, and that account's
        // login is this phone number.
        assertEquals(param(lastLine(server, "account uid="), "uid"), SPUtils.getInstance().getString("uid"));
        assertTrue(lastLine(server, "account uid=").endsWith("login=phone:" + PHONE));
        // After a phone registration the YSDK login record reads as Guest.
        assertEquals(ePlatform.Guest.val(), YSDKApi.getLoginRecord(new UserLoginRet()));
    }

    @Test
    public void formClosedBeforeTheSmsAnswer() throws Exception {
        SplashActivity splash = launch(true).get();
        View form = openFormWithoutSim(splash);
        type(form, R.id.username, PHONE);
        click(form, R.id.sen_yanzhen);
        // The cancel button's click is the step that closes the form while the SMS request is
        // still unanswered.
        closeBeforeTheSmsAnswer(server, splash, () -> form.findViewById(R.id.cancle).performClick());
    }

    @Test
    public void phoneLoginShowsTheServersRefusalThenOpensGame() throws Exception {
        String uid = registerPhone(server, PHONE, "secret1").getUid();
        SplashActivity splash = launch(true).get();
        View form = openFormWithoutSim(splash);
        // to_login switches the form to login mode; the register button then reads and acts as
        // login.
        click(form, R.id.to_login);
        assertEquals("登录", text(form, R.id.register));

        type(form, R.id.username, PHONE.substring(1));
        type(form, R.id.password, "secret1");
        click(form, R.id.register);
        assertTrue(toastShown("手机号码格式错误"));
        // A malformed number is refused locally, so the login endpoint gets no request.
        assertEquals(0, requests(server, "/?ct=azlogin&ac=index").size());

        type(form, R.id.username, PHONE);
        type(form, R.id.password, "wrong12");
        click(form, R.id.register);
        // A wrong password shows the server's refusal in a window, and the form stays open for
        // another try.
        idleUntil(() -> windowShows(form, "密码错误"));
        assertNotNull(shown(splash, PhoneRegisterFragment.class));

        type(form, R.id.password, "secret1");
        click(form, R.id.register);
        assertTrue(awaitGame().getStringExtra("game_url").startsWith(server.url()));
        assertEquals(uid, SPUtils.getInstance().getString("uid"));
        // A successful login closes the form.
        assertNull(shown(splash, PhoneRegisterFragment.class));
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() throws Exception {
        SplashActivity splash = launch(true).get();
        click(openFormWithoutSim(splash), R.id.browser_protocol);

        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/agreement.html", page.getStringExtra("url"));
        // The started intent is run as a real activity to check that its web view loads the same
        // URL.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(server.url() + "/agreement.html", shadowOf(webView(web.findViewById(R.id.web_view))).getLastLoadedUrl());
    }

    /** Without a ready SIM card one-click login answers 6001, so the phone button opens the form. */
    private static View openFormWithoutSim(SplashActivity splash) throws Exception {
        shadowOf(splash.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        tapChoice(R.id.phone);
        return awaitShown(splash, PhoneRegisterFragment.class).getView();
    }
}
