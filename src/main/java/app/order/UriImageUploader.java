/*
 * Opens the content Uri through the context's ContentResolver and passes the stream to
 * ImageUploadActivity.upload. upload reads and closes the stream and posts it while this call
 * waits.
 */
package app.order;

import android.content.Context;
import android.net.Uri;

/**
 * Uploads a picture given by its content Uri, as ImageUploadActivity does for a file path.
 */
public class UriImageUploader {
    public Uri uri;
    public Context context;

    public UriImageUploader(Uri uri, Context context) {
        this.uri = uri;
        this.context = context;
    }

    public void uploadImage(String name) {
        try {
            // If the stream cannot be opened, the exception is printed and nothing is uploaded.
            ImageUploadActivity.upload(name, context.getContentResolver().openInputStream(uri));
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
