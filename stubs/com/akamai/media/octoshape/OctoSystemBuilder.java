// Stand-in for the Octoshape P2P delivery SDK's system builder, which an app creates once and hands
// to the player.
package com.akamai.media.octoshape;

public class OctoSystemBuilder {
}
