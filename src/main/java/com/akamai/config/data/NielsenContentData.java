package com.akamai.config.data;

public class NielsenContentData extends GenericData {

    public NielsenContentData() {
        super("type", "assetid", "program", "title", "length", "adloadtype");
    }

    /**
     * Live content carries its ads in the stream: ad load type 1.
     */
    public void setLive() {
        // Stored as the string "1", like every other value of this data.
        putValue("adloadtype", "1");
    }
}
