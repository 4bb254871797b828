/*
 * Shows the signed-in user's entries from the server in a RecyclerView and lets the user open, add
 * or delete them. onCreate reads the phone number from the stored login params, runs loadProgs on
 * a worker thread and joins it before building the adapter, so the list starts from whatever the
 * static progs array holds once the request ends. Item clicks pass the chosen entry's fields to
 * Prog. The add button opens an empty Prog only while fewer than three entries exist. Delete posts
 * the entry id, removes the entry from progs on success and refreshes the adapter.
 */
package com.galbebex.myapplication;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import app.order.PrefsStorage;
import app.order.ProgAdapter;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;

public class Myprogmanage extends AppCompatActivity {
    public TextView addProgView;
    public ImageView backView;
    public String telphone;


    public RecyclerView recyclerView;
    /**
     * Static, so every instance of this screen shares it and it outlives any one of them. It
     * starts as an empty array, so the length check in the add button still works when loading
     * fails.
     */
    public static  JSONArray progs = new JSONArray();
    public ProgAdapter adapter ;
    public Thread loadThread;

    public static String getTelphone(Myprogmanage myprogmanage){
        return myprogmanage.telphone;
    }

    /**
     * Replaces the shared array and returns the one passed in; the loader thread calls it with the
     * parsed server reply.
     */
    public static JSONArray setProgs(JSONArray progs){Myprogmanage.progs = progs; return progs;}

    public static JSONArray getProgs(){return Myprogmanage.progs;}

