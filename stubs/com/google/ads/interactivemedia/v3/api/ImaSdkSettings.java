// Stand-in for the Google IMA SDK's ImaSdkSettings: the SDK's settings (none are used here).
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
    ImaSdkSettings() {
    }
}
