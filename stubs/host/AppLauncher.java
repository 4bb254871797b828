// Stand-in for the Android device that hosts the app: Robolectric plays it. Started from the
// README, this runs the app from its launcher as a device would (MyApplication, then Splash, then
// each screen it opens by itself), prints each screen's class and saves a picture of it to
// target/screens/.
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.galbebex.myapplication.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.galbebex.myapplication", Splash.class.getName());
        Deque<Activity> shown = new ArrayDeque<Activity>();
        // Stops after ten screens, or as soon as no screen starts another one, while a device
        // would keep running.
        for (int step = 1; intent != null && step <= 10; step++) {
            if (intent.getComponent() != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                shown.push(Robolectric.buildActivity(screen, intent).setup().get());
            } else {
                // A permission request: the device's user allows it, and the screen under it shows.
                ShadowActivity.PermissionsRequest request = Shadows.shadowOf(shown.peek()).getLastRequestedPermission();
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so
                // every permission reads as granted; a device's user could refuse it.
                shown.peek().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
                System.out.println("  allowed: " + String.join(", ", request.requestedPermissions));
                while (shown.peek().isFinishing()) {
                    shown.pop();
                }
            }
            System.out.println("screen " + step + ": " + shown.peek().getClass().getName());
            save(shown.peek(), step);
            // Moves the main looper's clock on three seconds, so work posted with a shorter delay
            // runs before the next started screen is read.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            while (!shown.isEmpty() && shown.peek().isFinishing()) {
                shown.pop();
            }
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    static void save(Activity activity, int step) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file);
    }
}
