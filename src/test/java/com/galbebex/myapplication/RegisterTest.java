/*
 * Drives the Register screen: the privacy popup on open, getting an SMS code with its countdown,
 * and a full registration followed by a login. It also checks the refusals for a wrong code, an
 * already registered phone, a server failure, a second code sent too soon and empty fields. The
 * code button counts down on a timer, so every test that built the screen stops it afterwards.
 * Tests that ask for another code stop the countdown first.
 */
package com.galbebex.myapplication;

import android.app.Dialog;

import app.order.PrefsStorage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends AppTest {
    Register register;

    /**
     * Fills in phone, password and code and ticks agreement, so only the tap on register is left.
     */
    void fill(String phone, String password, String code) {
        type(register, R.id.edt_code, phone);
        type(register, R.id.edt_secret, password);
        type(register, R.id.edt_write_code, code);
        register.agreeCheckBox.setChecked(true);
    }

    /** Stops the code countdown, whose ticks would reach the next test. */
    @After
    public void stopCountdown() {
        if (register != null) {
            register.stopCountdown();
        }
    }

    /**
     * Asks for a code for the phone typed so far; the button with id btn is also the one showing
     * the countdown.
     */
    void getCode() {
        tap(register, R.id.btn);
    }

    @Test
    public void registeredWorkerCanLogIn() throws Exception {
        register = Robolectric.buildActivity(Register.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // popupView holds the privacy text shown in that dialog.
        assertTrue(text(register.popupView, R.id.news).contains("隐私条款"));
        String phone = newPhone();
        type(register, R.id.edt_code, phone);
        getCode();
        assertEquals("60s", text(register, R.id.btn));
        // The button shows 60s at once and then 59s, which shows the countdown is ticking.
        waitFor(() -> "59s".equals(text(register, R.id.btn)));
        // The code given is the one smsCode returns for this phone, so the code check passes.
        fill(phone, "abc123", smsCode(phone));
        tap(register, R.id.btn_register);
        waitForToast("注册成功");
        // A successful registration starts another screen.
        waitFor(() -> nextStarted() != null);

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.edt_code, phone);
        type(login, R.id.edt_secret, "abc123");
        login.agreeCheckBox.setChecked(true);
        tap(login, R.id.btn_register);
        waitForToast("登陆成功");
        // After login the phone is kept in the saved login params.
        assertEquals(phone, PrefsStorage.getLoginParams(app()).get("telphone"));
    }

    @Test
    public void wrongCodeAndExistingPhoneAreRefused() throws Exception {
        register = Robolectric.buildActivity(Register.class).setup().get();
        String phone = newPhone();
        type(register, R.id.edt_code, phone);
        getCode();
        String code = smsCode(phone);
        // Picks whichever of the two codes differs from the real one, so the code is always wrong.
        fill(phone, "abc123", code.equals("111111") ? "222222" : "111111");
        tap(register, R.id.btn_register);
        assertEquals("验证码错误", toast());
        // After each refusal the register button must be enabled again.
        assertTrue(register.registerButton.isEnabled());

        String existing = registerWorker("abc123");
        type(register, R.id.edt_code, existing);
        // The countdown is stopped so the code button can ask for the second phone's code.
        register.stopCountdown();
        getCode();
        fill(existing, "abc123", smsCode(existing));
        tap(register, R.id.btn_register);
        waitForToast("账号已注册");
        assertTrue(register.registerButton.isEnabled());

        phone = newPhone();
        type(register, R.id.edt_code, phone);
        register.stopCountdown();
        getCode();
        fill(phone, "abc123", smsCode(phone));
        // Only the register request fails here, because the code was issued while the network was
        // still on.
        network(false);
        tap(register, R.id.btn_register);
        waitForToast("服务器异常");
        assertTrue(register.registerButton.isEnabled());
    }

    @Test
    public void secondCodeInsideTheIntervalFails() throws Exception {
        register = Robolectric.buildActivity(Register.class).setup().get();
        String phone = newPhone();
        type(register, R.id.edt_code, phone);
        getCode();
        String first = smsCode(phone);
        register.stopCountdown();
        getCode();
        // Stopping the countdown frees the button, but the server refuses a second code within its
        // interval. The button then reads retry, and the first code still holds.
        assertEquals("验证码发送过于频繁，请稍后再试", toast());
        assertEquals("重新获取", text(register, R.id.btn));
        assertEquals(first, smsCode(phone));
    }

    @Test
    public void emptyFieldsAreRefusedBeforeTheCodeCheck() {
        register = Robolectric.buildActivity(Register.class).setup().get();
        getCode();
        // Without a phone, no code is requested.
        assertEquals("请输入手机号码", toast());
        type(register, R.id.edt_secret, "abc123");
        tap(register, R.id.btn_register);
        // On register, the agreement box is checked before the phone, which is still empty here.
        assertEquals("请勾选同意隐私条款", toast());
        fill(newPhone(), "abc123", "");
        tap(register, R.id.btn_register);
        assertEquals("请输入验证码", toast());
        // An empty code is refused last, and no screen is started.
        assertNull(nextStarted());
    }
}
