// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): a single-sample source (e.g. a sideloaded WebVTT file).
package com.akamai.exoplayer2.source;

import android.net.Uri;

import com.akamai.exoplayer2.Format;
import com.akamai.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public final class SingleSampleMediaSource extends MediaSource {
    private final Format format;

    public SingleSampleMediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory, Format format) {
        super(uri, dataSourceFactory);
        this.format = format;
    }

    @Override
    public String toString() {
        return super.toString() + " " + format;
    }
}
