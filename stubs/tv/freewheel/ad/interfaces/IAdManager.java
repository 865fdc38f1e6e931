// Stand-in for the FreeWheel AdManager SDK's IAdManager: the ad manager of one network, which makes ad contexts.
package tv.freewheel.ad.interfaces;

public interface IAdManager {

    void setNetwork(int networkId);

    IAdContext newContext();
}
