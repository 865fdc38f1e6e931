package com.akamai.media.hls;

import java.util.LinkedList;

/**
 * Smooths bandwidth measurements: the estimate is the mean of the last five.
 */
public class BandwidthManager {
    private static final int MEASUREMENTS = 5;

    private final LinkedList<Integer> measurements = new LinkedList<Integer>();

    public synchronized void reset() {
        measurements.clear();
    }

    public synchronized void addMeasurement(int bandwidth) {
        measurements.add(bandwidth);
        if (measurements.size() > MEASUREMENTS) {
            measurements.removeFirst();
        }
    }

    /**
     * @return the estimate in the measurements' unit, 0 before any measurement
     */
    public synchronized int getEstimatedBandwidth() {
        if (measurements.isEmpty()) {
            return 0;
        }
        long sum = 0;
        for (int m : measurements) {
            sum += m;
        }
        return (int) (sum / measurements.size());
    }
}
