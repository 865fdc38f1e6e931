// Stand-in for the Google Cast framework's MediaUtils: the URL of a media's image by index.
package com.google.android.gms.cast.framework.media;

import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.images.WebImage;

import java.util.List;

public final class MediaUtils {
    private MediaUtils() {
    }

    public static String getImageUrl(MediaInfo mediaInfo, int index) {
        if (mediaInfo == null || mediaInfo.getMetadata() == null) {
            return null;
        }
        List<WebImage> images = mediaInfo.getMetadata().getImages();
        if (index < 0 || index >= images.size()) {
            return null;
        }
        Uri url = images.get(index).getUrl();
        return url == null ? null : url.toString();
    }
}
