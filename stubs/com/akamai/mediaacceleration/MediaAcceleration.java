// Stand-in for the media acceleration SDK, which serves streams to the player through a local
// proxy. This one runs no proxy: a stream's URL comes back unchanged.
package com.akamai.mediaacceleration;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import javax.net.ssl.X509TrustManager;

public final class MediaAcceleration {

    private static final String TAG = "MediaAcceleration";

    public static boolean start(Context context, String logLevel) {
        Log.i(TAG, "start(" + context.getPackageName() + ", " + logLevel + ")");
        return true;
    }

    public static String getLocalhostURI(String url) throws IOException {
        Log.i(TAG, "getLocalhostURI(" + url + ")");
        return url;
    }

    public static void stop() {
        Log.i(TAG, "stop()");
    }

    public static String version() {
        Log.i(TAG, "version()");
        return "stand-in";
    }

    public static boolean setLogLevel(String logLevel) {
        Log.i(TAG, "setLogLevel(" + logLevel + ")");
        return true;
    }

    public static boolean allowCookieSharing(String scheme, String domain) {
        Log.i(TAG, "allowCookieSharing(" + scheme + ", " + domain + ")");
        return true;
    }

    public static void setCustomCertificateVerifier(X509TrustManager trustManager) {
        Log.i(TAG, "setCustomCertificateVerifier(" + trustManager + ")");
    }

    public static void setCustomCertificateVerifier(CertificateChainVerifier verifier) {
        Log.i(TAG, "setCustomCertificateVerifier(" + verifier + ")");
    }
}
