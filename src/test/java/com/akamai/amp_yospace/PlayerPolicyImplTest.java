package com.akamai.amp_yospace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yospace.android.hls.analytic.advert.AdBreak;
import com.yospace.android.hls.analytic.advert.Advert;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The policy the session is handed (nothing in the library asks it itself): seeks around advert breaks. */
public class PlayerPolicyImplTest {

    // an active break 10-25 s, a watched (inactive) one 40-45 s
    private final List<AdBreak> timeline = Arrays.asList(
            new AdBreak(10000, true, new Advert("a1", "Shoes", 15, 1, false, null)),
            new AdBreak(40000, false, new Advert("a2", "Cars", 5, 1, false, null)));

    private final PlayerPolicyImpl policy = new PlayerPolicyImpl();

    @Test
    public void seekIntoOrPastAnActiveBreakSnapsToItsStart() {
        // 12 s lies in the active 10-25 s break: no free seek, and the seek lands on its start, 10
        // s.
        assertFalse(policy.canSeek(12000, timeline));
        assertEquals(10000, policy.willSeekTo(12000, timeline));
        // Inside an inactive break the position is kept as asked.
        assertTrue(policy.canSeek(41000, timeline));
        assertEquals(41000, policy.willSeekTo(41000, timeline));
        // The active break ends at 10 + 15 = 25 s, and that end itself may be sought.
        assertTrue(policy.canSeek(25000, timeline));
        // 30 s, past the active break, snaps back to 10 s; 60 s and 5 s are not moved.
        assertEquals(10000, policy.willSeekTo(30000, timeline));
        assertEquals(60000, policy.willSeekTo(60000, timeline));
        assertEquals(5000, policy.willSeekTo(5000, timeline));
    }
}
