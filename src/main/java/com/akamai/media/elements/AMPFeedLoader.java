package com.akamai.media.elements;

import android.os.AsyncTask;

import com.akamai.media.hls.httpdownloaders.HttpDownloader;
import com.akamai.parser.feed.FeedParser;
import com.akamai.utils.LogManager;

/**
 * Downloads a feed and reads it into a media resource, which it hands to the listener on the main
 * thread (null when the download failed).
 */
public class AMPFeedLoader extends AsyncTask<String, Void, MediaResource> {

    private static final String TAG = "AMPFeedLoader";

    public interface AMPFeedLoaderListener {
        void feedLoaded(MediaResource mediaResource);
    }

    private final AMPFeedLoaderListener listener;

    public AMPFeedLoader(AMPFeedLoaderListener listener) {
        this.listener = listener;
    }

    @Override
    protected MediaResource doInBackground(String... urls) {
        // Reads only urls[0], so execute must be given at least one URL. Any further URLs are not
        // read.
        String feed = HttpDownloader.download(urls[0]);
        if (feed == null) {
            // Reads and clears the downloader's last exception, so the next failure reports its
            // own.
            LogManager.error(TAG, "Feed download failed: " + HttpDownloader.fetchLatestExceptionAndNullify());
            return null;
        }
        MediaResource mediaResource = new MediaResource();
        // A non-null resource is returned whatever the parse yields, so null reaching the listener
        // means only that the download failed.
        new FeedParser().loadFeedFromString(feed, mediaResource);
        return mediaResource;
    }

    @Override
    protected void onPostExecute(MediaResource mediaResource) {
        listener.feedLoaded(mediaResource);
    }
}
