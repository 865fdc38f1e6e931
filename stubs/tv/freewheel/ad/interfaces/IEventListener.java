// Stand-in for the FreeWheel AdManager SDK's IEventListener: told of the events it was added for.
package tv.freewheel.ad.interfaces;

public interface IEventListener {

    void run(IEvent event);
}
