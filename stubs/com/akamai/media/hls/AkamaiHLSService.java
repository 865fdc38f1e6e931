// Stand-in for the library's local HLS service, which VideoPlayerViewHardware binds and talks to with
// Messenger messages. It reads the master and variant playlists the view asks for and answers the
// view's messages. Once a variant is started it downloads its segments from the one in play, paced
// as it would serve them (a segment per its duration, on the main looper), and sends 14 with the
// bandwidth measured on each and 19 after the last segment of a VOD; a live playlist is read again
// before each segment and each seek, and followed by media sequence. A seek goes on from its
// segment, a switch with the new variant from the next segment (18 tells its start); 12 stops the
// downloads, 13 goes on with the segment after the one in play, and unregistering ends them. It
// serves no RTSP stream (rtsp://localhost:7655/...).
package com.akamai.media.hls;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AkamaiHLSService extends Service {

    private static final String TAG = "AkamaiHLSService";

    private final Handler handler = new IncomingHandler();
    private final Messenger messenger = new Messenger(handler);

    // Variant playlist URL by bitrate, from the last master playlist
    private final Map<Integer, String> variantUrls = new HashMap<>();
    // The variant being played: its playlist, its segments, their start times (s), the media
    // sequence of the first, and its length (s)
    private String variantUrl;
    private final List<String> segmentUrls = new ArrayList<>();
    private final List<Double> segmentStarts = new ArrayList<>();
    private int sequence;
    private double length;
    private boolean live;
    private int startPosition = -1;
    // The media sequence of the segment in play
    private int currentSegment;
    private int startOffset;
    // The serving run (a start or a seek begins one, unregistering ends it), the run 12 ended and the
    // bytes downloaded
    private int run;
    private int stoppedRun;
    private long bytes;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind(" + intent.getComponent() + ")");
        return messenger.getBinder();
    }

    private class IncomingHandler extends Handler {
        IncomingHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            final Messenger client = msg.replyTo;
            switch (msg.what) {
                case 1:
                    Log.i(TAG, "register client");
                    break;
                case 2:
                    Log.i(TAG, "unregister client");
                    newRun();
                    break;
                case 3:
                    final String url = msg.getData().getString("HlsServerUrl");
                    startPosition = msg.getData().getInt("StartPositionKey", -1);
                    Log.i(TAG, "load main playlist " + url + " from " + startPosition + " s");
                    new Thread() {
                        @Override
                        public void run() {
                            loadMainPlaylist(url, client);
                        }
                    }.start();
                    break;
                case 5:
                case 15:
                    final int bitrate = msg.arg1;
                    final boolean isSwitch = msg.what == 15;
                    Log.i(TAG, (isSwitch ? "switch to bitrate " : "start at bitrate ") + bitrate);
                    new Thread() {
                        @Override
                        public void run() {
                            loadVariant(bitrate, isSwitch, client);
                        }
                    }.start();
                    break;
                case 10:
                    final int position = msg.arg1;
                    Log.i(TAG, "seek " + position);
                    new Thread() {
                        @Override
                        public void run() {
                            refresh();
                            int start = seek(position);
                            reply(client, 11, start, 0, null);
                            if (start != -1) {
                                serve(newRun(), currentSegment, client);
                            }
                        }
                    }.start();
                    break;
                case 12:
                    Log.i(TAG, "pause downloading");
                    stoppedRun = newRun();
                    break;
                case 13:
                    Log.i(TAG, "resume downloading");
                    if (stoppedRun == run) {
                        serve(newRun(), currentSegment + 1, client);
                    }
                    break;
                case 16:
                    Log.i(TAG, "report position");
                    reply(client, 17, 0, 0, position());
                    break;
                case 21:
                    Log.i(TAG, "net session mode " + msg.arg1);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Replies 4: arg1 0 with the variants in playlist order, or -1 with the HTTP status in arg2.
     */
    private void loadMainPlaylist(String url, Messenger client) {
        List<String> lines = new ArrayList<>();
        int status = fetch(url, lines);
        if (status != 200) {
            reply(client, 4, -1, status, null);
            return;
        }
        List<String> urls = new ArrayList<>();
        List<VariantItem> variants = HlsClient.readVariants(url, lines.toArray(new String[0]), urls);
        synchronized (this) {
            variantUrls.clear();
            for (int i = 0; i < variants.size(); i++) {
                variantUrls.put(variants.get(i).getBitrate(), urls.get(i));
            }
        }
        Bundle data = new Bundle();
        data.putParcelableArray("Bandwidths", variants.toArray(new VariantItem[0]));
        reply(client, 4, 0, 0, data);
    }

    /**
     * Reads the variant playlist of the bitrate and replies 6 (after 18 with the start (s) of the
     * segment it goes on from, on a switch): arg1 0 for live with the DVR length in arg2, 1 for on
     * demand with the duration, -1 with the HTTP status.
     */
    private void loadVariant(int bitrate, boolean isSwitch, Messenger client) {
        String url;
        synchronized (this) {
            url = variantUrls.get(bitrate);
        }
        int status = url == null ? 0 : read(url);
        if (status != 200) {
            reply(client, 6, -1, status, null);
            return;
        }
        int offset;
        synchronized (this) {
            variantUrl = url;
            int next = Math.max(0, currentSegment + 1 - sequence);
            offset = (int) (next < segmentStarts.size() ? segmentStarts.get(next) : length);
            if (isSwitch) {
                startOffset = 0;
            } else {
                // Live starts at the last segment, on demand at the asked position
                currentSegment = sequence + segmentAt(live ? length : startPosition);
                startOffset = segmentUrls.isEmpty() ? 0 : (int) (double) segmentStarts.get(currentSegment - sequence);
            }
        }
        if (isSwitch) {
            reply(client, 18, bitrate, offset, null);
        }
        reply(client, 6, live ? 0 : 1, (int) length, null);
        if (!isSwitch) {
            serve(newRun(), currentSegment, client);
        }
    }

    /**
     * Reads the variant playlist: its segments, their starts, its media sequence, its length and
     * whether it is live.
     *
     * @return the HTTP status, 0 when the server could not be reached
     */
    private int read(String url) {
        List<String> lines = new ArrayList<>();
        int status = fetch(url, lines);
        if (status != 200) {
            return status;
        }
        synchronized (this) {
            segmentUrls.clear();
            segmentStarts.clear();
            sequence = 0;
            length = 0;
            live = true;
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (line.startsWith("#EXTINF:") && i + 1 < lines.size()) {
                    segmentStarts.add(length);
                    segmentUrls.add(HlsClient.resolve(url, lines.get(++i)));
                    length += Double.parseDouble(line.substring(8).split(",")[0]);
                } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                    sequence = Integer.parseInt(line.substring(22));
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    live = false;
                }
            }
        }
        return status;
    }

    private synchronized int newRun() {
        return ++run;
    }

    /**
     * Downloads the segment of the media sequence (or the first one listed after it) and, after its
     * duration, goes on with the next, while the run lasts; after the last segment of a VOD it sends
     * 19. A live playlist is read again first; while it does not list the segment yet, it waits the
     * last segment's duration and reads it again.
     */
    private void serve(final int serving, final int next, final Messenger client) {
        new Thread() {
            @Override
            public void run() {
                final String url;
                final int served;
                final long millis;
                refresh();
                synchronized (AkamaiHLSService.this) {
                    if (serving != run) {
                        return;
                    }
                    int index = Math.max(0, next - sequence);
                    if (index >= segmentUrls.size() && !live) {
                        reply(client, 19, 0, 0, null);
                        return;
                    }
                    int last = Math.min(index, segmentUrls.size() - 1);
                    url = index < segmentUrls.size() ? segmentUrls.get(index) : null;
                    served = url != null ? sequence + index : next - 1;
                    if (url != null) {
                        currentSegment = served;
                    }
                    millis = last < 0 ? 1000 : (long) (((last + 1 < segmentStarts.size() ? segmentStarts.get(last + 1) : length)
                            - segmentStarts.get(last)) * 1000);
                }
                if (url != null) {
                    download(url, client);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        serve(serving, served + 1, client);
                    }
                }, millis);
            }
        }.start();
    }

    /**
     * Reads a live variant's playlist again, so that segments and positions follow its window.
     */
    private void refresh() {
        String url;
        synchronized (this) {
            url = live ? variantUrl : null;
        }
        if (url != null) {
            read(url);
        }
    }

    /**
     * Sends 14 with the bandwidth measured on the segment (bps) and the bytes downloaded so far.
     */
    private void download(String url, Messenger client) {
        HttpURLConnection connection = null;
        try {
            long start = System.currentTimeMillis();
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            long size = 0;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                size += n;
            }
            Bundle data = new Bundle();
            synchronized (this) {
                bytes += size;
                data.putLong("BytesLenPositionKey", bytes);
            }
            reply(client, 14, (int) (size * 8000 / Math.max(1, System.currentTimeMillis() - start)), 0, data);
        } catch (IOException e) {
            Log.e(TAG, "download " + url + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * @param position seconds on demand; on live, seconds from the live edge (0 or less)
     * @return the start (s) of the segment the stream goes on from, -1 when nothing is loaded
     */
    private synchronized int seek(int position) {
        if (segmentUrls.isEmpty()) {
            return -1;
        }
        currentSegment = sequence + segmentAt(live ? length + position : position);
        startOffset = 0;
        return (int) (double) segmentStarts.get(currentSegment - sequence);
    }

    private synchronized Bundle position() {
        Bundle data = new Bundle();
        if (segmentUrls.isEmpty()) {
            return data;
        }
        // A segment gone from a live window is taken for the window's first
        int index = Math.max(0, Math.min(currentSegment - sequence, segmentUrls.size() - 1));
        double position = segmentStarts.get(index);
        data.putInt("DVRPositionKey", (int) position);
        data.putLong("DatePositionKey", System.currentTimeMillis() - (long) ((length - position) * 1000));
        data.putInt("StartOffsetPositionKey", startOffset);
        data.putString("CurrentSegmentUrlKey", segmentUrls.get(index));
        return data;
    }

    private int segmentAt(double seconds) {
        int index = 0;
        for (int i = 0; i < segmentStarts.size(); i++) {
            if (segmentStarts.get(i) <= seconds) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Reads the playlist's lines into lines.
     *
     * @return the HTTP status, 0 when the server could not be reached
     */
    private static int fetch(String url, List<String> lines) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            if (status == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                for (String line; (line = reader.readLine()) != null; ) {
                    lines.add(line.trim());
                }
                reader.close();
            }
            return status;
        } catch (IOException e) {
            Log.e(TAG, "fetch " + url + " failed", e);
            return 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void reply(Messenger client, int what, int arg1, int arg2, Bundle data) {
        Message msg = Message.obtain(null, what, arg1, arg2);
        if (data != null) {
            msg.setData(data);
        }
        try {
            client.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "reply " + what + " failed", e);
        }
    }
}
