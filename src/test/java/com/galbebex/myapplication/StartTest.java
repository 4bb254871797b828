package com.galbebex.myapplication;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.order.OrderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
    @Test
    public void splashOpensMainActivityAfterTwoSeconds() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertNull(nextStarted());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newUserIsSentToLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(main, MyApplication.getMainActivity());
    }

    @Test
    public void savedPhoneShowsOrdersHomeAndTabsSwitch() {
        loggedInAs("13800000000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main) instanceof MyFragment);
        tap(main, R.id.tab_order);
        assertTrue(shown(main) instanceof OrderFragment);
        tap(main, R.id.tab_mine);
        assertTrue(shown(main) instanceof Myperson);
        tap(main, R.id.tab_home);
        assertTrue(shown(main) instanceof MyFragment);
        // Recreated, as after a rotation, the restored orders home comes back.
        assertTrue(shown(Robolectric.buildActivity(MainActivity.class).setup().recreate().get()) instanceof MyFragment);
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }
}
