// Stand-in for the Octoshape P2P delivery adapter, which turns a resource of delivery mode 1 into a
// stream the player can play.
package com.akamai.media.octoshape;

public class OctoshapeAdapter {
}
