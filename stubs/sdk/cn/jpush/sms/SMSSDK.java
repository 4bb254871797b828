// Stand-in for the JPush SMS SDK. There is no SMS gateway here: a sent code is written to the log,
// where a phone would show the SMS. Only the last code sent to a phone passes the check, and a
// phone waits the interval between two sends. Listeners are called on the main thread.
package cn.jpush.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SMSSDK {
    public static final int ERROR_TOO_SOON = 2993;
    public static final int ERROR_WRONG_CODE = 3001;
    public static SMSSDK instance;
    public long intervalTime = 60000;
    public Map<String, String> codes = new HashMap<String, String>();
    public Map<String, Long> sentAt = new HashMap<String, Long>();
    public Handler handler = new Handler(Looper.getMainLooper());
    public SecureRandom random = new SecureRandom();

    public static synchronized SMSSDK getInstance() {
        if (instance == null) {
            instance = new SMSSDK();
        }
        return instance;
    }

    public void initSdk(Context context) {
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    public void getSmsCodeAsyn(final String phone, String templateId, final SmscodeListener listener) {
        long now = SystemClock.elapsedRealtime();
        Long last = sentAt.get(phone);
        if (last != null && now - last < intervalTime) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.getCodeFail(ERROR_TOO_SOON, "验证码发送过于频繁，请稍后再试");
                }
            });
            return;
        }
        final String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        sentAt.put(phone, now);
        Log.i("SMSSDK", "SMS to " + phone + " (template " + templateId + "): 验证码 " + code);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.getCodeSuccess(UUID.randomUUID().toString());
            }
        });
    }

    public void checkSmsCodeAsyn(String phone, final String code, final SmscheckListener listener) {
        // Checked against the code kept in this object, whereas the JPush SDK asks its server to
        // check the code.
        final boolean right = code != null && code.equals(codes.get(phone));
        if (right) {
            codes.remove(phone);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (right) {
                    listener.checkCodeSuccess(code);
                } else {
                    listener.checkCodeFail(ERROR_WRONG_CODE, "验证码错误");
                }
            }
        });
    }
}
