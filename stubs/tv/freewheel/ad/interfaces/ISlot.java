// Stand-in for the FreeWheel AdManager SDK's ISlot: an ad slot at a time position, with its ads, that plays them.
package tv.freewheel.ad.interfaces;

import java.util.List;

public interface ISlot {

    List<IAdInstance> getAdInstances();

    void play();

    void pause();

    void resume();

    String getCustomId();

    double getTimePosition();

    IConstants.TimePositionClass getSlotTimePositionClass();
}
