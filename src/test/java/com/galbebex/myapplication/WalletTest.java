package com.galbebex.myapplication;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galbebex.myapplication.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class WalletTest extends AppTest {
    @Test
    public void bindWeChatThenWithdrawAndRefundTheDeposit() throws Exception {
        loggedInAs("13800000020");
        WXEntryActivity reply = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "C1";
        reply.onResp(auth);
        assertTrue(reply.isFinishing());

        Mymoneybag wallet = Robolectric.buildActivity(Mymoneybag.class).setup().get();
        JSONObject worker = worker("13800000020");
        assertTrue(worker.getString("openid").startsWith("o"));
        assertEquals("昵称：" + worker.getString("nickname"), text(wallet, R.id.nickname));
        assertEquals("100", text(wallet, R.id.textview_num));
        assertEquals("80", text(wallet, R.id.ketixian));
        assertEquals("20", text(wallet, R.id.zandongjie));
        assertEquals("更换微信", text(wallet, R.id.login_weixin));

        tap(wallet, R.id.tixian_weixin);
        confirm("将会提现到您的微信零钱");
        assertEquals("提现成功", toast());
        assertEquals("0", text(wallet, R.id.ketixian));
        assertEquals("0", worker("13800000020").getString("money"));
        tap(wallet, R.id.tixian_weixin);
        assertEquals("余额不足以提现", toast());

        tap(wallet, R.id.back_dingjin);
        confirm("定金退回将不会再展示您的信息？");
        assertEquals("退回定金成功", toast());
        assertEquals("0", worker("13800000020").getString("dingjin_num"));
        tap(wallet, R.id.back_dingjin);
        assertEquals("定金未缴", toast());
        JSONObject record = call(BACKEND + "tixianjilu/.php", "gj_telphone=13800000020&jiye=0").getJSONObject(1);
        assertEquals("80", record.getString("fee"));
    }

    @Test
    public void aWalletThatFailedToLoadRefundsNothing() throws Exception {
        loggedInAs("13800000020");
        network(false);
        Mymoneybag wallet = Robolectric.buildActivity(Mymoneybag.class).setup().get();
        tap(wallet, R.id.back_dingjin);
        assertEquals("定金未缴", toast());
    }

    @Test
    public void withdrawalRecordsLoadPageByPage() throws Exception {
        loggedInAs("13800000000");
        Tixianjilu records = Robolectric.buildActivity(Tixianjilu.class).setup().get();
        View root = records.getWindow().getDecorView();
        RecyclerView rows = list(root, R.id.recycler_view);
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals("提现", text(rows.getChildAt(0), R.id.type));
        assertEquals("21元", text(rows.getChildAt(0), R.id.fee));
        RecyclerView.LayoutManager layoutManager = rows.getLayoutManager();
        network(false);
        pull(root, "mLoadMoreListener");
        assertEquals(10, rows.getAdapter().getItemCount());
        network(true);
        pull(root, "mLoadMoreListener");
        assertEquals(12, rows.getAdapter().getItemCount());
        assertSame(layoutManager, rows.getLayoutManager());
        pull(root, "mLoadMoreListener");
        assertEquals("已加载完", toast());
        assertEquals(12, rows.getAdapter().getItemCount());
    }
}
