package com.akamai.media.elements.loaders;

/**
 * Loads HLS resources.
 */
public class HLSFactoryLoader implements IFactoryLoader {
}
