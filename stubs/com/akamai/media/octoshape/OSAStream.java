// Stand-in for the Octoshape P2P delivery SDK's stream, which describes an Octoshape resource.
package com.akamai.media.octoshape;

public class OSAStream {
    public boolean isUnicast;
    public boolean isLive;
    public boolean osaSeek;
    public int offsetDVR;
    public long maxDVR;
    public int bitrate;
    public long duration;
    public StreamPlayer sp;

    public long getOsaDuration() {
        return duration;
    }
}
