/*
 * Reads a whole picture into memory, then POSTs it as image/jpeg to UPLOAD_URL plus name plus
 * ".jpg" on a new thread, and blocks the caller until that thread ends. uploadImage opens the file
 * at path, while UriImageUploader calls upload with a content stream. Errors on either side are
 * printed, not returned, so callers cannot tell a failed upload from a finished one.
 */
package app.order;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a local picture file to the picture host, where it is served as
 * https://images.storage.example/images/ + name + ".jpg".
 */
public class ImageUploadActivity {
    public static final String UPLOAD_URL = "https://images.storage.example/images/";
    public String path;

    public ImageUploadActivity(String path) {
        this.path = path;
    }

    public void uploadImage(String name) {
        try {
            // If the path is missing, FileInputStream throws, the exception is printed, and
            // nothing is sent.
            upload(name, new FileInputStream(path));
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Sends the bytes on a worker thread and waits for it.
     */
    public static void upload(final String name, final InputStream inputStream) throws Exception {
        // The stream is read to its end and closed here, before the thread starts, so the worker
        // thread only touches the byte array.
        final byte[] data = StreamUtil.readBytes(inputStream);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(UPLOAD_URL + name + ".jpg").openConnection();
                    // 5000 ms bounds only the connect step. The response code is read and not
                    // checked.
                    connection.setConnectTimeout(5000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "image/jpeg");
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(data);
                    outputStream.close();
                    // Reading the status sends the request and waits for the reply.
                    connection.getResponseCode();
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        });
        thread.start();
        // join makes upload synchronous. It returns only after the response code has been read or
        // the exception printed.
        thread.join();
    }
}
