// Stand-in for the Yospace SDK's PolicyHandler: the app's answers on what the viewer may do around adverts.
package com.yospace.android.hls.analytic.policy;

import com.yospace.android.hls.analytic.Session;
import com.yospace.android.hls.analytic.advert.AdBreak;

import java.util.List;

public interface PolicyHandler {

    boolean canStart(long startAt, List<AdBreak> timeline);

    boolean canStop(long stopAt, List<AdBreak> timeline);

    boolean canRewind(long seekTo, List<AdBreak> timeline);

    int canSkip(long min, List<AdBreak> timeline, long skipBy);

    boolean canSeek(long seekTo, List<AdBreak> timeline);

    long willSeekTo(long seekTo, List<AdBreak> timeline);

    boolean shouldPrefetchNonLinearStaticResources();

    boolean shouldPrefetchIFrameResources();

    boolean shouldPrefetchInteractiveUnits();

    boolean canPause(long at, List<AdBreak> timeline);

    boolean canMute(long at, List<AdBreak> timeline);

    boolean canGoFullScreen(long at, List<AdBreak> timeline);

    boolean canExitFullScreen(long at, List<AdBreak> timeline);

    boolean canChangeFullScreenMode(boolean targetFullScreenMode, long at, List<AdBreak> timeline);

    boolean canExpandCreative(long at, List<AdBreak> timeline);

    boolean canCollapseCreative(long at, List<AdBreak> timeline);

    boolean canClickThrough(String url, long at, List<AdBreak> timeline);

    void setPlaybackMode(Session.PlaybackMode playbackMode);
}
