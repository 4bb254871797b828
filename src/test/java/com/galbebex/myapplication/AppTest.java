/*
 * Base for the app's Robolectric tests, which drive real activities against a backend over the
 * network. Screens are built with Robolectric, filled with type and pressed with tap, which then
 * runs the paused main looper. Background requests post back to that looper, so waitFor and
 * waitForToast keep idling it until the expected state appears. Other helpers read the backend
 * directly, create pictures, answer the picker, feed a location fix and read SMS codes. An @After
 * step waits for app threads to end so that no callback lands in the next test.
 */
package com.galbebex.myapplication;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.order.HttpUtil;
import app.order.PrefsStorage;
import app.order.StreamUtil;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps for the tests: the app runs under Robolectric against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String BACKEND = "https://www.backend.example/shifu.php/admin/gj/";
    /**
     * Seeded from the clock so separate runs start at different numbers, and shared by all tests
     * so one run never hands out the same number twice; newPhone advances it.
     */
    public static int nextPhone = (int) (System.nanoTime() % 1000000);

    /**
     * Captured once at class load, before any test replaces it, so network(true) can restore the
     * real selector.
     */
    static final ProxySelector ONLINE = ProxySelector.getDefault();

    /** Takes the network down, every connection going to a closed port, or brings it back. */
    public static void network(boolean up) {
        // Only connections that consult the default ProxySelector, such as those opened through
        // URL, are affected; they are sent to a loopback proxy that refuses them.
        ProxySelector.setDefault(up ? ONLINE : ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
    }

    /** Waits for the threads running the app's code, so none posts into the next test's main looper. */
    @After
    public void finishAppThreads() throws Exception {
        // Restoring the network first lets threads stuck on failing requests finish, and leaves
        // the next test online.
        network(true);
        // The wait is capped at ten seconds; the final idle then delivers anything those threads
        // posted.
        long end = System.currentTimeMillis() + 10000;
        while (appThreadRunning() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a thread other than this one runs the app's code, leaving out those idle in a Looper. */
    static boolean appThreadRunning() {
        // Each stack is read from its innermost frame outwards.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            boolean app = false;
            for (StackTraceElement frame : thread.getValue()) {
                // A Looper frame anywhere in the stack excludes the thread, whatever app frames
                // sit above it, so threads with a looper never hold the wait up.
                if (frame.getClassName().equals("android.os.Looper")) {
                    app = false;
                    break;
                }
                // Any frame from a com.galbebex. or app. package marks the thread as running app
                // code.
                app |= frame.getClassName().startsWith("com.galbebex.") || frame.getClassName().startsWith("app.");
            }
            // The test thread itself has app frames, so it must be left out or the wait would
            // always run to its limit.
            if (app && thread.getKey() != Thread.currentThread()) {
                return true;
            }
        }
        return false;
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone number no test has used yet. */
    public static String newPhone() {
        // Keeps the low eight digits of the counter and zero-pads them after 177: a counter of
        // 1234 gives 17700001234, and 123456789 gives 17723456789.
        return "177" + String.format("%08d", nextPhone++ % 100000000);
    }

    /** Registers a worker with the backend, as Register does. */
    public static String registerWorker(String password) throws Exception {
        String phone = newPhone();
        // The backend's reply is ignored; a failed registration only shows later, when the test
        // logs in or looks the worker up.
        new Endmoney(BACKEND + "register_gongjiang/.php", "telphone=" + phone + "&secret=" + password).sendPost();
        return phone;
    }

    public void loggedInAs(String phone) {
        // Saving the phone is all it takes for the screens to treat the worker as logged in.
        PrefsStorage.saveTelephone(app(), phone);
    }

    /** The worker as the backend holds it. */
    public static JSONObject worker(String phone) throws Exception {
        // Takes the first row of the lookup; an empty reply makes getJSONObject(0) throw, which
        // fails the test.
        return HttpUtil.request(BACKEND + "get_gj/.php", "telphone=" + phone).getJSONObject(0);
    }

    public static JSONArray call(String url, String body) throws Exception {
        return HttpUtil.request(url, body);
    }

    /** Runs the main looper until the condition holds, while worker threads finish. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        // Gives up after fifteen seconds by failing with "timed out". The condition is checked
        // after each idle, so work posted by other threads is seen.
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
        // Only the newest toast counts; if it already has this text, the wait ends at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static String toast() {
        // Idles first so a toast posted by the last tap is shown; the result is null when no toast
        // was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the main looper draw a frame, so lists lay out their rows. */
    public static void layout() {
        // Advancing the main looper clock by 100 ms runs the frame callbacks that lay out views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The orders home of a worker, as MainActivity shows it. */
    public MyFragment ordersHome(String phone) {
        loggedInAs(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        layout();
        // The cast holds only while MainActivity puts a MyFragment in main_content.
        return (MyFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    public static RecyclerView list(View root, int id) {
        // Lays out before the lookup so the returned list already holds its rows.
        layout();
        return (RecyclerView) root.findViewById(id);
    }

    /** Each row shows the backend's order at its place, and no button: those act on the waiting list. */
    public static void rowsOnlyShow(RecyclerView orders, String url, String body) throws Exception {
        // Fetched now, so the rows must match the order the backend currently returns.
        JSONArray expected = call(url, body);
        layout();
        // An empty list fails, so the row checks cannot pass without checking anything.
        assertTrue(orders.getChildCount() > 0);
        for (int i = 0; i < orders.getChildCount(); i++) {
            View row = orders.getChildAt(i);
            // Indexing by adapter position rather than child index keeps the check right when the
            // first visible row is not the first item.
            assertEquals(expected.getJSONObject(orders.getChildAdapterPosition(row)).getString("id"), text(row, R.id.order_id));
            for (int button : new int[] {R.id.tel_btn, R.id.jiedan_btn, R.id.jiedan1_btn, R.id.jujue}) {
                assertEquals(View.GONE, row.findViewById(button).getVisibility());
            }
        }
    }

    /** Pulls the list down (refresh) or up (load more), as SmartRefreshLayout reports it. */
    public static void pull(View root, String listener) throws Exception {
        Object layout = root.findViewById(R.id.refreshLayout);
        // The listener is read from the refresh layout's private field by name and called as the
        // layout would call it on a pull, without simulating the gesture.
        Object l = ReflectionHelpers.getField(layout, listener);
        // Any name other than mRefreshListener is treated as the load-more listener.
        if (listener.equals("mRefreshListener")) {
            ((OnRefreshListener) l).onRefresh((RefreshLayout) layout);
        } else {
            ((OnLoadMoreListener) l).onLoadMore((RefreshLayout) layout);
        }
        layout();
    }

    /** Taps the positive button of the dialog showing now, after checking its message. */
    public static void confirm(String message) {
        // The newest dialog must be an androidx AlertDialog that is still showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button's handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next activity the app started. At every start the push stand-in asks for the phone-state
     * permission through PermissionActivity; PushTest follows that, the others pass over it.
     */
    public Intent nextStarted() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Permission screens are skipped. Each call uses up the intents it reads, so repeated
        // calls step through the starts in order, and null means none are left.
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

    /**
     * Sets the text only, without idling, so nothing posted in response runs until the next tap or
     * wait.
     */
    public static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    public static void tap(Activity activity, int id) {
        // The click runs synchronously; the idle then runs what it posted, such as a toast.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts picture files in the device's Pictures folder, where the picker lists them. */
    public static List<String> pictures(int count) throws Exception {
        // The same file names are used on every call, so earlier files are overwritten rather than
        // piling up.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "photo" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            // Each picture gets its own colour in the low byte, so the files differ: i = 0 is
            // black, and i = 2 has 80 in the blue channel.
            bitmap.eraseColor(0xFF000000 | (i * 40));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /** Answers the picker the screen opened by ticking its first boxes, and hands the result back. */
    public static void pick(Activity screen, int boxes) {
        // The screen must have started an activity for result; otherwise request is null and the
        // next line throws.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(ImageSelectorActivity.class, request.intent).setup().get();
        // Relies on the picker's layout: the content view's first child holds the group of items
        // as its own first child.
        ViewGroup list = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        list = (ViewGroup) list.getChildAt(0);
        for (int i = 0; i < boxes; i++) {
            list.getChildAt(i).performClick();
        }
        // Clicking the group's last child ends the pick, which sets the picker's result.
        list.getChildAt(list.getChildCount() - 1).performClick();
        // The picker's result code and data are delivered to the screen as if the picker had
        // returned.
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bytes a picture host serves under that address, or null for a 404. */
    public static byte[] served(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 gives null, not only 404.
        if (connection.getResponseCode() != 200) {
            return null;
        }
        return StreamUtil.readBytes(connection.getInputStream());
    }

    /** Opens Mapbd and lets the device report a fix at that point. */
    public Mapbd mapAt(Intent intent, double latitude, double longitude) {
        // Granted before the activity is built so that it can register for updates.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Mapbd map = Robolectric.buildActivity(Mapbd.class, intent).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(15);
        fix.setTime(System.currentTimeMillis());
        // Sent after setup so the listener Mapbd registered receives it; layout then lets the
        // screen redraw.
        shadowOf(manager).simulateLocation(fix);
        layout();
        return map;
    }

    /** The last SMS code the SMS stand-in wrote to the log for this phone. */
    public static String smsCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            // The message must end with the six-digit code. The last match wins, so the code from
            // a resend is returned, and null means none was logged.
            if (item.type == Log.INFO && item.msg.startsWith("SMS to " + phone + " ")) {
                code = item.msg.substring(item.msg.length() - 6);
            }
        }
        return code;
    }
}
