package com.galbebex.myapplication;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SkillsTest extends AppTest {
    static final String API = "https://server.example/api.php/admin/gj/";

    static String withSkills(int count) throws Exception {
        String phone = registerWorker("abc123");
        for (int i = 1; i <= count; i++) {
            new Endmoney("https://api.example/app.php/admin/gj/add_prog/.php", "telphone=" + phone + "&prog_id=" + i
                    + "&prog_name=" + URLEncoder.encode("技能" + i, "UTF-8") + "&life_pic=a.jpg,b.jpg,c.jpg&person_pic=h.jpg"
                    + "&time_length=3&address_name=x&say_yourself=y&area=z&provcity=p").sendPost();
        }
        return phone;
    }

    static JSONArray skills(String phone) throws Exception {
        return call(API + "getMyprog/.php", "telphone=" + phone);
    }

    @Test
    public void skillsAreListedOpenedAndDeletedAfterConfirming() throws Exception {
        String phone = withSkills(2);
        loggedInAs(phone);
        Myprogmanage manage = Robolectric.buildActivity(Myprogmanage.class).setup().get();
        RecyclerView rows = list(manage.getWindow().getDecorView(), R.id.recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("技能1", text(rows.getChildAt(0), R.id.prog_name));
        rows.getChildAt(1).performClick();
        Intent open = nextStarted();
        assertEquals(Prog.class.getName(), open.getComponent().getClassName());
        assertEquals("技能2", open.getStringExtra("prog_name"));
        assertEquals("a.jpg,b.jpg,c.jpg", open.getStringExtra("life_pic"));

        rows.getChildAt(0).findViewById(R.id.del_prog).performClick();
        confirm("确认删除此项目？");
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("技能2", skills(phone).getJSONObject(0).getString("prog_name"));
        assertEquals(1, skills(phone).length());
    }

    @Test
    public void aFourthSkillIsRefused() throws Exception {
        loggedInAs(withSkills(3));
        Myprogmanage full = Robolectric.buildActivity(Myprogmanage.class).setup().get();
        tap(full, R.id.add_myprog);
        assertEquals("用户最多可添加3项", toast());
        assertEquals(null, nextStarted());
        loggedInAs(withSkills(2));
        Myprogmanage room = Robolectric.buildActivity(Myprogmanage.class).setup().get();
        tap(room, R.id.add_myprog);
        assertEquals(Prog.class.getName(), nextStarted().getComponent().getClassName());
    }

    void submitExpecting(Prog prog, String message) {
        tap(prog, R.id.btn_submit);
        assertEquals(message, toast());
    }

    /** Fills a new skill as a worker does, checking each missing-field message on the way. */
    Prog addSkill(String phone) throws Exception {
        loggedInAs(phone);
        Prog prog = Robolectric.buildActivity(Prog.class).setup().get();
        submitExpecting(prog, "请填写从业时长");
        type(prog, R.id.time_length, "5");
        submitExpecting(prog, "请选择项目");
        tap(prog, R.id.sel_prog);
        RecyclerView catalogue = list(prog.getWindow().getDecorView(), R.id.recycler_view);
        assertEquals(3, catalogue.getAdapter().getItemCount());
        ((ViewGroup) catalogue.getChildAt(1).findViewById(R.id.group_items)).getChildAt(0).performClick();
        assertEquals("水管维修", text(prog, R.id.sel_prog));
        tap(prog, R.id.recyclerview_com);
        submitExpecting(prog, "头像未上传");
        tap(prog, R.id.personal_img);
        pick(prog, 1);
        submitExpecting(prog, "至少3张图片");
        tap(prog, R.id.add_lifepic);
        pick(prog, 2);
        tap(prog, R.id.add_lifepic);
        pick(prog, 1);
        submitExpecting(prog, "请选择位置信息");
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tap(prog, R.id.sel_location);
        while (shadowOf(prog).getNextStartedActivityForResult() != null) {
            // Drops the permission dialog and what the screen started before, so only the grant's starts are left.
        }
        shadowOf(app()).grantPermissions(OrderActionTest.LOCATION);
        prog.onRequestPermissionsResult(1, OrderActionTest.LOCATION, new int[OrderActionTest.LOCATION.length]);
        Intent mapIntent = shadowOf(prog).getNextStartedActivityForResult().intent;
        assertNull(shadowOf(prog).getNextStartedActivityForResult());
        Mapbd map = mapAt(mapIntent, 39.903179, 116.397755);
        tap(map, R.id.done_btn);
        shadowOf(prog).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("天安门广场", text(prog, R.id.address_name));
        submitExpecting(prog, "介绍介绍自己，下单率更高");
        type(prog, R.id.say_yourself, "十年水电经验");
        tap(prog, R.id.btn_submit);
        return prog;
    }

    @Test
    public void newSkillIsSavedWithItsPicturesAndPlace() throws Exception {
        pictures(3);
        String phone = registerWorker("abc123");
        Prog prog = addSkill(phone);
        assertEquals("提交成功，等待审核", toast());
        assertTrue(prog.isFinishing());
        assertEquals(Myprogmanage.class.getName(), nextStarted().getComponent().getClassName());
        JSONObject skill = skills(phone).getJSONObject(0);
        assertEquals("4", skill.getString("prog_id"));
        assertEquals("5", skill.getString("time_length"));
        assertEquals("天安门广场", skill.getString("address_name"));
        assertEquals("北京市,北京市", skill.getString("provcity"));
        assertEquals("东城区", skill.getString("area"));
        assertEquals(3, skill.getString("life_pic").split(",").length);
        assertTrue(!skill.getString("life_pic").endsWith(","));
        for (String name : skill.getString("life_pic").split(",")) {
            assertNotNull(served("https://images.storage.example/images/" + name));
        }
        assertNotNull(served("https://files.example/pics/" + skill.getString("person_pic")));

        Prog again = addSkill(phone);
        assertEquals("已添加过该项目", toast());
        assertEquals(1, skills(phone).length());
        assertTrue(!again.isFinishing());
    }

    @Test
    public void editingKeepsTheSkillAndSavesChanges() throws Exception {
        String phone = withSkills(1);
        loggedInAs(phone);
        Myprogmanage manage = Robolectric.buildActivity(Myprogmanage.class).setup().get();
        list(manage.getWindow().getDecorView(), R.id.recyclerView).getChildAt(0).performClick();
        Prog prog = Robolectric.buildActivity(Prog.class, nextStarted()).setup().get();
        assertEquals("技能1", text(prog, R.id.sel_prog));
        assertEquals(3, list(prog.getWindow().getDecorView(), R.id.pic_recycler_view).getAdapter().getItemCount());
        tap(prog, R.id.sel_prog);
        assertEquals("项目不能修改", toast());
        type(prog, R.id.time_length, "8");
        network(false);
        tap(prog, R.id.btn_submit);
        assertEquals("提交失败", toast());
        assertFalse(prog.isFinishing());
        network(true);
        tap(prog, R.id.btn_submit);
        assertTrue(prog.isFinishing());
        assertEquals("8", skills(phone).getJSONObject(0).getString("time_length"));
        assertEquals(1, skills(phone).length());
    }
}
