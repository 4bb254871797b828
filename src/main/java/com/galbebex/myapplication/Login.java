/*
 * Signs a worker in with phone number and password, sending a push id, the device maker and brand
 * with the credentials. onCreate sets up the SMS SDK, the views and their listeners, and registers
 * with Heytap push, whose callback stores the registration id in registerId. login picks a push
 * id, checks the agreement flag, the phone and the password rules, then posts the form on a worker
 * thread and reports the reply through resultHandler, which opens MainActivity on success. A
 * second back press within two seconds closes the screen, timed by the static exitPending flag and
 * exitHandler.
 */
package com.galbebex.myapplication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.sms.SMSSDK;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import app.order.PrefsStorage;

import java.net.URLEncoder;

public class Login extends AppCompatActivity {
    //找到注册按钮
    public Button registerButton;
    //手机号码输入框
    public EditText phoneInput;
    //密码框
    public EditText passwordInput;
    //注册文本框
    public TextView goRegisterText;
    //验证码登陆
    public TextView goLoginCodeText;
    //进度条
    public ProgressDialog progressDialog;
    //oppo的推送
    public ICallBackResultService pushCallback =
        new ICallBackResultService() {
            @Override
            public void onRegister(int code, String id) {
                if(code == 0) {
                    System.out.println("注册成功registerId:" + id);
                    registerId = id;
                }else{
                    System.out.println("注册失败code=" + code + ",msg=" + id);
                }
            }
            @Override
            public void onUnRegister(int code) {
                if(code == 0){
                    System.out.println("注销成功code=" +code);
                }else{
                    System.out.println("注销失败code=" +code);
                }
            }
            @Override
            public void onGetPushStatus(int code, int status) {
                if(code == 0 && status == 0){
                    System.out.println("Push状态正常code=" + code + ",status=" + status);
                }else{
                    System.out.println("Push状态错误code=" + code + ",status=" + status);
                }
            }
            @Override
            public void onGetNotificationStatus(int code, int status) {
                if(code == 0 && status == 0){
                    System.out.println("通知状态正常code=" + code + ",status=" + status);
                }else{
                    System.out.println("通知状态错误code=" + code + ",status=" + status);
                }
            }
            @Override
            public void onSetPushTime(int code, String result) {
                System.out.println("SetPushTimecode=" + code + ",result:" + result);
            }
        };
    //推送的id
    public String registerId;
    //隐私条款的勾选
    public int agreed = 0;
    //协议
    public CheckBox agreeCheckBox;
    public TextView privacyText;
    //静态化二次点击退出
    public static boolean exitPending;
    public static Handler exitHandler;

    //静态变量在安卓中可以保证该变量的生命周期不在活动与活动之间，而是在整个后台内

