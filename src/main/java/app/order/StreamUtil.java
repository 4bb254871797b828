/*
 * Copies a stream into a growing byte array in reads of up to 1024 bytes until read returns -1,
 * then closes the stream.
 */
package app.order;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamUtil {
    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readBytes(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // read may fill less than the buffer, so only len bytes are copied. A 2500-byte file, for
        // example, arrives as 1024, 1024 and 452.
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        inputStream.close();
        return outputStream.toByteArray();
    }
}
