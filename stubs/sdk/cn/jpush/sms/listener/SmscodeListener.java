// Stand-in for the JPush SMS SDK: told whether a code was sent.
package cn.jpush.sms.listener;

public interface SmscodeListener {
    void getCodeSuccess(String uuid);

    void getCodeFail(int code, String message);
}
