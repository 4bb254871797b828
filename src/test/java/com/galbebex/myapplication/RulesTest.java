/*
 * Checks pieces that need no backend: how OrderAdapter binds rows by order state and appends
 * pages, the great-circle distance in PoiAdapter, version comparison in VersionUtil, and the limit
 * of nine life pictures in Prog. Orders are built from one JSON template, so each test sets only
 * ids and states. Rows are created and bound by calling the adapter directly, the same way a
 * RecyclerView would.
 */
package com.galbebex.myapplication;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.order.OrderAdapter;
import app.order.PoiAdapter;
import app.order.VersionUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends AppTest {
    /**
     * Has two format slots, id then state; prog is itself a JSON string holding an array, which is
     * why its quotes are escaped twice.
     */
    static final String ORDER = "{\"id\":\"%s\",\"name\":\"张先生\",\"address\":\"建国路\",\"telphone\":\"139\",\"type\":\"上门维修\","
            + "\"state\":\"%s\",\"pre_money\":\"30\",\"end_money\":\"200\",\"prog\":\"[{\\\"detail_prog\\\":\\\"空调维修\\\"}]\"}";

    /**
     * Arguments come in id, state pairs, so orders("1", s, "2", t) builds two orders in that
     * order.
     */
    static JSONArray orders(String... idStates) throws Exception {
        JSONArray orders = new JSONArray();
        for (int i = 0; i < idStates.length; i += 2) {
            orders.put(new org.json.JSONObject(String.format(ORDER, idStates[i], idStates[i + 1])));
        }
        return orders;
    }

    View bound(OrderAdapter adapter, int position) {
        // A bare FrameLayout is enough as the parent for inflating the row.
        OrderAdapter.OrderViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app()), 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void orderRowsFollowTheirState() throws Exception {
        OrderAdapter adapter = new OrderAdapter(orders("1", "待接单", "2", "待收费用", "3", "进行中"));
        View waiting = bound(adapter, 0);
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.jiedan1_btn).getVisibility());
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.jujue).getVisibility());
        // A waiting order offers take and reject, hides the fee button, and shows its deposit from
        // pre_money.
        assertEquals(View.GONE, waiting.findViewById(R.id.jiedan_btn).getVisibility());
        assertEquals("定金 : 30元", text(waiting, R.id.dingjin));
        View unpaid = bound(adapter, 1);
        assertEquals(View.GONE, unpaid.findViewById(R.id.jiedan1_btn).getVisibility());
        // An unpaid order hides take, shows end_money in its state, and its fee button offers to
        // change the fee.
        assertEquals("待收费用：200元", text(unpaid, R.id.state));
        assertEquals("修改费用", text(unpaid, R.id.jiedan_btn));
        View working = bound(adapter, 2);
        assertEquals("进行中", text(working, R.id.state));
        assertEquals(View.VISIBLE, working.findViewById(R.id.jiedan_btn).getVisibility());
    }

    @Test
    public void aRecycledRowShowsItsOwnOrder() throws Exception {
        JSONArray orders = orders("2", "待收费用", "3", "进行中");
        orders.getJSONObject(1).put("prog", "[]");
        OrderAdapter adapter = new OrderAdapter(orders);
        OrderAdapter.OrderViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app()), 0);
        adapter.onBindViewHolder(holder, 0);
        // The same holder is bound twice, so every field the first order set must be reset by the
        // second.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("设置费用", text(holder.itemView, R.id.jiedan_btn));
        assertEquals("项目 : ", text(holder.itemView, R.id.prog));
        // The button's tag follows the latest position, 1, not the first binding's 0.
        assertEquals(1, holder.itemView.findViewById(R.id.jiedan_btn).getTag());
    }

    @Test
    public void appendedOrdersFollowTheFormerOnes() throws Exception {
        OrderAdapter adapter = new OrderAdapter(orders("1", "已完成", "2", "已完成"));
        adapter.appendOrders(orders("3", "进行中"));
        assertEquals(3, adapter.getItemCount());
        assertEquals("3", adapter.orders.getJSONObject(2).getString("id"));
        // An empty page adds nothing.
        adapter.appendOrders(new JSONArray());
        assertEquals(3, adapter.getItemCount());
        // An entry that is not an object is skipped, so the count stays at three.
        adapter.appendOrders(new JSONArray("[\"not an order\"]"));
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void poiDistanceIsTheGreatCircleInMetres() {
        assertEquals(0, PoiAdapter.distanceMeters(116.4, 39.9, 116.4, 39.9), 1e-9);
        // Changing only the fourth argument by one degree gives about 111319 m, which is 6378137 ×
        // π / 180 ≈ 111319.5, within the tolerance of 1.
        assertEquals(111319, PoiAdapter.distanceMeters(116.4, 39.9, 116.4, 40.9), 1);
        // Swapping the two points gives the same distance.
        assertEquals(PoiAdapter.distanceMeters(0, 0, 1, 0), PoiAdapter.distanceMeters(1, 0, 0, 0), 1e-9);
    }

    @Test
    public void versionsCompareNumberByNumber() {
        // Parts compare as numbers, not as text: 1.2 is lower than 1.10 because 2 is less than 10.
        assertEquals(-1, VersionUtil.compareVersion("1.2", "1.10"));
        assertEquals(1, VersionUtil.compareVersion("2.0", "1.9.9"));
        // A missing part counts as 0, so 1.2 equals 1.2.0.
        assertEquals(0, VersionUtil.compareVersion("1.2", "1.2.0"));
        assertEquals(-1, VersionUtil.compareVersion("1.0", "1.1"));
    }

    @Test
    public void lifePicturesStopAtNineAndDeleteKeepsBothListsAligned() throws Exception {
        pictures(9);
        loggedInAs(registerWorker("abc123"));
        Prog prog = Robolectric.buildActivity(Prog.class).setup().get();
        tap(prog, R.id.add_lifepic);
        // The picker is asked for at most the room left: 9 with nothing picked.
        assertEquals(9, shadowOf(prog).peekNextStartedActivityForResult().intent.getIntExtra("max", 0));
        pick(prog, 3);
        tap(prog, R.id.add_lifepic);
        // After 3 are picked the room is 6.
        assertEquals(6, shadowOf(prog).peekNextStartedActivityForResult().intent.getIntExtra("max", 0));
        pick(prog, 6);
        assertEquals(9, prog.uploadedPics.size());
        tap(prog, R.id.add_lifepic);
        // At nine pictures the picker is not opened, and a toast shows instead.
        assertEquals("最多上传9张图片", toast());
        RecyclerView grid = list(prog.getWindow().getDecorView(), R.id.pic_recycler_view);
        String second = prog.uploadedPics.get(1);
        grid.getChildAt(0).findViewById(R.id.del_pic).performClick();
        assertEquals(8, prog.uploadedPics.size());
        assertEquals(8, prog.picPaths.size());
        // Deleting the first cell removes index 0 from both lists, so the former second picture
        // moves to the front and both lists hold 8.
        assertEquals(second, prog.uploadedPics.get(0));
        tap(prog, R.id.add_lifepic);
        // With 8 left the room is 1.
        assertEquals(1, shadowOf(prog).getNextStartedActivityForResult().intent.getIntExtra("max", 0));
    }
}
