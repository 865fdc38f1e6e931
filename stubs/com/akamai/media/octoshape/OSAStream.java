// Stand-in for the Octoshape P2P delivery SDK's stream, which describes an Octoshape resource.
package com.akamai.media.octoshape;

public class OSAStream {
    public boolean isUnicast;
}
