/*
 * Checks PlayerEvents' id-to-name lookup for a known constant, for id 27, and for ids outside the
 * table.
 */
package com.akamai.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerEventsTest {

    @Test
    public void namesResolveForKnownAndUnknownIds() {
        // Loading PlayerEvents fails when IPlayerEventsListener's constants and the name map disagree.
        assertEquals("PLAYER_EVENT_TYPE_LOAD_REQUESTED", PlayerEvents.toString(IPlayerEventsListener.PLAYER_EVENT_TYPE_LOAD_REQUESTED));
        assertEquals("PLAYER_EVENT_TYPE_PAUSE_LOGICAL_REQUESTED", PlayerEvents.getName(27));
        // Both 28 and -1 fall back to UNKNOWN_EVENT_NAME.
        assertEquals("UNKNOWN_EVENT_NAME", PlayerEvents.toString(28));
        assertEquals("UNKNOWN_EVENT_NAME", PlayerEvents.toString(-1));
    }
}
