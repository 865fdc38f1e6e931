// Stand-in for the FreeWheel AdManager SDK's IConstants: event, ad unit, parameter and info key names, and the enums.
package tv.freewheel.ad.interfaces;

public interface IConstants {

    enum IdType { CUSTOM }

    enum VideoAssetDurationType { EXACT }

    enum VideoAssetAutoPlayType { ATTENDED }

    enum ParameterLevel { GLOBAL }

    enum TimePositionClass { PREROLL, MIDROLL, POSTROLL }

    enum VideoState { PLAYING, PAUSED, COMPLETED }

    enum ActivityState { STARTED, PAUSED, RESUMED, STOPPED, RESTARTED }

    String EVENT_REQUEST_COMPLETE();

    String EVENT_SLOT_STARTED();

    String EVENT_SLOT_ENDED();

    String EVENT_AD_IMPRESSION();

    String EVENT_AD_IMPRESSION_END();

    String EVENT_ERROR();

    String EVENT_AD_CLICK();

    String ADUNIT_PREROLL();

    String ADUNIT_MIDROLL();

    String ADUNIT_POSTROLL();

    String PARAMETER_CLICK_DETECTION();

    String INFO_KEY_SLOT_CUSTOM_ID();

    String INFO_KEY_AD_ID();

    String INFO_KEY_SUCCESS();

    String INFO_KEY_MESSAGE();
}
