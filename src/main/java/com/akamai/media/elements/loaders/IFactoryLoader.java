package com.akamai.media.elements.loaders;

/**
 * Loads a media resource of one streaming format.
 */
public interface IFactoryLoader {
}
