// Stand-in for the Adobe Media SDK's MediaHeartbeat: logs each tracking call with the playhead and QoS it reads
// from its delegate, sends no heartbeat.
package com.adobe.primetime.va.simple;

import android.util.Log;

import java.util.Map;

public class MediaHeartbeat {
    private static final String TAG = "MediaHeartbeat";

    public interface MediaHeartbeatDelegate {
        MediaObject getQoSObject();

        Double getCurrentPlaybackTime();
    }

    public enum Event {
        /**
         * Fewer events than the SDK, which also has chapter, ad-skip and bitrate-change events.
         */
        BufferStart, BufferComplete, SeekStart, SeekComplete, AdBreakStart, AdStart, AdComplete, AdBreakComplete
    }

    /**
     * Empty here; the SDK defines the standard metadata key constants in these classes.
     */
    public static final class VideoMetadataKeys {
    }

    public static final class AdMetadataKeys {
    }

    private final MediaHeartbeatDelegate delegate;

    public MediaHeartbeat(MediaHeartbeatDelegate delegate, MediaHeartbeatConfig config) {
        Log.d(TAG, "MediaHeartbeat(" + config + ")");
        this.delegate = delegate;
    }

    /** Logs the call with what the delegate reports at that moment, as a heartbeat would carry it. */
    private void received(String call) {
        Log.d(TAG, call + " | playhead=" + delegate.getCurrentPlaybackTime() + ", qos=" + delegate.getQoSObject());
    }

    public static MediaObject createMediaObject(String name, String id, double length, String streamType) {
        Log.d(TAG, "createMediaObject(" + name + ", " + id + ", " + length + ", " + streamType + ")");
        MediaObject o = new MediaObject();
        o.values.put("name", name);
        o.values.put("id", id);
        o.values.put("length", length);
        o.values.put("streamType", streamType);
        return o;
    }

    public static MediaObject createAdBreakObject(String name, long position, double startTime) {
        Log.d(TAG, "createAdBreakObject(" + name + ", " + position + ", " + startTime + ")");
        MediaObject o = new MediaObject();
        o.values.put("name", name);
        o.values.put("position", position);
        o.values.put("startTime", startTime);
        return o;
    }

    public static MediaObject createAdObject(String name, String id, long position, double length) {
        Log.d(TAG, "createAdObject(" + name + ", " + id + ", " + position + ", " + length + ")");
        MediaObject o = new MediaObject();
        o.values.put("name", name);
        o.values.put("id", id);
        o.values.put("position", position);
        o.values.put("length", length);
        return o;
    }

    public static MediaObject createQoSObject(long bitrate, double startupTime, double fps, long droppedFrames) {
        Log.d(TAG, "createQoSObject(" + bitrate + ", " + startupTime + ", " + fps + ", " + droppedFrames + ")");
        MediaObject o = new MediaObject();
        o.values.put("bitrate", bitrate);
        o.values.put("startupTime", startupTime);
        o.values.put("fps", fps);
        o.values.put("droppedFrames", droppedFrames);
        return o;
    }

    public void trackSessionStart(MediaObject mediaInfo, Map<String, String> customData) {
        received("trackSessionStart(" + mediaInfo + ", " + customData + ")");
    }

    public void trackPlay() {
        received("trackPlay()");
    }

    public void trackPause() {
        received("trackPause()");
    }

    public void trackComplete() {
        received("trackComplete()");
    }

    public void trackSessionEnd() {
        received("trackSessionEnd()");
    }

    public void trackEvent(Event event, MediaObject info, Map<String, String> data) {
        received("trackEvent(" + event + ", " + info + ", " + data + ")");
    }
}
