/*
 * Shows a web page, whose address arrives in the intent's url extra, as formatted text. onCreate
 * wires up the back text, then loadNews downloads the page on a worker thread and joins it. The UI
 * thread therefore waits until the body is in newsHtml before rendering it into the news view.
 */
package com.galbebex.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Scannews extends AppCompatActivity {
    /**
     * Kept as a field so that loadNews can start it and then join it.
     */
    public Thread loadThread;
    public String newsHtml;
    public TextView backStepText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scannews);
        backStepText=findViewById(R.id.backstep);
        backStepText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent prev=getIntent();
        // Register's terms link sets this extra.
        String url=prev.getStringExtra("url");
        loadNews(url);
    }


    //加载协议
    public void loadNews(final String url){

        loadThread=new Thread(){
            @Override
            public void run() {
                try {
                    //访问网络
                    URL loadUrl=new URL(url);
                    //创建一个http连接
                    HttpURLConnection conn=(HttpURLConnection) loadUrl.openConnection();
                    //使用GET方法访问
                    conn.setRequestMethod("GET");
                    //连接超时为10秒
                    conn.setConnectTimeout(10*1000);
                    //如果返回值是200表示成功
                    if(conn.getResponseCode()==200){
                        //获取返回的数据存放在inputStream里面
                        InputStream inputStream=conn.getInputStream();
                        //使用InputStreamReader读取inputStream
                        InputStreamReader inputStreamReader=new InputStreamReader(inputStream, "UTF-8");
                        //创建BufferedReader来读取InputStreamReader的内容
                        BufferedReader bufferedReader=  new BufferedReader(inputStreamReader);
                        String readLine=null;
                        StringBuilder responseBuilder=new StringBuilder(100);
                        // Lines are joined with a newline after each one, the last included.
                        while((readLine=bufferedReader.readLine())!=null){
                            //循环读取数据
                            responseBuilder.append(readLine+"\n");
                        }
                        inputStream.close();
                        newsHtml=responseBuilder.toString();
                    }else{
                        System.out.println("哈哈");
                    }
                }catch (IOException e){

                    e.printStackTrace();
                    System.out.println("哈哈哈");

                }
            }
        };
        loadThread.start();
        try {
            // join makes the UI thread wait for the download, and the worker's write to newsHtml
            // is visible once it returns.
            loadThread.join();
            TextView loadHtml=findViewById(R.id.news);
            loadHtml.setText(Html.fromHtml(newsHtml));
        } catch (Exception e) {
            System.out.println(e);
            // newsHtml is null when the fetch failed.
            Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show();
        }
    }
}
