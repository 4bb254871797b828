// Stand-in for the JPush SMS SDK: told whether a code was right.
package cn.jpush.sms.listener;

public interface SmscheckListener {
    void checkCodeSuccess(String message);

    void checkCodeFail(int code, String message);
}
