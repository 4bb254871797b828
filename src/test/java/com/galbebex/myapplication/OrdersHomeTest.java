/*
 * Checks the orders home screen for several worker phones, each set up on the server in a
 * different situation: waiting orders, no orders, no identity check, no project added, and a
 * worker whose open or resting state is toggled. Tests read the screen's texts and visibilities.
 * Where a click sends a change to the server, the test polls the server until it agrees.
 */
package com.galbebex.myapplication;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrdersHomeTest extends AppTest {
    @Test
    public void waitingOrdersCountAndBalanceAreShown() {
        // This worker has three waiting orders; the count label, the balance and the open label
        // all come from the same screen load.
        View root = ordersHome("13800000000").getView();
        RecyclerView orders = list(root, R.id.recycler_view);
        assertEquals(3, orders.getAdapter().getItemCount());
        assertEquals("张先生", text(orders.getChildAt(0), R.id.name));
        assertEquals("项目 : 空调维修", text(orders.getChildAt(0), R.id.prog));
        assertEquals("3", text(root, R.id.daijiedan_num));
        assertEquals("200", text(root, R.id.yue_money));
        assertEquals("营业中▼", text(root, R.id.working));
    }

    @Test
    public void workersWithoutOrdersAreToldWhy() {
        assertEquals("无订单", text(ordersHome("13800000002").getView(), R.id.no_order));
        // Each of these workers gets a different reason in the no_order view; only the start is
        // compared for the longer texts.
        assertTrue(text(ordersHome("13800000003").getView(), R.id.no_order).startsWith("请先身份认证"));
        assertTrue(text(ordersHome("13800000001").getView(), R.id.no_order).startsWith("请添加项目"));
        View root = ordersHome("13800000001").getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.nodata_view).getVisibility());
        // With nothing to list, the empty view takes the place of the list.
        assertEquals(View.GONE, root.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void restingAndOpenAreSwitchedAndKept() throws Exception {
        View root = ordersHome("13800000013").getView();
        root.findViewById(R.id.working).performClick();
        // Tapping the state label shows the other choice, and tapping that choice changes the
        // label.
        assertEquals(View.VISIBLE, root.findViewById(R.id.freeing).getVisibility());
        root.findViewById(R.id.freeing).performClick();
        assertEquals("休息中▼", text(root, R.id.working));
        // The change is sent in the background, so the server is polled. This test pairs
        // state_type 2 with the resting label and 1 with the open label.
        String sum = "http://www.repair-service.example/shifu.php/admin/index/getordersum/.php";
        waitFor(() -> {
            try {
                return call(sum, "gj_telphone=13800000013").getJSONObject(0).getString("state_type").equals("2");
            } catch (Exception e) {
                return false;
            }
        });
        root.findViewById(R.id.working).performClick();
        root.findViewById(R.id.freeing).performClick();
        assertEquals("营业中▼", text(root, R.id.working));
        waitFor(() -> {
            try {
                return call(sum, "gj_telphone=13800000013").getJSONObject(0).getString("state_type").equals("1");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void toServeTabListsTakenOrdersAndRefreshGoesBack() throws Exception {
        View root = ordersHome("13800000000").getView();
        root.findViewById(R.id.daifuwu_btn).performClick();
        // The to-serve button swaps in a second list holding the worker's five taken orders and
        // hides the waiting list.
        RecyclerView taken = list(root, R.id.recycler_view_1);
        assertEquals(View.VISIBLE, taken.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.recycler_view).getVisibility());
        assertEquals(5, taken.getAdapter().getItemCount());
        rowsOnlyShow(taken, "https://www.repair-service.example/shifu.php/admin/index/all/.php", "gj_telphone=13800000000");
        // A refresh brings back the waiting list with its three orders and hides the to-serve
        // list.
        pull(root, "mRefreshListener");
        assertEquals(View.VISIBLE, root.findViewById(R.id.recycler_view).getVisibility());
        assertEquals(View.GONE, taken.getVisibility());
        assertEquals(3, list(root, R.id.recycler_view).getAdapter().getItemCount());
    }
}
