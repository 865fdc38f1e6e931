package com.akamai.ads;

public class AdsHelper {

    /**
     * @param progressCode 0 first quartile, 1 midpoint, 2 third quartile, 3 complete
     * @return the percentage of the ad played: 25, 50, 75 or 100
     */
    public static int translateProgressCode(int progressCode) {
        // Maps 0 to 25 and 3 to 100. Other codes are not clamped, e.g. 4 gives 125.
        return (progressCode + 1) * 25;
    }
}
