/*
 * Checks the orders tab of the main screen, where the all, in progress and done filters page a
 * worker's orders from the backend. Pulling loads another page or refreshes the list. The counts
 * follow this worker's server data: five rows on the first page of all, seven after one more page,
 * and then an end-of-list toast with no change. A second test shows that failed loads empty the
 * list on the first load but keep the rows already shown on a load-more.
 */
package com.galbebex.myapplication;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class OrderListTest extends AppTest {
    /**
     * Base of the list endpoints; rowsOnlyShow compares the rows on screen with what these paths
     * return.
     */
    public static final String ORDERS = "https://www.app-backend.example/api.php/admin/index/";

    @Test
    public void tabsPageThroughTheWorkersOrders() throws Exception {
        loggedInAs("13800000000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.tab_order);
        View root = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        RecyclerView orders = list(root, R.id.recycler_view);
        assertEquals(5, orders.getAdapter().getItemCount());
        rowsOnlyShow(orders, ORDERS + "all/.php", "gj_telphone=13800000000&jiye=0");
        // pull fires the listener named by the string; the first load-more here adds the last two
        // orders.
        pull(root, "mLoadMoreListener");
        assertEquals(7, orders.getAdapter().getItemCount());
        // A second load-more past the end shows the end toast and keeps the seven rows.
        pull(root, "mLoadMoreListener");
        assertEquals("已加载完", toast());
        assertEquals(7, orders.getAdapter().getItemCount());

        root.findViewById(R.id.ordering).performClick();
        assertEquals(2, orders.getAdapter().getItemCount());
        assertEquals("进行中", text(list(root, R.id.recycler_view).getChildAt(0), R.id.state));
        rowsOnlyShow(orders, ORDERS + "ordering/.php", "gj_telphone=13800000000&jiye=0");
        root.findViewById(R.id.orderdone).performClick();
        assertEquals(2, orders.getAdapter().getItemCount());
        assertEquals("已完成", text(list(root, R.id.recycler_view).getChildAt(0), R.id.state));
        // The done filter also has only one page, so a load-more goes straight to the end toast.
        pull(root, "mLoadMoreListener");
        assertEquals("已加载完", toast());
        // A refresh on the done filter keeps it at its two rows.
        pull(root, "mRefreshListener");
        assertEquals(2, orders.getAdapter().getItemCount());
        root.findViewById(R.id.orderall).performClick();
        assertEquals(5, orders.getAdapter().getItemCount());
    }

    @Test
    public void aFailedLoadLeavesNoEarlierRows() throws Exception {
        loggedInAs("13800000000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The network is off before the tab opens, so the first load fails and the empty view
        // shows.
        network(false);
        tap(main, R.id.tab_order);
        View root = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.nodata).getVisibility());
        network(true);
        root.findViewById(R.id.ordering).performClick();
        RecyclerView orders = list(root, R.id.recycler_view);
        assertEquals(2, orders.getAdapter().getItemCount());
        network(false);
        // A failed load-more gives the same toast as reaching the end, and the two rows loaded
        // while online stay.
        pull(root, "mLoadMoreListener");
        assertEquals("已加载完", toast());
        assertEquals(2, orders.getAdapter().getItemCount());
    }
}
