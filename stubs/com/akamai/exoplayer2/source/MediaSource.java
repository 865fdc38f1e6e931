// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): a media source. It loads nothing.
package com.akamai.exoplayer2.source;

import android.net.Uri;

import com.akamai.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public abstract class MediaSource {
    private final Uri uri;
    private final DefaultHttpDataSourceFactory dataSourceFactory;

    protected MediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + uri + " (" + dataSourceFactory + ")";
    }
}
