/*
 * Reads an input stream fully into a byte array, 1024 bytes at a time.
 */
package cn.melnodex.child.story.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    public static final int MAX_BUFFER_BYTES = 2048;

    public static byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int readLen;
        // Stops when read returns -1 at end of stream, or 0; the stream is left open for the
        // caller to close.
        while ((readLen = is.read(buf, 0, buf.length)) > 0) {
            bos.write(buf, 0, readLen);
        }
        return bos.toByteArray();
    }

}
