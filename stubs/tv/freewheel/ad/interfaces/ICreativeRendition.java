// Stand-in for the FreeWheel AdManager SDK's creative rendition of an ad: its id.
package tv.freewheel.ad.interfaces;

public interface ICreativeRendition {

    int getId();
}
