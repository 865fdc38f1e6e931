// Stand-in for the in-process HLS client of VideoPlayerViewHardwareAdvanced (the MediaCodec engine).
// It reads the master playlist's variants and the started variant's media playlist, and answers
// durations, positions and seeks from them. Once started, a thread downloads the variant's segments
// in order from the start position (a seek moves it on) and hands each to the MemoryBufferProcessor's
// processBuffer with its position; it holds off while MAX_MEDIABUFFERS_IN_QUEUE buffers wait, and
// a buffer the processor refuses (or that brings a bitrate switch) holds it off until the next
// start. A live stream without a start position starts at its live point; its playlist is read
// again once its segments are handed over, keeping one timeline (by media sequence); stop ends the
// downloads. A playlist or segment that fails to load is passed to the processor. The client
// bandwidth is the one measured on the last download. The software engine's stand-in
// (android_player) reads the playlists through it too, without a processor.
package com.akamai.media.hls;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HlsClient {
    private static final String TAG = "HlsClient";
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    public static int MAX_MEDIABUFFERS_IN_QUEUE = 10;
    private static final int HOLD_OFF = 50;

    private final MemoryBufferProcessor mProcessor;
    private final List<String> mVariantUrls = new ArrayList<String>();
    private int mFirstVariant;
    private final List<String> mSegments = new ArrayList<String>();
    // Start of each segment in seconds on the stream's timeline, and the media sequence of the first.
    private final List<Double> mStarts = new ArrayList<Double>();
    private int mSequence;
    private double mDuration;
    private boolean mLive;
    private int mStartPositionOffset;
    private long mBytes;
    private int mBandwidth;
    // The segment handed over next, whether it comes from a seek, and the download run: a start
    // or a stop ends the one before.
    private int mNext;
    private boolean mAfterSeek;
    private int mRun;

    public HlsClient(MemoryBufferProcessor processor) {
        mProcessor = processor;
    }

    /**
     * @return the variants by ascending bitrate, or null when the playlist cannot be read
     */
    public VariantItem[] loadMainPlaylist(String url) {
        Log.i(TAG, "loadMainPlaylist(" + url + ")");
        byte[] body = fetch(url, mProcessor != null);
        if (body == null) {
            return null;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        List<String> urls = new ArrayList<String>();
        List<VariantItem> variants = readVariants(url, text.split("\r?\n"), urls);
        if (variants.isEmpty() && text.contains("#EXTINF")) {
            // A media playlist is its own single variant.
            variants.add(new VariantItem(0, 0, 0, ""));
            urls.add(url);
        }
        VariantItem first = variants.isEmpty() ? null : variants.get(0);
        VariantItem[] items = variants.toArray(new VariantItem[0]);
        Arrays.sort(items);
        synchronized (this) {
            // A new stream, a new timeline.
            mSegments.clear();
            mVariantUrls.clear();
            for (VariantItem item : items) {
                mVariantUrls.add(urls.get(variants.indexOf(item)));
            }
            mFirstVariant = Arrays.asList(items).indexOf(first);
        }
        return items;
    }

    /**
     * @return the index, among the sorted variants, of the one the playlist lists first
     */
    public synchronized int getFirstVariantIndex() {
        Log.v(TAG, "getFirstVariantIndex()");
        return mFirstVariant;
    }

    /**
     * Loads the variant's media playlist and downloads its segments from the start position, or a
     * live stream without one (-1) from its live point. The start of the segment it starts with,
     * inside the stream, is the start position offset.
     */
    public void start(final int variant, int lastSequence, int dvrPosition, int startPosition, boolean primary) {
        Log.i(TAG, "start(" + variant + ", " + lastSequence + ", " + dvrPosition + ", " + startPosition + ", " + primary + ")");
        if (!read(variant, true)) {
            return;
        }
        final int run;
        synchronized (this) {
            mStartPositionOffset = 0;
            mNext = 0;
            if (startPosition != -1 && startPosition < mDuration && !mSegments.isEmpty()) {
                mNext = segmentAt(startPosition);
                mStartPositionOffset = startOf(mNext);
            } else if (startPosition == -1 && mLive) {
                mNext = Math.max(0, mSegments.size() - 3);
                mStartPositionOffset = mSegments.isEmpty() ? 0 : startOf(mNext);
            }
            mAfterSeek = false;
            run = ++mRun;
            notifyAll();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(run, variant);
            }
        }, TAG).start();
    }

    /**
     * Reads the variant's media playlist: its segments, their starts, its duration and whether it
     * is live. Its first segment starts where the segment of that media sequence started in the
     * playlist read before, else at 0.
     *
     * @param report whether a failure is passed to the processor
     * @return false when the playlist cannot be read
     */
    public boolean read(int variant, boolean report) {
        Log.v(TAG, "read(" + variant + ", " + report + ")");
        String url;
        synchronized (this) {
            url = mVariantUrls.get(variant);
        }
        byte[] body = fetch(url, report);
        if (body == null) {
            return false;
        }
        synchronized (this) {
            int sequence = 0;
            boolean complete = false;
            boolean event = false;
            List<String> segments = new ArrayList<String>();
            List<Double> durations = new ArrayList<Double>();
            String[] lines = new String(body, StandardCharsets.UTF_8).split("\r?\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                String uri = line.startsWith("#EXTINF:") ? nextUri(lines, i) : null;
                if (uri != null) {
                    segments.add(resolve(url, uri));
                    durations.add(Double.parseDouble(line.substring(8).split(",")[0].trim()));
                } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                    sequence = Integer.parseInt(line.substring(22).trim());
                } else if (line.equals("#EXT-X-ENDLIST")) {
                    complete = true;
                } else if (line.equals("#EXT-X-PLAYLIST-TYPE:EVENT")) {
                    event = true;
                }
            }
            int shift = sequence - mSequence;
            double total = mSegments.isEmpty() || shift < 0 || shift > mSegments.size() ? 0
                    : shift < mSegments.size() ? mStarts.get(shift) : mDuration;
            mSegments.clear();
            mSegments.addAll(segments);
            mStarts.clear();
            for (double duration : durations) {
                mStarts.add(total);
                total += duration;
            }
            mSequence = sequence;
            mDuration = total;
            mLive = !complete && !event;
        }
        return true;
    }

    /**
     * Hands the segments over in order until the run ends. A live playlist is read again after its
     * last segment's duration, going on after the segment handed over last.
     */
    private void download(int run, int variant) {
        while (true) {
            int queued = mProcessor.getBuffersInQueue();
            int i;
            int sequence;
            String url;
            long reread;
            synchronized (this) {
                if (run != mRun) {
                    return;
                }
                i = mNext;
                sequence = mSequence;
                url = i < mSegments.size() ? mSegments.get(i) : null;
                reread = url == null && mLive ? (long) (1000 * Math.max(1, i > 0 ? mDuration - mStarts.get(i - 1) : 0)) : 0;
            }
            if (reread > 0) {
                holdOff(run, i, reread);
                if (read(variant, false)) {
                    synchronized (this) {
                        mNext = mNext == i ? Math.max(0, i + sequence - mSequence) : mNext;
                    }
                }
                continue;
            }
            if (url == null || queued >= MAX_MEDIABUFFERS_IN_QUEUE) {
                // A VOD handed over waits for a seek or the end of the run.
                holdOff(run, i, url == null ? 0 : HOLD_OFF);
                continue;
            }
            byte[] data = fetch(url, true);
            if (data == null) {
                return;
            }
            int position;
            boolean last;
            boolean afterSeek;
            synchronized (this) {
                if (run != mRun || i != mNext) {
                    continue;
                }
                mNext = i + 1;
                position = startOf(i);
                last = !mLive && mNext == mSegments.size();
                afterSeek = mAfterSeek;
                mAfterSeek = false;
            }
            if (!mProcessor.processBuffer(url, data, variant, last, false, position, 0, afterSeek)) {
                return;
            }
        }
    }

    // Waits unless the run ended or a seek moved the next segment on meanwhile.
    private synchronized void holdOff(int run, int next, long millis) {
        if (run == mRun && next == mNext) {
            try {
                wait(millis);
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted: " + e);
            }
        }
    }

    public synchronized void stop(boolean freeResources) {
        Log.i(TAG, "stop(" + freeResources + ")");
        mRun++;
        notifyAll();
    }

    /**
     * @return the bandwidth of the last download, in kbps
     */
    public synchronized int getClientBandwidth() {
        Log.v(TAG, "getClientBandwidth()");
        return mBandwidth;
    }

    public synchronized SeekResult seekTo(int position) {
        Log.i(TAG, "seekTo(" + position + ")");
        return seek(position, mLive ? getDVRLength() : (int) Math.round(mDuration));
    }

    public synchronized SeekResult octoshapeSeekTo(int position, boolean isLive, int duration) {
        Log.i(TAG, "octoshapeSeekTo(" + position + ", " + isLive + ", " + duration + ")");
        return seek(position, isLive ? getDVRLength() : duration);
    }

    public synchronized boolean isLive() {
        Log.v(TAG, "isLive()");
        return mLive;
    }

    /**
     * @return the live point, three segments before the live edge, in seconds on the timeline
     */
    public synchronized int getDVRLength() {
        Log.v(TAG, "getDVRLength()");
        return mSegments.isEmpty() ? 0 : startOf(Math.max(0, mSegments.size() - 3));
    }

    public synchronized int getDuration() {
        Log.v(TAG, "getDuration()");
        return (int) Math.round(mDuration);
    }

    public synchronized long getNumberOfBytesDownloaded() {
        Log.v(TAG, "getNumberOfBytesDownloaded()");
        return mBytes;
    }

    /**
     * @return the start of the segment in seconds, or null for a segment not in the playlist
     */
    public synchronized PositionResult getPosition(String url, int offset) {
        Log.v(TAG, "getPosition(" + url + ", " + offset + ")");
        int i = mSegments.indexOf(url);
        if (i < 0) {
            return null;
        }
        PositionResult result = new PositionResult();
        result.setPositionInDVR(startOf(i));
        return result;
    }

    public synchronized int getStartPositionOffset() {
        Log.v(TAG, "getStartPositionOffset()");
        return mStartPositionOffset;
    }

    // A live seek lands no later than the live edge.
    private SeekResult seek(int position, int limit) {
        if (position < 0 || position > limit || mSegments.isEmpty()) {
            return null;
        }
        int i = segmentAt(position);
        if (mLive) {
            i = Math.min(i, Math.max(0, mSegments.size() - 3));
        }
        SeekResult result = new SeekResult();
        result.SegmentUrl = mSegments.get(i);
        result.Offset = startOf(i);
        // The downloads go on from there.
        mNext = i;
        mAfterSeek = true;
        notifyAll();
        return result;
    }

    private int startOf(int i) {
        return (int) Math.round(mStarts.get(i));
    }

    private int segmentAt(int position) {
        int i = 0;
        while (i + 1 < mSegments.size() && mStarts.get(i + 1) <= position) {
            i++;
        }
        return i;
    }

    /**
     * @return the body, or null; with report, a failure is passed to the processor
     */
    private byte[] fetch(String url, boolean report) {
        HttpURLConnection connection = null;
        try {
            long start = System.currentTimeMillis();
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code >= 400) {
                Log.e(TAG, "HTTP " + code + " for " + url);
                if (report) {
                    mProcessor.setLastErrorCode(0, code);
                }
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            synchronized (this) {
                mBytes += out.size();
                mBandwidth = (int) (out.size() * 8L / Math.max(1, System.currentTimeMillis() - start));
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "Cannot load " + url + ": " + e);
            if (report) {
                mProcessor.setLastErrorCode(-1, 0);
            }
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String nextUri(String[] lines, int i) {
        for (int j = i + 1; j < lines.length; j++) {
            String line = lines[j].trim();
            if (line.length() > 0 && !line.startsWith("#")) {
                return line;
            }
        }
        return null;
    }

    static String resolve(String base, String uri) {
        try {
            return new URL(new URL(base), uri).toString();
        } catch (IOException e) {
            return uri;
        }
    }

    /**
     * @return the variants of a master playlist in playlist order; urls gets the playlist URL of each
     */
    static List<VariantItem> readVariants(String base, String[] lines, List<String> urls) {
        List<VariantItem> variants = new ArrayList<VariantItem>();
        for (int i = 0; i < lines.length; i++) {
            String uri = lines[i].startsWith("#EXT-X-STREAM-INF:") ? nextUri(lines, i) : null;
            if (uri == null) {
                continue;
            }
            int bitrate = 0, width = 0, height = 0;
            String profile = "";
            Matcher m = ATTRIBUTE.matcher(lines[i].substring(18));
            while (m.find()) {
                String value = m.group(2).replace("\"", "");
                if (m.group(1).equals("BANDWIDTH")) {
                    bitrate = Integer.parseInt(value);
                } else if (m.group(1).equals("RESOLUTION")) {
                    String[] size = value.split("x");
                    width = Integer.parseInt(size[0]);
                    height = Integer.parseInt(size[1]);
                } else if (m.group(1).equals("CODECS")) {
                    profile = profileOf(value);
                }
            }
            variants.add(new VariantItem(bitrate, width, height, profile));
            urls.add(resolve(base, uri));
        }
        return variants;
    }

    /**
     * @return the H.264 profile named by an avc1 entry of the CODECS list, "" when there is none
     */
    private static String profileOf(String codecs) {
        for (String codec : codecs.split(",")) {
            codec = codec.trim();
            if (codec.startsWith("avc1.") && codec.length() >= 7) {
                int profile = Integer.parseInt(codec.substring(5, 7), 16);
                switch (profile) {
                    case 66: return "Baseline";
                    case 77: return "Main";
                    case 88: return "Extended";
                    case 100: return "High";
                    default: return "Profile " + profile;
                }
            }
        }
        return "";
    }
}
