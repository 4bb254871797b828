/*
 * Checks that the deposit screen (Pay) and the annual fee screen (Nianfeipay) each fetch a prepay
 * order and hand it to the WeChat SDK. Neither is marked paid until the server's notify endpoint
 * is called with that prepay id. The pay helper reads the order back from the log, so each payment
 * clears the log first.
 */
package com.galbebex.myapplication;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PayTest extends AppTest {
    static final String YU_E = "https://api.service.example/shifu.php/admin/gj/get_yu_e/.php";

    /** Taps pay and waits until the prepay order reaches the WeChat SDK; returns that order. */
    JSONObject pay(Activity screen) throws Exception {
        // The log is cleared so that the success entry read below belongs to this tap.
        ShadowLog.clear();
        tap(screen, R.id.pay_submit);
        assertEquals("获取订单中...", toast());
        // The SDK logs sendReq once it has the request; the order itself is parsed from the first
        // log line tagged success.
        waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq")));
        return new JSONObject(ShadowLog.getLogsForTag("success").get(0).msg);
    }

    @Test
    public void depositAndAnnualFeeOrdersReachWeChatAndStayUnpaid() throws Exception {
        String phone = registerWorker("abc123");
        loggedInAs(phone);
        JSONObject deposit = pay(Robolectric.buildActivity(Pay.class).setup().get());
        JSONObject annual = pay(Robolectric.buildActivity(Nianfeipay.class).setup().get());
        assertTrue(deposit.getString("prepayid").startsWith("wx"));
        assertEquals("Sign=WXPay", annual.getString("package"));
        // Getting a prepay order does not count as paying, so both flags stay 0.
        JSONObject state = call(YU_E, "gj_telphone=" + phone).getJSONObject(0);
        assertEquals("0", state.getString("dingjin_state"));
        assertEquals("0", state.getString("nianfei"));

        // Notifying with the deposit's prepay id sets only the deposit flag; the annual fee flag
        // stays 0.
        new Endmoney("https://server.example/api.php/admin/pay/notify/.php", "prepayid=" + deposit.getString("prepayid")).sendPost();
        assertEquals("1", call(YU_E, "gj_telphone=" + phone).getJSONObject(0).getString("dingjin_state"));
        assertEquals("0", call(YU_E, "gj_telphone=" + phone).getJSONObject(0).getString("nianfei"));
    }
}
