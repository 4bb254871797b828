/*
 * Tests the identity steps: Personinfo uploads three ID photos picked from the device, and
 * Ident_info submits the worker's details. Each photo tap opens the picker, and pick returns the
 * first picture. Then reported polls the backend until it records that side, before the next one
 * is taken, so the uploads finish in order.
 */
package com.galbebex.myapplication;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IdentityTest extends AppTest {
    /** Waits until the backend has been told that this side was uploaded. */
    static void reported(String phone, String side) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // Polls the worker record's ident_photos text every 20 ms for up to fifteen seconds.
        while (!worker(phone).getString("ident_photos").contains(side)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void threeIdPhotosAreUploadedBeforeGoingOn() throws Exception {
        List<String> photos = pictures(3);
        String phone = registerWorker("abc123");
        loggedInAs(phone);
        Personinfo screen = Robolectric.buildActivity(Personinfo.class).setup().get();
        // The three permissions are requested as the screen is created, in this order.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        tap(screen, R.id.imgz);
        pick(screen, 1);
        reported(phone, "ident_z");
        tap(screen, R.id.imgf);
        pick(screen, 1);
        reported(phone, "ident_f");
        tap(screen, R.id.submit_step);
        // With only two sides uploaded, the step refuses to go on.
        assertEquals("还有未上传的照片", toast());
        tap(screen, R.id.imgs);
        pick(screen, 1);
        reported(phone, "ident_s");
        // Waits until the third preview has loaded as a bitmap before checking the uploads.
        waitFor(() -> screen.sView.getDrawable() instanceof BitmapDrawable);
        byte[] photo = Files.readAllBytes(Path.of(photos.get(0)));
        for (String side : new String[]{"ident_z", "ident_f", "ident_s"}) {
            // Every side was picked as the first picture, so each upload must match that one file
            // byte for byte.
            assertArrayEquals(photo, served("https://images.storage.example/images/" + phone + "/" + side + ".jpg"));
        }
        tap(screen, R.id.submit_step);
        assertEquals(Ident_info.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void identityDetailsNeedAgreementAndEveryField() throws Exception {
        String phone = registerWorker("abc123");
        loggedInAs(phone);
        Ident_info screen = Robolectric.buildActivity(Ident_info.class).setup().get();
        tap(screen, R.id.submit);
        // The agreement check comes before any field check, so empty fields still give the
        // agreement toast.
        assertEquals("请勾选同意隐私条款", toast());
        screen.agreeCheckBox.setChecked(true);
        type(screen, R.id.name, "王师傅");
        type(screen, R.id.iden_num, "110101199001011234");
        type(screen, R.id.edt_agender, "男");
        tap(screen, R.id.submit);
        // Age is the only field left blank at this point.
        assertEquals("还有未填写的信息", toast());
        type(screen, R.id.edt_age, "36");
        tap(screen, R.id.submit);
        assertEquals("提交成功，等待审核", toast());
        assertTrue(screen.isFinishing());
        // A state of 1 in the worker's record at this endpoint shows the details went in for
        // review.
        assertEquals("1", call("https://api.service.example/shifu.php/admin/gj/get_yu_e/.php", "gj_telphone=" + phone).getJSONObject(0).getString("state"));
    }
}
