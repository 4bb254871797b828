/*
 * Screen for moving the account to a new phone number. The user enters the currently bound number,
 * the new number and an SMS code, which is requested for and checked against the new number
 * through the JPush SMS SDK, with a 60-second resend countdown on the button. Only after the code
 * checks out does a background thread post the old and new numbers through Endmoney. The outcome
 * reaches the main thread as a Message on resultHandler, which either confirms and closes the
 * screen or reports a server error.
 */
package com.galbebex.myapplication;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.order.PrefsStorage;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Changetel extends AppCompatActivity {
    public int countdown;
    public Timer countdownTimer;
    public TimerTask countdownTask;
    public EditText oldPhoneEdit, phoneEdit, codeEdit;
    public Button getCodeButton, submitButton;
    public ImageView backButton;
    public ProgressDialog progressDialog;

    /**
     * Created on the main thread along with the activity, so messages sent from the request thread
     * are handled there. what == 1 means the server accepted the change; any other value, such as
     * the 0 of a fresh Message, means failure.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1: Toast.makeText(Changetel.this, "更换成功", Toast.LENGTH_SHORT).show();finish();
                break;
                default:progressDialog.dismiss();Toast.makeText(Changetel.this, "服务器异常",Toast.LENGTH_SHORT).show();
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changetel);
        // startCountdown reads this interval back, so 60000 ms here becomes a 60-second countdown.
        SMSSDK.getInstance().initSdk(Changetel.this);
        SMSSDK.getInstance().setIntervalTime(60000);
        progressDialog = new ProgressDialog(Changetel.this);
        oldPhoneEdit = findViewById(R.id.old_tel);
        phoneEdit = findViewById(R.id.edt_code);
        codeEdit = findViewById(R.id.edt_write_code);
        getCodeButton = findViewById(R.id.btn);
        submitButton = findViewById(R.id.submit);
        backButton = findViewById(R.id.img_backstep);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChange();
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                if(TextUtils.isEmpty(phone)){
                    Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Blocking the button first keeps startCountdown from being entered again while
                // its TimerTask is scheduled, since a TimerTask can be scheduled only once.
                // stopCountdown makes the button clickable again.
                getCodeButton.setClickable(false);
                startCountdown();
                //获取短信验证码
                SMSSDK.getInstance().getSmsCodeAsyn(phone, "1", new SmscodeListener() {
                    @Override
                    public void getCodeSuccess(String uuid) {
                        Toast.makeText(Changetel.this, uuid, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void getCodeFail(int code, String message) {
                        // Ending the countdown at once lets the user ask again without waiting out
                        // the interval.
                        stopCountdown();
                        Toast.makeText(Changetel.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 开始倒数（1分钟，时钟间隔1秒）
     */
    public final void startCountdown() {
        // With the 60000 ms interval set in onCreate this yields 60, shown as "60s" straight away.
        countdown = (int) (SMSSDK.getInstance().getIntervalTime() / 1000);
        getCodeButton.setText(countdown+"s");
        if (null == countdownTask) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // Timer callbacks run on the timer's own thread, so the counter and the button
                    // are touched only on the UI thread. Starting at 60, the 59th tick shows "1s"
                    // and the 60th reaches 0 and calls stopCountdown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countdown--;
                            if (countdown <= 0) {
                                stopCountdown();
                                return;
                            }
                            getCodeButton.setText(countdown+"s");
                        }
                    });
                }
            };
        }

        if (null == countdownTimer) {
            countdownTimer = new Timer();
        }
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    // A countdown still running when the screen goes would keep ticking into it.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountdown();
    }

    /**
     * 停止倒数计时
     */
    public final void stopCountdown() {
        // Both the timer and the task are dropped rather than reused, because a cancelled Timer or
        // TimerTask cannot be scheduled again; the next startCountdown builds new ones. With
        // nothing running, only the button is reset, which onDestroy and getCodeFail rely on.
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (null != countdownTask) {
            countdownTask.cancel();
            countdownTask = null;
        }
        getCodeButton.setText("重新获取");
        getCodeButton.setClickable(true);
    }

    /**
     * Validates the form, verifies the SMS code for the new number, then posts the change. The old
     * number must equal the stored "telphone" value exactly, so a mismatch stops before any SDK or
     * network call.
     */
    public final void submitChange(){
        final Map<String,String> map = PrefsStorage.getLoginParams(this);
        final String oldPhone = oldPhoneEdit.getText().toString();
        if(!map.get("telphone").equals(oldPhone)){
            Toast.makeText(this, "输入手机号与当前绑定手机号不符", Toast.LENGTH_SHORT).show();
            return;
        }
        final String code = codeEdit.getText().toString();
        final String newPhone = phoneEdit.getText().toString();
        if(TextUtils.isEmpty(newPhone)){
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.setTitle("正在请求...");
        progressDialog.show();
        SMSSDK.getInstance().checkSmsCodeAsyn(newPhone, code, new SmscheckListener() {
            @Override
            public void checkCodeSuccess(String result) {
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // The HTTP call blocks, so it runs on its own thread and hands its result back
                // through resultHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String urlPath = "https://www.backend.example/shifu.php/admin/gj/update_tel/.php";
                            // Form-encoded body: telphone holds the old number and new_tel the new
                            // one, each URL-encoded as UTF-8.
                            String body = "telphone=" + URLEncoder.encode(oldPhone, "UTF-8")
                                    + "&"
                                    + "new_tel"
                                    + "=" + URLEncoder.encode(newPhone, "UTF-8");
                            Endmoney poster = new Endmoney(urlPath, body);
                            String response = poster.sendPost();
                            Message message = new Message();
                            // The server must answer exactly the quoted string "success", quotes
                            // included; anything else leaves what at 0. If the reply is not HTTP
                            // 200, sendPost returns null, equals throws, and the catch block
                            // reports the failure instead.
                            if (response.equals("\"success\"")) {
                                progressDialog.dismiss();
                                // The stored number changes only after the server has accepted the
                                // change.
                                PrefsStorage.saveTelephone(Changetel.this, newPhone);
                                message.what = 1;
                            }
                            resultHandler.sendMessage(message);
                        }catch (Exception e){
                            progressDialog.dismiss();
                            resultHandler.sendMessage(new Message());
                        }
                    }}).start();
            }

            @Override
            public void checkCodeFail(int code, String message) {
                // A rejected code leaves the form filled in so the user can retry, and the SDK's
                // message is shown as is.
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Toast.makeText(Changetel.this, message, Toast.LENGTH_SHORT).show();

            }
        });
    }
}
