/*
 * Covers push setup and delivery. This includes the phone-state permission screen, which registers
 * push and sets the alias to the saved phone, a clicked notification that reopens the main screen,
 * the vivo and HMS ids stored with login, and the application's toast handler. The ids live in
 * static fields, so they are reset to no_hw after every test, and the tests treat no_hw as having
 * no id. Tests that check an id set Build.MANUFACTURER before they log in.
 */
package com.galbebex.myapplication;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import app.order.OrderAdapter;
import app.order.PermissionActivity;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {
    @After
    public void forgetPushIds() {
        MyHmsMessageService.token = "no_hw";
        VivoPushMessageReceiver.regId = "no_hw";
    }

    /**
     * Logs in through the form with the password these tests register workers with, and ticks the
     * privacy box.
     */
    Login logIn(String phone) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.edt_code, phone);
        type(login, R.id.edt_secret, "abc123");
        login.agreeCheckBox.setChecked(true);
        tap(login, R.id.btn_register);
        return login;
    }

    @Test
    public void permissionGrantRegistersAndSetsTheAliasToTheSavedPhone() {
        loggedInAs("13800000002");
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent ask = shadowOf(app()).getNextStartedActivity();
        // The main screen can start other activities first, so intents are skipped until the
        // permission screen's one appears.
        while (!ask.getComponent().getClassName().equals(PermissionActivity.class.getName())) {
            ask = shadowOf(app()).getNextStartedActivity();
        }
        assertTrue(ask.getStringArrayExtra("permissions")[0].equals(Manifest.permission.READ_PHONE_STATE));
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
        // The log is cleared so the alias line found below comes from this grant.
        ShadowLog.clear();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A grant result of 0 is PERMISSION_GRANTED.
        permission.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        layout();
        assertTrue(permission.isFinishing());
        // The alias is logged at error level under this tag, with the phone that loggedInAs saved.
        assertTrue(ShadowLog.getLogsForTag("我的别名").stream().anyMatch(l -> l.type == Log.ERROR && l.msg.equals("13800000002")));
        // Asked again with the permission held: nothing to request, it registers and closes.
        ShadowLog.clear();
        permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        layout();
        assertTrue(permission.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("我的别名").stream().anyMatch(l -> l.type == Log.ERROR && l.msg.equals("13800000002")));
    }

    @Test
    public void clickedNotificationOpensMainAndReloadsOrders() {
        RecyclerView orders = list(ordersHome("13800000000").getView(), R.id.recycler_view);
        OrderAdapter adapter = (OrderAdapter) orders.getAdapter();
        // One order is removed locally so that a reload shows as the count going back to three.
        adapter.orders.remove(0);
        assertEquals(2, adapter.getItemCount());
        Intent clicked = new Intent(PushMessageReceiver.ACTION).setPackage(app().getPackageName()).putExtra("kind", "clicked")
                .putExtra("message", new MiPushMessage("新订单", "13800000000", null, null));
        // The broadcast carries the push action and a clicked kind to the app's own package.
        app().sendBroadcast(clicked);
        layout();
        Intent open = nextStarted();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The flags must match exactly: a new task that clears anything above MainActivity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, open.getFlags());
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void vivoRegIdIsSentAtTheFirstLoginAndPassThroughIsToasted() throws Exception {
        // The faked manufacturer has to be in place before registration and login.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "vivo");
        String phone = registerWorker("abc123");
        logIn(phone);
        waitForToast("登陆成功");
        assertNotEquals("no_hw", VivoPushMessageReceiver.getRegId());
        // The server stores the vivo reg id as hw_token and gets it in the background, so the test
        // polls.
        waitFor(() -> {
            try {
                return worker(phone).getString("hw_token").equals(VivoPushMessageReceiver.getRegId());
            } catch (Exception e) {
                return false;
            }
        });
        app().sendBroadcast(new Intent("com.vivo.push.MESSAGE").setPackage(app().getPackageName()).putExtra("message", "hello"));
        // A pass-through message is shown as a toast, with a fixed prefix in front of its text.
        assertEquals(" 收到透传通知： hello", toast());
    }

    @Test
    public void hmsTokenReachesTheLoginRequest() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        Robolectric.buildService(MyHmsMessageService.class).create();
        // Creating the HMS service is enough to set a token before any login.
        assertNotEquals("no_hw", MyHmsMessageService.getToken());
        String phone = registerWorker("abc123");
        logIn(phone);
        waitForToast("登陆成功");
        assertEquals(MyHmsMessageService.getToken(), worker(phone).getString("hw_token"));
    }

    @Test
    public void toastHandlerShowsTextAndIgnoresEmpty() {
        // A message with text is shown as a toast as it stands.
        MyApplication.toastHandler.obtainMessage(0, "新订单来了").sendToTarget();
        assertEquals("新订单来了", toast());
        int shown = ShadowToast.shownToastCount();
        MyApplication.toastHandler.obtainMessage(0, "").sendToTarget();
        layout();
        // A message with empty text adds nothing to the shown toast count.
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
