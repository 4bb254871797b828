/*
 * Lists records for the logged-in phone number one page at a time. loadRecords sends the phone and
 * the page index loadCount on a worker thread and joins it, so the UI thread waits for each page.
 * The first non-empty page builds the adapter, and later pages are appended to it. onCreate loads
 * page 0, and the footer's load-more gesture calls loadRecords again. loadCount rises only after a
 * non-empty page, so a failed or empty fetch is retried with the same index.
 */
package com.galbebex.myapplication;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import app.order.HttpUtil;
import app.order.PrefsStorage;
import app.order.WithdrawAdapter;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;

public class Tixianjilu extends AppCompatActivity {
    public RecyclerView recyclerView;
    public Thread loadThread;
    public WithdrawAdapter adapter;
    public ImageView backImage;
    public JSONArray records;
    public String telephone,requestBody;
    /**
     * Index of the next page to ask for, sent as jiye; 0 means the list has no adapter yet.
     */
    public int loadCount=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tixianjilu);
        backImage=findViewById(R.id.img_backstep);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Map<String,String> loginMap= PrefsStorage.getLoginParams(this);
        // Read from the saved login params under the key telphone.
        telephone=loginMap.get("telphone");
        recyclerView=findViewById(R.id.recycler_view);
        loadRecords();
        final RefreshLayout refreshLayout=findViewById(R.id.refreshLayout);
        ClassicsFooter classicsFooter=new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(classicsFooter);
        // Only pull-up loading is on; loading on reaching the bottom and pull-down refresh are
        // both off.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadRecords();
                // The footer is closed after 100 ms; loadRecords has already finished here because
                // it waits for its thread.
                refreshLayout.finishLoadMore(100);
            }
        });
    }

    public void loadRecords(){
        System.out.println(loadCount+"计数器");
        loadThread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With telephone 123 and loadCount 2 the body is gj_telphone=123&jiye=2.
                    requestBody="gj_telphone="+ URLEncoder.encode(telephone, "UTF-8")+"&"+
                                "jiye="+ URLEncoder.encode(loadCount+"", "UTF-8");
                }catch (Exception e){
                    System.out.println(e);
                }
                try {
                    records=HttpUtil.request("https://www.backend.example/shifu.php/admin/gj/tixianjilu/.php",requestBody);
                }catch (Exception e){
                    // A failed page must not leave the previous one to be appended again.
                    records=null;
                    e.printStackTrace();
                }
            }
        });
        loadThread.start();
        try {
            loadThread.join();
            System.out.println(records+"小伙伴");
            if(records==null){
                System.out.println("膨胀");
                return;
            }
            // An empty array means there are no more pages: the toast says so and loadCount stays
            // the same.
            if(records.length()==0){
                System.out.println("膨胀a");
                Toast.makeText(this,"已加载完",Toast.LENGTH_SHORT).show();
                return;
            }
            System.out.println(records);
            // Page 0 installs the layout manager and the adapter; later pages go to appendItems on
            // the existing adapter.
            if(loadCount==0){
                LinearLayoutManager layoutManager=new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
                adapter=new WithdrawAdapter(records);
                recyclerView.setAdapter(adapter);
            }else {
                adapter.appendItems(records);
            }
            loadCount++;
        }catch (Exception e){

        }
    }
}
