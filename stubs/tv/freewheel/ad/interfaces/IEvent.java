// Stand-in for the FreeWheel AdManager SDK's IEvent: an event's name and its data by info key.
package tv.freewheel.ad.interfaces;

import java.util.HashMap;

public interface IEvent {

    String getType();

    HashMap<String, Object> getData();
}
