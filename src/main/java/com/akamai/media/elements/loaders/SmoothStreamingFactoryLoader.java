package com.akamai.media.elements.loaders;

/**
 * Loads Smooth Streaming resources.
 */
public class SmoothStreamingFactoryLoader implements IFactoryLoader {
}
