package com.akamai.media.elements.loaders;

/**
 * Loads DASH resources.
 */
public class DASHFactoryLoader implements IFactoryLoader {
}
