// Stand-in for the FreeWheel AdManager SDK's renderer controller of an ad: takes the events the app sends the ad.
package tv.freewheel.ad.interfaces;

public interface IRendererController {

    void processEvent(String eventName);
}
