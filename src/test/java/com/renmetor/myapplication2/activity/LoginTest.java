/*
 * Drives the login screens under Robolectric and checks where each tap leads, which toast appears,
 * and what session state ends up in MyApplication and the preferences. Each test launches an
 * activity through the AppTest helpers and taps views by id. It then reads the Intent started by
 * that tap, the latest toast, or the users, codes and openIds held by ApiServer.
 * MyApplication.memberId, MyApplication.sessionId and LoadingManager.dialog are static, so the
 * checks on them depend on the earlier steps of the same test. Several requests finish
 * asynchronously, so results from the server are awaited with waitForToast or waitUntil rather
 * than asserted at once.
 */
package com.renmetor.myapplication2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renmetor.myapplication2.AppTest;
import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;
import com.renmetor.myapplication2.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import api.ApiUrls;
import app.http.HttpRequest;
import app.http.ResponseCallback;
import okhttp3.Call;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import app.util.BleBroadcastUtils;
import app.util.LoadingManager;
import stub.ApiServer;

public class LoginTest extends AppTest {

    /**
     * Reduces an explicit Intent to its component's class name so it can be compared with
     * Class.getName(). An implicit Intent has no component, so getComponent() returns null and
     * this throws a NullPointerException.
     */
    public static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void loginTypeOpensLoginOrGuestMain() {
        LoginTypeActivity activity = launch(LoginTypeActivity.class);
        click(activity, R.id.go_login);
        // Each tap is checked right after it happens, so the Intent read here belongs to go_login
        // and the next one belongs to the guest button.
        assertEquals(LoginActivity.class.getName(), started(nextStarted(activity)));
        click(activity, R.id.virtual_experience_btn);
        assertEquals(MainActivity.class.getName(), started(nextStarted(activity)));
        // Both taps only start other screens; the login-type screen is not finished by either of
        // them.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginNeedsAgreementThenOpensScreens() {
        LoginActivity activity = launch(LoginActivity.class);
        click(activity, R.id.phone_login);
        // With the agreement box unticked, the phone-login tap only shows the agreement toast and
        // starts nothing, as the null on the next line proves.
        assertEquals("请同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        ((CheckBox) activity.findViewById(R.id.checkbox_read)).setChecked(true);
        // The same tap succeeds once checkbox_read is ticked, so the agreement gate is the only
        // thing that blocked it before.
        click(activity, R.id.phone_login);
        assertEquals(VerificationCodeActivity.class.getName(), started(nextStarted(activity)));
        click(activity, R.id.WeChat_login);
        // The WeChat button targets another app's package, so only the package name is compared,
        // not a class in this app.
        assertEquals("com.tencent.mm", nextStarted(activity).getComponent().getPackageName());
        click(activity, R.id.read_agreement);
        assertEquals(FunctionintroductionActivity.class.getName(), started(nextStarted(activity)));
        click(activity, R.id.read_privacy);
        assertEquals(PrivacyPolicyActivity.class.getName(), started(nextStarted(activity)));
    }

    @Test
    public void codeLoginSavesSessionAndOpensMain() {
        VerificationCodeActivity activity = launch(VerificationCodeActivity.class);
        ((EditText) activity.findViewById(R.id.edit_phone)).setText("13800000002");
        click(activity, R.id.get_code);
        // The send-code button is disabled as soon as it is tapped, before the server's reply
        // toast has arrived.
        assertFalse(((Button) activity.findViewById(R.id.get_code)).isEnabled());
        waitForToast("验证码已发送");
        ((EditText) activity.findViewById(R.id.edit_login_password)).setText(ApiServer.codes.get("13800000002"));
        click(activity, R.id.login_button);
        assertEquals(MainActivity.class.getName(), started(nextStarted(activity)));
        // Login copies the server's memberId into MyApplication.
        assertEquals(ApiServer.users.get("13800000002").memberId, MyApplication.memberId);
        // The in-memory sessionId must match the one persisted under the "sessionId" preference,
        // so a restart would see the same session.
        assertEquals(MyApplication.sessionId, BleBroadcastUtils.getStringPref(activity, "sessionId"));
    }

    @Test
    public void testAccountLogsInWithItsCodeOnly() {
        VerificationCodeActivity activity = launch(VerificationCodeActivity.class);
        ((EditText) activity.findViewById(R.id.edit_phone)).setText("15500000000");
        ((EditText) activity.findViewById(R.id.edit_login_password)).setText("000000");
        click(activity, R.id.login_button);
        waitForToast("验证码错误");
        ((EditText) activity.findViewById(R.id.edit_login_password)).setText("123456");
        click(activity, R.id.login_button);
        assertEquals(MainActivity.class.getName(), started(nextStarted(activity)));
    }

    @Test
    public void badPhoneAndWrongCodeAreRefused() {
        VerificationCodeActivity activity = launch(VerificationCodeActivity.class);
        ((EditText) activity.findViewById(R.id.edit_phone)).setText("1380000");
        click(activity, R.id.get_code);
        // A seven-digit number is refused on the device before anything else happens.
        assertEquals("手机号有误", ShadowToast.getTextOfLatestToast());
        // The button stays enabled here, unlike the valid-number case above where it was disabled
        // at once.
        assertTrue(((Button) activity.findViewById(R.id.get_code)).isEnabled());
        ((EditText) activity.findViewById(R.id.edit_phone)).setText("13800000003");
        ((EditText) activity.findViewById(R.id.edit_login_password)).setText("000000");
        click(activity, R.id.login_button);
        waitForToast("验证码错误");
        // A refused code leaves memberId as the empty string instead of setting any member.
        assertEquals("", MyApplication.memberId);
    }

    @Test
    public void weChatLoginWithBoundPhoneOpensMain() {
        // First pass: an authorized response with an empty code. The test waits for the loading
        // dialog to appear while that login is pending.
        WXEntryActivity refused = launch(WXEntryActivity.class);
        SendAuth.Resp used = new SendAuth.Resp();
        used.errCode = 0;
        used.code = "";
        refused.onResp(used);
        waitUntil(() -> LoadingManager.dialog != null);
        // Drives the first launched activity through pause, stop and destroy. The assertion that
        // follows requires that destroying the screen clears LoadingManager.dialog.
        started.remove(0).pause().stop().destroy();
        assertNull(LoadingManager.dialog);
        ApiServer.login("13800000004");
        ApiServer.users.get("13800000004").openId = "Owxcode";
        WXEntryActivity activity = launch(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wxcode";
        activity.onResp(resp);
        // An openId that is already bound to a phone goes straight to the main screen and logs in
        // as that phone's member.
        assertEquals(MainActivity.class.getName(), started(nextStarted(activity)));
        assertEquals(ApiServer.users.get("13800000004").memberId, MyApplication.memberId);
    }

    @Test
    public void weChatLoginWithoutPhoneAddsOne() {
        WXEntryActivity activity = launch(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "newcode";
        activity.onResp(resp);
        // An unknown openId is sent to AddPhoneActivity instead, carrying the openId as an extra.
        Intent intent = nextStarted(activity);
        assertEquals(AddPhoneActivity.class.getName(), started(intent));
        assertEquals("Onewcode", intent.getStringExtra("openId"));
        // Launches AddPhoneActivity with the Intent just received, so the screen sees the openId
        // extra exactly as it was passed.
        AddPhoneActivity addPhone = launch(AddPhoneActivity.class, intent);
        ((EditText) addPhone.findViewById(R.id.edit_phone)).setText("13800000005");
        click(addPhone, R.id.sure);
        assertEquals(MainActivity.class.getName(), started(nextStarted(addPhone)));
        // Confirming the phone binds that openId to the new user record in ApiServer.
        assertEquals("Onewcode", ApiServer.users.get("13800000005").openId);
    }

    @Test
    public void queriesAreEncodedAndUnreadableRepliesFail() {
        Map<String, String> params = new HashMap<>();
        params.put("q", "a b&c=d");
        // The value contains a space, "&" and "=". Reading it back unchanged through
        // HttpUrl.queryParameter shows it was percent-encoded, not spliced raw into the query.
        assertEquals("a b&c=d", new HttpRequest("GET", ApiUrls.BASE_URL, params, null, null).request.url().queryParameter("q"));
        String[] outcome = new String[1];
        ResponseCallback.StringResponseCallback callback = new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                outcome[0] = "failure";
            }

            @Override
            public void onSuccess(String result) {
                outcome[0] = "success";
            }
        };
        // A body source whose first read throws IOException, simulating a reply cut off after the
        // headers.
        BufferedSource broken = Okio.buffer(new ForwardingSource(new Buffer()) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                throw new IOException("connection reset");
            }
        });
        // A 200 status with an unreadable body, passed straight to handleResponse with a null
        // Call. The callback must report onFailure rather than onSuccess.
        callback.handleResponse(null, new Response.Builder().request(new Request.Builder().url(ApiUrls.BASE_URL).build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create(null, 10, broken)).build());
        // The outcome may be delivered after handleResponse returns, so the test waits until
        // either callback has run.
        waitUntil(() -> outcome[0] != null);
        assertEquals("failure", outcome[0]);
    }

    @Test
    public void clausePagesLoadFromServer() {
        PrivacyPolicyActivity privacy = launch(PrivacyPolicyActivity.class);
        // Both clause screens load fixed pages under BASE_URL into their WebView instead of
        // showing bundled text.
        assertEquals(ApiUrls.BASE_URL + "/Static/Clause/privacy.html",
                shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
        FunctionintroductionActivity terms = launch(FunctionintroductionActivity.class);
        assertEquals(ApiUrls.BASE_URL + "/Static/Clause/useInstructions.html",
                shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void passwordScreensOpenEachOtherAndNeedPassword() {
        PasswordLoginActivity password = launch(PasswordLoginActivity.class);
        click(password, R.id.login);
        // Tapping login with an empty password field only shows the missing-password toast.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        click(password, R.id.title_right);
        assertEquals(GetCodeActivity.class.getName(), started(nextStarted(password)));
        // GetCodeActivity is launched on its own rather than from the Intent above, to check that
        // its title button leads back to password login.
        GetCodeActivity code = launch(GetCodeActivity.class);
        click(code, R.id.title_right);
        assertEquals(PasswordLoginActivity.class.getName(), started(nextStarted(code)));
    }

    @Test
    public void passwordRecoveryStepsAndBack() {
        RetrievePasswordActivity retrieve = launch(RetrievePasswordActivity.class);
        // The next step opens SetNewPasswordActivity with no input entered.
        click(retrieve, R.id.next_button);
        assertEquals(SetNewPasswordActivity.class.getName(), started(nextStarted(retrieve)));
        SetNewPasswordActivity setNew = launch(SetNewPasswordActivity.class);
        click(setNew, R.id.title_left);
        // The left title button finishes the screen.
        assertTrue(setNew.isFinishing());
        VerificationCodeActivity code = launch(VerificationCodeActivity.class);
        click(code, R.id.register);
        assertEquals(RegisterActivity.class.getName(), started(nextStarted(code)));
    }
}
