/*
 * Tests password login on Login: success stores the phone and opens MainActivity, refusals say
 * why, the push id sent depends on the manufacturer, and two quick backs close the screen. logIn
 * builds a fresh screen each time and keeps it in the field so the assertions can reach it.
 */
package com.galbebex.myapplication;

import android.os.Build;

import app.order.PrefsStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {
    Login login;

    Login logIn(String phone, String password, boolean agree) throws Exception {
        login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.edt_code, phone);
        type(login, R.id.edt_secret, password);
        login.agreeCheckBox.setChecked(agree);
        tap(login, R.id.btn_register);
        return login;
    }

    @Test
    public void passwordLoginSavesPhoneAndOpensMain() throws Exception {
        String phone = registerWorker("abc123");
        logIn(phone, "abc123", true);
        waitForToast("登陆成功");
        assertEquals(phone, PrefsStorage.getLoginParams(app()).get("telphone"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // No token was ever delivered, so the push service's default value reaches the backend.
        assertEquals("no_hw", worker(phone).getString("hw_token"));
    }

    @Test
    public void refusedLoginsSayWhy() throws Exception {
        String phone = registerWorker("abc123");
        logIn(phone, "abc123", false);
        assertEquals("请勾选同意隐私条款", toast());
        logIn("", "abc123", true);
        assertEquals("请输入手机号码", toast());
        logIn(phone, "123456", true);
        // This refusal is read straight after the tap, so it comes without a backend round trip,
        // unlike the two that are waited for below.
        assertEquals("密码不正确", toast());
        logIn(newPhone(), "abc123", true);
        waitForToast("此手机号还未注册");
        logIn(phone, "abc999", true);
        waitForToast("密码不正确");
        // None of the refused attempts stored a phone or started a screen.
        assertNull(PrefsStorage.getLoginParams(app()).get("telphone"));
        assertNull(nextStarted());
    }

    @Test
    public void oppoPhoneSendsItsRegisterId() throws Exception {
        // Build.MANUFACTURER is changed through reflection so that Login takes its other push
        // path; the registerId it obtains is sent in place of the push service token.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OPPO");
        String phone = registerWorker("abc123");
        logIn(phone, "abc123", true);
        waitForToast("登陆成功");
        assertNotNull(login.registerId);
        assertEquals(login.registerId, worker(phone).getString("hw_token"));
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception {
        login = Robolectric.buildActivity(Login.class).setup().get();
        // exitPending is static, so it is reset in case an earlier Login left it set.
        Login.exitPending = false;
        login.onBackPressed();
        assertEquals("再按一次退出", toast());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
