/*
 * Fetches a URL with one HTTP GET through a client created for that call alone, and returns the
 * whole response body as bytes. It returns null when the status is not 200, when there is no
 * entity, or when any exception is thrown.
 */
package cn.melnodex.child.story.util;

import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpFetcher {

    public static final byte[] CRLF = {
            '\r', '\n'
    };

    public static final int CONNECT_TRY = 3;

    public static int SOCKET_CONNECT_TIMEOUT = 8 * 1000;

    public static int SOCKET_READ_TIMEOUT = 30 * 1000;

    public static boolean NEED_HOST_RESOVLING = false;


    public static byte[] fetchBytes(String url) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response;
        byte[] bytes = null;
        try {
            HttpGet httpGet = new HttpGet(url);
            response = httpClient.execute(httpGet);
            StatusLine status = response.getStatusLine();
            if (status != null) {
                int code = status.getStatusCode();
                // Only status 200 yields bytes: a 404 returns null, just as a thrown exception
                // does, while a 200 with an empty body returns an empty array.
                if (code == HttpURLConnection.HTTP_OK) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        // The content stream is read to the end here; shutting the client down closes it.
                        bytes = StreamUtils.readAllBytes(entity.getContent());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the per-call client's connections are released even after an
            // exception.
            httpClient.getConnectionManager().shutdown();
        }
        return bytes;
    }

}
