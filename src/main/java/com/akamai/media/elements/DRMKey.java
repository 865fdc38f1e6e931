package com.akamai.media.elements;

import com.akamai.media.exowrapper2.DrmScheme;

/**
 * Where to get the licence of a protected stream for one DRM scheme.
 */
public class DRMKey {

    private final String licenseUrl;
    /**
     * Each key holds one scheme, and Media keeps a list for streams that offer several.
     */
    private final DrmScheme drmScheme;

    public DRMKey(String licenseUrl, DrmScheme drmScheme) {
        this.licenseUrl = licenseUrl;
        this.drmScheme = drmScheme;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public DrmScheme getDRMScheme() {
        return drmScheme;
    }
}
