/*
 * Shows the logged-in worker's wallet and sends money requests for it. onCreate loads the
 * balances, deposit and linked WeChat account from the server by phone number. A withdrawal or a
 * deposit refund goes through transferMoney after a confirm dialog. Linking WeChat starts an SDK
 * authorization. onResume reads a profile from the "userInfo" preferences, shows it, sends it to
 * the server through updateAvatar, then clears the file. Each network call runs on a new thread
 * that the calling method joins before touching views, so fields set by that thread are read only
 * after it ends.
 */
package com.galbebex.myapplication;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.order.HttpUtil;
import app.order.ImageDownloader;
import app.order.PrefsStorage;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wang.avi.AVLoadingIndicatorView;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mymoneybag extends AppCompatActivity {

    public String money;
    /**
     * Written by the transferMoney thread: 2 after a successful withdrawal, 3 after a successful
     * deposit refund. The UI thread reads it after join and resets it to 0.
     */
    public int pendingOperation = 0;
    /**
     * Stays 0 until a withdrawal succeeds here, then becomes 1; it picks the result code the back
     * button returns.
     */
    public int resultState = 0;
    public AlertDialog.Builder builder = null;
    public AlertDialog dialog = null;
    public Button loginWeixinButton;
    public Button withdrawWeixinButton;
    public String openId;
    public String nickname;
    /**
     * Deposit amount as text from "dingjin_num"; "0" means no deposit is held, and it is set to
     * "0" after a successful refund.
     */
    public String depositNum;
    /**
     * Set to true only when the updateAvatar request gets an exact "success" reply.
     */
    public boolean avatarSaved;
    public String gongjiangId;
    public TextView nicknameView;
    public TextView totalMoneyView;
    public String avatarUrl;
    public TextView refundDepositView;
    public TextView withdrawRecordView;
    /**
     * Server response for this worker; only its first object is read.
     */
    public JSONArray infoArray;
    public TextView withdrawableView;
    public TextView frozenView;
    public ImageView avatarView;
    public View loadingView;
    public TextView backButton;
    public String telphone;
    /**
     * Ready-made form body "telphone=<encoded phone>" for loadUserInfo; it stays null if encoding
     * throws, for example when no phone number is stored.
     */
    public String encodedTelphone;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mymoneybag);
        telphone = PrefsStorage.getLoginParams(this).get("telphone");
        try {
            // URL-encoding keeps characters such as + or & in the phone number from breaking the
            // form body.
            encodedTelphone = "telphone=" + URLEncoder.encode(telphone, "UTF-8");
        } catch (Exception e) {
            System.out.println(e);
        }

        loginWeixinButton = findViewById(R.id.login_weixin);
        withdrawWeixinButton = findViewById(R.id.tixian_weixin);
        nicknameView = findViewById(R.id.nickname);
        totalMoneyView = findViewById(R.id.textview_num);
        refundDepositView = findViewById(R.id.back_dingjin);
        withdrawRecordView = findViewById(R.id.tixianjilu);
        withdrawableView = findViewById(R.id.ketixian);
        frozenView = findViewById(R.id.zandongjie);
        avatarView = findViewById(R.id.headimg);
        backButton = findViewById(R.id.img_backstep);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result code 3 is returned when no withdrawal succeeded on this screen, and 1
                // when one did.
                if (resultState == 0) {
                    Intent intent = new Intent();
                    setResult(3, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    setResult(1, intent);
                    finish();
                }
            }
        });
        // Called after the views are bound because it writes into them; onCreate waits here until
        // the request thread ends.
        loadUserInfo();

        withdrawRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), Tixianjilu.class);
                startActivity(intent);
            }
        });
        withdrawWeixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String withdrawableAmount = withdrawableView.getText().toString();
                // Only the exact displayed text "0" is blocked; any other text, such as "0.00",
                // goes on to the confirm dialog.
                if (withdrawableAmount.equals("0")) {
                    Toast.makeText(Mymoneybag.this, "余额不足以提现", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setTitle("确认");
                    builder.setMessage("将会提现到您的微信零钱");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the money field loaded from the server, not the text shown in
                            // the view.
                            transferMoney(money, "提现");
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }

            }
        });
        refundDepositView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(depositNum);
                // depositNum is null when the worker's info failed to load.
                if (depositNum == null || depositNum.equals("0")) {
                    Toast.makeText(Mymoneybag.this, "定金未缴", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setTitle("确认退回定金？");
                    builder.setMessage("定金退回将不会再展示您的信息？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            transferMoney(depositNum, "退回保证金");
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
            }
        });
        loginWeixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
                api.registerApp("YOUR_WECHAT_APP_ID");
                // 微信授权请求，得到授权码
                SendAuth.Req req = new SendAuth.Req();
                // The snsapi_userinfo scope asks for the user's profile as well as the openid;
                // state is returned unchanged with the response.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                api.sendReq(req);
            }
        });

    }

    /**
     * Posts encodedTelphone on a worker thread, joins it, then fills the views from the first JSON
     * object. A network error leaves infoArray null, and that, a missing key or an interrupt ends
     * in the catch with a server-error toast. Fields after the failing key keep their old values,
     * so depositNum can stay null.
     */
    public void loadUserInfo() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = "https://www.app-server.example/shifu.php/admin/gj/get_gj/.php";
                    infoArray = HttpUtil.request(path, encodedTelphone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();// 启动线程
        try {
            thread.join();
            System.out.println(infoArray);
            openId = infoArray.getJSONObject(0).getString("openid");
            totalMoneyView.setText(infoArray.getJSONObject(0).getString("total_money"));
            money = infoArray.getJSONObject(0).getString("money");
            withdrawableView.setText(infoArray.getJSONObject(0).getString("money"));
            frozenView.setText(infoArray.getJSONObject(0).getString("deal_money"));
            withdrawWeixinButton.setText(infoArray.getJSONObject(0).getString("money") + "元提现到微信");
            // A zero balance disables withdrawal even when a WeChat account is linked.
            if (money.equals("0")) {
                withdrawWeixinButton.setEnabled(false);
            }
            depositNum = infoArray.getJSONObject(0).getString("dingjin_num");
            gongjiangId = infoArray.getJSONObject(0).getString("id");
            nickname = infoArray.getJSONObject(0).getString("nickname");
            // With no openid there is no account to pay into, so withdrawal is disabled. A linked
            // openid instead relabels the login button and loads the stored avatar.
            if (openId.equals("")) {
                withdrawWeixinButton.setEnabled(false);
            }else{
                loginWeixinButton.setText("更换微信");
                nicknameView.setText(infoArray.getJSONObject(0).getString("nickname"));
                // The avatar URL is built from phone and openid, e.g. phone 123 and openid abc
                // give .../gongjiang/123/abc.jpg.
                ImageDownloader download = new ImageDownloader("https://media.app-server.example/gongjiang/" + telphone + "/" + openId + ".jpg", avatarView);
                download.load();
            }
        } catch (Exception e) {
            Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Posts phone, openid, nickname and the new avatar URL as a form body and waits for the reply.
     * Only a successful reply sets avatarSaved and relabels the login button; errors change
     * nothing and show no message.
     */
    public void updateAvatar(String avatarUrl) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    String path = "https://www.app-server.example/shifu.php/admin/gj/update_wx/.php";
                    String data = "telphone=" + URLEncoder.encode(telphone, "UTF-8") + "&openid=" + URLEncoder.encode(openId, "UTF-8") + "&name=" + URLEncoder.encode(nickname, "UTF-8") + "&avatar=" + URLEncoder.encode(avatarUrl, "UTF-8");
                    Endmoney endmoney = new Endmoney(path, data);
                    String result = endmoney.sendPost();
                    // The comparison includes the double quotes, so the body must be exactly
                    // "success" in quotes; plain success without quotes counts as failure.
                    if (result.equals("\"success\"")) {
                        avatarSaved = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();// 启动线程
        try {
            thread.join();
            if (avatarSaved) {
                loginWeixinButton.setText("更换微信");
            }
        } catch (Exception e) {
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // A non-empty "responseInfo" holds a profile JSON with nickname and headimgurl; openid is
        // a separate key that defaults to an empty string.
        SharedPreferences settings = getSharedPreferences(
                "userInfo", Context.MODE_PRIVATE);
        String responseInfo = settings.getString(
                "responseInfo", "");
        if (!responseInfo.isEmpty()) {
            JSONObject response = null;
            try {
                response = new JSONObject(responseInfo);
                nickname = response.getString("nickname");
                openId = settings.getString("openid", "");
                avatarUrl = response.getString("headimgurl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even if parsing failed, using whatever nickname and avatarUrl held before.
            nicknameView.setText("昵称：" + nickname);
            ImageDownloader download = new ImageDownloader(avatarUrl, avatarView);
            download.load();
            withdrawWeixinButton.setEnabled(true);
            // Called before the preferences are cleared, so the server receives the profile that
            // was just shown.
            updateAvatar(avatarUrl);
            SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // clear() removes every key in "userInfo", not only responseInfo. commit() writes
            // synchronously, so the same profile is not handled again on the next resume.
            editor.clear();
            editor.commit();
            // 提交当前数据
        }
    }
    /**
     * Shows a loading dialog that can't be cancelled, posts phone, openid, amount, type, app id,
     * worker id and nickname, and waits for the reply. On success the type "提现" sets
     * pendingOperation to 2; any other type sets it to 3.
     */
    public void transferMoney(String money, String type) {
        builder = new AlertDialog.Builder(this);
        loadingView = getLayoutInflater().inflate(R.layout.loading, null, false);
        AVLoadingIndicatorView avLoadingIndicatorView = loadingView.findViewById(R.id.load);
        TextView loadingText = loadingView.findViewById(R.id.loading_txt);
        loadingText.setText("提现中...");
        builder.setView(loadingView);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();

        //注明：定义在对话框show()方法后面
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = 500; //定义宽度
        lp.height = 470;//定义高度
        dialog.getWindow().setAttributes(lp);
        dialog.setView(loadingView, 0, 0, 0, 0);
        // Prints the request fields joined by "*" before the request is sent.
        System.out.println(telphone + "*" + openId + "*" + money + "*" + type + "*" + gongjiangId + "*" + nickname);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = "https://www.app-server.example/shifu.php/home/index/ndiye/.php";
                    String data = "telphone=" + URLEncoder.encode(telphone, "UTF-8") + "&openid=" + URLEncoder.encode(openId, "UTF-8") + "&fee=" + URLEncoder.encode(money, "UTF-8") + "&type=" + URLEncoder.encode(type, "UTF-8") + "&appid=" + URLEncoder.encode("YOUR_WECHAT_APP_ID", "UTF-8") + "&gj_id=" + URLEncoder.encode(gongjiangId, "UTF-8") + "&nickname=" + URLEncoder.encode(nickname, "UTF-8");
                    Endmoney endmoney = new Endmoney(path, data);
                    String result = endmoney.sendPost();
                    System.out.println(result);
                    if (result.equals("\"success\"")) {
                        if (type.equals("提现")) {
                            pendingOperation = 2;
                        } else {
                            pendingOperation = 3;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();// 启动线程
        try {
            thread.join();
            // The dialog is dismissed only after the request thread has finished, whether it
            // succeeded or not.
            dialog.dismiss();
            // After a withdrawal the whole withdrawable amount is gone, so the total shown drops
            // to the frozen amount; e.g. total 150 and frozen 50 shows 50. Only a withdrawal sets
            // resultState to 1.
            if (pendingOperation == 2) {
                totalMoneyView.setText(frozenView.getText());
                withdrawableView.setText("0");
                withdrawWeixinButton.setText("0元提现到微信");
                Toast.makeText(Mymoneybag.this, "提现成功", Toast.LENGTH_LONG).show();
                pendingOperation = 0;
                resultState = 1;

            } else {
                if (pendingOperation == 3) {
                    Toast.makeText(Mymoneybag.this, "退回定金成功", Toast.LENGTH_LONG).show();
                    pendingOperation = 0;
                    // Setting "0" makes a second tap on refund show the no-deposit toast instead
                    // of sending another request.
                    depositNum = "0";
                } else {
                    // Any other value, including 0 after a network error or a non-success reply,
                    // shows the failure toast.
                    Toast.makeText(Mymoneybag.this, "提现失败", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
        }

    }

}
