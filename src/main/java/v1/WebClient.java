package v1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads the levels list and the level images over HTTP.
 */
public class WebClient {

    private static final int TIMEOUT_MS = 15000;

    /**
     * The context is neither kept nor used.
     */
    public WebClient(Context context) {
    }

    /**
     * Returns the response body as text; a connection failure or an error status throws.
     */
    public String download(String url) throws IOException {
        return new String(fetch(url), StandardCharsets.UTF_8);
    }

    /**
     * Returns the decoded image, or null when it can't be downloaded or decoded.
     */
    public Bitmap loadBitmap(String url) {
        try {
            byte[] image = fetch(url);
            // Bytes that don't decode as an image give null from decodeByteArray, the same as a
            // failed download.
            return BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read wait at most 15 s, then throw SocketTimeoutException, which is
        // an IOException.
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // getInputStream throws for an error status, so an error page's body is never returned.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
