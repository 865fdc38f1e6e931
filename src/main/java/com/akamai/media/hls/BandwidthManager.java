package com.akamai.media.hls;

/**
 * Smooths the bandwidth measurements of the segment downloads: the estimate is the mean of the
 * last few measurements.
 */
public class BandwidthManager {

    private static final int WINDOW = 5;

    private final int[] measurements = new int[WINDOW];
    private int count = 0;

    public void reset() {
        count = 0;
    }

    /**
     * @param bandwidth in bits per second
     */
    public void addMeasurement(int bandwidth) {
        // Ring buffer: the sixth measurement overwrites slot 0, so only the last five count.
        measurements[count % WINDOW] = bandwidth;
        count++;
    }

    /**
     * @return the estimated bandwidth in bits per second, 0 before any measurement
     */
    public int getEstimatedBandwidth() {
        // Averages only the filled slots; for example, 1000 and 3000 give 2000.
        int n = Math.min(count, WINDOW);
        if (n == 0) {
            return 0;
        }
        long sum = 0;
        for (int i = 0; i < n; i++) {
            sum += measurements[i];
        }
        return (int) (sum / n);
    }
}
