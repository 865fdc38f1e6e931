/*
 * Routes a video URL through the MediaAcceleration SDK and returns a localhost URL to play from,
 * or the original URL if the lookup throws an IOException. Static fields hold a started flag
 * shared across calls and the status of the latest requested stream. getUri resets that status
 * before each attempt, and stop clears it; the remaining methods pass settings straight to the
 * SDK.
 */
package com.akamai.media.acceleration;

import android.content.Context;
import android.util.Log;

import com.akamai.media.VideoPlayerContainer;
import com.akamai.mediaacceleration.CertificateChainVerifier;
import com.akamai.mediaacceleration.MediaAcceleration;
import com.akamai.utils.Utils;

import java.io.IOException;

import javax.net.ssl.X509TrustManager;

public class AkamaiMediaAcceleration {
    private static final String LOG_TAG = AkamaiMediaAcceleration.class.getSimpleName();
    public static final String VERSION = "6.111.e8";
    /**
     * Set by a successful MediaAcceleration.start; while it is false, each getUri call tries to
     * start the SDK again.
     */
    private static boolean isStarted = false;
    private static String latestUrl;
    private static String latestLocalhostUrl;
    private static boolean isLatestStreamAccelerated;

    public static String getUri(String videoUri, Context context) {
        Utils.checkModuleVersion(LOG_TAG, VERSION);
        // Resetting first means that if getLocalhostURI throws, the status reads as not
        // accelerated with an empty localhost URL instead of keeping the previous stream's values.
        resetLatestStatus(videoUri);

        if (!isStarted) {
            isStarted = MediaAcceleration.start(context, "error");
        }

        // A failed start is only logged, and the code still asks the SDK for a localhost URI
        // below.
        if (!isStarted) {
            Log.e(LOG_TAG, "Could not start the MediaAcceleration SDK. This should normally not happen.");
        }

        try {
            Log.i(LOG_TAG, "Akamai's AMP SDK v" + VERSION + " and MAE SDK v" + getMaeVersion());
            String localhostUri = MediaAcceleration.getLocalhostURI(videoUri);
            Log.i(LOG_TAG, "Original  URI: <" + videoUri + ">");
            Log.i(LOG_TAG, "Localhost URI: <" + localhostUri + ">");

            // Store the data so the App can query the latest stream
            AkamaiMediaAcceleration.latestLocalhostUrl = localhostUri;
            // Reached only when getLocalhostURI returns without throwing.
            AkamaiMediaAcceleration.isLatestStreamAccelerated = true;

            return localhostUri;
        } catch (IOException ex) {
            Log.e(LOG_TAG, "Got error " + ex.getMessage() + " when calling MediaAcceleration.getLocalhostURI." +
                    " We will use the original URI instead");

            return videoUri;
        }
    }

    private static void resetLatestStatus(String videoUri) {
        AkamaiMediaAcceleration.latestUrl = videoUri;
        AkamaiMediaAcceleration.latestLocalhostUrl = "";
        AkamaiMediaAcceleration.isLatestStreamAccelerated = false;
    }

    public static void prepareResource(String mediaAssetUrl, VideoPlayerContainer videoPlayerContainer) {
        // The container's context is what getUri uses to start the SDK if it is not started yet.
        String uri = getUri(mediaAssetUrl, videoPlayerContainer.getContext());
        videoPlayerContainer.prepareResource(uri);
    }

    /**
     * The started flag is cleared here, so a later getUri starts the SDK again.
     */
    public static void stop() {
        // Reset with an empty string so the latest URLs become empty.
        resetLatestStatus("");
        MediaAcceleration.stop();
        isStarted = false;
    }

    public static String getLatestUrl() {
        return latestUrl;
    }

    public static String getLatestLocalhostUrl() {
        return latestLocalhostUrl;
    }

    public static boolean isLatestStreamAccelerated() {
        return isLatestStreamAccelerated;
    }

    public static String getMaeVersion() {
        return MediaAcceleration.version();
    }

    /**
     * Returns the SDK's result unchanged.
     */
    public static boolean setLogLevel(String logLevel) {
        return MediaAcceleration.setLogLevel(logLevel);
    }

    public static boolean allowCookieSharing(String scheme, String domain) {
        return MediaAcceleration.allowCookieSharing(scheme, domain);
    }

    public static void setCustomCertificateVerifier(X509TrustManager trustManager) {
        MediaAcceleration.setCustomCertificateVerifier(trustManager);
    }

    public static void setCustomCertificateVerifier(CertificateChainVerifier customVerifier) {
        MediaAcceleration.setCustomCertificateVerifier(customVerifier);
    }
}
