/*
 * Activity version of the personal page. onCreate starts the account request through loadBalance,
 * wires the navigation rows, and then joins the request thread to label the identity state.
 * userInfo is shared between the request thread and onCreate, and loadBalance must run before the
 * join.
 */
package com.galbebex.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.order.HttpUtil;
import app.order.PrefsStorage;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;

public class Mypersonal  extends AppCompatActivity  {

       private JSONArray userInfo;

    private String telphone;

    private String telphoneQuery;

    private Thread loadThread;
    public TextView authStatusText;
    private TextView identityView;
    private LinearLayout accordSafeLayout;
    private TextView progView;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mypersonal);


        Map<String,String> loginParams= PrefsStorage.getLoginParams(this);
          telphone=loginParams.get("telphone");

        try {
            // Builds the query that loadBalance's thread sends. It stays null if encoding throws.
            telphoneQuery="gj_telphone="+ URLEncoder.encode(telphone, "UTF-8");
        } catch (Exception e) {
            System.out.println(e);
        }
       // Started before the views are bound, so the request overlaps view setup until the join
       // below.
       loadBalance();
      authStatusText=findViewById(R.id.tab);

        accordSafeLayout=findViewById(R.id.accordsafe);
        identityView=findViewById(R.id.iden);
        progView=findViewById(R.id.prog);
        accordSafeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(Mypersonal.this,Accordsafe.class);
                startActivity(intent);
            }
        });

        identityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(Mypersonal.this,Personinfo.class);
                startActivity(intent);

            }
        });

        progView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(Mypersonal.this,Prog.class);
                startActivity(intent);

            }
        });


        try {
          // Blocks onCreate until the request thread ends. A null userInfo or a missing field then
          // throws, and the catch shows a server-error toast.
          loadThread.join();
            System.out.println(userInfo.getJSONObject (0).getString("state"));
            // The comparison includes literal double-quote characters, so it matches only when the
            // returned state string itself contains the quotes. Here "1" maps to certified and "0"
            // to pending review.
            if(userInfo.getJSONObject (0).getString("state").equals("\"1\"")){
                authStatusText.setText("已认证");
                identityView.setEnabled(false);
            }


            if(userInfo.getJSONObject (0).getString("state").equals("\"0\"")){
                authStatusText.setText("等待审核");
                identityView.setEnabled(false);
            }


        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(Mypersonal.this, "服务器异常", Toast.LENGTH_SHORT).show();
        }

}
    public void loadBalance(){
        loadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    userInfo=HttpUtil.request("https://api.service.example/shifu.php/admin/gj/get_yu_e/.php",telphoneQuery);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        loadThread.start();
    }
}
