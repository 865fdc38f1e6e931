package com.akamai.media.elements.loaders;

/**
 * Loads progressive (PMD) resources.
 */
public class PMDFactoryLoader implements IFactoryLoader {
}
