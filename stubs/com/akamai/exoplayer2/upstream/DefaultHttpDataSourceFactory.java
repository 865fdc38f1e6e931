// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the HTTP settings (user agent, headers) the sources would load with.
package com.akamai.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates no data sources, unlike ExoPlayer's.
 */
public final class DefaultHttpDataSourceFactory {
    private final String userAgent;
    private final Map<String, String> requestProperties = new HashMap<>();

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setDefaultRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    @Override
    public String toString() {
        return "user agent " + userAgent + ", headers " + requestProperties;
    }
}
