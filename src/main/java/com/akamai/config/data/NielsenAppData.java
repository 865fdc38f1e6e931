package com.akamai.config.data;

/**
 * The AppSdk settings (appid, channelName...).
 */
public class NielsenAppData extends GenericData {

    public NielsenAppData() {
        // Only appid is passed to the GenericData constructor here.
        super("appid");
    }
}
