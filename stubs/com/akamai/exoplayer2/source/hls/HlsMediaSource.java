// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the HLS source.
package com.akamai.exoplayer2.source.hls;

import android.net.Uri;

import com.akamai.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.akamai.exoplayer2.source.MediaSource;
import com.akamai.exoplayer2.upstream.DefaultHttpDataSourceFactory;

/**
 * Loads no playlist; the flag only shows in toString and the listener is dropped.
 */
public final class HlsMediaSource extends MediaSource {
    private final boolean allowChunklessPreparation;

    public HlsMediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory, boolean allowChunklessPreparation,
            AdaptiveMediaSourceEventListener eventListener) {
        super(uri, dataSourceFactory);
        this.allowChunklessPreparation = allowChunklessPreparation;
    }

    @Override
    public String toString() {
        return super.toString() + (allowChunklessPreparation ? " chunkless" : "");
    }
}
