// Stand-in for the Google IMA SDK's StreamRequest: a live (asset key) or VOD (content source and video id) stream with ads; it makes the stream URL from these (no network).
package com.google.ads.interactivemedia.v3.api;

import android.net.Uri;

import java.util.Map;

public class StreamRequest {
    private static final String STREAM_BASE = "https://dai.invalid/";

    private final boolean live;
    private final String assetKey;
    private final String contentSourceId;
    private final String videoId;
    private final StreamDisplayContainer displayContainer;
    private String manifestSuffix;
    private Map<String, String> adTagParameters;

    StreamRequest(boolean live, String assetKey, String contentSourceId, String videoId,
                  StreamDisplayContainer displayContainer) {
        this.live = live;
        this.assetKey = assetKey;
        this.contentSourceId = contentSourceId;
        this.videoId = videoId;
        this.displayContainer = displayContainer;
    }

    public void setManifestSuffix(String manifestSuffix) {
        this.manifestSuffix = manifestSuffix;
    }

    /**
     * These parameters only show in toString here; the IMA SDK sends them with the stream request.
     */
    public void setAdTagParameters(Map<String, String> adTagParameters) {
        this.adTagParameters = adTagParameters;
    }

    StreamDisplayContainer getDisplayContainer() {
        return displayContainer;
    }

    /** The asset key of a live stream, the video id of a VOD stream. */
    String getStreamKey() {
        return live ? assetKey : videoId;
    }

    /** The stream's URL, or null when the request does not name a stream. */
    String getStreamUrl() {
        String path;
        if (live) {
            if (isEmpty(assetKey)) {
                return null;
            }
            path = "live/" + Uri.encode(assetKey);
        } else {
            if (isEmpty(contentSourceId) || isEmpty(videoId)) {
                return null;
            }
            path = "vod/" + Uri.encode(contentSourceId) + "/" + Uri.encode(videoId);
        }
        return STREAM_BASE + path + "/master.m3u8" + (manifestSuffix == null ? "" : manifestSuffix);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    @Override
    public String toString() {
        return "StreamRequest{" + (live ? "live " + assetKey : "vod " + contentSourceId + "/" + videoId)
                + ", suffix=" + manifestSuffix + ", adTagParameters=" + adTagParameters + "}";
    }
}
