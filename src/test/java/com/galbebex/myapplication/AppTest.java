package com.galbebex.myapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.order.HttpUtil;
import app.order.PrefsStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps for the tests: the app runs under Robolectric against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String BACKEND = "https://www.backend.example/shifu.php/admin/gj/";
    public static int nextPhone = (int) (System.nanoTime() % 1000000);

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone number no test has used yet. */
    public static String newPhone() {
        return "177" + String.format("%08d", nextPhone++ % 100000000);
    }

    /** Registers a worker with the backend, as Register does. */
    public static String registerWorker(String password) throws Exception {
        String phone = newPhone();
        new Endmoney(BACKEND + "register_gongjiang/.php", "telphone=" + phone + "&secret=" + password).sendPost();
        return phone;
    }

    public void loggedInAs(String phone) {
        PrefsStorage.saveTelephone(app(), phone);
    }

    /** The worker as the backend holds it. */
    public static JSONObject worker(String phone) throws Exception {
        return HttpUtil.request(BACKEND + "get_gj/.php", "telphone=" + phone).getJSONObject(0);
    }

    public static JSONArray call(String url, String body) throws Exception {
        return HttpUtil.request(url, body);
    }

    /** Runs the main looper until the condition holds, while worker threads finish. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The next activity the app started. At every start the push stand-in asks for the phone-state
     * permission through PermissionActivity; PushTest follows that, the others pass over it.
     */
    /** Lets the main looper draw a frame, so lists lay out their rows. */
    public static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** The orders home of a worker, as MainActivity shows it. */
    public MyFragment ordersHome(String phone) {
        loggedInAs(phone);
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        layout();
        return (MyFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    public static androidx.recyclerview.widget.RecyclerView list(View root, int id) {
        layout();
        return (androidx.recyclerview.widget.RecyclerView) root.findViewById(id);
    }

    /** Pulls the list down (refresh) or up (load more), as SmartRefreshLayout reports it. */
    public static void pull(View root, String listener) throws Exception {
        Object layout = root.findViewById(R.id.refreshLayout);
        Object l = org.robolectric.util.ReflectionHelpers.getField(layout, listener);
        if (listener.equals("mRefreshListener")) {
            ((com.scwang.smart.refresh.layout.listener.OnRefreshListener) l).onRefresh((com.scwang.smart.refresh.layout.api.RefreshLayout) layout);
        } else {
            ((com.scwang.smart.refresh.layout.listener.OnLoadMoreListener) l).onLoadMore((com.scwang.smart.refresh.layout.api.RefreshLayout) layout);
        }
        layout();
    }

    /** Taps the positive button of the dialog showing now, after checking its message. */
    public static void confirm(String message) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        org.junit.Assert.assertTrue(dialog.isShowing());
        org.junit.Assert.assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Intent nextStarted() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        while (intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals("app.order.PermissionActivity")) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        return intent;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts picture files in the device's Pictures folder, where the picker lists them. */
    public static java.util.List<String> pictures(int count) throws Exception {
        java.io.File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        java.util.List<String> paths = new java.util.ArrayList<String>();
        for (int i = 0; i < count; i++) {
            java.io.File file = new java.io.File(dir, "photo" + i + ".png");
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF000000 | (i * 40));
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /** Answers the picker the screen opened by ticking its first boxes, and hands the result back. */
    public static void pick(Activity screen, int boxes) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Activity picker = org.robolectric.Robolectric.buildActivity(com.donkingliang.imageselector.ImageSelectorActivity.class, request.intent).setup().get();
        android.view.ViewGroup list = (android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        list = (android.view.ViewGroup) list.getChildAt(0);
        for (int i = 0; i < boxes; i++) {
            list.getChildAt(i).performClick();
        }
        list.getChildAt(list.getChildCount() - 1).performClick();
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bytes a picture host serves under that address, or null for a 404. */
    public static byte[] served(String url) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (connection.getResponseCode() != 200) {
            return null;
        }
        return app.order.StreamUtil.readBytes(connection.getInputStream());
    }

    /** The last SMS code the SMS stand-in wrote to the log for this phone. */
    public static String smsCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            if (item.type == Log.INFO && item.msg.startsWith("SMS to " + phone + " ")) {
                code = item.msg.substring(item.msg.length() - 6);
            }
        }
        return code;
    }
}
