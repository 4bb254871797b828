/*
 * Shows a tabbed, paged list of orders fetched from a backend for the phone number saved at login.
 * Each fetch runs HttpUtil.request on a new thread and then joins it, so the static data field is
 * read only after the worker has finished. page counts the pages fetched for the current tab. A
 * tab tap or pull-to-refresh sets page to 0, so selectTab replaces the list; a load-more pull
 * keeps page, so selectTab appends. loadOrders runs first and creates recyclerView and currentTab,
 * which the later handlers depend on.
 */
package app.order;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.galbebex.myapplication.R;

import java.net.URLEncoder;

import org.json.JSONArray;

public class OrderFragment extends Fragment {
    public View rootView;//缓存Fragment view
    /**
     * Static: written by the worker thread and read only after join(). It is shared by every
     * OrderFragment and holds the last response, or null after a failed one.
     */
    public static JSONArray data = new JSONArray();
    /**
     * Index of the next page to request, sent as jiye. At 0 the next fetch replaces the list; any
     * higher value makes it append.
     */
    public int page = 0;
    public Thread loadThread;
    public TextView noDataText;
    public TextView orderingText;
    public TextView orderAllText;
    public TextView orderDoneText;
    public RecyclerView recyclerView;
    public AllOrderAdapter adapter;
    public String telphone;
    public String currentTab;
    /**
     * Endpoint for the current tab. selectTab switches it, and it starts on the all-orders
     * endpoint to match the tab loadOrders selects.
     */
    public String url = "https://www.app-backend.example/api.php/admin/index/all/.php";
    /**
     * Form-encoded query for the next request. It is built from telphone and page, so it must be
     * rebuilt whenever either changes, as selectTab does.
     */
    public String queryParams;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.allorder, container, false);
         noDataText = rootView.findViewById(R.id.nodata);
        orderingText = rootView.findViewById(R.id.ordering);
        orderAllText = rootView.findViewById(R.id.orderall);
        orderDoneText = rootView.findViewById(R.id.orderdone);
        // 选项卡点击样式更改
        orderAllText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                page = 0;
                selectTab(v,"orderall");
            }
        });
        orderingText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                page = 0;
                selectTab(v,"ordering");
            }
        });
        orderDoneText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                page = 0;
                selectTab(v,"orderdone");
            }
        });
        // 页面加载获取订单信息
        telphone =PrefsStorage.getLoginParams(this.getContext()).get("telphone");
        Log.e(telphone,telphone);
        try {
            // Built with page 0 for the first load. If telphone is null, the encode throws, the
            // catch prints it, and queryParams stays null.
            queryParams = "gj_telphone=" + URLEncoder.encode(telphone,"UTF-8") + "&jiye=" + URLEncoder.encode(String.valueOf(page),"UTF-8");
        }catch (Exception e){System.out.println(e);}

        // 订单加载初始化
        final RefreshLayout refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this.getContext()));
        // Load-more fires only on a user pull, not on scrolling to the end.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
         refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // refresh fetches synchronously, so the list is already updated when the 100 ms
                // finish delay starts.
                refresh();
                refreshLayout.finishRefresh(100);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Leaves page unchanged, so selectTab requests the next page of the current tab
                // and appends it.
                selectTab(OrderFragment.this.rootView,OrderFragment.this.currentTab);
                refreshLayout.finishLoadMore(100);
            }
        });
        //初始化页面
        loadOrders();
        return rootView;
    }
    // 下拉刷新
    public void refresh(){
        page = 0;
        if(currentTab.equals("orderall")){
            selectTab(rootView,"orderall");}
        if(currentTab.equals("ordering")){
            selectTab(rootView,"ordering");
        }
        if(currentTab.equals("orderdone")){
            selectTab(rootView,"orderdone");}
    }
    /**
     * Fetches the first page of all orders and builds the list. join() blocks the calling thread
     * until the worker ends, so data is either the fresh response or null when it is read below.
     */
    public void loadOrders(){
        loadThread = new Thread(new Runnable() {

            public void run()
            {
                try
                {
                    // If the request throws, data is cleared so no earlier response is shown again.
                    OrderFragment.setData(HttpUtil.request(OrderFragment.this.url,OrderFragment.this.queryParams));
                } catch (Exception e)
                {
                    OrderFragment.setData(null);
                    e.printStackTrace();
                }
            }
        });
        loadThread.start();
        try{
            loadThread.join();
            // After this first fetch page is 1, so the next load-more sends jiye=1.
            page++;
            currentTab = "orderall";
            recyclerView = rootView.findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
            recyclerView.setLayoutManager(layoutManager);
            // With no response, no adapter is set and the empty-state text takes the list's place.
            if(data==null){
                recyclerView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                Log.e("我没数据","STOP");
                return;
            }
            Log.e("arraydata",data.toString());
            adapter = new AllOrderAdapter(data);
            recyclerView.setAdapter(adapter);
        }catch(Exception e){System.out.println(e);}
    } 
    // 获取到数据
    private static JSONArray setData(JSONArray newData) {
        data = newData;
        return data;
    }

    //选中某个选项卡
    public void selectTab(View view,String selectedTab) {

        // Tab选中状态
        orderingText.setBackgroundColor(Color.parseColor("#F2F3F4"));
        orderAllText.setBackgroundColor(Color.parseColor("#F2F3F4"));
        orderDoneText.setBackgroundColor(Color.parseColor("#F2F3F4"));
        // 订单管理选中
        System.out.println(page+"我是几页");
        if(selectedTab.equals("orderall")){
            orderAllText.setBackgroundColor(Color.parseColor("#ffe400"));
            currentTab = "orderall";
            url = "https://www.app-backend.example/api.php/admin/index/all/.php";}
        // 进行中订单选中
        if(selectedTab.equals("ordering")){
            orderingText.setBackgroundColor(Color.parseColor("#ffe400"));
            currentTab = "ordering";
            url = "https://www.app-backend.example/api.php/admin/index/ordering/.php";
        }
        // 已完成订单选中
        if(selectedTab.equals("orderdone")){
            orderDoneText.setBackgroundColor(Color.parseColor("#ffe400"));
            currentTab = "orderdone";
            url = "https://www.app-backend.example/api.php/admin/index/orderdone/.php";
        }
        try {
            // Rebuilt here because page and url may have changed since the last request.
            queryParams = "gj_telphone=" + URLEncoder.encode(telphone,"UTF-8") + "&jiye=" + URLEncoder.encode(String.valueOf(page),"UTF-8");
        }catch (Exception e){System.out.println(e);}
        // 异步
        Thread loadThread = new Thread(new Runnable() {

            public void run()
            {
                try
                {
                    OrderFragment.setData(HttpUtil.request(url,queryParams));
                } catch (Exception e)
                {
                    OrderFragment.setData(null);
                    e.printStackTrace();
                }
            }
        });
        loadThread.start();
        try{
            loadThread.join();
            // 如果是第一页 那么数据清空 否则加载追加 
            if(page==0){
                // 更新数据
                if(data==null){
                    //页面加载无内容
                    Log.e("我没数据","STOP");
                    recyclerView.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    return;
                    }
                recyclerView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                // The adapter exists only if an earlier load had data, so it is created here
                // otherwise. setOrders then runs in both cases, giving an existing adapter the new
                // page.
                if(adapter==null){
                    adapter = new AllOrderAdapter(data);
                    recyclerView.setAdapter(adapter);
                }
                adapter.setOrders(data);
                page++;
            }else {
                // 加载追加
                if(data == null){
                    Toast.makeText(getContext(), "已加载完", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(data.length()==0){
                    Toast.makeText(getContext(), "已加载完", Toast.LENGTH_SHORT).show();
                    return;
                }
                recyclerView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                // Adds the new page after the items already shown.
                adapter.appendOrders(data);
                page++;
            }

        }catch(Exception e){System.out.println(e);}
    }
}
