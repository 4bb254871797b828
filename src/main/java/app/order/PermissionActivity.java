/*
 * Makes sure the permissions named in the "permissions" extra are granted, registers the push
 * account and closes. On API 23 and above, if any permission is missing, it requests the whole set
 * with request code 1, and the result callback registers once at least one permission is granted.
 * Below API 23 there is no runtime check, so it registers at once.
 */
package app.order;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.galbebex.myapplication.MyApplication;

public class PermissionActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The caller must supply this extra, because the loop reads its length.
            String[] permissions = getIntent().getStringArrayExtra("permissions");
            boolean needRequest = false;
            // Stops at the first permission not yet granted; one missing permission is enough to
            // request the whole array, including those already granted.
            for (int i = 0; i < permissions.length; ++i) {
                int state = checkSelfPermission(permissions[i]);
                if (state != PackageManager.PERMISSION_GRANTED) {
                    needRequest = true;
                    break;
                }
            }
            if (needRequest) {
                requestPermissions(permissions, 1);
                return;
            }
        }
        // Nothing to ask: register now, as a grant would.
        MyApplication.registerPushAccount(this);
        // finish runs here and in the result callback, so the activity ends whether or not a
        // request was needed.
        finish();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the requestPermissions call above; results for other codes are ignored.
        switch (requestCode) {
            case 1: {
                boolean granted = false;
                // Registers if any single permission was granted, not only when all were. For two
                // permissions with results denied and granted, granted becomes true. An empty
                // result array, as when the request is interrupted, leaves it false.
                for (int i = 0; i < grantResults.length; ++i) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) granted = true;
                }
                if (granted) {
                    Log.w("PermissionActivity", "Permissions granted:");
                    MyApplication.registerPushAccount(this);
                }
                finish();
                break;
            }
        }
    }
}