    static {
        // Any message clears exitPending; handleBackExit posts one with a 2000 ms delay.
        exitHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //关闭计时
                exitPending = false;
            }
        };
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        //初始化短信sdk
        SMSSDK.getInstance().initSdk(this);
        //设置发送验证码间隔
        SMSSDK.getInstance().setIntervalTime(5 * 60 * 1000);

        // Created once here and reused by login, which sets its title and shows it before each
        // request.
        progressDialog = new ProgressDialog(this);
        //找到手机号码的文本框
        phoneInput = findViewById(R.id.edt_code);
        //找到验证码的文本框
        EditText codeInput = findViewById(R.id.edt_write_code);
        //确定验证码的按钮
        Button confirmButton = findViewById(R.id.btn);
        //找到注册按钮
        registerButton = findViewById(R.id.btn_register);
        //找到密码框
        passwordInput = findViewById(R.id.edt_secret);
        //找到注册文本框
        goRegisterText = findViewById(R.id.go_register);
        //找到验证码登陆
        goLoginCodeText = findViewById(R.id.go_logincode);
        //找到协议
        agreeCheckBox = findViewById(R.id.check_btn);
        privacyText = findViewById(R.id.tongyi);
        //按住区别复选框状态
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    agreed = 1;
                }else {
                    agreed = 0;
                }
            }
        });
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Login.this,Scannews.class);
                intent.putExtra("url","https://static.example/shifu/yinsi.html");
                startActivity(intent);
            }
        });
        //新用户注册页面
        goRegisterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                //注册页面
                intent.setClass(Login.this,Register.class);
                startActivity(intent);
            }
        });
        //验证码登陆
        goLoginCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(Login.this,Logincode.class);
                startActivity(intent);
            }
        });

        // registerButton runs the password login, not registration.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        // Only logs the HMS token; login fetches it again when it needs it.
        System.out.println(MyHmsMessageService.getToken() + "我是传递过来的数据");
        // The result arrives in pushCallback.onRegister, which is the only place registerId is
        // set.
        HeytapPushManager.register(this, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", pushCallback);
        HeytapPushManager.getRegister();
    }

    /**
     * Handles the worker's result: what 1 opens MainActivity and closes this screen, 2 and 3 show
     * the unregistered or wrong-password toast, and any other value, including the default 0 of an
     * unset message, dismisses the dialog and shows the server error.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                //登陆成功
                case 1:
                    Toast.makeText(Login.this, "登陆成功", Toast.LENGTH_SHORT).show();
                    //进入作业界面
                    Intent intent = new Intent();
                    intent.setClass(Login.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                //这个手机号未注册
                case 2:
                    Toast.makeText(Login.this, "此手机号还未注册", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(Login.this, "密码不正确", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    progressDialog.dismiss();
                    Toast.makeText(Login.this, "服务器异常", Toast.LENGTH_SHORT).show();
            }
        }
    };

    //点击登陆按钮的执行代码
    public final void login() {
        //获取Huawei token
        String pushId;
        // Where Heytap push is supported the Heytap registration id is used, otherwise the HMS
        // token.
        boolean isSupportOppo = HeytapPushManager.isSupportPush();
        if (isSupportOppo) {
            pushId = registerId;
            System.out.println("oppo RegisterId" + registerId);
        } else {
            pushId = MyHmsMessageService.getToken();
        }
        if (agreed == 0) {
            Toast.makeText(Login.this, "请勾选同意隐私条款", Toast.LENGTH_SHORT).show();
            return;
        }
        // A one-element array lets the Vivo listener below replace the id, since an inner class
        // cannot assign a captured local; the worker reads token[0] when it builds the form, so it
        // holds the Vivo id only if the listener has run with state 0 by then.
        final String[] token = {pushId};
        //打开推送服务
        PushClient.getInstance(getApplicationContext()).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged( int state) {

                if (state == 0) {
                    token[0] = VivoPushMessageReceiver.getRegId();
                    Log.e("NPL", "打开推送服务成功");
                } else {
                    Log.e("NPL", "打开推送服务失败");
                }
            }
        });
        final String password = passwordInput.getText().toString();
        final String phone = phoneInput.getText().toString();

        // Only emptiness is checked; the number is neither trimmed nor checked for format.
        if (TextUtils.isEmpty(phone)){
            Toast.makeText(Login.this,"请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        //密码的限定
        if (password.length() < 6 || password.length() > 16 || password.matches("([0-9]\\d*)") || password.matches("([a-zA-Z]*)")){
            Toast.makeText(Login.this, "密码不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.setTitle("正在登陆...");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Maker and brand are URL-encoded and sent like the other fields.
                    String manufacturer = Build.MANUFACTURER;
                    String brand = Build.BRAND;
                    String data = "telphone=" + URLEncoder.encode(phone, "UTF-8")
                            + "&secret=" + URLEncoder.encode(password, "UTF-8") + "&hw_token=" + URLEncoder.encode(token[0], "UTF-8") + "&manufacturer=" + URLEncoder.encode(manufacturer, "UTF-8") + "&brand=" + URLEncoder.encode(brand, "UTF-8");
                    String url = "https://www.backend.example/shifu.php/admin/gj/login/.php";
                    Endmoney httpPoster = new Endmoney(url, data);
                    String result = httpPoster.sendPost();
                    Message message = new Message();
                    // Replies are compared with their double quotes; an unknown reply leaves
                    // message.what at 0 and the dialog open until the handler's default branch
                    // dismisses it.
                    if (result.equals("\"success\"")) {
                        // The phone number is saved only on a success reply.
                        PrefsStorage.saveTelephone(Login.this,phone);
                        progressDialog.dismiss();
                        message.what = 1;
                    }
                    if (result.equals("\"notel\"")) {
                        progressDialog.dismiss();
                        message.what = 2;
                    }
                    if (result.equals("\"nosecret\"")) {
                        progressDialog.dismiss();
                        message.what = 3;
                    }
                    resultHandler.sendMessage(message);
                } catch (Exception e) {
                    // On an exception an empty message is sent, which shows the server error.
                    progressDialog.dismiss();
                    resultHandler.sendMessage(new Message());
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        handleBackExit();
    }
    /**
     * The first press sets exitPending and schedules exitHandler to clear it after 2000 ms; a
     * second press before then finishes the activity. For example, presses at 0 ms and 1500 ms
     * close the screen, while a second press at 2500 ms only shows the toast again.
     */
    public final void handleBackExit() {
        if (!Login.exitPending) {
            Login.exitPending = true;
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

}
