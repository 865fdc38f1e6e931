package com.akamai.media.hls.httpdownloaders;

import com.akamai.utils.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads over HTTP for the player. The last download error is kept until it is fetched, so the
 * container or the app can report it.
 */
public class HttpDownloader {

    private static final String TAG = "HttpDownloader";

    /**
     * Only the latest failure is kept, and a newer one overwrites an unfetched one.
     */
    private static Exception latestException;

    /**
     * Returns null when nothing has failed since the last fetch.
     */
    public static synchronized Exception fetchLatestExceptionAndNullify() {
        Exception exception = latestException;
        latestException = null;
        return exception;
    }

    private static synchronized void setLatestException(Exception exception) {
        latestException = exception;
    }

    /**
     * @return the body as UTF-8 text, or null when the download failed
     */
    public static String download(String url) {
        return request(url, true);
    }

    /**
     * @return the Content-Type the server answers a GET with ("" when it sends none), or null when
     * the request failed
     */
    public static String getContentType(String url) {
        return request(url, false);
    }

    /**
     * Runs the request on a thread of its own and waits for it, since Android refuses network use
     * on the main thread.
     */
    private static String request(final String url, final boolean readBody) {
        // An array so that the anonymous thread can hand back its result.
        final String[] result = new String[1];
        Thread thread = new Thread() {
            @Override
            public void run() {
                result[0] = connect(url, readBody);
            }
        };
        thread.start();
        try {
            // Blocks the caller until the request has finished.
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns whatever result[0] holds, which may still be
            // null while the thread runs on.
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    private static String connect(String url, boolean readBody) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            // HTTP error statuses count as failures, so they are recorded and null is returned.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            if (!readBody) {
                String contentType = connection.getContentType();
                // "" keeps a missing Content-Type apart from a failed request, which gives null.
                return contentType == null ? "" : contentType;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogManager.error(TAG, "Download of " + url + " failed: " + e);
            setLatestException(e);
            return null;
        } finally {
            if (connection != null) {
                // Frees the connection on every path, whether the request succeeded or failed.
                connection.disconnect();
            }
        }
    }
}
