// Stand-in for the FreeWheel AdManager SDK's slot.
package tv.freewheel.ad;

import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.ICreativeRendition;
import tv.freewheel.ad.interfaces.IRendererController;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.renderers.temporal.VideoAdView;

/**
 * Plays its one ad in a VideoAdView on the display base for the ad's duration (main-thread clock; pause and
 * resume hold it), raising slot start, impression, impression end and slot end.
 */
public class Slot implements ISlot {

    private static final String TAG = "Slot";

    /** Length in seconds of the ad each slot holds: the ad server's answer, which this stand-in cannot ask for. */
    public static final double AD_DURATION = 10;

    private final AdContext context;
    private final String customId;
    private final double timePosition;
    private final IConstants.TimePositionClass timePositionClass;
    private final AdInstance ad;
    private final Runnable end = this::end;
    private VideoAdView view;
    private boolean playing;
    private boolean paused;
    private long remainingMs;
    private long startedAt;

    Slot(AdContext context, String customId, double timePosition, IConstants.TimePositionClass timePositionClass,
         int adId) {
        this.context = context;
        this.customId = customId;
        this.timePosition = timePosition;
        this.timePositionClass = timePositionClass;
        this.ad = new AdInstance(adId);
    }

    @Override
    public List<IAdInstance> getAdInstances() {
        return Collections.<IAdInstance>singletonList(ad);
    }

    @Override
    public String getCustomId() {
        return customId;
    }

    @Override
    public double getTimePosition() {
        return timePosition;
    }

    @Override
    public IConstants.TimePositionClass getSlotTimePositionClass() {
        return timePositionClass;
    }

    @Override
    public void play() {
        Log.i(TAG, "play " + customId);
        if (context.displayBase != null) {
            // No ad media plays here: the view is a plain panel, and a timer set to the fixed
            // duration ends the slot. The SDK's renderer plays the ad's creative instead and ends
            // the slot when playback finishes.
            view = new VideoAdView(context.displayBase.getContext());
            if (context.clickDetection()) {
                view.setOnClickListener(v -> ad.processEvent(context.constants.EVENT_AD_CLICK()));
            }
            context.displayBase.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        context.handler.post(() -> {
            context.dispatch(context.constants.EVENT_SLOT_STARTED(), data(false));
            context.dispatch(context.constants.EVENT_AD_IMPRESSION(), data(true));
        });
        remainingMs = (long) (ad.getDuration() * 1000);
        startClock();
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause " + customId);
        if (playing) {
            context.handler.removeCallbacks(end);
            remainingMs -= SystemClock.uptimeMillis() - startedAt;
            playing = false;
            paused = true;
        }
    }

    @Override
    public void resume() {
        Log.i(TAG, "resume " + customId);
        if (paused) {
            paused = false;
            startClock();
        }
    }

    void stop() {
        context.handler.removeCallbacks(end);
        playing = paused = false;
        removeView();
    }

    private void startClock() {
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        context.handler.postDelayed(end, remainingMs);
    }

    private void end() {
        playing = false;
        removeView();
        context.dispatch(context.constants.EVENT_AD_IMPRESSION_END(), data(true));
        context.dispatch(context.constants.EVENT_SLOT_ENDED(), data(false));
    }

    private void removeView() {
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
    }

    private HashMap<String, Object> data(boolean withAd) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(context.constants.INFO_KEY_SLOT_CUSTOM_ID(), customId);
        if (withAd) {
            data.put(context.constants.INFO_KEY_AD_ID(), ad.getAdId());
        }
        return data;
    }

    /** The slot's ad: its own creative rendition and renderer controller, which raises the events it is sent. */
    private class AdInstance implements IAdInstance, ICreativeRendition, IRendererController {
        private final int adId;

        AdInstance(int adId) {
            this.adId = adId;
        }

        @Override
        public int getAdId() {
            return adId;
        }

        @Override
        public double getDuration() {
            return AD_DURATION;
        }

        @Override
        public ICreativeRendition getActiveCreativeRendition() {
            return this;
        }

        @Override
        public IRendererController getRendererController() {
            return this;
        }

        @Override
        public int getId() {
            return adId;
        }

        @Override
        public void processEvent(String eventName) {
            Log.i("AdInstance", "processEvent " + eventName + " ad " + adId + " in " + customId);
            context.dispatch(eventName, data(true));
        }
    }
}
