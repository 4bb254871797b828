/*
 * Compares dotted version strings as numbers. It also reads the installed versionName from the
 * package manager for this app's own package.
 */
package app.order;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {
    /**
     * Compares dotted versions part by part as numbers: -1 when installed is older than offered,
     * 0 when equal, 1 when newer. A missing part counts as 0, so "1.2" equals "1.2.0".
     */
    public static int compareVersion(String installed, String offered) {
        String[] a = installed.split("\\.");
        String[] b = offered.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // The parts are compared as numbers, not text, so "1.10" beats "1.9" because 10 > 9. A
            // part that is not a number, such as "2-beta", throws NumberFormatException.
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                // The result comes from the first part that differs. "2.0" against "1.9.9" returns
                // 1 at i = 0, and the later parts are never read.
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
