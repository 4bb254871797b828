/*
 * Answers from the running API level alone and keeps no state. Callers branch on it to choose
 * between the content Uri and the path.
 */
package app.media.util;

import android.os.Build;

public class StorageCompat {
    /**
     * From Android 10 a picked file is read through its content Uri rather than its path.
     */
    public static boolean useContentUri() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
