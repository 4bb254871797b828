/*
 * Drives the order actions on the orders home screen (take, reject, call the customer, set the
 * final fee) by clicking buttons in an order row. After each click it checks both the redrawn row
 * and what the backend reports for the same worker phone. Each test uses its own worker phone, so
 * server state changed by one test is never read by another. The take test binds a real
 * BackGroupService so the location reported after a take can be read back from the server. It also
 * counts the take answers that were logged.
 */
package com.galbebex.myapplication;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderActionTest extends AppTest {
    /**
     * Base path for the endpoints these tests query; the take test derives the location path from
     * it by replacing the admin/index/ segment.
     */
    static final String INDEX = "https://www.repair-service.example/shifu.php/admin/index/";
    /**
     * These permissions are granted and then passed to the fragment's result callback with an
     * all-zero result array, and 0 is Android's PERMISSION_GRANTED for each entry.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    MyFragment home;
    RecyclerView orders;

    /**
     * Opens the orders home for the worker and keeps the fragment and its list in fields, so a
     * test can look the list up again after a click redraws it. It returns the first row, which is
     * null when the worker has no orders.
     */
    View row(String phone) {
        home = ordersHome(phone);
        orders = list(home.getView(), R.id.recycler_view);
        return orders.getChildAt(0);
    }

    /**
     * Returns the worker's orders in progress as the backend answers them; tests poll this because
     * a take reaches the server after the click has returned.
     */
    static JSONArray ordering(String phone) throws Exception {
        return call("https://www.app-backend.example/api.php/admin/index/ordering/.php", "gj_telphone=" + phone + "&jiye=0");
    }

    /** The update_state answers the orders home logged: one for each take it posted. */
    int takesPosted() throws Exception {
        // Background work is finished first so that an answer still in flight is not left out of
        // the count.
        finishAppThreads();
        int posted = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // An item counts only when its tag and message are the same quoted success or fail
            // word, so every answer counts once whichever way it went; every other log line adds
            // zero.
            posted += item.tag.equals(item.msg) && (item.tag.equals("\"success\"") || item.tag.equals("\"fail\"")) ? 1 : 0;
        }
        return posted;
    }

    @Test
    public void takingAnOrderStartsItAndReportsTheWorkersPlace() throws Exception {
        BackGroupService service = Robolectric.buildService(BackGroupService.class).create().get();
        // The hand-built service is registered as the result of binding, so the fragment binds to
        // this instance and the test can watch its listener field.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BackGroupService.class), service.onBind(null));
        View row = row("13800000010");
        String orderId = text(row, R.id.order_id);
        row.findViewById(R.id.jiedan1_btn).performClick();
        confirm("接单前请先联系业主");
        // The row state changes as soon as the take is confirmed, before any permission or network
        // step; the list is looked up again because the click rebinds it.
        assertEquals("接单中", text(list(home.getView(), R.id.recycler_view).getChildAt(0), R.id.state));

        shadowOf(app()).grantPermissions(LOCATION);
        // Only after this grant does the fragment go on with the take; the toast and the backend
        // list below depend on it.
        home.onRequestPermissionsResult(1, LOCATION, new int[LOCATION.length]);
        waitForToast("接单成功");
        assertEquals(orderId, ordering("13800000010").getJSONObject(0).getString("id"));

        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        // A simulated fix only reaches listeners that are already registered, so the test waits
        // for the service to set its listener before sending one.
        waitFor(() -> service.listener != null);
        shadowOf(manager).simulateLocation(fix);
        // Polls the location stored for the order until the latitude sent above appears; a failed
        // request counts as not yet.
        waitFor(() -> {
            try {
                return new Endmoney(INDEX.replace("admin/index/", "home/index/get_location/.php"), "order_id=" + orderId).sendPost().contains("39.9");
            } catch (Exception e) {
                return false;
            }
        });
        // Exactly one answer has been logged at this point, so the location step did not post the
        // take a second time.
        assertEquals(1, takesPosted());

        orders.scrollToPosition(1);
        layout();
        // The second row may be off screen, so the test scrolls and lays out first and then takes
        // the view from its adapter position instead of its child index.
        View second = orders.findViewHolderForAdapterPosition(1).itemView;
        String next = text(second, R.id.order_id);
        second.findViewById(R.id.jiedan1_btn).performClick();
        confirm("接单前请先联系业主");
        // Waits until the backend lists two orders in progress, the earlier take and this one; the
        // new order must be the second entry.
        waitFor(() -> {
            try {
                return ordering("13800000010").length() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(next, ordering("13800000010").getJSONObject(1).getString("id"));
        // The count covers the whole log, so a total of two means exactly one more take was
        // posted.
        assertEquals(2, takesPosted());
    }

    @Test
    public void rejectingAnOrderDropsIt() throws Exception {
        View row = row("13800000011");
        row.findViewById(R.id.jujue).performClick();
        confirm("确认拒绝接此订单？");
        // The row leaves the adapter right after the confirm, before the server's toast arrives.
        assertEquals(0, orders.getAdapter().getItemCount());
        waitForToast("已拒绝订单");
        // With its only waiting order rejected, the worker's index on the server reports total as
        // no_order.
        assertEquals("no_order", call(INDEX + "index/.php", "gj_telphone=13800000011").getJSONObject(0).getString("total"));
    }

    @Test
    public void callingTheCustomerDialsTheirPhone() {
        row("13800000000").findViewById(R.id.tel_btn).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled comes from the order's customer, not from the worker phone used to
        // log in.
        assertEquals(Uri.parse("tel:13900000001"), call.getData());
    }

    @Test
    public void finalFeeMustBeANumberAndThenShows() throws Exception {
        View row = row("13800000012");
        String orderId = text(row, R.id.order_id);
        row.findViewById(R.id.jiedan1_btn).performClick();
        confirm("接单前请先联系业主");
        // Taking the order rebinds the list, so the row is fetched again before its fee button is
        // clicked.
        row = list(home.getView(), R.id.recycler_view).getChildAt(0);
        row.findViewById(R.id.jiedan_btn).performClick();
        AlertDialog fee = (AlertDialog) ShadowDialog.getLatestDialog();
        // The state is captured before the invalid entry so the test can show that a non-number
        // changes nothing.
        String state = text(row, R.id.state);
        ((EditText) fee.findViewById(R.id.edit_money)).setText("abc");
        fee.findViewById(R.id.submit_endmoney).performClick();
        // A non-numeric fee leaves the dialog open, leaves the row state as it was, and sends
        // nothing, so the server still has end_money 0.
        assertTrue(fee.isShowing());
        assertEquals(state, text(list(home.getView(), R.id.recycler_view).getChildAt(0), R.id.state));
        assertEquals("0", call(INDEX + "all/.php", "gj_telphone=13800000012&jiye=0").getJSONObject(0).getString("end_money"));

        ((EditText) fee.findViewById(R.id.edit_money)).setText("150");
        fee.findViewById(R.id.submit_endmoney).performClick();
        // A numeric fee closes the dialog, and then the row text, the server state and end_money
        // all carry 150.
        waitFor(() -> !fee.isShowing());
        assertEquals("待收尾款150元", text(list(home.getView(), R.id.recycler_view).getChildAt(0), R.id.state));
        assertEquals(orderId, ordering("13800000012").getJSONObject(0).getString("id"));
        assertEquals("待收费用", ordering("13800000012").getJSONObject(0).getString("state"));
        assertEquals("150", ordering("13800000012").getJSONObject(0).getString("end_money"));
    }
}
