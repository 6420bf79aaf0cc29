/*
 * Covers registration, the forgotten-password reset and the password change, each opened from the
 * login or profile screen. Verification codes are taken from the server's SMS outbox for the
 * target phone. Each refusal is checked both by its toast and by login results showing the server
 * kept the old state.
 */
package com.quaneno.watchapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.quaneno.watchapp.HttpCilent.UrlConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppHarness {

    /**
     * A fresh login screen for each test, from which the register and reset screens are opened.
     */
    private Activity login;

    @Before
    public void setUp() throws Exception {
        login = Robolectric.buildActivity(NewLoginActivity.class, new Intent()).setup().get();
    }

    /**
     * Clicks an entry, finds the activity it started by class name, and builds that activity with
     * the same Intent.
     */
    private static Activity open(Activity from, int entry) throws Exception {
        from.findViewById(entry).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Messages the server has sent to a phone number, read from its SMS outbox endpoint.
     */
    private static JSONArray outbox(String phone) throws Exception {
        return AppHarness.request(UrlConfig.host + "/sms/outbox?mobile=" + phone, null).getJSONArray("messages");
    }

    /**
     * Clicks the send button and waits until the phone's outbox holds a message. The code is the
     * newest message with every non-digit removed.
     */
    private static String sendCode(Activity a, int button, final String phone) throws Exception {
        a.findViewById(button).performClick();
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return outbox(phone).length() > 0;
            }
        });
        JSONArray sent = outbox(phone);
        return sent.getJSONObject(sent.length() - 1).getString("msg").replaceAll("\\D", "");
    }

    private static void expectToast(Activity a, int button, final String text) throws Exception {
        // Clears earlier toasts so that a matching toast from a previous step cannot satisfy the
        // wait.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Returns the server's errcode for a sign-in: the tests expect "0" for a match and "4002" for
     * a refused sign-in.
     */
    private static String login(String account, String password) throws Exception {
        return AppHarness.call("login", account, new JSONObject().put("user_account", account)
                .put("user_password", password)).getString("errcode");
    }

    private static String phone() {
        // 10000000 + [0, 89999999) is always 8 digits, so the number is 11 digits starting with
        // 137.
        return "137" + (10000000 + new Random().nextInt(89999999));
    }

    /** A code sent by SMS registers the phone on the server, then the sign-in screen opens. */
    @Test
    public void registers() throws Exception {
        final Activity reg = open(login, R.id.newlogin_register_button);
        String phone = phone();
        type(reg, R.id.register_user_edittext, phone);
        String code = sendCode(reg, R.id.register_sendyanzhengma_button, phone);
        Button send = (Button) reg.findViewById(R.id.register_sendyanzhengma_button);
        // After a send, the button shows a countdown ending in s后重新发送 and is disabled.
        assertTrue(send.getText().toString().endsWith("s后重新发送"));
        assertFalse(send.isEnabled());
        type(reg, R.id.register_yanzhengma_textview, code);
        type(reg, R.id.register_psw_edittext, "secret1");
        type(reg, R.id.register_nickname_edittext, "walker");
        reg.findViewById(R.id.register_register_button).performClick();
        // Registration is async; the wait ends when any activity has been started.
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(reg).peekNextStartedActivity() != null;
            }
        });
        assertEquals(NewLoginActivity.class.getName(),
                shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", login(phone, "secret1"));
    }

    /** Register refuses a phone not of 11 digits, a wrong code, a password under 6 or over 32, an empty nickname. */
    @Test
    public void registerRefusals() throws Exception {
        Activity reg = open(login, R.id.newlogin_register_button);
        String phone = phone();
        // Dropping the first digit leaves 10 digits, which must be refused before any SMS is sent.
        type(reg, R.id.register_user_edittext, phone.substring(1));
        expectToast(reg, R.id.register_sendyanzhengma_button, "请输入正确的手机号！");
        assertEquals(0, outbox(phone.substring(1)).length());
        type(reg, R.id.register_user_edittext, phone);
        String code = sendCode(reg, R.id.register_sendyanzhengma_button, phone);
        type(reg, R.id.register_nickname_edittext, "walker");
        type(reg, R.id.register_psw_edittext, "secret1");
        // A wrong code is chosen so that it always differs from the real one.
        type(reg, R.id.register_yanzhengma_textview, code.equals("1000") ? "1001" : "1000");
        expectToast(reg, R.id.register_register_button, "验证码错误！");
        type(reg, R.id.register_yanzhengma_textview, code);
        type(reg, R.id.register_psw_edittext, "12345");
        expectToast(reg, R.id.register_register_button, "密码至少为6个字符！");
        // 33 characters, one over the 32 limit.
        type(reg, R.id.register_psw_edittext, "123456789012345678901234567890123");
        expectToast(reg, R.id.register_register_button, "密码最多32个字符！");
        type(reg, R.id.register_psw_edittext, "secret1");
        type(reg, R.id.register_nickname_edittext, "");
        expectToast(reg, R.id.register_register_button, "昵称不能为空！");
        AppHarness.settle();
        assertNull(shadowOf(reg).getNextStartedActivity());
        // After all these refusals the phone must still not be registered.
        assertEquals("4002", login(phone, "secret1"));
    }

    /** Register takes the code only for the phone it was sent to: none sent ("0"), or the phone edited after. */
    @Test
    public void registerCodeOnlyForItsPhone() throws Exception {
        Activity reg = open(login, R.id.newlogin_register_button);
        String phone = phone();
        String other = phone();
        type(reg, R.id.register_user_edittext, phone);
        type(reg, R.id.register_psw_edittext, "secret1");
        type(reg, R.id.register_nickname_edittext, "walker");
        // "0" is typed before any code has been sent, so no code can match it.
        type(reg, R.id.register_yanzhengma_textview, "0");
        expectToast(reg, R.id.register_register_button, "验证码错误！");
        type(reg, R.id.register_yanzhengma_textview, sendCode(reg, R.id.register_sendyanzhengma_button, phone));
        // Editing the phone after the code was sent makes the code invalid for the new number.
        type(reg, R.id.register_user_edittext, other);
        expectToast(reg, R.id.register_register_button, "验证码错误！");
        AppHarness.settle();
        // Neither number may end up registered.
        assertEquals("4002", login(phone, "secret1"));
        assertEquals("4002", login(other, "secret1"));
    }

    /** Reset takes the code only for the account it was sent to, and both new passwords must be equal. */
    @Test
    public void resetRefusals() throws Exception {
        Activity forget = open(login, R.id.newlogin_forgetpsw_textview);
        // Accounts from signedIn sign in with secret1, as the final checks show.
        String account = AppHarness.signedIn();
        String other = AppHarness.signedIn();
        type(forget, R.id.forgetpaw_user_edittext, account);
        type(forget, R.id.forgetpaw_psw_edittext, "renewed1");
        type(forget, R.id.forgetpaw_psw_edittext_confirm, "renewed1");
        type(forget, R.id.forgetpaw_yanzhengma_edittext, "0");
        expectToast(forget, R.id.forgetpaw_confirm_button, "验证码错误！");
        type(forget, R.id.forgetpaw_yanzhengma_edittext, sendCode(forget, R.id.forgetpaw_sendyanzhengma_button, account));
        type(forget, R.id.forgetpaw_user_edittext, other);
        expectToast(forget, R.id.forgetpaw_confirm_button, "验证码错误！");
        type(forget, R.id.forgetpaw_user_edittext, account);
        type(forget, R.id.forgetpaw_psw_edittext_confirm, "renewed2");
        expectToast(forget, R.id.forgetpaw_confirm_button, "两次输入的密码不一致！请重新输入！");
        AppHarness.settle();
        // None of the refused resets may change either account's password.
        assertEquals("0", login(account, "secret1"));
        assertEquals("0", login(other, "secret1"));
    }

    /** A code by SMS resets the password, which then signs in on the server. */
    @Test
    public void resetsForgottenPassword() throws Exception {
        final Activity forget = open(login, R.id.newlogin_forgetpsw_textview);
        String account = AppHarness.signedIn();
        type(forget, R.id.forgetpaw_user_edittext, account);
        type(forget, R.id.forgetpaw_yanzhengma_edittext, sendCode(forget, R.id.forgetpaw_sendyanzhengma_button, account));
        type(forget, R.id.forgetpaw_psw_edittext, "renewed1");
        type(forget, R.id.forgetpaw_psw_edittext_confirm, "renewed1");
        forget.findViewById(R.id.forgetpaw_confirm_button).performClick();
        // The reset screen finishes only after a successful reset.
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() {
                return forget.isFinishing();
            }
        });
        assertEquals("0", login(account, "renewed1"));
    }

    /** From the profile screen, two unequal new passwords are refused, equal ones change it on the server. */
    @Test
    public void changesPassword() throws Exception {
        String account = AppHarness.signedIn();
        // Opens the change-password screen from the profile screen, as a signed-in user reaches
        // it.
        Activity profile = Robolectric.buildActivity(OnLineActivity.class, new Intent()).setup().get();
        Activity change = open(profile, R.id.me_change_psw_linearlay);
        type(change, R.id.updatepaw_oldpsw_edittext, "secret1");
        type(change, R.id.updatepaw_psw_edittext, "changed1");
        type(change, R.id.updatepaw_psw_edittext_confirm, "changed2");
        expectToast(change, R.id.change_confirm_button, "两次输入的密码不一致！请重新输入！");
        type(change, R.id.updatepaw_psw_edittext_confirm, "changed1");
        expectToast(change, R.id.change_confirm_button, "修改成功！");
        assertEquals("0", login(account, "changed1"));
    }
}
