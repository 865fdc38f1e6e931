// Stand-in for the FreeWheel AdManager SDK's IAdInstance: one ad of a slot.
package tv.freewheel.ad.interfaces;

public interface IAdInstance {

    int getAdId();

    double getDuration();

    ICreativeRendition getActiveCreativeRendition();

    IRendererController getRendererController();
}
