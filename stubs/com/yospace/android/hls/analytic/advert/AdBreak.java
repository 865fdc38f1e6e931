// Stand-in for the Yospace SDK's AdBreak.
package com.yospace.android.hls.analytic.advert;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Adverts played one after another from a start (ms); its duration (ms) is theirs together; an active
 * break is one the viewer must still watch.
 */
public class AdBreak {

    private final long startMillis;
    private final boolean active;
    private final List<Advert> adverts;

    public AdBreak(long startMillis, boolean active, Advert... adverts) {
        this.startMillis = startMillis;
        this.active = active;
        this.adverts = Collections.unmodifiableList(Arrays.asList(adverts));
    }

    public long getStartMillis() {
        return startMillis;
    }

    public long getDuration() {
        long duration = 0;
        for (Advert advert : adverts) {
            duration += advert.getDuration() * 1000L;
        }
        return duration;
    }

    public boolean isActive() {
        return active;
    }

    public List<Advert> getAdverts() {
        return adverts;
    }

    @Override
    public String toString() {
        return "AdBreak at " + startMillis + " ms, " + getDuration() + " ms, " + adverts.size() + " adverts"
                + (active ? ", active" : "");
    }
}
