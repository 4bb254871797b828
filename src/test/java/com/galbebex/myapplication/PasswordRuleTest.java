/*
 * Runs the same four bad passwords through registration, password change and login, and checks the
 * toast each screen shows for them.
 */
package com.galbebex.myapplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/**
 * Login, Register and Changsecret share one rule: 6 to 16 characters, not all digits, not all
 * letters.
 */
public class PasswordRuleTest extends AppTest {
    /**
     * Each pair is a password and the toast it gets: five characters is too short, seventeen is
     * too long, and the last two are all digits and all letters.
     */
    static final String[][] CASES = {
            {"abc12", "密码至少六位"},
            {"abcdefgh12345678x", "长度不能超过16个字符"},
            {"123456", "密码不能都是数字"},
            {"abcdef", "密码不能都是字母"},
    };

    @Test
    public void registerNamesTheBrokenRule() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        for (String[] c : CASES) {
            type(register, R.id.edt_secret, c[0]);
            tap(register, R.id.btn_register);
            // The password is the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], toast());
        }
        // abc123 passes every password rule, so registration moves on to its next check, the
        // unticked privacy box.
        type(register, R.id.edt_secret, "abc123");
        tap(register, R.id.btn_register);
        assertEquals("请勾选同意隐私条款", toast());
    }

    @Test
    public void changsecretNamesTheBrokenRule() {
        loggedInAs(newPhone());
        Changsecret changsecret = Robolectric.buildActivity(Changsecret.class).setup().get();
        for (String[] c : CASES) {
            type(changsecret, R.id.edt_secret, c[0]);
            tap(changsecret, R.id.submit);
            assertEquals(c[0], c[1], toast());
        }
    }

    @Test
    public void loginRefusesEveryBrokenRuleAlike() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.agreeCheckBox.setChecked(true);
        type(login, R.id.edt_code, newPhone());
        for (String[] c : CASES) {
            type(login, R.id.edt_secret, c[0]);
            tap(login, R.id.btn_register);
            // Login does not name the rule: for this new phone every bad password gets the same
            // refusal toast.
            assertEquals(c[0], "密码不正确", toast());
        }
    }
}
