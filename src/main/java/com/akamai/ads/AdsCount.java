package com.akamai.ads;

/**
 * How many ads of each position a plugin has loaded.
 */
public class AdsCount {

    /**
     * The counts are not known.
     */
    public static final AdsCount UKNOWN = new AdsCount(-1, -1, -1);

    private final int prerolls;
    private final int midrolls;
    private final int postrolls;

    public AdsCount(int prerolls, int midrolls, int postrolls) {
        this.prerolls = prerolls;
        this.midrolls = midrolls;
        this.postrolls = postrolls;
    }

    /**
     * UKNOWN holds -1 for each count, so this and hasPostrolls are false for it, just as for zero.
     */
    public boolean hasPrerolls() {
        return prerolls > 0;
    }

    public boolean hasPostrolls() {
        return postrolls > 0;
    }

    @Override
    public String toString() {
        return "AdsCount{prerolls=" + prerolls + ", midrolls=" + midrolls + ", postrolls=" + postrolls + "}";
    }
}
