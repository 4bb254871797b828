/*
 * Drives a technician's order screen: it loads pending orders, all orders, the balance, an order
 * summary and version info from the server, and lets the technician accept, reject or close
 * orders, set an open or resting status, and install app updates. Each load runs HttpUtil on a
 * worker thread, and the UI thread joins it before binding the result, so the UI waits while each
 * request runs. Accepting an order checks permissions, posts to the server, then starts and binds
 * BackGroupService so it tracks location for orderId. Saving an end amount stops that tracking.
 * Many fields are static so that the static reloadOrders and refreshSummary can work without an
 * instance, but they use the views and the phone parameter set by the last onCreateView.
 */
package com.galbebex.myapplication;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import com.scwang.smart.refresh.header.ClassicsHeader;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.order.AllOrderAdapter;
import app.order.HttpUtil;
import app.order.OrderAdapter;
import app.order.PrefsStorage;
import app.order.VersionInfo;
import app.order.VersionUtil;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class MyFragment extends Fragment {
    /**
     * Built by loadOrderList on each successful load and reused by reloadOrders and the dialogs,
     * which call setOrders on it to redraw the list in place.
     */
    private static OrderAdapter orderAdapter;
    private static RecyclerView recyclerView,recyclerViewAll;
    /**
     * Static so the static refreshSummary can set the status labels; they hold the views of the
     * most recently inflated layout.
     */
    private static TextView workingText,freeingText,noOrderText,moneyBagText,balanceText;
    private static Thread reloadThread,orderThread;
    private Thread allOrderThread;
    /**
     * Set by prepareOrderAction and rejectOrder; read later by takeOrder and by the service
     * connection, so it holds whichever order was set last when those run.
     */
    private String  orderId;
    private Dialog updateDialog;
    private VersionInfo updateInfo;
    private String downloadDir;
    /**
     * 0 while the freeing option is hidden, 1 while it is shown; flipped by taps on the working
     * label.
     */
    private int statusType;
    private ProgressBar updateProgressBar;
    /**
     * telphone comes from the saved login parameters; telphoneParam is the form-encoded
     * "gj_telphone=..." body that every list request sends.
     */
    private static String telphone,telphoneParam;
    private static View rootView;
    private LinearLayout pendingTab,servingTab;
    private AllOrderAdapter allAdapter;
    /**
     * Each array is written by a worker thread and read on the UI thread only after join, which
     * makes the write visible. They start empty, so getJSONObject(0) on a failed first load throws
     * JSONException and the reading method's catch leaves the views as they were.
     */
    private static JSONArray orderData = new JSONArray(),
            allOrderData=new JSONArray(),
            balanceData=new JSONArray(),
            summaryData=new JSONArray(),
            versionData= new JSONArray();

    private Intent serviceIntent;
    private BackGroupService.BackGroupBinder serviceBinder;
    /**
     * The download loop keeps reading while this is false.
     */
    private boolean loadCancelled ;
    /**
     * Written by the end-money save thread and read by the click handler after join; it decides
     * whether the row is updated.
     */
    private boolean endMoneySaved;
    /**
     * Percentage written by the download thread and read by loadingHandler when it gets message 1.
     */
    private int downloadProgress;
    private View dialogView;
    /**
     * Rebuilt by every showEndMoneyDialog call; the edit listener shows it straight after building
     * it.
     */
    public AlertDialog infoDialog = null;
    private AlertDialog.Builder dialogBuilder = null;



    /**
     * Once the service is bound, keeps the binder so onDestroy can unbind and an end-money save
     * can stop updates, and starts location updates for the current orderId.
     */
    private ServiceConnection connection  = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            serviceBinder = (BackGroupService.BackGroupBinder) iBinder;
            serviceBinder.startLocationUpdates(orderId);

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    public MyFragment() {
    }

    /**
     * The title argument is not stored; this behaves like the no-argument constructor.
     */
    public MyFragment(String title) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        switch (requestCode) {
            case 1:
                // With everything granted, EasyPermissions has taken the order through requirePermission.
                if (!EasyPermissions.hasPermissions(getContext(), permissions)) {
                    takeOrder();
                }
        }

    }
    /**
     * Posts the order id on a new thread. Only the exact response text "\"success\"", a JSON
     * string with its quotes, counts as accepted. On success the service is both started and
     * bound: the start keeps it running after the binding ends, and the binding hands
     * onServiceConnected the binder that begins tracking. If the fragment is detached,
     * getActivity() returns null and the outer catch only logs it.
     */
    private void takeOrder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body ="order_id=" +URLEncoder.encode(orderId,"UTF-8");
                    String url = "https://www.repair-service.example/shifu.php/home/index/update_state/.php";
                    String response = new Endmoney(url, body).sendPost();
                    Log.e(response,response);
                    // Any other reply, including an error body, ends the thread with no toast and
                    // no service.
                    if (response.equals("\"success\"")){
                        try {
                            getActivity().startService(serviceIntent);
                            getActivity().bindService(serviceIntent,connection,Context.BIND_AUTO_CREATE);
                        }catch (Exception e){
                            System.out.println(e);
                        }
                        // Toasts must be shown on the UI thread, so the success message is posted
                        // there from this worker thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "接单成功",Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("错在哪",e.toString());
                }

            }
        }).start();
    }
    /**
     * Request code 1 ties this method to EasyPermissions: when the system dialog grants
     * everything, it is called again and reaches takeOrder. From Android 10 (Q), background
     * location is a separate permission, so a device on API 29 checks the five entries in
     * permissionQ, while older devices check the four in permissions.
     */
    @AfterPermissionGranted(1)
    private void requirePermission() {
        String[] permissions = { "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION","android.permission.READ_PHONE_STATE","android.permission.WRITE_EXTERNAL_STORAGE" };
        String[] permissionQ = { "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION","android.permission.ACCESS_BACKGROUND_LOCATION","android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE" };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            if (EasyPermissions.hasPermissions(getContext(), permissionQ)) {
                Toast.makeText(getContext(), "权限OK", Toast.LENGTH_LONG).show();
                takeOrder();
            } else {
                EasyPermissions.requestPermissions(this, "需要位置权限", 1, permissionQ);
            }
        }else{
            if (EasyPermissions.hasPermissions(getContext(), permissions)) {
                Toast.makeText(getContext(), "权限OK", Toast.LENGTH_LONG).show();
                takeOrder();
            } else {
                EasyPermissions.requestPermissions(this, "需要位置权限", 1, permissions);
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Taking orders binds the tracking service; the binding goes with this screen.
        if (serviceBinder != null) {
            getActivity().unbindService(connection);
        }
    }
    /**
     * Request code 2 is the wallet screen opened from moneyBagText; a result code of 1 from it
     * means the balance changed, so it is reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 2 && resultCode == 1) {
            System.out.println("改变余额之后执行");
            loadBalance();
        } else {
            System.out.println("我未曾改变");
        }
    }
    /**
     * The order of setup matters: telphoneParam must be set before checkVersion, loadOrderList and
     * loadBalance send it, and workingText, freeingText, noOrderText and balanceText must be found
     * before those loads write to them. Each of the three loads blocks this method until its
     * request returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_content, container, false);
        telphone = PrefsStorage.getLoginParams(getContext()).get("telphone");
        // If the login map has no phone number, encode throws, and the catch leaves telphoneParam
        // at its previous static value.
        try {
            telphoneParam = "gj_telphone=" +URLEncoder.encode(telphone,"UTF-8");
        }catch (Exception e){
            System.out.println(e);
        }
        recyclerViewAll = rootView.findViewById(R.id.recycler_view_1);
        recyclerView =  rootView.findViewById(R.id.recycler_view);

        final RefreshLayout refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        // Pull-to-refresh always goes back to the pending list; finishRefresh(100) closes the
        // header after a 100 ms delay.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
               loadOrderList();
                recyclerView.setVisibility(View.VISIBLE);
                recyclerViewAll.setVisibility(View.GONE);
                refreshLayout.finishRefresh(100);
            }
        });
        serviceIntent = new Intent(getContext(),BackGroupService.class);
        pendingTab = rootView.findViewById(R.id.daijiedan_btn);
        servingTab =  rootView.findViewById(R.id.daifuwu_btn);
        LinearLayout progressLayout = rootView.findViewById(R.id.progressbar);
        balanceText = rootView.findViewById(R.id.yue_money);
        ProgressBar progressBar = rootView.findViewById(R.id.proBar);
        pendingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectTab(v,"daijiedan_btn");
            }
        });
        servingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectTab(v,"daifuwu_btn");
            }
        });
        workingText = rootView.findViewById(R.id.working);
        noOrderText = rootView.findViewById(R.id.no_order);
        freeingText = rootView.findViewById(R.id.freeing);
        // Tapping the working label shows or hides the freeing option, and statusType records
        // which.
        workingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(statusType==0){
                    freeingText.setVisibility(View.VISIBLE);
                    statusType = 1;
                }else{
                    freeingText.setVisibility(View.GONE);
                    statusType = 0;

                }
            }
        });
        // The new status is the opposite of the one the working label shows: while it reads "营业中▼"
        // this sends 2, otherwise 1. statusType goes back to 0 because updateStatus hides the
        // option.
        freeingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusType = 0;
                if(workingText.getText().toString().equals("营业中▼")){
                    updateStatus(2);

                }else{
                    updateStatus(1);
                }

            }
        });
        checkVersion();
        loadOrderList();//显示订单列表
        loadBalance();//显示余额信息
        // Assigned after the loads because it is used only for its click listener.
        moneyBagText = rootView.findViewById(R.id.my_money_bag);
        moneyBagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent();
                intent.setClass(getContext(), Mymoneybag.class);

                // Launched with request code 2 so onActivityResult can recognise the return and
                // reload the balance.
                startActivityForResult(intent,2);

            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * refreshSummary runs first and blocks too, so a refresh makes two requests in a row. The
     * first element's "total" field works as a marker: four values replace the list with
     * nodata_view and a message, and any other value binds the orders. The listeners read the
     * static orderData at click time, so positions index whatever array was loaded last.
     */
    public  void loadOrderList( ) {

     refreshSummary();

        orderThread  = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    orderData  = HttpUtil.request("https://www.repair-service.example/shifu.php/admin/index/index/.php",telphoneParam);

                }
                catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
           orderThread.start();

        try {
            // Waits for the request so orderData is final before reading. If the request threw,
            // orderData keeps its earlier value.
            orderThread.join();
            LinearLayoutManager llm = new LinearLayoutManager(getContext());

            recyclerView.setLayoutManager(llm);
            // The four marker checks each hide the list, show nodata_view with a text and return
            // before any adapter is built, so listeners stay on the previous adapter, if there is
            // one.
            if (orderData.getJSONObject(0).getString("total").equals("no_order")){

                recyclerView.setVisibility(View.GONE);
                noOrderText.setText("无订单");
                LinearLayout noDataView = rootView.findViewById(R.id.nodata_view);
                noDataView.setVisibility(View.VISIBLE);
                return;
            }
            if (orderData.getJSONObject(0).getString("total").equals("norenzheng")){
                recyclerView.setVisibility(View.GONE);
                noOrderText.setText("请先身份认证:在‘我的’->‘身份认证’中认证\n点上面黄色当前订单可刷新");
                LinearLayout noDataView = rootView.findViewById(R.id.nodata_view);
                noDataView.setVisibility(View.VISIBLE);
                return;
            }
            if (orderData.getJSONObject(0).getString("total").equals("havegj")){
                recyclerView.setVisibility(View.GONE);
                noOrderText.setText("请添加项目:在‘我的’->‘我的专长’中添加\n点上面黄色当前订单可刷新");
                LinearLayout noDataView = rootView.findViewById(R.id.nodata_view);
                noDataView.setVisibility(View.VISIBLE);
                return;
            }
            if (orderData.getJSONObject(0).getString("total").equals("nogj")){
                recyclerView.setVisibility(View.GONE);
                noOrderText.setText("请先身份认证:在‘我的’->‘身份认证’中认证\n点上面黄色当前订单可刷新");
                LinearLayout noDataView = rootView.findViewById(R.id.nodata_view);
                noDataView.setVisibility(View.VISIBLE);
                return;
            }
            orderAdapter = new OrderAdapter(orderData);

            recyclerView.setAdapter(orderAdapter);

            recyclerView.setVisibility(View.VISIBLE);
            LinearLayout noDataView = rootView.findViewById(R.id.nodata_view);
            noDataView.setVisibility(View.GONE);
            // ACTION_CALL dials straight away and needs the CALL_PHONE permission; without it
            // startActivity throws, and the empty catch drops the tap silently.
            orderAdapter.setCallListener(new OrderAdapter.CallClickListener() {
                @Override
                public void onClick(View v, int position) {
                    try {
                        String phone = orderData.getJSONObject(position).getString("telphone");
                        Intent phoneIntent = new Intent();
                        phoneIntent.setAction(Intent.ACTION_CALL);
                        Uri uri = Uri.parse("tel:" + phone);
                        phoneIntent.setData(uri);
                        startActivity(phoneIntent);
                    }catch (Exception e){

                    }
                }
            });
            // The row is marked and its button hidden locally before the server answers;
            // prepareOrderAction then stores the id and runs the permission check that leads to
            // takeOrder.
            orderAdapter.setAcceptListener(new OrderAdapter.AcceptClickListener() {
                @Override
                public void onClick(View v, final int position) {
                    try {
                        String id = orderData.getJSONObject(position).getString("id");
                        AlertDialog.Builder prompt = new AlertDialog.Builder(v.getContext());
                        prompt.setMessage("接单前请先联系业主");
                        prompt.setPositiveButton("确认接单", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    orderData.getJSONObject(position).put("state","接单中");
                                    v.setVisibility(View.GONE);
                                    orderAdapter.setOrders(orderData); //刷新当前的列表
                                    prepareOrderAction(id);


                                }catch (Exception e){
                                    System.out.println(e);
                                }
                            }
                        });
                        prompt.setNegativeButton("取消", null);
                        prompt.show();
                    }catch (Exception e){

                    }

                }
            });
            // The order id is read before the row is removed, because removing it shifts every
            // later position down by one. For example, removing row 2 of 5 makes the old row 3 the
            // new row 2.
            orderAdapter.setRejectListener(new OrderAdapter.RejectClickListener() {
                @Override
                public void onClick(View v, final int position) {
                    try {
                        final String orderId = orderData.getJSONObject(position).getString("id");
                        AlertDialog.Builder warning = new AlertDialog.Builder(v.getContext());
                        warning.setMessage("确认拒绝接此订单？");
                        warning.setPositiveButton("确认拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // JSONArray.remove(int) needs API 19 or later.
                                    orderData.remove(position);
                                    v.setVisibility(View.GONE);
                                    orderAdapter.setOrders(orderData);
                                    rejectOrder(orderId);
                                }catch (Exception e){
                                    System.out.println(e);
                                }
                            }
                        });
                        warning.setNegativeButton("取消", null);
                        warning.show();
                    }catch (Exception e){

                    }

                }
            });
            // showEndMoneyDialog builds a fresh infoDialog for this order, and the dialog is then
            // shown.
            orderAdapter.setEditListener(new OrderAdapter.EditClickListener(){

                @Override
                public void onClick(View view, int position) {
                    try {
                        final String id = orderData.getJSONObject(position).getString("id");
                        showEndMoneyDialog(view,id);
                    }catch (Exception e){

                    }
                    infoDialog.show();
                }

            });
        } catch (Exception e) {
            System.out.println("Exception from thread出错");

        }

    }

    static {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                checkFlag(false);
            }


        };
    }

    private static boolean checkFlag(boolean flags) {
        return flags;
    }

    /**
     * Follows the same thread-and-join pattern as loadOrderList, but over the all-orders endpoint,
     * and builds a new AllOrderAdapter each time. If the request threw, allOrderData keeps its
     * earlier array, so the previous list is shown again.
     */
    public void loadAllOrders( ) {

        allOrderThread  = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    allOrderData= HttpUtil.request("https://www.repair-service.example/shifu.php/admin/index/all/.php",telphoneParam);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        allOrderThread.start();
        try {
            allOrderThread.join();

            recyclerViewAll =  rootView.findViewById(R.id.recycler_view_1);
            final LinearLayout noDataView = rootView.findViewById(R.id.nodata_view);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            recyclerViewAll.setLayoutManager(llm);

            // A null result from HttpUtil shows nodata_view in place of the list.
            if (allOrderData==null){
                recyclerViewAll.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                Log.e("我没数据","STOP");
                return;
            }
            noDataView.setVisibility(View.GONE);
            allAdapter = new AllOrderAdapter(allOrderData);
            recyclerViewAll.setAdapter(allAdapter);

        } catch (Exception e) {
            System.out.println(e);

        }


    }




    /**
     * Both tabs are reset to grey before the tapped one is highlighted, so exactly one looks
     * selected. Only the two known labels load a list; any other label just recolours.
     */
    public void selectTab(View view,String label){
        pendingTab.setBackgroundColor(Color.parseColor("#F2F3F4"));
        servingTab.setBackgroundColor(Color.parseColor("#F2F3F4"));

        view.setBackgroundColor(Color.parseColor("#FFC800"));
        if (label.equals("daifuwu_btn")){
            loadAllOrders();
            recyclerView.setVisibility(View.GONE);
            recyclerViewAll.setVisibility(View.VISIBLE);
        }
        if (label.equals("daijiedan_btn")){
            loadOrderList();
            recyclerView.setVisibility(View.VISIBLE);
            recyclerViewAll.setVisibility(View.GONE);
        }

    }


    /**
     * Shows total_money from the first element. A failed request or a missing field goes to the
     * catch and leaves the old text.
     */
    public void loadBalance(){

        Thread balanceThread  = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    balanceData =HttpUtil.request("https://www.repair-service.example/shifu.php/admin/gj/get_yu_e/.php",telphoneParam);//这里取得余额

                }
                catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

        balanceThread.start();

        try {
            balanceThread.join();
            System.out.println("余额显示");
            System.out.println(balanceData);
            balanceText.setText( balanceData.getJSONObject(0).getString("total_money"));

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * The labels change at once, and the request is sent without join or a check of its reply, so
     * the screen shows the choice even if the server rejects it; the next refreshSummary resets
     * the labels from the server's state_type, which uses the same 1 and 2.
     */
    public void updateStatus( final int status){

       if (status==1){
           workingText.setText("营业中▼");
           freeingText.setVisibility(View.GONE);
           freeingText.setText("休息");

       }
        if (status==2){
            workingText.setText("休息中▼");
            freeingText.setVisibility(View.GONE);
            freeingText.setText("营业");

        }

        final String statusValue = String.valueOf(status);
        Thread stateThread  = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    String url="https://www.repair-service.example/shifu.php/admin/index/gj_status/.php";
                    // Built by hand rather than from telphoneParam because the status is appended
                    // as a second form field.
                    String param="gj_telphone=" +URLEncoder.encode(telphone,"UTF-8")+"&status="+URLEncoder.encode(statusValue,"UTF-8");
                    HttpUtil.request(url,param);

                }catch(Exception e){
                    e.printStackTrace();

                }

            }
        });
        stateThread.start();


    }

    private void installApk() {
        File apkFile = new File(downloadDir, updateInfo.getVersionName()+".apk");
        if (!apkFile.exists()) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
                openFileIntent.addCategory(Intent.CATEGORY_DEFAULT);
                File installFile = new File(downloadDir, updateInfo.getVersionName()+".apk");
                openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", apkFile);
                openFileIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                getContext().startActivity(openFileIntent);
                System.out.println("我是7.0版本");
            } else {
                    System.out.println("我是低版本");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                getContext().startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * A no-argument Handler posts to the Looper of the thread that builds the fragment. The
     * download thread sends 1 for each chunk to move the progress bar and 2 at the end to close
     * the dialog and start installing.
     */
    @SuppressLint("HandlerLeak")
    private Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        switch(msg.what) {

            case 1:
                // 获取到更新的进度，更新progressbar
                updateProgressBar.setProgress(downloadProgress);
                break;
            case 2:
               updateDialog.dismiss();
               installApk();
                break;

        }
    }
    };

    /**
     * Removes whatever is at VersionInfo's download path, then downloads from the fixed downapp
     * endpoint, not from the url field that checkVersion stored.
     */
    private void downloadUpdate(){


        if (new File(updateInfo.getDownloadPath()).exists()) {
            new File(updateInfo.getDownloadPath()).delete();
        }
        Toast.makeText(getContext(), "开始下载...", Toast.LENGTH_SHORT).show();

        String url = "https://www.repair-service.example/shifu.php/home/index/downapp/.php";
        downloadApk(url);
    }

    /**
     * Runs only when external storage is mounted. The folder name is the documents path with "oil"
     * appended directly, not a child folder, and installApk reads the same downloadDir field.
     * mkdir creates only that last level.
     */
    private void downloadApk(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                FileOutputStream out = null;
                try {

                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        System.out.println(getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+"你好");
                        downloadDir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+"oil";
                        File dir = new File(downloadDir);

                        if (!dir.exists()) {
                            dir.mkdir();
                        }


                        URL downloadUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
                        conn.connect();
                        in = conn.getInputStream();
                        // getContentLength returns -1 when the server sends no length.
                        int fileSize = conn.getContentLength();//根据响应获取文件大小
                        File file = new File(downloadDir, updateInfo.getVersionName()+".apk");
                        out = new FileOutputStream(file);

                        byte[] buffer=new byte[1024];
                        int downLoadFileSize = 0;
                        // Each pass reads up to 1024 bytes; read returns -1 at end of stream,
                        // which sends message 2 and leaves the loop.
                        while (!loadCancelled) {
                            int len = in.read(buffer);
                            downLoadFileSize += len;
                            // The float cast avoids integer division: 51200 of 102400 bytes gives
                            // 0.5 × 100 = 50, where int division would give 0 until the end.
                            int result = (int) (((float) downLoadFileSize / fileSize) * 100);

                            downloadProgress = result;
                            // A new LoadingService is built on every chunk to mirror
                            // downloadProgress in a notification.
                            LoadingService loadingService = new LoadingService("https://downloads.example/app/update.apk",updateInfo.getDownloadPath()+"oil",updateInfo.getVersionName()+".apk",getContext());
                            loadingService.showProgressNotification(10,downloadProgress);
                            loadingHandler.sendEmptyMessage(1);
                            if(len < 0){
                                loadingHandler.sendEmptyMessage(2);
                                break;
                            }

                            out.write(buffer, 0, len);

                        }
                        // The streams are closed only on the normal path; an exception skips these
                        // lines.
                        out.close();
                        in.close();

                    }

                }

                catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();

    }


    /**
     * Static so other code can refresh the counters without an instance, but it writes to rootView
     * and the status labels from the last onCreateView. A state_type of 1 or 2 sets the same label
     * texts that updateStatus sets; any other value leaves them as they are.
     */
    public static void refreshSummary( ) {
        Thread summaryThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    summaryData =HttpUtil.request("https://www.repair-service.example/shifu.php/admin/index/getordersum/.php",telphoneParam);

                }
                catch (Exception e) {
                    e.printStackTrace();

                }
            }

        });

        summaryThread.start();

        try {
            summaryThread.join();

            TextView goalText = rootView.findViewById(R.id.daijiedan_num);
            goalText.setText(summaryData.getJSONObject(0).getString("daijiedan_num"));
            if( summaryData.getJSONObject(0).getString("state_type").equals("1")){
                workingText.setText("营业中▼");
                freeingText.setVisibility(View.GONE);
                freeingText.setText("休息");

            }
            if( summaryData.getJSONObject(0).getString("state_type").equals("2")){
                workingText.setText("休息中▼");
                freeingText.setVisibility(View.GONE);
                freeingText.setText("营业");

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }



    /**
     * Builds VersionInfo from the first element's versionname, url and shuoming fields, with
     * external storage root plus "/" as its download path. The dialog opens only when
     * compareVersion returns -1 for the installed version against the server's. Every failure is
     * swallowed, so the screen simply shows no dialog.
     */
    public  void checkVersion( ) {
        Thread versionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    versionData =HttpUtil.request("https://www.repair-service.example/shifu.php/user/index/getversion/.php",telphoneParam);

                }
                catch (Exception e) {
                }
            }
        });

        versionThread.start();

        try {
            versionThread.join();
            System.out.println(versionData);
           updateInfo= new VersionInfo(versionData.getJSONObject(0).getString("versionname")
                    , versionData.getJSONObject(0).getString("url")
                    , versionData.getJSONObject(0).getString("shuoming")
                    , Environment.getExternalStorageDirectory() + "/");
            try {
            if (VersionUtil.compareVersion(VersionUtil.getAppVersion(getContext()),updateInfo.getVersionName())==-1){
                showUpdateDialog(versionData.getJSONObject(0).getString("state"));
            }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {

        }

    }

    /**
     * orderId has to be set before requirePermission, because both takeOrder and the service
     * connection read it afterwards.
     */
    public void prepareOrderAction(String id){
        orderId = id;
        requirePermission();



    }


    /**
     * A state of "1" hides the two-button bar and shows only the update button; with
     * setCancelable(false) the dialog can then be closed only by the download finishing. Any other
     * state keeps both buttons: the left one closes the dialog and the right one downloads.
     */
    private void showUpdateDialog(String versionState) {

        updateDialog = new Dialog(getContext()); //构建的系统提供的Diglog（UI样式）
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.version_update, null, false);
        TextView version = v.findViewById(R.id.version);
        TextView contento = v.findViewById(R.id.contento);
        TextView hengxian = v.findViewById(R.id.hengxian);
        LinearLayout dibuanniu = v.findViewById(R.id.dibuanniu);
        Button lefto = v.findViewById(R.id.lefto);
        Button righto = v.findViewById(R.id.righto);
        Button gengxin  = v.findViewById(R.id.gengxin);
        updateProgressBar = v.findViewById(R.id.proBars);

        // Any other value keeps the two-button bar; the single update button is only wired when
        // the state is "1".
        if (versionState.equals("1")){
            dibuanniu.setVisibility(View.GONE);
            gengxin.setVisibility(View.VISIBLE);
            gengxin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                downloadUpdate();

                    updateProgressBar.setVisibility(View.VISIBLE);
                    gengxin.setVisibility(View.GONE);
                    hengxian.setVisibility(View.GONE);
                    dibuanniu.setVisibility(View.GONE);

                }

            });
        }

        // The fromHtml overload with flags exists from API 24; LinkMovementMethod makes links in
        // the description clickable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contento.setText(Html.fromHtml(updateInfo.getDescription(), Html.FROM_HTML_MODE_LEGACY));
        }else{
            contento.setText(Html.fromHtml(updateInfo.getDescription()));
        }
        contento.setMovementMethod(LinkMovementMethod.getInstance());
        version.setText("版本号："+updateInfo.getVersionName());
        // Window features must be requested before setContentView, which comes later.
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        lefto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateDialog.dismiss();
            }
        });

        righto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                downloadUpdate();

                updateProgressBar.setVisibility(View.VISIBLE);

                hengxian.setVisibility(View.GONE);
                dibuanniu.setVisibility(View.GONE);
            }

        });

        updateDialog.setContentView(v);
        updateDialog.setCancelable(false);
        Window window = updateDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();

        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Integer division comes first, so a 1080 px screen gives 108 × 9 = 972, and 1085 px gives
        // 972 too.
        lp.width = width / 10 * 9;
        window.setAttributes(lp);
        updateDialog.show();

    }

    /**
     * Refreshes data without rebuilding the adapter, so it needs loadOrderList to have built
     * orderAdapter first; without one, the call throws and the catch only logs it.
     */
    public static void reloadOrders(  ) {
        refreshSummary();
        reloadThread  = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    orderData = HttpUtil.request("https://www.repair-service.example/shifu.php/admin/index/index/.php",telphoneParam);//这里取得订单数据

                }
                catch (Exception e) {
                    e.printStackTrace();
                    Log.d("ssd", "run: 错误");
                }
            }
        });

        reloadThread.start();

        try {
            reloadThread.join();
            orderAdapter.setOrders(orderData);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }



    /**
     * The submit button checks the amount on a thread: the pattern accepts an optional sign and
     * any digits, so "-120" and even "" pass but "12.5" fails, and the thread ends with the dialog
     * open. A "\"success\"" reply sets endMoneySaved, stops location updates and closes the
     * dialog; any other reply or exception closes it without the flag. If no service was bound,
     * serviceBinder is null and the exception path runs.
     */
    public void showEndMoneyDialog(View view, final String orderId){
        dialogBuilder = new AlertDialog.Builder(getContext());
        dialogView = getLayoutInflater().inflate(R.layout.endmoney_activity, null,false);
        //设置对话框显示的布局
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        infoDialog = dialogBuilder.create();

        dialogView.findViewById(R.id.submit_endmoney)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                               final EditText editText =  dialogView.findViewById(R.id.edit_money);
                                Thread saveThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                       String money =( editText.getText().toString());
                                      boolean isMatching= Pattern.compile("^[-\\+]?[\\d]*$").matcher(money).matches();
                                        if (!isMatching) {
                                            return;

                                        }

                                        try {
                                            String body ="order_id=" + URLEncoder.encode(orderId,"UTF-8")+"&end_money="+URLEncoder.encode(money,"UTF-8");
                                            String url = "https://www.repair-service.example/shifu.php/admin/gj/update_endmoeny/.php";
                                            String response = new Endmoney(url, body).sendPost();
                                            if (response.equals("\"success\"")){
                                                endMoneySaved = true;
                                                serviceBinder.stopUpdates();
                                                infoDialog.dismiss();
                                            }else{

                                                infoDialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            infoDialog.dismiss();
                                            }

                                    }
                                });

                                // Reset before each attempt so an earlier success cannot mark this
                                // one saved.
                                endMoneySaved = false;
                                saveThread.start();

                        // Blocks the UI thread until the post returns. The row position comes from
                        // the tag on jiedan_btn inside the tapped view, and a missing tag makes
                        // the int cast throw into the catch.
                        try {
                            saveThread.join();
                            if (!endMoneySaved) {
                                return;
                            }
                            TextView editButton = view.findViewById(R.id.jiedan_btn);
                            int position = (int) editButton.getTag();
                            final EditText moneyText =  dialogView.findViewById(R.id.edit_money);
                            // Marks the row locally with the entered amount.
                            orderData.getJSONObject(position).put("state","待收尾款" + moneyText.getText().toString() + "元");

                            orderAdapter.setOrders(orderData);
                        } catch (Exception e) {
                            System.out.println(e);
                        }

                    }
                });
       // Both cancel buttons only close the dialog; no request is sent and no row changes.
       dialogView.findViewById(R.id.btn_cancle)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        infoDialog.dismiss();
                    }
                });

        dialogView.findViewById(R.id.btn_cancle_bottom)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        infoDialog.dismiss();
                    }
                });



    }

    /**
     * Also sets orderId, so a later service connection would use the rejected id. The post runs
     * without join, and the toast appears only for the exact "\"success\"" reply.
     */
    public void rejectOrder( final String id){

        orderId = id;
        Thread rejectThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    String body ="order_id=" +URLEncoder.encode(id,"UTF-8");
                    String url = "https://www.repair-service.example/shifu.php/home/index/jujue/.php";
                    String response = new Endmoney(url, body).sendPost();
                    Log.e(response,response);
                    if (response.equals("\"success\"")){

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "已拒绝订单",Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("错在哪",e.toString());
                }

            }
        });

        rejectThread.start();


    }

}
