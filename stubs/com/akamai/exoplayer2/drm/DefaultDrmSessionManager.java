// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the DRM session manager. It requests no licence.
package com.akamai.exoplayer2.drm;

import java.util.UUID;

public class DefaultDrmSessionManager {
    public interface EventListener {
        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);

        void onDrmKeysRestored();

        void onDrmKeysRemoved();
    }

    private final UUID uuid;
    private final String licenseUrl;

    public DefaultDrmSessionManager(UUID uuid, String licenseUrl, EventListener eventListener) {
        // eventListener is dropped, so no DRM event fires.
        this.uuid = uuid;
        this.licenseUrl = licenseUrl;
    }

    @Override
    public String toString() {
        return "DRM " + uuid + ", licence " + licenseUrl;
    }
}
