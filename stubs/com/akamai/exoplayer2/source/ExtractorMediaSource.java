// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the progressive (single file) source.
package com.akamai.exoplayer2.source;

import android.net.Uri;

import com.akamai.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.IOException;

public final class ExtractorMediaSource extends MediaSource {
    public interface EventListener {
        void onLoadError(IOException error);
    }

    public ExtractorMediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory, EventListener eventListener) {
        // eventListener is never called here.
        super(uri, dataSourceFactory);
    }
}
