package com.akamai.media.exowrapper2;

/**
 * A captions file loaded beside the stream.
 */
public class SideloadedCaptionsData {
}