    /**
     * Starts a thread and returns without waiting for it; callers that need the result must join
     * loadThread, as onCreate does. The thread posts the phone number as a form field and stores
     * the JSON array from the reply. Any failure, such as a null phone number rejected by
     * URLEncoder.encode or a reply that is not an array, is printed and leaves progs as it was.
     */
    public void loadProgs(){
        this.loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 设置参数
                    String data = "telphone=" + URLEncoder.encode(Myprogmanage.getTelphone(Myprogmanage.this), "UTF-8") ;

                    // 发送http请求并接收响应内容
                    Endmoney httpPoster = new Endmoney("https://server.example/api.php/admin/gj/getMyprog/.php", data);
                    String result = httpPoster.sendPost();
                    // Throws JSONException when the body is not a JSON array, which skips setProgs
                    // below.
                    JSONArray progArr = new JSONArray(result);
                    Myprogmanage.setProgs(progArr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        loadThread.start();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myprogmanage);
        Map<String, String> loginParams = PrefsStorage.getLoginParams(this) ;

        // A missing key leaves telphone null, and the load request then fails inside loadProgs.
        this.telphone = loginParams.get("telphone");
        this.addProgView =findViewById(R.id.add_myprog);
        this.backView = this.findViewById(R.id.img_backstep);
        this.backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(Myprogmanage.this, MainActivity.class);
                Myprogmanage.this.startActivity(intent);
                Myprogmanage.this.finish();
            }
        });
        this.addProgView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Adding is allowed only while the shared list holds 0, 1 or 2 entries; with 3 or
                // more a toast is shown instead. Prog is started here with no extras, unlike the
                // item click path.
                if(Myprogmanage.getProgs().length() < 3 ) {
                    Myprogmanage.this.finish();
                    Intent intent = new Intent();
                    intent.setClass(Myprogmanage.this, Prog.class);
                    Myprogmanage.this.startActivity(intent);
                }else{
                    Toast.makeText( Myprogmanage.this, "用户最多可添加3项", Toast.LENGTH_LONG).show();
                }
            }
        });

        recyclerView = findViewById(R.id.recyclerView);




        //获取数据

        loadProgs();
        try{
            // Blocks until the loader thread ends, so the adapter below is built from the freshly
            // loaded array. An InterruptedException jumps to the catch and leaves the list without
            // an adapter or listeners.
            loadThread.join() ;
            LinearLayoutManager manager = new LinearLayoutManager(this);

            recyclerView.setLayoutManager(manager); // 设置布局管理器
            // The adapter gets the array object held in progs at this moment; a later setProgs
            // stores a different array object.
            adapter = new ProgAdapter(Myprogmanage.getProgs());
            recyclerView.setAdapter(adapter);



            // 设置item子View的点击事件
                    adapter.setOnItemClickListener(new ProgAdapter.OnItemClickListener() {
                        // Copies twelve string fields of the clicked entry into extras for Prog.
                        // getString throws on a missing key, so copying stops at the first absent
                        // field; the exception is printed, and Prog still starts with the extras
                        // set before that field.
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent = new Intent();
                            intent.setClass(Myprogmanage.this, Prog.class);
                            try {
                                intent.putExtra("prog_name", Myprogmanage.getProgs().getJSONObject(position).getString("prog_name"));
                                intent.putExtra("id", Myprogmanage.getProgs().getJSONObject(position).getString("id"));
                                intent.putExtra("time_length", Myprogmanage.getProgs().getJSONObject(position).getString("time_length"));
                                intent.putExtra("person_pic", Myprogmanage.getProgs().getJSONObject(position).getString("person_pic"));
                                intent.putExtra("life_pic", Myprogmanage.getProgs().getJSONObject(position).getString("life_pic"));
                                intent.putExtra("address_name", Myprogmanage.getProgs().getJSONObject(position).getString("address_name"));
                                intent.putExtra("say_yourself", Myprogmanage.getProgs().getJSONObject(position).getString("say_yourself"));
                                intent.putExtra("prog_id", Myprogmanage.getProgs().getJSONObject(position).getString("prog_id"));
                                intent.putExtra("longitude", Myprogmanage.getProgs().getJSONObject(position).getString("longitude"));
                                intent.putExtra("latitude", Myprogmanage.getProgs().getJSONObject(position).getString("latitude"));
                                intent.putExtra("area", Myprogmanage.getProgs().getJSONObject(position).getString("area"));
                                intent.putExtra("provcity", Myprogmanage.getProgs().getJSONObject(position).getString("provcity"));
                            } catch (Exception e) {
                                System.out.println(e);
                            }
                            Myprogmanage.this.startActivity(intent);


                       }
            });
            adapter.setOnDeleteClickListener(new ProgAdapter.OnDeleteClickListener() {
                              @Override
                              public void onDeleteClick(View view, final int position) {
                                  AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                                  builder.setMessage("确认删除此项目？");
                                  builder.setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog,int which){
                                          Thread delProgThread = new Thread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  try {
                                                      // 设置参数
                                                      String data = "id=" + URLEncoder.encode(Myprogmanage.getProgs().getJSONObject(position).getString("id"), "UTF-8") ;

                                                      // 发送删除请求
                                                      String result = new Endmoney("https://server.example/api.php/admin/gj/del_prog/.php", data).sendPost();
                                                      // The reply must equal the JSON string literal
                                                      // exactly, quotes included (the seven characters
                                                      // "success" plus two quote marks); any other reply
                                                      // keeps the entry.
                                                      if(result.equals("\"success\"")){
                                                          // JSONArray.remove shifts the later entries down by
                                                          // one, which is why the adapter is refreshed after
                                                          // the thread ends.
                                                          Myprogmanage.getProgs().remove(position);
                                                      }

                                                  } catch (Exception e) {
                                                      System.out.println(e);
                                                  }
                                              }
                                          });

                                          delProgThread.start();
                                          try{
                                              // Waits for the delete request, so updateData
                                              // receives the array after any removal; if the
                                              // server refused, the refresh runs with the array
                                              // unchanged. An interrupted join skips the refresh.
                                              delProgThread.join();
                                              Myprogmanage.getAdapter(Myprogmanage.this).updateData(Myprogmanage.getProgs());
                                          }catch(Exception e){
                                          }

                                      }
                                  });
                                  builder.setNegativeButton("取消", null);
                                  builder.show();




                              }
                          }
            );


        }catch(Exception e){
            System.out.println(e);
        }




    }



    @Override
    public void onResume() {
        super.onResume();
        System.out.println("单独") ;
    }
    /**
     * Static accessor used from the dialog callback to reach this screen's adapter; it returns
     * null before onCreate has built the adapter.
     */
    public static ProgAdapter getAdapter(Myprogmanage myprogmanage){
        return myprogmanage.adapter;
    }
}
