// Stand-in for the media analytics plugin's EndReasonCodes: why a play ended.
package com.akamai.android.analytics;

public enum EndReasonCodes
{
    Play_End_Detected
}
