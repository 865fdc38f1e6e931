// Stand-in for the FreeWheel AdManager SDK's AdRequestConfiguration: server, profile, site section, video and slots.
package tv.freewheel.ad.request.config;

import java.util.ArrayList;
import java.util.List;

public class AdRequestConfiguration {

    private final String serverUrl;
    private final String profile;
    private SiteSectionConfiguration siteSection;
    private VideoAssetConfiguration videoAsset;
    private final List<TemporalSlotConfiguration> slots = new ArrayList<>();

    public AdRequestConfiguration(String serverUrl, String profile) {
        this.serverUrl = serverUrl;
        this.profile = profile;
    }

    public void setSiteSectionConfiguration(SiteSectionConfiguration siteSection) {
        this.siteSection = siteSection;
    }

    public void setVideoAssetConfiguration(VideoAssetConfiguration videoAsset) {
        this.videoAsset = videoAsset;
    }

    public void addSlotConfiguration(TemporalSlotConfiguration slot) {
        slots.add(slot);
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public List<TemporalSlotConfiguration> getSlotConfigurations() {
        return slots;
    }

    @Override
    public String toString() {
        return "server " + serverUrl + " profile " + profile + ", " + siteSection + ", " + videoAsset + ", " + slots;
    }
}
