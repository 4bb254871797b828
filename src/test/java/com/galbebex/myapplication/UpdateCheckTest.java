package com.galbebex.myapplication;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateCheckTest extends AppTest {
    View workerPage() {
        loggedInAs("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog startCheck = ShadowDialog.getLatestDialog();
        if (startCheck != null) {
            startCheck.findViewById(R.id.lefto).performClick();
        }
        tap(main, R.id.tab_mine);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
    }

    @Test
    public void olderVersionDownloadsTheUpdateAndOffersToInstall() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View page = workerPage();
        page.findViewById(R.id.check_version).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("版本号：1.1", text(dialog.findViewById(R.id.version).getRootView(), R.id.version));
        assertTrue(text(dialog.findViewById(R.id.contento).getRootView(), R.id.contento).contains("上拉加载更多"));
        dialog.findViewById(R.id.righto).performClick();
        assertEquals("开始下载...", toast());
        waitFor(() -> !dialog.isShowing());
        assertTrue(((ProgressBar) dialog.findViewById(R.id.proBars)).getProgress() > 90);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", nextStarted().getAction());
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue(install.getData().getPath().endsWith("1.1.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void currentVersionIsSaidToBeLatest() throws Exception {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.1";
        View page = workerPage();
        page.findViewById(R.id.check_version).performClick();
        assertEquals("已经是最新版本", toast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
