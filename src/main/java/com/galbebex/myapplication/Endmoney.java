/*
 * Sends one form body as an HTTP POST to a given URL and returns the reply decoded as UTF-8.
 * Callers build a new instance for each request and call sendPost from a background thread.
 */
package com.galbebex.myapplication;

import android.util.Log;

import app.order.StreamUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Endmoney {
    public String response, url, body;

    public Endmoney(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public String sendPost() throws Exception {
        final URL requestUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
        connection.setConnectTimeout(5000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        OutputStream outputStream = connection.getOutputStream();
        // getBytes() uses the platform default charset; the callers' bodies are URL-encoded and
        // therefore plain ASCII.
        outputStream.write(body.getBytes());
        outputStream.flush();
        outputStream.close();
        // Any status other than 200 skips reading, so response stays null on a fresh instance and
        // the caller gets null.
        if (connection.getResponseCode() == 200) {
            byte[] data = StreamUtil.readBytes(connection.getInputStream());
            response = new String(data, "UTF-8");
            Log.e("success", response);
        }
        connection.disconnect();
        return response;
    }
}
