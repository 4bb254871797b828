/*
 * Runs login by SMS code. The code button checks the phone, starts a countdown and asks the SMS
 * SDK for a code. The login button checks consent, phone and code, then asks the SDK to verify the
 * code. On success it fetches the worker record for that phone on a separate thread and waits for
 * it. Only when a record comes back does it save the phone through PrefsStorage and open
 * MainActivity. The countdown is shared by the timer, the SDK's failure callback and onDestroy,
 * and each of them ends it through stopCountdown.
 */
package com.galbebex.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import app.order.HttpUtil;
import app.order.PrefsStorage;

import org.json.JSONArray;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码登陆: logs in with an SMS code sent to the phone instead of the password.
 */
public class Logincode extends AppCompatActivity {
    public EditText phoneInput, codeInput;
    public Button codeButton, loginButton;
    public Timer countdownTimer;
    public TimerTask countdownTask;
    /**
     * Seconds left in the countdown. It is set in startCountdown and lowered only inside the
     * Runnable posted to the UI thread, never on the timer thread itself.
     */
    public int countdown;
    //隐私条款的勾选
    public int agreed = 0;
    public CheckBox agreeCheckBox;
    //后台的师傅信息, 未注册时为空
    public JSONArray workerData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        SMSSDK.getInstance().initSdk(this);
        // startCountdown reads this interval back, so 60000 ms here gives a countdown of 60
        // seconds.
        SMSSDK.getInstance().setIntervalTime(60000L);
        // The ids come from the shared login layout: edt_code holds the phone, edt_write_code the
        // code, and btn_register is the login button.
        phoneInput = findViewById(R.id.edt_code);
        codeInput = findViewById(R.id.edt_write_code);
        codeButton = findViewById(R.id.btn);
        loginButton = findViewById(R.id.btn_register);
        // The login layout is shared: the code views replace the password and the link to here.
        findViewById(R.id.edt_secret).setVisibility(View.GONE);
        findViewById(R.id.go_logincode).setVisibility(View.GONE);
        codeInput.setVisibility(View.VISIBLE);
        codeButton.setVisibility(View.VISIBLE);
        agreeCheckBox = findViewById(R.id.check_btn);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // agreed mirrors the checkbox as 1 or 0. It is the only consent check that login
                // makes.
                agreed = isChecked ? 1 : 0;
            }
        });
        findViewById(R.id.tongyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Logincode.this, Scannews.class);
                intent.putExtra("url", "https://static.example/shifu/yinsi.html");
                startActivity(intent);
            }
        });
        findViewById(R.id.go_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Logincode.this, Register.class));
            }
        });
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(Logincode.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is disabled before the request and enabled again only by
                // stopCountdown, so it cannot start a second countdown while one is running.
                codeButton.setClickable(false);
                startCountdown();
                // Success needs no action because the countdown is already running. A failure ends
                // the countdown at once and shows the SDK's own message.
                SMSSDK.getInstance().getSmsCodeAsyn(phone, "1", new SmscodeListener() {
                    @Override
                    public void getCodeSuccess(String uuid) {
                    }

                    @Override
                    public void getCodeFail(int code, String message) {
                        stopCountdown();
                        Toast.makeText(Logincode.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    public void login() {
        final String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        // The checks run in this order, so with nothing filled in the consent toast shows first.
        // Verification is requested only when all three pass.
        if (agreed == 0) {
            Toast.makeText(this, "请勾选同意隐私条款", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        SMSSDK.getInstance().checkSmsCodeAsyn(phone, code, new SmscheckListener() {
            @Override
            public void checkCodeSuccess(String result) {
                // Only a worker the backend holds may log in: it answers [] for an unknown phone.
                workerData = null;
                // The request runs on its own thread and join waits for it. join also makes the
                // thread's write to workerData visible to the lines below.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The phone is URL-encoded into the form body. Any failure in the
                            // request or in parsing leaves workerData null.
                            workerData = HttpUtil.request("https://www.app-server.example/shifu.php/admin/gj/get_gj/.php", "telphone=" + URLEncoder.encode(phone, "UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // null means the request or the parsing threw, which is kept apart from a valid
                // empty reply, checked next.
                if (workerData == null) {
                    Toast.makeText(Logincode.this, "服务器异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (workerData.length() == 0) {
                    Toast.makeText(Logincode.this, "此手机号还未注册", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The phone is saved before MainActivity starts, because MainActivity sends any
                // user without a saved phone back to Login.
                PrefsStorage.saveTelephone(Logincode.this, phone);
                Toast.makeText(Logincode.this, "登陆成功", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(Logincode.this, MainActivity.class));
                // finish removes this screen from the back stack, so Back from the main screen
                // does not return here.
                finish();
            }

            @Override
            public void checkCodeFail(int code, String message) {
                Toast.makeText(Logincode.this, "验证码错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void startCountdown() {
        // getIntervalTime is in milliseconds, so 60000 gives 60. The button shows "60s" at once,
        // and the timer first fires a second later, showing 59, 58 and so on until the tick that
        // reaches 0 calls stopCountdown.
        countdown = (int) (SMSSDK.getInstance().getIntervalTime() / 1000);
        codeButton.setText(countdown + "s");
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the count and the button text are
                // changed inside a Runnable posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdown--;
                        if (countdown <= 0) {
                            stopCountdown();
                            return;
                        }
                        codeButton.setText(countdown + "s");
                    }
                });
            }
        };
        countdownTimer = new Timer();
        // There is a new Timer for each countdown, with the first tick after 1000 ms and then one
        // every 1000 ms.
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    // A countdown still running when the screen goes would keep ticking into it.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountdown();
    }

    public final void stopCountdown() {
        if (countdownTimer != null) {
            // cancel stops any further ticks. Setting the field to null means a second
            // stopCountdown, for example from onDestroy after the count has ended, skips the timer
            // but still resets the button.
            countdownTimer.cancel();
            countdownTimer = null;
        }
        codeButton.setText("重新获取");
        codeButton.setClickable(true);
    }
}
