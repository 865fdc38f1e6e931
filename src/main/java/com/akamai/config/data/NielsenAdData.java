/*
 * Nielsen ad metadata, declaring the keys type and assetid to GenericData.
 */
package com.akamai.config.data;

public class NielsenAdData extends GenericData {

    public NielsenAdData() {
        super("type", "assetid");
    }
}
