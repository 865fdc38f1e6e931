// Stand-in for the FreeWheel AdManager SDK's ad context.
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.TemporalSlotConfiguration;

/**
 * Answers a request (on the main thread, no network) with the slots its slot configurations describe, one ad
 * each, and raises the events of the request and of the slots it plays.
 */
public class AdContext implements IAdContext {

    private static final String TAG = "AdContext";

    final Handler handler = new Handler(Looper.getMainLooper());
    final IConstants constants = new Constants();
    FrameLayout displayBase;
    private final Map<String, List<IEventListener>> listeners = new HashMap<>();
    private final Map<String, String> parameters = new HashMap<>();
    private final List<Slot> slots = new ArrayList<>();
    private int lastAdId;

    AdContext() {
    }

    @Override
    public IConstants getConstants() {
        return constants;
    }

    @Override
    public void setActivity(Activity activity) {
        Log.i(TAG, "setActivity " + activity.getClass().getSimpleName());
    }

    @Override
    public void registerVideoDisplayBase(FrameLayout base) {
        Log.i(TAG, "registerVideoDisplayBase " + base.getClass().getSimpleName());
        displayBase = base;
    }

    @Override
    public void setParameter(String name, String value, IConstants.ParameterLevel level) {
        Log.i(TAG, "setParameter " + name + "=" + value + " " + level);
        parameters.put(name, value);
    }

    @Override
    public void addEventListener(String eventName, IEventListener listener) {
        Log.i(TAG, "addEventListener " + eventName);
        if (!listeners.containsKey(eventName)) {
            listeners.put(eventName, new ArrayList<IEventListener>());
        }
        listeners.get(eventName).add(listener);
    }

    /** A http(s) server URL gets the slots the configuration asks for; any other fails the request. */
    @Override
    public void submitRequestWithConfiguration(final AdRequestConfiguration configuration, double timeoutSeconds) {
        // The timeout is only logged. This stub never contacts an ad server, so its request cannot
        // time out, while the SDK's request fails once the timeout passes.
        Log.i(TAG, "submitRequestWithConfiguration " + configuration + ", timeout " + timeoutSeconds + " s");
        handler.post(() -> {
            HashMap<String, Object> data = new HashMap<>();
            String url = configuration.getServerUrl();
            if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                data.put(constants.INFO_KEY_SUCCESS(), "false");
                data.put(constants.INFO_KEY_MESSAGE(), "Invalid server URL: " + url);
            } else {
                for (TemporalSlotConfiguration slot : configuration.getSlotConfigurations()) {
                    addSlot(slot);
                }
                data.put(constants.INFO_KEY_SUCCESS(), "true");
            }
            dispatch(constants.EVENT_REQUEST_COMPLETE(), data);
        });
    }

    private void addSlot(TemporalSlotConfiguration configuration) {
        String adUnit = configuration.getAdUnit();
        IConstants.TimePositionClass timePositionClass = adUnit.equals(constants.ADUNIT_PREROLL())
                ? IConstants.TimePositionClass.PREROLL : adUnit.equals(constants.ADUNIT_MIDROLL())
                ? IConstants.TimePositionClass.MIDROLL : adUnit.equals(constants.ADUNIT_POSTROLL())
                ? IConstants.TimePositionClass.POSTROLL : null;
        if (timePositionClass == null) {
            Log.i(TAG, "no slot for unknown ad unit '" + adUnit + "' of " + configuration);
            return;
        }
        slots.add(new Slot(this, configuration.getCustomId(), configuration.getTimePosition(), timePositionClass,
                ++lastAdId));
    }

    @Override
    public ISlot getSlotByCustomId(String customId) {
        Log.i(TAG, "getSlotByCustomId " + customId);
        for (Slot slot : slots) {
            if (slot.getCustomId().equals(customId)) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public List<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass timePositionClass) {
        Log.i(TAG, "getSlotsByTimePositionClass " + timePositionClass);
        List<ISlot> result = new ArrayList<>();
        for (Slot slot : slots) {
            if (slot.getSlotTimePositionClass() == timePositionClass) {
                result.add(slot);
            }
        }
        return result;
    }

    @Override
    public void setVideoState(IConstants.VideoState state) {
        Log.i(TAG, "setVideoState " + state);
    }

    @Override
    public void setActivityState(IConstants.ActivityState state) {
        Log.i(TAG, "setActivityState " + state);
    }

    @Override
    public void dispose() {
        Log.i(TAG, "dispose");
        for (Slot slot : slots) {
            slot.stop();
        }
        slots.clear();
        listeners.clear();
    }

    boolean clickDetection() {
        return !"false".equals(parameters.get(constants.PARAMETER_CLICK_DETECTION()));
    }

    void dispatch(final String type, final HashMap<String, Object> data) {
        Log.i(TAG, "event " + type + " " + data);
        List<IEventListener> registered = listeners.get(type);
        if (registered == null) {
            return;
        }
        IEvent event = new IEvent() {
            @Override
            public String getType() {
                return type;
            }

            @Override
            public HashMap<String, Object> getData() {
                return data;
            }
        };
        for (IEventListener listener : new ArrayList<>(registered)) {
            listener.run(event);
        }
    }

    private static class Constants implements IConstants {
        public String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }
        public String EVENT_SLOT_STARTED() { return "slotStarted"; }
        public String EVENT_SLOT_ENDED() { return "slotEnded"; }
        public String EVENT_AD_IMPRESSION() { return "adImpression"; }
        public String EVENT_AD_IMPRESSION_END() { return "adImpressionEnd"; }
        public String EVENT_ERROR() { return "error"; }
        public String EVENT_AD_CLICK() { return "adClick"; }
        public String ADUNIT_PREROLL() { return "preroll"; }
        public String ADUNIT_MIDROLL() { return "midroll"; }
        public String ADUNIT_POSTROLL() { return "postroll"; }
        public String PARAMETER_CLICK_DETECTION() { return "clickDetection"; }
        public String INFO_KEY_SLOT_CUSTOM_ID() { return "customId"; }
        public String INFO_KEY_AD_ID() { return "adId"; }
        public String INFO_KEY_SUCCESS() { return "success"; }
        public String INFO_KEY_MESSAGE() { return "message"; }
    }
}
