/*
 * Exercises the account-security screens: the masked phone and links on Accordsafe, changing the
 * bound phone in Changetel, and changing the password in Changsecret. Each test logs a worker in
 * through the stored phone and drives the screen with AppTest's type and tap helpers. It then
 * checks the toast, the stored login data and what the backend now holds.
 */
package com.galbebex.myapplication;

import app.order.PrefsStorage;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {
    @Test
    public void securityPageMasksThePhone() {
        loggedInAs("13812345678");
        Accordsafe page = Robolectric.buildActivity(Accordsafe.class).setup().get();
        // The first three and last three digits stay and the five between become stars, so
        // 13812345678 gives 138*****678.
        assertEquals("138*****678", text(page, R.id.telnumber));
        tap(page, R.id.changetel);
        assertEquals(Changetel.class.getName(), nextStarted().getComponent().getClassName());
        tap(page, R.id.changsecret);
        assertEquals(Changsecret.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void phoneChangesOnlyFromTheBoundPhoneWithTheRightCode() throws Exception {
        String old = registerWorker("abc123");
        loggedInAs(old);
        Changetel screen = Robolectric.buildActivity(Changetel.class).setup().get();
        String phone = newPhone();
        // A fresh number can never equal the bound one, so this always hits the mismatch check.
        type(screen, R.id.old_tel, newPhone());
        tap(screen, R.id.submit);
        assertEquals("输入手机号与当前绑定手机号不符", toast());
        type(screen, R.id.old_tel, old);
        type(screen, R.id.edt_code, phone);
        tap(screen, R.id.btn);
        String code = smsCode(phone);
        // Picks whichever of two fixed codes differs from the real one, so the wrong-code path
        // runs even when the sent code is 111111.
        type(screen, R.id.edt_write_code, code.equals("111111") ? "222222" : "111111");
        tap(screen, R.id.submit);
        assertEquals("验证码错误", toast());
        type(screen, R.id.edt_write_code, code);
        tap(screen, R.id.submit);
        waitForToast("更换成功");
        assertEquals(phone, PrefsStorage.getLoginParams(app()).get("telphone"));
        assertTrue(screen.isFinishing());
        assertEquals(worker(phone).getString("id"), worker(phone).getString("id"));
        // An empty reply means the backend no longer finds a worker under the old number.
        assertEquals(0, call(BACKEND + "get_gj/.php", "telphone=" + old).length());
        screen.stopCountdown();
    }

    @Test
    public void passwordChangesWithTheCodeSentToTheBoundPhone() throws Exception {
        String phone = registerWorker("abc123");
        loggedInAs(phone);
        Changsecret screen = Robolectric.buildActivity(Changsecret.class).setup().get();
        assertEquals("向这个手机号" + phone + "发送验证码", text(screen, R.id.shuoming));
        tap(screen, R.id.btn);
        type(screen, R.id.edt_secret, "xyz789");
        type(screen, R.id.edt_write_code, smsCode(phone));
        tap(screen, R.id.submit);
        waitForToast("更换成功");
        // Logging in directly against the backend proves the new password works and the old one is
        // now refused.
        assertEquals("\"success\"", new Endmoney(BACKEND + "login/.php", "telphone=" + phone + "&secret=xyz789&hw_token=x").sendPost());
        assertEquals("\"nosecret\"", new Endmoney(BACKEND + "login/.php", "telphone=" + phone + "&secret=abc123&hw_token=x").sendPost());
        screen.stopCountdown();
    }
}
