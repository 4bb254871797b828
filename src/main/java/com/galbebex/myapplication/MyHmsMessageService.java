/*
 * Keeps the latest push token in a static field any class can read; until the service delivers
 * one, it stays "no_hw".
 */
package com.galbebex.myapplication;

import com.huawei.hms.push.HmsMessageService;

/**
 * 华为推送: keeps the token the push service hands over, which Login sends with the login.
 */
public class MyHmsMessageService extends HmsMessageService {
    public static String token = "no_hw";

    public static String getToken() {
        return token;
    }

    @Override
    public void onNewToken(String newToken) {
        token = newToken;
    }
}
