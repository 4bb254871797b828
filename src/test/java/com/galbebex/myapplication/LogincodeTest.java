/*
 * Tests code login on Logincode: opening it from Login, logging in with the SMS code, refusing
 * empty, wrong or unregistered input, and the agreement link. Tapping check_btn ticks the
 * agreement, which the last test leaves unticked to reach that check. Tapping btn sends the code
 * that smsCode reads back from the log.
 */
package com.galbebex.myapplication;

import android.content.Intent;

import app.order.PrefsStorage;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LogincodeTest extends AppTest {
    @Test
    public void loginLinkOpensCodeLoginWhichLogsIn() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        tap(login, R.id.go_logincode);
        assertEquals(Logincode.class.getName(), nextStarted().getComponent().getClassName());

        Logincode screen = Robolectric.buildActivity(Logincode.class).setup().get();
        tap(screen, R.id.check_btn);
        String phone = registerWorker("abc123");
        type(screen, R.id.edt_code, phone);
        tap(screen, R.id.btn);
        type(screen, R.id.edt_write_code, smsCode(phone));
        tap(screen, R.id.btn_register);
        assertEquals("登陆成功", toast());
        assertEquals(phone, PrefsStorage.getLoginParams(app()).get("telphone"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Stops the countdown that the send tap started, so it does not outlive the test.
        screen.stopCountdown();
    }

    @Test
    public void emptyOrWrongCodeDoesNotLogIn() {
        Logincode screen = Robolectric.buildActivity(Logincode.class).setup().get();
        tap(screen, R.id.check_btn);
        tap(screen, R.id.btn_register);
        // Checks run in order: the phone first, then whether a code was typed, then the code's
        // value.
        assertEquals("请输入手机号码", toast());
        String phone = newPhone();
        type(screen, R.id.edt_code, phone);
        tap(screen, R.id.btn_register);
        assertEquals("请输入验证码", toast());
        tap(screen, R.id.btn);
        // Chooses a code that differs from the one sent, whatever that was.
        type(screen, R.id.edt_write_code, smsCode(phone).equals("111111") ? "222222" : "111111");
        tap(screen, R.id.btn_register);
        assertEquals("验证码错误", toast());
        assertNull(PrefsStorage.getLoginParams(app()).get("telphone"));
        screen.stopCountdown();
    }

    @Test
    public void unregisteredPhoneWithRightCodeIsRefused() {
        Logincode screen = Robolectric.buildActivity(Logincode.class).setup().get();
        tap(screen, R.id.check_btn);
        String phone = newPhone();
        type(screen, R.id.edt_code, phone);
        tap(screen, R.id.btn);
        type(screen, R.id.edt_write_code, smsCode(phone));
        tap(screen, R.id.btn_register);
        // A right code is not enough; the phone must also belong to a registered worker.
        assertEquals("此手机号还未注册", toast());
        assertNull(PrefsStorage.getLoginParams(app()).get("telphone"));
        assertNull(nextStarted());
        screen.stopCountdown();
    }

    @Test
    public void untickedAgreementStopsLoginAndItsLinkShowsThePrivacyPage() {
        Logincode screen = Robolectric.buildActivity(Logincode.class).setup().get();
        String phone = newPhone();
        type(screen, R.id.edt_code, phone);
        // Any code will do here, since the agreement check comes first.
        type(screen, R.id.edt_write_code, "123456");
        tap(screen, R.id.btn_register);
        assertEquals("请勾选同意隐私条款", toast());
        tap(screen, R.id.tongyi);
        Intent intent = nextStarted();
        assertEquals(Scannews.class.getName(), intent.getComponent().getClassName());
        // The link opens Scannews with the privacy page's address in the url extra.
        assertEquals("https://static.example/shifu/yinsi.html", intent.getStringExtra("url"));
    }
}
