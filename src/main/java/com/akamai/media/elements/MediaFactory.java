package com.akamai.media.elements;

import com.akamai.media.elements.loaders.DASHFactoryLoader;
import com.akamai.media.elements.loaders.HLSFactoryLoader;
import com.akamai.media.elements.loaders.IFactoryLoader;
import com.akamai.media.elements.loaders.PMDFactoryLoader;
import com.akamai.media.elements.loaders.SmoothStreamingFactoryLoader;
import com.akamai.media.hls.httpdownloaders.HttpDownloader;
import com.akamai.utils.LogManager;

/**
 * Finds the loader of a resource's format.
 */
public class MediaFactory {

    private static final String TAG = "MediaFactory";

    public interface MediaFactoryListener {
        void mediaResourceReady(MediaResource mediaResource);
    }

    private final String mimeType;

    /**
     * @param mimeType the resource's MIME type, or null to find it out
     */
    public MediaFactory(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Picks the loader by the MIME type (this factory's, else the resource's), else by the URL's
     * extension, else by the Content-Type the server answers with, and calls back at once. When the
     * server cannot be reached nothing is called back and the error is left in HttpDownloader.
     *
     * @throws IllegalArgumentException when the resource has no URL or its format has no loader
     */
    public void resolve(MediaResource mediaResource, MediaFactoryListener listener) {
        String url = mediaResource.getUrl();
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("The media resource has no URL");
        }
        // This factory's MIME type wins over the resource's.
        String mime = mimeType != null ? mimeType : mediaResource.getMimeType();
        // The query string is removed so that it cannot hide the extension at the end of the path.
        IFactoryLoader loader = getLoader(mime, mediaResource.getUrlWithoutQueryString());
        // The server is asked only when no loader was found and no MIME type was known. A known
        // type with no loader goes straight to the exception below.
        if (loader == null && mime == null) {
            // Waits on the calling thread for the server's answer.
            mime = HttpDownloader.getContentType(url);
            if (mime == null) {
                // Returns with no callback and no exception, so the listener never hears of this
                // resource.
                return;
            }
            // The URL is passed as null so that only the answered type decides, apart from the
            // PMDFactoryLoader check.
            loader = getLoader(mime, null);
        }
        if (loader == null) {
            throw new IllegalArgumentException("No loader for " + url + " of type " + mime);
        }
        LogManager.log(TAG, url + " is loaded by " + loader.getClass().getSimpleName());
        // Stays null when the extension chose the loader and no type was known.
        mediaResource.setMimeType(mime);
        mediaResource.setLoader(loader);
        listener.mediaResourceReady(mediaResource);
    }

    private static IFactoryLoader getLoader(String mime, String url) {
        if (mime != null) {
            // Lowercased so the case of the type does not matter. startsWith lets parameters such
            // as a charset follow the type.
            String type = mime.toLowerCase();
            if (type.startsWith("application/x-mpegurl") || type.startsWith("application/vnd.apple.mpegurl")) {
                return new HLSFactoryLoader();
            } else if (type.startsWith("application/dash+xml")) {
                return new DASHFactoryLoader();
            } else if (type.startsWith("application/vnd.ms-sstr+xml")) {
                return new SmoothStreamingFactoryLoader();
            }
        } else if (url != null) {
            // A path ending in ".M3U8" matches as well.
            String path = url.toLowerCase();
            if (path.endsWith(".m3u8")) {
                return new HLSFactoryLoader();
            } else if (path.endsWith(".mpd")) {
                return new DASHFactoryLoader();
            } else if (path.endsWith(".ism/manifest") || path.endsWith(".isml/manifest")) {
                return new SmoothStreamingFactoryLoader();
            }
        }
        // Checked last, for any type or URL the branches above left unmatched. Either argument may
        // be null here.
        return PMDFactoryLoader.canHandle(url, mime) ? new PMDFactoryLoader() : null;
    }
}
