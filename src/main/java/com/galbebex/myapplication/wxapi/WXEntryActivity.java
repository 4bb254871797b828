/*
 * Receives WeChat's reply after the app asks for sign-in. A successful auth response's code is
 * exchanged over HTTPS for an access token and openid, the profile is fetched with them, and both
 * are committed to the private "userInfo" preferences. The network calls run on a worker thread
 * that onResp joins, so the preferences are written before the activity finishes. Any other
 * request or response just closes the screen.
 */
package com.galbebex.myapplication.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.order.StreamUtil;

import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * WeChat answers the app here. A successful sign-in code is traded for the user's openid and
 * profile, which are saved in "userInfo" for Mymoneybag.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // handleIntent passes the incoming intent to onReq or onResp on this handler; when it
        // returns false there is nothing to handle, so the screen closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Cancelled, denied or non-auth responses skip the exchange and go straight to finish.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            final String code = ((SendAuth.Resp) baseResp).code;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject token = new JSONObject(get("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + APP_ID
                                + "&secret=" + APP_SECRET + "&code=" + URLEncoder.encode(code, "UTF-8") + "&grant_type=authorization_code"));
                        String openid = token.getString("openid");
                        String userInfo = get("https://api.weixin.qq.com/sns/userinfo?access_token="
                                + URLEncoder.encode(token.getString("access_token"), "UTF-8") + "&openid=" + URLEncoder.encode(openid, "UTF-8"));
                        SharedPreferences.Editor editor = getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
                        // The profile is parsed again before storing, so a reply that is not a
                        // JSON object throws and nothing at all is saved.
                        editor.putString("responseInfo", new JSONObject(userInfo).toString());
                        editor.putString("openid", openid);
                        // commit writes synchronously, so the values are stored before the thread
                        // ends and the join returns. A failure at any step is only printed and
                        // leaves the preferences untouched.
                        editor.commit();
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }
            });
            thread.start();
            try {
                thread.join();
            } catch (Exception e) {
            }
        }
        finish();
    }

    /**
     * Reads the whole body of a GET and decodes it as UTF-8; connection or HTTP failures surface
     * as exceptions to the caller's catch.
     */
    public static String get(String url) throws Exception {
        return new String(StreamUtil.readBytes(new URL(url).openStream()), "UTF-8");
    }
}
