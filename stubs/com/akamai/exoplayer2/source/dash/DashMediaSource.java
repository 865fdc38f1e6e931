// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the DASH source.
package com.akamai.exoplayer2.source.dash;

import android.net.Uri;

import com.akamai.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.akamai.exoplayer2.source.MediaSource;
import com.akamai.exoplayer2.upstream.DefaultHttpDataSourceFactory;

/**
 * Ignores the event listener and loads no manifest, unlike ExoPlayer.
 */
public final class DashMediaSource extends MediaSource {
    public DashMediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory,
            AdaptiveMediaSourceEventListener eventListener) {
        super(uri, dataSourceFactory);
    }
}
