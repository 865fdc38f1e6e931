package com.akamai.config.data;

/**
 * Nielsen DCR data: the app's SDK settings, the content metadata and the ad metadata.
 */
public class NielsenData extends GenericData {

    /**
     * Final and created with this object, so each getter never returns null and always returns the
     * same instance.
     */
    private final NielsenAppData appData = new NielsenAppData();
    private final NielsenContentData contentData = new NielsenContentData();
    private final NielsenAdData adData = new NielsenAdData();

    public NielsenAppData getAppData() {
        return appData;
    }

    public NielsenContentData getContentData() {
        return contentData;
    }

    public NielsenAdData getAdData() {
        return adData;
    }
}
