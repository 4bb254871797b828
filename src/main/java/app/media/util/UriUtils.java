/*
 * Finds an image path in the external MediaStore images table and builds a content Uri from the
 * row's _ID. A path the table does not hold falls back to a file Uri.
 */
package app.media.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class UriUtils {
    /**
     * The MediaStore content Uri of the image at path; a file Uri when the media store does not
     * know the file.
     */
    public static Uri fromPath(Context context, String path) {
        // The DATA column must equal the path exactly, so the same file written in another form of
        // path finds no row.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);
        // The query may return null. In that case, just as with an empty result, the method
        // returns the file Uri.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                }
            } finally {
                // The finally block closes the cursor even when the row is found and returned
                // early.
                cursor.close();
            }
        }
        return Uri.fromFile(new File(path));
    }
}
