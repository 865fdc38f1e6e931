package com.akamai.config.data;

/**
 * The ads part of the configuration, one entry per ad service.
 */
public class AdsData {

    public ImaData imaData;
}
