/*
 * Starts a WeChat Pay payment for the signed-in user from a single button. A click registers the
 * app with the WeChat SDK. A worker thread then posts the phone number and a fixed state value to
 * the prepay endpoint, copies the signing fields from the JSON reply into a PayReq, and hands it
 * to the WeChat app with sendReq. The layout and the state literal are the only things that differ
 * from Pay.
 */
package com.galbebex.myapplication;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.order.PrefsStorage;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * describe:      订单服务支付
 */

public class Nianfeipay extends AppCompatActivity {
    public TextView backView;
    public Button payButton;

    public String telphone;

    /**
     * Static accessor so the worker thread's Runnable can read telphone from the activity.
     */
    public static String getTelphone(Nianfeipay nianfeipay){
        return nianfeipay.telphone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nianfei_pay);
        Map<String, String> loginParams = PrefsStorage.getLoginParams(this) ;

        // Read once in onCreate. A missing key leaves it null, and encoding the request body then
        // throws inside the worker thread.
        this.telphone =  loginParams.get("telphone");

        this.backView = this.findViewById(R.id.img_backstep);
        this.backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Nianfeipay.this.finish();
            }
        });

        this.payButton = findViewById(R.id.pay_submit) ;

        this.payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IWXAPI api;
                //初始化微信api
                api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
                api.registerApp("YOUR_WECHAT_APP_ID");
                Button b = findViewById(R.id.pay_submit);
                b.setEnabled(false);
                Toast.makeText(Nianfeipay.this, "获取订单中...", Toast.LENGTH_SHORT).show();
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 设置参数
                                String data = "telphone=" + URLEncoder.encode(Nianfeipay.getTelphone(Nianfeipay.this), "UTF-8") + "&state=" + URLEncoder.encode("年费", "UTF-8");

                                // 发送http请求获取预支付订单
                                String result = new Endmoney("https://server.example/api.php/admin/pay/getPrePayOrder/.php", data).sendPost();
                                System.out.println(result);
                                JSONObject json = new JSONObject(result);

                                JSONObject jsonObject = json;
                                PayReq request = new PayReq();
                                //组装支付参数对象
                                request.appId = jsonObject.getString("appid");
                                request.partnerId = jsonObject.getString("partnerid");
                                request.prepayId= jsonObject.getString("prepayid");
                                request.nonceStr= jsonObject.getString("noncestr");
                                request.timeStamp= jsonObject.getString("timestamp");;
                                request.packageValue = jsonObject.getString("package");
                                request.sign= jsonObject.getString("sign");
                                request.extData= "app data"; // optional
                                System.out.println("哎阿斯蒂芬"+ jsonObject.getString("timestamp"));
                                // Hands the filled request to the WeChat app; this class does not
                                // receive the payment result.
                                api.sendReq(request);

                            } catch (Exception e) {
                            }
                        }
                    }).start();

                } catch (Exception e) {
                    // Reached only by exceptions thrown while the thread is created or started;
                    // errors inside run are caught there instead.
                    Log.e("PAY_GET", "异常："+e.getMessage());
                    Toast.makeText(Nianfeipay.this, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                b.setEnabled(true);
            }

        });
    }


}
