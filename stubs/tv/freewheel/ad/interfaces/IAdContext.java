// Stand-in for the FreeWheel AdManager SDK's IAdContext: one ad request, its slots and its events.
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.List;

import tv.freewheel.ad.request.config.AdRequestConfiguration;

/**
 * Declares only some of the methods of the SDK's IAdContext, which has more, such as adding
 * key-values to a request.
 */
public interface IAdContext {

    IConstants getConstants();

    void setActivity(Activity activity);

    void registerVideoDisplayBase(FrameLayout base);

    void setParameter(String name, String value, IConstants.ParameterLevel level);

    void addEventListener(String eventName, IEventListener listener);

    void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds);

    ISlot getSlotByCustomId(String customId);

    List<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass timePositionClass);

    void setVideoState(IConstants.VideoState state);

    void setActivityState(IConstants.ActivityState state);

    void dispose();
}
