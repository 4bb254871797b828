/*
 * Screen for setting a new password, confirmed by an SMS code sent to the phone number already
 * stored for the login. That number is read once in onCreate and used both to request and to check
 * the code, with a 60-second resend countdown on the button. After the local password rules pass
 * and the code checks out, a background thread posts the number and the new password through
 * Endmoney. resultHandler on the main thread then either confirms and closes the screen or reports
 * a server error.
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
import android.widget.TextView;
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

public class Changsecret extends AppCompatActivity {
    /**
     * Taken from the login params in onCreate; this screen has no field for editing it.
     */
    public String phoneNumber;
    public int countdown;
    public Timer countdownTimer;
    public TimerTask countdownTask;
    public EditText secretEdit, codeEdit;
    public Button getCodeButton, submitButton;
    public TextView hintText;
    public ImageView backButton;
    public ProgressDialog progressDialog;

    /**
     * Built on the main thread. what == 1 is the success signal set by the request thread, while
     * the default Message (what 0) from a rejected reply or an exception takes the error branch.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1: Toast.makeText(Changsecret.this, "更换成功", Toast.LENGTH_SHORT).show();finish();
                    break;
                default:progressDialog.dismiss();Toast.makeText(Changsecret.this, "服务器异常",Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changsecret);
        SMSSDK.getInstance().initSdk(Changsecret.this);
        SMSSDK.getInstance().setIntervalTime(60000);
        progressDialog = new ProgressDialog(Changsecret.this);
        Map<String,String> map = PrefsStorage.getLoginParams(Changsecret.this);
        phoneNumber = map.get("telphone");
        hintText = findViewById(R.id.shuoming);
        hintText.setText("向这个手机号" + map.get("telphone") +"发送验证码");
        secretEdit = findViewById(R.id.edt_secret);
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
                // Also covers a login map with no "telphone" entry, which TextUtils.isEmpty treats
                // as empty just like an empty string.
                if(TextUtils.isEmpty(phoneNumber)){
                    Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabling the button first stops startCountdown from being entered again while
                // its single-use TimerTask is scheduled.
                getCodeButton.setClickable(false);
                startCountdown();
                SMSSDK.getInstance().getSmsCodeAsyn(phoneNumber, "1", new SmscodeListener() {
                    @Override
                    public void getCodeSuccess(String uuid) {
                        Toast.makeText(Changsecret.this, uuid, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void getCodeFail(int code, String message) {
                        // A failed send ends the countdown at once so the button can be pressed
                        // again.
                        stopCountdown();
                        Toast.makeText(Changsecret.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 开始倒数（1分钟，时钟间隔1秒）
     */
    public final void startCountdown() {
        // setIntervalTime(60000) in onCreate makes this 60, so the button shows "60s" before the
        // first tick.
        countdown = (int) (SMSSDK.getInstance().getIntervalTime() / 1000);
        getCodeButton.setText(countdown+"s");
        if (null == countdownTask) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the timer thread, so the decrement and the button
                    // update are moved to the UI thread. The 60th tick brings the count to 0, and
                    // stopCountdown resets the button.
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
        // A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped and
        // recreated by the next startCountdown. With nothing running, only the button text and
        // clickability are reset.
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
     * Checks the password locally before any network use: it must be 6 to 16 characters long, not
     * all digits and not all letters.
     */
    public final void submitChange(){
        String code = codeEdit.getText().toString();
        final String secret = secretEdit.getText().toString();
        if(secret.length() < 6){Toast.makeText(this, "密码至少六位", Toast.LENGTH_SHORT).show();return;}
        if(secret.length() > 16){Toast.makeText(this, "长度不能超过16个字符", Toast.LENGTH_SHORT).show();return;}
        // The digit pattern matches strings made only of digits, and the letter pattern only ASCII
        // letters. "abc123" and "abcdef!" pass, while "123456" and "abcdef" are rejected.
        if(secret.matches("([0-9]\\d*)")){Toast.makeText(this, "密码不能都是数字", Toast.LENGTH_SHORT).show();return;}
        if(secret.matches("([a-zA-Z]*)")){Toast.makeText(this, "密码不能都是字母", Toast.LENGTH_SHORT).show();return;}
        if(TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.setTitle("正在请求...");
        progressDialog.show();
        // The code is verified against the stored number, the same one the get-code button sent it
        // to.
        SMSSDK.getInstance().checkSmsCodeAsyn(phoneNumber, code, new SmscheckListener() {
            @Override
            public void checkCodeSuccess(String result) {
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String urlPath = "https://www.backend.example/shifu.php/admin/gj/update_secret/.php";
                            // Form-encoded body with the stored number under telphone and the new
                            // password under secret, both URL-encoded as UTF-8.
                            String body = "telphone=" + URLEncoder.encode(phoneNumber, "UTF-8")
                                    + "&"
                                    + "secret"
                                    + "=" + URLEncoder.encode(secret, "UTF-8");
                            Endmoney poster = new Endmoney(urlPath, body);
                            String response = poster.sendPost();
                            Message message = new Message();
                            // Only the exact reply "success" with its surrounding quotes counts. A
                            // non-200 reply makes sendPost return null, so equals throws and the
                            // catch reports a failure.
                            if (response.equals("\"success\"")) {
                                progressDialog.dismiss();
                                // This rewrites the stored number with the same value read in
                                // onCreate; the password itself is not saved locally.
                                PrefsStorage.saveTelephone(Changsecret.this, phoneNumber);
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
                // The form is kept so the user can correct the code and submit again.
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Toast.makeText(Changsecret.this, message, Toast.LENGTH_SHORT).show();

            }
        });
    }
}
