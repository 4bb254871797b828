package com.galbebex.myapplication;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.order.PrefsStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WorkerPageTest extends AppTest {
    MainActivity main;

    View workerPage(String phone) {
        loggedInAs(phone);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.tab_mine);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
    }

    String opened(View page, int id) {
        page.findViewById(id).performClick();
        Intent intent = nextStarted();
        return intent.getComponent().getShortClassName() + (intent.hasExtra("url") ? " " + intent.getStringExtra("url") : "");
    }

    @Test
    public void statusesFollowTheBackend() throws Exception {
        View page = workerPage("13800000000");
        assertEquals("已认证", text(page, R.id.tab));
        assertEquals("定金已缴", text(page, R.id.dingjin_tab));
        assertEquals("等待审核", text(workerPage("13800000003"), R.id.tab));
        assertEquals("未认证", text(workerPage(registerWorker("abc123")), R.id.tab));
    }

    @Test
    public void eachLinkOpensItsScreen() {
        View page = workerPage("13800000001");
        assertEquals(".Personinfo", opened(page, R.id.iden_));
        assertEquals(".Myprogmanage", opened(page, R.id.myprog));
        assertEquals(".Pay", opened(page, R.id.dingjin));
        assertEquals(".Nianfeipay", opened(page, R.id.nianfei));
        assertEquals(".Accordsafe", opened(page, R.id.accordsafe));
        assertEquals(".Scannews https://assets.example/shifu/yinsi.html", opened(page, R.id.privacy_policy));
        assertEquals(".Scannews https://assets.example/shifu/kefu.html", opened(page, R.id.service_telphone));
        assertEquals(".Scannews https://assets.example/shifu/aboutus.html", opened(page, R.id.aboutme));
    }

    @Test
    public void skillsWaitUntilTheStatusIsKnown() {
        View page = workerPage(newPhone());
        assertEquals("", text(page, R.id.tab));
        page.findViewById(R.id.myprog).performClick();
        assertEquals("请先进行身份认证", toast());
        assertNull(nextStarted());
    }

    @Test
    public void mypersonalScreenLinksOnToo() {
        loggedInAs("13800000001");
        Mypersonal screen = Robolectric.buildActivity(Mypersonal.class).setup().get();
        tap(screen, R.id.accordsafe);
        assertEquals(Accordsafe.class.getName(), nextStarted().getComponent().getClassName());
        tap(screen, R.id.iden);
        assertEquals(Personinfo.class.getName(), nextStarted().getComponent().getClassName());
        tap(screen, R.id.prog);
        assertEquals(Prog.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logOutForgetsThePhoneAndDropsThePushAlias() throws Exception {
        View page = workerPage("13800000001");
        ShadowLog.clear();
        page.findViewById(R.id.btn_exit).performClick();
        layout();
        assertNull(PrefsStorage.getLoginParams(app()).get("telphone"));
        assertTrue(main.isFinishing());
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        boolean dropped = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("我的第二个别名")) {
            dropped |= item.type == Log.ERROR && item.msg.equals("13800000001");
        }
        assertTrue(dropped);
    }
}
