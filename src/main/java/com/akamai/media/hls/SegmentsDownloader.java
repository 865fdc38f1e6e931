/*
 * Coordinates the loading of an HLS media playlist and hands its segments out one at a time to two
 * worker threads. The downloader thread reloads the playlist from the primary or backup URL
 * through reloadPlaylist. Each reload re-anchors mCurrentSegmentIndex after the last segment
 * handed out, at a requested start position, or at a live-edge default. The processing thread
 * pulls items through getNextMediaSegment, while seeks, reloads and position queries share
 * mPlaylist and the segment indices under mLock. start must be called after construction to launch
 * the threads, and stop asks them to end with bounded waits; positions and durations are in whole
 * seconds.
 */
package com.akamai.media.hls;

import android.util.Log;

import com.akamai.utils.LogManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SegmentsDownloader {

    private ArrayList<AudioGroupInfo> mAudioTracks = null;

    /**
     * Chooses the URL that getPlaylistPath returns; switchPrimaryBackupStreams toggles it.
     */
    private boolean mWorkingWithPrimary = true;
    private PlayListParser mPlaylist = null;
    /**
     * Set false when reloadPlaylist receives content identical, ignoring case, to the loaded
     * playlist, and true for any other reload.
     */
    private boolean mPlaylistChanged = true;
    private String mPrimaryPlaylistUrl;
    private String mBackupPlaylistUrl;
    private Hashtable<String, String> mCookies;

    /**
     * Stays true until the first reload with a valid, non-empty playlist; that reload applies the
     * last-played sequence and start position, and later reloads resume after the last downloaded
     * segment.
     */
    private boolean mFirstlyLoaded = true;
    /**
     * Running sum of rounded durations of the segments before the one chosen by
     * getSeekingSegmentIndex, i.e. that segment's start in seconds.
     */
    private int mSegmentOffset;
    /**
     * Seconds into the chosen segment at which playback should begin.
     */
    private int mSeekOffset;
    private MemoryBufferProcessor mProcessor;
    /**
     * Set by a primary/backup switch so the next segment handed out is flagged with a forced
     * discontinuity.
     */
    private boolean mNextSegmentIsFromSwitch = false;
    private SegmentsDownloaderThread mSegmentsDownloaderThread;
    public SegmentProcessingThread mSegmentProcessingThread;
    /**
     * Must be reentrant: getSeekingSegmentIndex and hasNextMediaSegment lock again while
     * executeSeekAction, reloadPlaylist or getNextMediaSegment already hold it.
     */
    private final Lock mLock = new ReentrantLock();

    /**
     * URL and media sequence of the last segment handed out; reloadPlaylist uses them to find
     * where to continue in a refreshed playlist.
     */
    private String mLastDownloadedSegmentUrl = null;
    private long mLastDownloadedSegmentMediaSequence = 0;

    /**
     * Index of the next segment to hand out; -1 means no usable position, as before the first load
     * or while a reload is running.
     */
    private int mCurrentSegmentIndex = -1;
    /**
     * Pending seek target, -1 when none; getNextMediaSegment applies it and clears it.
     */
    private int mSeekingSegmentIndex = -1;

    private boolean mCreateForUnitTesting = false;
    private int mLastPlayedSegmentSequence = -1;
    private int mStartPosition = -1;
    private int mStartPositionOffset = 0;
    private int mTempStartPositionOffset = 0;
    /**
     * Last value reported by getPosition, or -1 when positions should be taken as-is again.
     */
    private int mLastDVRPositionReturned = -1;

    private static final String TAG = "AMP " + SegmentsDownloader.class.getSimpleName();

    public SegmentsDownloader(MemoryBufferProcessor processor,
                              String primaryVariantUrl,
                              String backupVariantUrl,
                              Hashtable<String, String> cookies,
                              PlayListParser lastPlaylist,
                              int tempStartPositionOffset,
                              int startPositionOffset,
                              ArrayList<AudioGroupInfo> audioTracks,
                              int seekingSegmentIndex) {
        mAudioTracks = audioTracks;
        if (mAudioTracks != null) {
            for (int i = 0; i < mAudioTracks.size(); i++) {
                Log.d(TAG, "Audio track: " + mAudioTracks.get(i).getName() + ", url: " + mAudioTracks.get(i).getUri());
            }
        }


        // Starting from the previous playlist lets reloadPlaylist detect unchanged content and
        // lets position lookups reach its older playlists.
        if (lastPlaylist != null)
            mPlaylist = new PlayListParser(lastPlaylist);
        else
            mPlaylist = new PlayListParser();

        mPrimaryPlaylistUrl = primaryVariantUrl;
        mBackupPlaylistUrl  = backupVariantUrl;
        mCookies = cookies;
        mProcessor = processor;
        mTempStartPositionOffset = tempStartPositionOffset;
        mStartPositionOffset = startPositionOffset;
        mSeekingSegmentIndex = seekingSegmentIndex;
        LogManager.log(TAG, "Segments Downloader started. Primary: " + mPrimaryPlaylistUrl + ", Backup: " + mBackupPlaylistUrl);
        // The threads are only created here; start launches them.
        mSegmentsDownloaderThread = new SegmentsDownloaderThread(this);
        mSegmentProcessingThread = new SegmentProcessingThread(this);
    }

    public void start(int lastPlayedItemMediaSeguence, int dvrPosition, int startPosition, boolean usePrimaryStream) {
        // A negative start position keeps whatever start position is already stored, -1 by
        // default.
        if (startPosition >= 0)
            mStartPosition = startPosition;
        mWorkingWithPrimary = usePrimaryStream;
        mLastPlayedSegmentSequence = lastPlayedItemMediaSeguence;
        mLastDVRPositionReturned = dvrPosition;

        // In unit-testing mode the threads are never started, so the playlist and index logic can
        // be driven directly.
        if (!mCreateForUnitTesting) {
            mSegmentsDownloaderThread.start();
            mSegmentProcessingThread.start();
        }
    }

    public int getStreamDuration() {
        return mPlaylist.getDuration();
    }

    public int getClientBandwidth() {
        return mSegmentProcessingThread.getClientBandwidth();
    }

    public long getNumberOfBytesDownloaded() {
        // Total traffic is the sum of the playlist downloads and the segment downloads of both
        // threads.
        return mSegmentProcessingThread.getNumberOfBytesDownloaded() + mSegmentsDownloaderThread.getNumberOfBytesDownloaded();
    }

    public boolean isPlayingPrimary() {
        return mWorkingWithPrimary;
    }

    public boolean isFailoverAvailable() {
        return mBackupPlaylistUrl != null;
    }

    public int getSeekingSegmentIndex() {
        return mSeekingSegmentIndex;
    }

    void stop() {
        try {
            if (mSegmentsDownloaderThread != null) {
                LogManager.log(TAG, "Stopping mSegmentsDownloaderThread");
                mSegmentsDownloaderThread.stopThread();
                // join waits at most 250 ms, so this may return while a thread is still finishing.
                mSegmentsDownloaderThread.join(250);
                LogManager.log(TAG, "The mSegmentsDownloaderThread is stopped");
            }
            if (mSegmentProcessingThread != null) {
                LogManager.log(TAG, "Stopping mSegmentProcessingThread");
                mSegmentProcessingThread.stopThread();
                mSegmentProcessingThread.join(250);
                LogManager.log(TAG, "The mSegmentProcessingThread is stopped");
            }
        } catch (InterruptedException e) {
            // If interrupted while waiting, the processing thread is asked to stop again and the
            // interrupt flag is restored for the caller.
            Log.e(TAG, "stopDownloader: " + e.getMessage());
            if (mSegmentProcessingThread != null) {
                mSegmentProcessingThread.stopThread();
            }
            Thread.currentThread().interrupt();
        }
    }

    public int getNumberOfSegmentsInQueue() {
        // Segments from the current index to the end, e.g. 10 items with index 7 gives 3.
        if (mCurrentSegmentIndex != -1)
            return mPlaylist.items().size() - mCurrentSegmentIndex;
        return 0;
    }

    public SeekResult octoSeekTo(int seekedPosition, boolean isLiveStream, int streamDuration) {
        // For VOD the bound is the duration passed in by the caller; for live it is the part of
        // the playlist before the last three segments. Out-of-range positions return null.
        if (!isLiveStream) {
            if (seekedPosition < 0 || seekedPosition > streamDuration) {
                Log.e(TAG, "Invalid position: " + seekedPosition + ". Stream Duration: " + streamDuration);
                return null;
            }
        } else {
            int segmentsDuration = getSegmentsBeforeLiveDuration();
            if (seekedPosition < 0 || seekedPosition > segmentsDuration) {
                Log.e(TAG, "Invalid position: " + seekedPosition + ". Segments before live duration: " + segmentsDuration);
                return null;
            }
        }
        return executeSeekAction(seekedPosition);
    }

    public SeekResult seekTo(int seekedPosition) {
        // Same as octoSeekTo but the bound comes from getDuration, chosen by whether the playlist
        // is live.
        if (isInvalidPosition(seekedPosition))
            return null;
        return executeSeekAction(seekedPosition);
    }

    private boolean isInvalidPosition(int seekedPosition) {
        int duration = getDuration();
        boolean invalidPosition = seekedPosition < 0 || seekedPosition > duration;
        if (invalidPosition) {
            Log.e(TAG, "Invalid position: " + seekedPosition + ". Duration: " + duration);
        }

        return invalidPosition;
    }

    private int getDuration() {
        return isLive() ? getSegmentsBeforeLiveDuration() : getStreamDuration();
    }

    public SeekResult executeSeekAction(int seekedPosition) {
        try {
            // The lock is held from locating the segment to marking it, so getNextMediaSegment
            // cannot take an item between the index change and the cancel.
            mLock.lock();

            mSeekingSegmentIndex = getSeekingSegmentIndex(seekedPosition);
            // The cancelled download stays cancelled until getNextMediaSegment applies the pending
            // seek and resets it.
            mSegmentProcessingThread.cancelCurrentDownload();
            mCurrentSegmentIndex = mSeekingSegmentIndex;
            Log.d(TAG, "Seeking - CurrentSegment: " + mCurrentSegmentIndex);


            // A negative index means the playlist was empty or the position lay past every
            // segment; the pending seek is dropped.
            if (mCurrentSegmentIndex < 0) {
                Log.e(TAG, "seekTo failed");
                mSeekingSegmentIndex = -1;
                return null;
            }

            // Example with three 10 s segments and a seek to 25: the loop reaches index 2 with
            // mSegmentOffset 20 and mSeekOffset 5, so the URL of item 2 is returned with Offset
            // 20.
            SeekResult result = new SeekResult();
            MediaSegmentsInfo item = mPlaylist.items().get(mCurrentSegmentIndex);
            item.setOffset(mSeekOffset);
            item.setSegmentAfterSeek(true);
            result.SegmentUrl = item.getUrlKey();
            result.Offset = mSegmentOffset;

            // Clearing the DVR smoothing and the temporary offset keeps getPosition from holding
            // on to the pre-seek position.
            mLastDVRPositionReturned = -1;
            mTempStartPositionOffset = 0;

            LogManager.log(TAG, "Seeking position: " + seekedPosition +
                    " mCurrentSegmentIndex: " + mCurrentSegmentIndex +
                    "  mSeekOffset " + mSeekOffset + " " + result.SegmentUrl);

            return result;
        } finally {
            mLock.unlock();
        }
    }

    /* Live: playlist is neither complete nor an event playlist */
    public boolean isLive() {
        return !mPlaylist.isComplete() && !mPlaylist.isEvent();
    }

    public MediaSegmentsInfo getNextMediaSegment() {
        mLock.lock();
        try {
            // Checked under the lock, so a playlist reload cannot reset the index or shrink the
            // playlist before the item is taken.
            if (!hasNextMediaSegment())
                return null;

            // A pending seek replaces the current index, and the download cancelled by the seek is
            // re-enabled before the item is taken.
            if (mSeekingSegmentIndex != -1) {
                if (mCurrentSegmentIndex != mSeekingSegmentIndex)
                    mCurrentSegmentIndex = mSeekingSegmentIndex;
                mSegmentProcessingThread.resetCancelDownload();
                mSeekingSegmentIndex = -1;
            }

            MediaSegmentsInfo item = mPlaylist.items().get(mCurrentSegmentIndex);

            // The index moves past the item and its sequence and URL are recorded, so a later
            // reload continues from the following segment.
            mCurrentSegmentIndex++;
            mLastDownloadedSegmentMediaSequence = item.getMediaSequence();
            mLastDownloadedSegmentUrl = item.getUrlKey();

            // The discontinuity is forced only once, on the first segment after a stream switch.
            if (mNextSegmentIsFromSwitch) {
                LogManager.log(TAG, "Next segment is from switch: forcing discontinuity");
                item.setForceDiscontinuity(true);
                mNextSegmentIsFromSwitch = false;
            }

            return item;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Synchronized on this object rather than mLock. Without a backup URL the flag is pinned to
     * primary; with one, the downloader thread is asked to refresh the playlist, which
     * getPlaylistPath now points at the other URL.
     */
    public synchronized void switchPrimaryBackupStreams() {
        if (mBackupPlaylistUrl != null) {
            mWorkingWithPrimary = !mWorkingWithPrimary;
            if (mSegmentsDownloaderThread != null) {
                mSegmentsDownloaderThread.forcePlaylistUpdate();
            }
            mNextSegmentIsFromSwitch = true;
            LogManager.log(TAG, "switchPrimaryBackup. Working with primary: " + mWorkingWithPrimary);
        } else {
            mWorkingWithPrimary = true;
        }
    }

    public void reportSegmentDownloadIssues() {
        if (mSegmentsDownloaderThread != null) {
            // Asks the downloader thread for a primary/backup switch and a playlist refresh.
            mSegmentsDownloaderThread.forcePrimaryBackupSwitch();
            mSegmentsDownloaderThread.forcePlaylistUpdate();
        }
    }

    public boolean hasNextMediaSegment() {
        mLock.lock();
        try {
            // True only when a non-empty playlist is loaded and the index lies inside it; an index
            // equal to the size means every segment was handed out.
            return mPlaylist != null && mPlaylist.items() != null && mPlaylist.items().size() != 0 && mCurrentSegmentIndex != -1 && mCurrentSegmentIndex < mPlaylist.items().size();
        } finally {
            mLock.unlock();
        }
    }

    public boolean isPlaylistComplete() {
        return mPlaylist != null && mPlaylist.isValid() && mPlaylist.isComplete();
    }

    public boolean reloadPlaylist(String playlistPath, String playlistData) {
        // The unchanged-content check runs before the lock is taken and leaves the current index
        // untouched.
        if (mPlaylist != null && mPlaylist.getContentData() != null &&
                mPlaylist.getContentData().equalsIgnoreCase(playlistData)) {
            mPlaylistChanged = false;
            return true;
        }

        mLock.lock();
        mPlaylistChanged = true;
        // Resetting the index before loading makes hasNextMediaSegment return false until a new
        // position is chosen; an invalid or empty playlist leaves it at -1.
        mCurrentSegmentIndex = -1;
        try {
            mPlaylist.load(playlistPath, playlistData, mCookies);

            if (!mPlaylist.isValid()) {
                return false;
            }

            if (mPlaylist.items().size() == 0) {
                return false;
            }

            int segmentsCount = mPlaylist.items().size();

            if (!mFirstlyLoaded) {
                for (int i = 0; i < segmentsCount; i++) {

                    MediaSegmentsInfo item = mPlaylist.items().get(i);

                    // With a media sequence, resume at the first item newer than the last
                    // downloaded one, e.g. last 105 and items 104..109 give index 2; without one,
                    // resume after the item whose URL matches.
                    if (mPlaylist.getMediaSequence() != 0) {
                        if (item.getMediaSequence() > mLastDownloadedSegmentMediaSequence) {
                            mCurrentSegmentIndex = i;
                            break;
                        }
                    } else {
                        if (item.getUrlKey().equalsIgnoreCase(mLastDownloadedSegmentUrl)) {
                            mCurrentSegmentIndex = i + 1;
                            break;
                        }
                    }
                }

                // When nothing matches, live resumes three segments from the end, e.g. 8 items
                // give index 5, and VOD restarts at 0.
                if (mCurrentSegmentIndex == -1) {
                    if (isLive()) {
                        if (segmentsCount > 3) {
                            mCurrentSegmentIndex = segmentsCount - 3;
                        } else {
                            mCurrentSegmentIndex = 0;
                        }
                    } else {
                        mCurrentSegmentIndex = 0;
                    }
                }
            } else {
                //first time load
                boolean needToSwitch = true;
                // On first load, resume after the last played sequence. If that is the final item,
                // live keeps the default live-edge start, while VOD sets the index to the size so
                // nothing remains to hand out.
                if (mLastPlayedSegmentSequence != -1) {
                    //set current segment == last playing segment
                    for (int i = 0; i < segmentsCount; i++) {
                        if (mPlaylist.items().get(i).getMediaSequence() == mLastPlayedSegmentSequence) {
                            if (i < (segmentsCount - 1)) {
                                mCurrentSegmentIndex = i + 1;
                                needToSwitch = false;
                            } else {
                                if (!isLive()) {
                                    //vod switch to next segment to last
                                    mCurrentSegmentIndex = i + 1;
                                    needToSwitch = false;
                                }
                            }
                        }
                    }
                }

                // A start position is honoured only when below the playlist duration and overrides
                // the last-played sequence; it is consumed either way.
                if (mStartPosition != -1) {
                    //is defined start position
                    if (mStartPosition < mPlaylist.getDuration()) {
                        mCurrentSegmentIndex = getSeekingSegmentIndex(mStartPosition);
                        if (mCurrentSegmentIndex < 0) {
                            mCurrentSegmentIndex = 0;
                        }

                        // The chosen segment's position becomes both start offsets, and the
                        // in-segment seek offset is stored on the item.
                        mTempStartPositionOffset = mPlaylist.items().get(mCurrentSegmentIndex).getPosition();
                        mStartPositionOffset = mTempStartPositionOffset;

                        mPlaylist.items().get(mCurrentSegmentIndex).setOffset(mSeekOffset);
                        needToSwitch = false;
                    }

                    mStartPosition = -1;
                }

                LogManager.log(TAG, "Switch to begin...");
                // The default start is marked as following a seek.
                if (needToSwitch) {
                    if (isLive()) {
                        if (segmentsCount > 3) {
                            mCurrentSegmentIndex = segmentsCount - 3;
                        } else {
                            mCurrentSegmentIndex = 0;
                        }
                    } else {
                        mCurrentSegmentIndex = 0;
                    }

                    mPlaylist.items().get(mCurrentSegmentIndex).setSegmentAfterSeek(true);
                }

                mFirstlyLoaded = false;
            }

            if (mCurrentSegmentIndex != -1) {
                return true;
            } else {
                LogManager.log(TAG, "Invalid playback");
                return false;
            }
        } finally {
            mLock.unlock();
        }
    }

    public boolean isPlaylistChanged() {
        return mPlaylistChanged;
    }

    public Hashtable<String, String> getCookies() {
        return mCookies;
    }

    public String getPlaylistPath() {
        return mWorkingWithPrimary ? mPrimaryPlaylistUrl : mBackupPlaylistUrl;
    }

    public int getLastSegmentDuration() {
        // Rounded duration of the final segment; the playlist must hold at least one item.
        return Math.round(mPlaylist.items().get(mPlaylist.items().size() - 1).getDuration());
    }

    public MemoryBufferProcessor getBufferProcessor() {
        return mProcessor;
    }

    public PositionResult getPosition(String urlKey, int duration) {
        MediaSegmentsInfo item;
        mLock.lock();
        PositionResult result = new PositionResult();
        int segmentDuration = 0;
        int offset = 0;
        boolean found = false;
        try {
            // The URL is searched in the current playlist, then in up to two earlier playlists
            // reached through getLastPlaylist.
            item = mPlaylist.getItemByUrl(urlKey);
            PlayListParser subPlaylist = null;

            if (item == null) {
                subPlaylist = mPlaylist.getLastPlaylist();
                if (subPlaylist != null) {
                    item = subPlaylist.getItemByUrl(urlKey);
                }
            }

            if (subPlaylist != null && item == null) {
                subPlaylist = subPlaylist.getLastPlaylist();
                if (subPlaylist != null) {
                    item = subPlaylist.getItemByUrl(urlKey);
                }
            }

            if (item != null) {
                found = true;
                segmentDuration = Math.round(item.getDuration());
                offset = item.getPosition();
            }

            Date date = new Date();
            if (found) {
                if (mLastDVRPositionReturned == -1) {
                    mLastDVRPositionReturned = offset;
                }

                // A new position replaces the previous one only when they differ by more than the
                // segment duration: previous 40, item at 50 with 10 s duration keeps 40, an item
                // at 60 moves to 60.
                offset = Math.abs(mLastDVRPositionReturned - offset) > segmentDuration ? offset : mLastDVRPositionReturned;
                mLastDVRPositionReturned = offset;

                result.setPositionInDVR(offset);

                // For live the date is now minus the seconds behind the live point, e.g. 300
                // before live and offset 280 gives now minus 20000 ms; negatives are treated as 0.
                if (isLive()) {
                    int inMs = getSegmentsBeforeLiveDuration() - offset;
                    inMs = (inMs < 0) ? 0 : inMs * 1000;
                    result.setPositionAsDate(new Date(date.getTime() - inMs));
                } else {
                    result.setPositionAsDate(date);
                }
            } else {
                // An unknown segment on live is dated at the start of the window, now minus the
                // whole pre-live duration.
                if (isLive()) {
                    result.setPositionAsDate(new Date(date.getTime() - getSegmentsBeforeLiveDuration() * 1000));
                } else {
                    result.setPositionAsDate(date);
                }
            }
        } finally {
            mLock.unlock();
        }
        return result;
    }

    public void setCreateForUnitTesting() {
        mCreateForUnitTesting = true;
    }

    /**
     * Walks segments summing rounded durations until the running end passes the position; returns
     * -1 for an empty playlist or a position past every segment.
     */
    private int getSeekingSegmentIndex(int position) {
        if (mPlaylist != null && mPlaylist.items() != null && mPlaylist.items().size() != 0) {
            try {
                mSegmentOffset = 0;
                mLock.lock();
                int segments = mPlaylist.items().size();

                // A position equal to the stream duration jumps to the end: three segments before
                // the last for live, the last segment for VOD.
                if (position == getStreamDuration()) {
                    if (isLive()) {
                        return segments - 3;
                    }
                    return segments - 1;
                }

                for (int i = 0; i < segments; i++) {
                    float duration = mPlaylist.items().get(i).getDuration();
                    if (mSegmentOffset + Math.round(duration) > position) {
                        mSeekOffset = 0;
                        // For live, a target inside the last segments is pulled back to three from
                        // the end with zero offset, keeping playback out of the newest segments.
                        if (isLive() && i > segments - 3) {// In case of live, join live for last vod time
                            i = segments - 3;
                            mSeekOffset = 0;
                        } else {
                            mSeekOffset = position - mSegmentOffset;
                        }
                        Log.d(TAG, "seekTo segment: " + i + ", offset(s): " + mSeekOffset);
                        return i;
                    }
                    mSegmentOffset += Math.round(duration);
                }
            } finally {
                mLock.unlock();
            }
        }
        return -1;
    }


    public int getMediaSequenceForSegment(String urlKey) {
        int sequence;
        mLock.lock();
        try {
            // Only the current playlist is searched, unlike getPosition; -1 when the URL is
            // absent.
            MediaSegmentsInfo item = mPlaylist.getItemByUrl(urlKey);
            if (item == null) {
                return -1;
            }
            sequence = item.getMediaSequence();
        } finally {
            mLock.unlock();
        }
        return sequence;
    }

    public int getSegmentsBeforeLiveDuration() {
        mLock.lock();
        try {
            PlayListParser playlist = mPlaylist;

            // When the current playlist has no items, up to two earlier playlists are tried before
            // returning 0.
            if (playlist.items() == null) {
                playlist = playlist.getLastPlaylist();
                if (playlist == null) {
                    return 0;
                }

                if (playlist.items() == null) {
                    playlist = playlist.getLastPlaylist();
                    if (playlist == null) {
                        return 0;
                    } else if (playlist.items() == null) {
                        return 0;
                    }
                }
            }

            int duration = 0;
            int segments = playlist.items().size();
            int beforeLive = 0;

            // The last three segments, or every segment when there are two or fewer, are
            // subtracted from the total, e.g. a 60 s playlist ending in three 10 s segments gives
            // 30.
            if (segments > 2) {
                beforeLive = segments - 3;
            }

            for (int i = beforeLive; i < segments; i++) {
                duration += playlist.items().get(i).getDuration();
            }

            return playlist.getDuration() - duration;
        } finally {
            mLock.unlock();
        }
    }

    public int getStartPositionOffset() {
        return mStartPositionOffset;
    }

    public int getTempStartPositionOffset() {
        // Cleared by a seek, whereas getStartPositionOffset keeps the value from the start
        // position.
        return mTempStartPositionOffset;
    }

    public PlayListParser getPlaylist() {
        return mPlaylist;
    }
}
