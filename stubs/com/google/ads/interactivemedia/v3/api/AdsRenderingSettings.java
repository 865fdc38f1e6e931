// Stand-in for the Google IMA SDK's AdsRenderingSettings: how the ads manager is to play its ads.
package com.google.ads.interactivemedia.v3.api;

import java.util.List;
import java.util.Set;

public class AdsRenderingSettings {
    private List<String> mimeTypes;
    private int loadVideoTimeout = -1;
    private int bitrateKbps = -1;
    private Set<UiElement> uiElements;

    AdsRenderingSettings() {
    }

    public void setMimeTypes(List<String> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    /**
     * The timeout, bitrate and UI elements are only printed by toString here, where IMA applies
     * them when playing ads.
     */
    public void setLoadVideoTimeout(int loadVideoTimeout) {
        this.loadVideoTimeout = loadVideoTimeout;
    }

    public void setBitrateKbps(int bitrateKbps) {
        this.bitrateKbps = bitrateKbps;
    }

    public void setUiElements(Set<UiElement> uiElements) {
        this.uiElements = uiElements;
    }

    List<String> getMimeTypes() {
        return mimeTypes;
    }

    @Override
    public String toString() {
        return "AdsRenderingSettings{mimeTypes=" + mimeTypes + ", loadVideoTimeout=" + loadVideoTimeout
                + ", bitrateKbps=" + bitrateKbps + ", uiElements=" + uiElements + "}";
    }
}
