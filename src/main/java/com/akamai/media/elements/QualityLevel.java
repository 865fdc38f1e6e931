package com.akamai.media.elements;

/**
 * A quality level of the playing stream.
 */
public class QualityLevel {
}
