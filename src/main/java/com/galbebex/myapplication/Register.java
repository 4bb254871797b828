/*
 * Runs account sign-up with SMS verification. onCreate first shows a terms dialog that cannot be
 * cancelled, filled with HTML that a worker thread downloads while onCreate waits for it. It then
 * sets the SMS SDK's resend interval to 60 s and wires up the views. The code button requests an
 * SMS code and counts down on its own label through a Timer. The register button calls
 * validatePassword, then submitRegister, then the SDK's code check, then a background form POST
 * whose reply becomes a Message for resultHandler on the main thread. The checkbox listener keeps
 * the agreed flag, which submitRegister reads first.
 */
package com.galbebex.myapplication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class Register extends AppCompatActivity {

    //获取验证码按钮与注册按钮
    public Button codeButton, registerButton;

    //协议勾选框
    public CheckBox agreeCheckBox;

    //返回按钮
    public TextView backStepText;
    public ImageView backImage;

    /**
     * Built lazily by startCountdown and set back to null by stopCountdown, because a cancelled
     * Timer or TimerTask cannot be scheduled again; each countdown therefore gets a fresh pair.
     */
    public Timer countdownTimer;
    public TimerTask countdownTask;

    /**
     * Created in onCreate. submitRegister shows it; the code-check callbacks, the worker thread
     * and resultHandler dismiss it.
     */
    public ProgressDialog progressDialog;
    public EditText phoneInput;
    public EditText passwordInput;
    public EditText codeInput;
    /**
     * Seconds left on the code button, written only on the UI thread once a countdown starts.
     */
    public int countdown;

    //服务条款
    public TextView agreementText;

    /**
     * privacyDialog, dialogBuilder and popupView are built by showPrivacyPopup. privacyHtml is
     * written by its worker thread and read after the join, and stays null when the fetch gets no
     * 200 reply or throws.
     */
    public AlertDialog privacyDialog=null;
    public AlertDialog.Builder dialogBuilder=null;
    public View popupView;
    public String privacyHtml;

    //是否同意协议
    public int agreed = 0;

    //密码校验通过后提交注册
    public void submitRegister() {
        // The agreement check comes first, so no field is read and nothing is sent until the box
        // is ticked.
        if (agreed == 0) {
            Toast.makeText(this,"请勾选同意隐私条款", Toast.LENGTH_SHORT).show();
            return;
        }
        // These values are read once here and used by the callbacks and the worker thread below,
        // so edits made while the check runs do not change what is posted.
        String code = codeInput.getText().toString();
        String phone = phoneInput.getText().toString();
        String password = passwordInput.getText().toString();

        // The password is not checked here because the only caller, validatePassword, has already
        // checked it.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled so a second tap cannot start another check. It is re-enabled when the code
        // check or the register post fails.
        registerButton.setEnabled(false);
        progressDialog.setTitle("正在注册...");
        progressDialog.show();

        //检测手机号与验证码是否正确
        SMSSDK.getInstance().checkSmsCodeAsyn(phone, code, new SmscheckListener() {
            // The listener's int code parameter shadows the local code string. Any failure,
            // whatever its code or msg, closes the dialog, re-enables the register button and
            // reports a wrong code.
            @Override
            public void checkCodeFail(int code, String msg) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                registerButton.setEnabled(true);
                Toast.makeText(Register.this, "验证码错误", Toast.LENGTH_SHORT).show();
            }

            // The dialog is closed before the POST starts, so the later dismiss calls on the
            // worker thread find it already closed.
            @Override
            public void checkCodeSuccess(String result) {
                //验证码正确，发送注册请求
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The POST runs on its own thread because Android does not allow network calls on
                // the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Both values are URL-encoded as UTF-8, so a password such as ab+c12
                            // is sent as secret=ab%2Bc12 and cannot split the form fields.
                            String userdata="telphone="+URLEncoder.encode(phone, "UTF-8")+"&secret="+URLEncoder.encode(password, "UTF-8");
                            Endmoney poster=new Endmoney("https://www.backend.example/shifu.php/admin/gj/register_gongjiang/.php",userdata);
                            String response=poster.sendPost();
                            Message message=new Message();
                            // The reply is compared with the quote characters included, so only a
                            // body of exactly "haveuser" or "success" in quotes sets what to 4 or
                            // 1. Any other reply keeps the default 0, which the handler shows as a
                            // server error.
                            if(response.equals("\"haveuser\"")){progressDialog.dismiss();message.what=4;}
                            if(response.equals("\"success\"")){progressDialog.dismiss();message.what=1;}
                            // The handler was created on the activity's thread, so handleMessage
                            // runs there and may touch the views, which this worker thread must
                            // not.
                            resultHandler.sendMessage(message);
                            // Login is opened only once the account is made.
                            if(message.what==1){
                                Intent next=new Intent();
                                next.setClass(Register.this, Login.class);
                                startActivity(next);
                            }
                        }catch(Exception e){
                            // Any exception, such as encoding, network or a null reply, closes
                            // the dialog and shows the "server error" toast.
                            progressDialog.dismiss();
                            resultHandler.sendMessage(new Message());
                        }
                    }
                }).start();
            }
        });
    }

    //在主线程提示注册结果
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what is 1 for success and 4 for an existing account. Anything else counts as a
            // server error. Only a success keeps the register button disabled.
            registerButton.setEnabled(msg.what != 1);
            // The what values 1 and 4 match those set by the worker thread. A Message posted from
            // its catch block has what 0 and lands in default.
            switch (msg.what){
                case 1:
                    Toast.makeText(Register.this, "注册成功", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(Register.this, "账号已注册", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // The default case closes the dialog again; this also covers an unknown reply,
                    // for which the worker skipped both of its dismiss calls.
                    progressDialog.dismiss();
                    Toast.makeText(Register.this, "服务器异常", Toast.LENGTH_SHORT).show();
            }
        }
    };

    //验证码倒计时
    public final void startCountdown() {
        // getIntervalTime is in milliseconds. With the 60000 set in onCreate, countdown starts at
        // 60 and the button shows 60s at once.
        countdown = (int) (SMSSDK.getInstance().getIntervalTime() / 1000);
        codeButton.setText(countdown + "s");
        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // Timer runs tasks on its own thread, so each tick moves to the UI thread
                    // before it changes countdown or the button text.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countdown--;
                            // From 60 the ticks show 59s down to 1s. The sixtieth tick reaches 0
                            // and calls stopCountdown instead of showing 0s.
                            if (countdown <= 0) {
                                stopCountdown();
                                return;
                            }
                            codeButton.setText(countdown + "s");
                        }
                    });
                }
            };
        }
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        // The first tick comes one second after scheduling, then one follows every second.
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    // A countdown still running when the screen goes would keep ticking into it.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountdown();
    }

    //停止计数器
    public final void stopCountdown() {
        // The null checks let this run when no countdown is active, as from onDestroy or a failed
        // code request. The label then becomes the resend text and the button takes clicks again.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        codeButton.setText("重新获取");
        codeButton.setClickable(true);
    }


    
    /**
     * Checks run in order and stop at the first failure with a toast: length 6 to 16, not only
     * digits, not only letters; only then is submitRegister called. For example, abc12 fails on
     * length, 12345678 fails as all digits, abcdefg fails as all letters, and abc123 passes.
     */
    public final void validatePassword() {
        String password = passwordInput.getText().toString();
        if (password.length() < 6) {
            Toast.makeText(this, "密码至少六位", Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.length() > 16) {
            Toast.makeText(this, "长度不能超过16个字符", Toast.LENGTH_SHORT).show();
            return;
        }
        // matches needs the whole string to fit the pattern, so a password that mixes a digit with
        // any other character does not match here.
        if(password.matches("([0-9]\\d*)")) {
            Toast.makeText(this, "密码不能都是数字", Toast.LENGTH_SHORT).show();
            return;
        }
        if(password.matches("([a-zA-Z]*)")) {
            Toast.makeText(this, "密码不能都是字母", Toast.LENGTH_SHORT).show();
            return;
        }
        submitRegister();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showPrivacyPopup below waits for its download to end, so the SDK setup and every
        // listener are attached only after it returns.
        setContentView(R.layout.register);
        //获取隐私条款
        showPrivacyPopup("https://files.example/shifu/yinsi.html");

        //获取极光短信服务
        SMSSDK.getInstance().initSdk(this);
        // The 60000 ms interval is also what startCountdown divides by 1000 to get its 60-second
        // count.
        SMSSDK.getInstance().setIntervalTime(60000L);

        //等待窗
        progressDialog=new ProgressDialog(this);
        // The phone number is read from the view with id edt_code and the SMS code from
        // edt_write_code.
        phoneInput=findViewById(R.id.edt_code);
        codeInput=findViewById(R.id.edt_write_code);
        codeButton=findViewById(R.id.btn);
        registerButton=findViewById(R.id.btn_register);


        //返回上一步
        backStepText=findViewById(R.id.backstep);
        backImage=findViewById(R.id.backstep_img);
        backStepText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //密码与选项框
        passwordInput=findViewById(R.id.edt_secret);
        agreeCheckBox=findViewById(R.id.check_btn);
        agreementText=findViewById(R.id.tongyi);


        //协议勾选处理事件
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // agreed becomes 1 when the box is ticked and 0 when it is cleared; submitRegister
                // refuses to go on while it is 0.
                if(isChecked == true) {
                    agreed = 1;
                } else {
                    agreed = 0;
                }
            }
        });
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Scannews on the same terms page that the popup loads, passing it in the
                // url extra that Scannews reads in onCreate.
                Intent next=new Intent(Register.this,Scannews.class);
                next.putExtra("url","https://files.example/shifu/yinsi.html");
                startActivity(next);
            }
        });

        //注册按钮被点触发
        registerButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //验证密码格式与长度
                validatePassword();
            }
        });


        //获取短息验证码按钮事件点击
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; a rejected number comes back through
                // getCodeFail, whose message is shown.
                String phoneNumber = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    Toast.makeText(Register.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays unclickable until stopCountdown sets it back: at the end of the
                // countdown, on a failed request or on destroy.
                codeButton.setClickable(false);
                //启动计数器
                startCountdown();
                //发送验证码，模板ID为1
                SMSSDK.getInstance().getSmsCodeAsyn(phoneNumber, "1", new SmscodeListener() {
                    // On success nothing changes and the countdown keeps running until it ends.
                    @Override
                    public void getCodeSuccess(String uuid) {
                        //下发验证码成功
                    }

                    @Override
                    public void getCodeFail(int code, String message) {
                        // The countdown is stopped early so the user can ask for a new code at
                        // once.
                        stopCountdown();
                        Toast.makeText(Register.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }




    //获取隐私条款内容并生成弹窗
    public void showPrivacyPopup(final String url){

        //构建弹窗
        dialogBuilder=new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        popupView = layoutInflater.inflate(R.layout.yinsitanc, null,false);
        dialogBuilder.setView(popupView);
        // Not cancelable, so back presses and outside taps do not close it; only the yes and
        // cancel texts below do.
        dialogBuilder.setCancelable(false);

        //显示弹窗并获取HTML内容
        privacyDialog = dialogBuilder.create();
        // The dialog is shown before the download; its text is set only after the join below
        // returns.
        privacyDialog.show();
        Thread loadThread=new Thread(){
            @Override
            public void run() {
                // Reads the page with a GET and a 10 s connect timeout. Only a 200 reply fills
                // privacyHtml, with a newline after each line.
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
                        while((readLine=bufferedReader.readLine())!=null){
                            //循环读取数据
                            responseBuilder.append(readLine+"\n");
                        }
                        inputStream.close();
                        privacyHtml=responseBuilder.toString();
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
            // join blocks the calling thread, here the main thread inside onCreate, until the
            // download ends or fails. After it returns, privacyHtml as written by the worker is
            // visible.
            loadThread.join();
            TextView loadHtml=popupView.findViewById(R.id.news);
            TextView sureText=popupView.findViewById(R.id.yes);
            TextView cancelText=popupView.findViewById(R.id.cancle);
            // The listeners are attached before the text is set, so both buttons still work if
            // setText throws and the catch below runs.
            sureText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes only closes the dialog, while cancel below closes the whole register
                    // screen.
                    privacyDialog.dismiss();
                }
            });
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            loadHtml.setText(Html.fromHtml(privacyHtml));
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
