package com.akamai.parser.feed;

import com.akamai.media.elements.Media;
import com.akamai.media.elements.MediaResource;
import com.akamai.parser.utils.UtilsParser;
import com.akamai.utils.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a feed into a media resource. A feed is the JSON of one media, as MediaParser reads it; the
 * resource plays its "src", else its first source.
 */
public class FeedParser {

    private static final String TAG = "FeedParser";

    public void loadFeedFromString(String feed, MediaResource mediaResource) {
        // Text that does not parse gives a null object, so buildMedia gives a null media.
        Media media = MediaParser.buildMedia(UtilsParser.getObjectFromString(feed));
        if (media == null) {
            LogManager.error(TAG, "The feed holds no media");
            return;
        }
        mediaResource.setTitle(media.getTitle());
        mediaResource.setPoster(media.getPoster());
        mediaResource.setDuration(media.getDuration());
        mediaResource.setDRMKeys(media.getDrmKeys());
        // The first DRM key's scheme becomes the selected one. With no keys, the selected scheme
        // is left unchanged.
        if (!media.getDrmKeys().isEmpty()) {
            mediaResource.setSelectedScheme(media.getDrmKeys().get(0).getDRMScheme());
        }
        if (media.getMetadata() != null) {
            // MediaParser keeps the metadata as text. Text that is not a JSON object is logged,
            // and the resource keeps its earlier metadata.
            try {
                mediaResource.setMetadata(new JSONObject(media.getMetadata()));
            } catch (JSONException e) {
                LogManager.error(TAG, "Feed metadata is no JSON object: " + e.getMessage());
            }
        }
        String url = media.getSrc();
        // An explicit "src" wins; otherwise the first source's src is used, and null when there is
        // neither.
        if (url == null && !media.getSource().isEmpty()) {
            url = media.getSource().get(0).getSrc();
        }
        mediaResource.setUrl(url);
    }

    /**
     * @return the resource's title, poster, url, mimeType, duration and metadata
     */
    public static JSONObject toJSON(MediaResource mediaResource) {
        JSONObject json = new JSONObject();
        try {
            json.put("title", mediaResource.getTitle()).put("poster", mediaResource.getPoster())
                    .put("url", mediaResource.getUrl()).put("mimeType", mediaResource.getMimeType())
                    .put("duration", mediaResource.getDuration()).put("metadata", mediaResource.getMetadata());
        } catch (JSONException e) {
            LogManager.error(TAG, e);
        }
        return json;
    }

    /**
     * @return the value at a path such as "media.duration" or "media.metadata.genre" of the resource
     * (as toJSON gives it), or null when there is none
     */
    public static String getStringPropertyByPath(String path, MediaResource mediaResource) {
        Object value = toJSON(mediaResource);
        String[] names = path.split("\\.");
        // Starts at 1 because the first name (such as "media") stands for the resource itself. The
        // walk stops at the first value that is not an object.
        for (int i = 1; i < names.length && value instanceof JSONObject; i++) {
            value = ((JSONObject) value).opt(names[i]);
        }
        // A path ending at an object, such as "media.metadata", gives null. A duration of 120 at
        // "media.duration" gives "120".
        return value == null || value instanceof JSONObject ? null : String.valueOf(value);
    }
}
