package com.akamai.amp_yospace;

import com.yospace.android.hls.analytic.Session;
import com.yospace.android.hls.analytic.advert.AdBreak;
import com.yospace.android.hls.analytic.policy.PolicyHandler;

import java.util.List;

/**
 * Policy consulted by the session for user actions; most answers are fixed, and only seeking
 * depends on the ad timeline.
 */
public class PlayerPolicyImpl implements PolicyHandler {

    public PlayerPolicyImpl(){}

    @Override
    public boolean canStart(long startAt, List<AdBreak> timeline) {
        //here put your code to block starting playback
        return true;
    }

    @Override
    public boolean canStop(long stopAt, List<AdBreak> timeline) {
        //here put your code to block stopping playback
        return true;
    }

    @Override
    public boolean canRewind(long seekTo, List<AdBreak> timeline) {
        //here put your code to block rewinding commanded by user
        return false;
    }

    @Override
    public int canSkip(long min, List<AdBreak> timeline, long skipBy) {
        //here put your code to block skip operation commanded by user
        return 0;
    }

    @Override
    public boolean canSeek(long seekTo, List<AdBreak> timeline) {
        //seeking is denied when the target is inside an active break
        if(isInActiveBreak(seekTo,timeline) != null)
        return false;
        return true;
    }

    @Override
    public long willSeekTo(long seekTo, List<AdBreak> timeline) {
        long resolvedVideoSeekTime = seekTo;
        /* Seeking into an active break resolves to the beginning of that break; seeking past
       *  an active break that ends before the target resolves to the beginning of that break */
        AdBreak insideBreak = isInBreak(seekTo, timeline);

        if (insideBreak != null) {
            if (insideBreak.isActive()) {
                resolvedVideoSeekTime = insideBreak.getStartMillis();
            }
            else {
                resolvedVideoSeekTime = seekTo;
            }
        }

        else
        {
            // Applies only when the target is outside every break; an active break ending before
            // the target pulls the seek back to its start, so seeking from 0 to 60000 past that
            // break lands at 10000.
            AdBreak closestPodPriorTo = closestBreakPriorTo(seekTo, timeline);
            if (closestPodPriorTo != null && closestPodPriorTo.isActive()) {
                resolvedVideoSeekTime = closestPodPriorTo.getStartMillis();
            }
            else {
                resolvedVideoSeekTime =  seekTo;
            }
        }
        return resolvedVideoSeekTime;
    }

    @Override
    public boolean shouldPrefetchNonLinearStaticResources() {
        return true;                                                // policy decides to prefetch non-linear static resources
    }

    @Override
    public boolean shouldPrefetchIFrameResources() {
        return false;
    }

    @Override
    public boolean shouldPrefetchInteractiveUnits() {
        return false;                                               // policy decides not to prefetch interactive ad resources
    }

    @Override
    public boolean canPause(long at, List<AdBreak> timeline) {
        //here put your code to block pause operation commanded by user
        return true;
    }

    @Override
    public boolean canMute(long at, List<AdBreak> timeline) {
        //here put your code to block mute operation commanded by user
        return true;
    }

    @Override
    public boolean canGoFullScreen(long at, List<AdBreak> timeline) {
       // here put your code to reject user commanded change into full screen mode
       return true;
    }

    @Override
    public boolean canExitFullScreen(long at, List<AdBreak> timeline) {
       // here put your code to reject user commanded change from full screen mode to non full screen mode
       return true;
    }

    @Override
    public boolean canChangeFullScreenMode(boolean targetFullScreenMode, long at, List<AdBreak> timeline) {
       //here put your code to reject user commanded change to any targetFullScreenMode
       return true;
    }

    @Override
    public boolean canExpandCreative(long at, List<AdBreak> timeline) {
       //here put your code to reject user commanded action to expand creative
        return true;
    }

    @Override
    public boolean canCollapseCreative(long at, List<AdBreak> timeline) {
       // here put your code to reject user commanded action to collapse creative
        return false;
    }

    @Override
    public boolean canClickThrough(String url, long at, List<AdBreak> timeline) {
       // here put your code to reject user click-through operation with supplied url
        return true;
    }

    @Override
    public void setPlaybackMode(Session.PlaybackMode playbackMode) {
        // playback mode is not used by this policy
    }


    /**
     *
     * @param offset The offset (epoch or vod) that we want to check.
     * @param timeline The timeline of adverts currently in the content stream.
     * @return the AdBreak which contains the offset, or null.
     */
    private AdBreak isInBreak(long offset, List<AdBreak> timeline)
    {
        for(AdBreak adBreak : timeline)
        {
            // The range is half-open: the break's start is inside it and start plus duration is
            // not, so a seek landing exactly on a break's end counts as content.
            if(adBreak.getStartMillis() <= offset && offset < (adBreak.getStartMillis() + adBreak.getDuration()))
            {
                // The first matching break in list order wins if breaks overlap.
                return adBreak;
            }
        }
        return null;
    }

    /**
     *
     * @param offset The offset (epoch or vod) that we want to check.
     * @param timeline The timeline of adverts currently in the content stream.
     * @return the active AdBreak which contains the offset, or null.
     */
    private AdBreak isInActiveBreak(long offset, List<AdBreak> timeline)
    {
        AdBreak adBreak = isInBreak(offset,timeline);
        if(adBreak != null)
        {
            return (adBreak.isActive() ? adBreak : null);
        }

        return null;
    }

    /**
     *
     * @param offset The offset (epoch or vod) that we want to check.
     * @param timeline The timeline of adverts currently in the content stream.
     * @return the AdBreak which precedes the offset, or null.
     */
    private AdBreak closestBreakPriorTo(long offset, List<AdBreak> timeline)
    {
        AdBreak adBreak = null;
        // Keeps the last qualifying break in list order, which is the closest one only when the
        // timeline is sorted by start time.
        for(AdBreak candidate : timeline)
        {
            // A break ending exactly at the offset counts here, since isInBreak excludes it.
            if(candidate.getStartMillis() + candidate.getDuration() <= offset)
            {
                adBreak = candidate;
            }
        }
        return adBreak;
    }
}
