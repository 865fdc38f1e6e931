// Stand-in for the Google IMA SDK's CuePoint: an ad break in a stream, in stream seconds, and whether it has played.
package com.google.ads.interactivemedia.v3.api;

public class CuePoint {
    private final double startTime;
    private final double endTime;
    boolean played;

    CuePoint(double startTime, double endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public double getStartTime() {
        return startTime;
    }

    public double getEndTime() {
        return endTime;
    }

    public boolean isPlayed() {
        return played;
    }

    @Override
    public String toString() {
        return "CuePoint{" + startTime + "-" + endTime + (played ? ", played" : "") + "}";
    }
}
