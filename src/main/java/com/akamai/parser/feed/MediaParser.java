package com.akamai.parser.feed;

import com.akamai.media.elements.DRMKey;
import com.akamai.media.elements.Media;
import com.akamai.media.elements.Source;
import com.akamai.media.exowrapper2.DrmScheme;
import com.akamai.utils.LogManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a Media from its JSON: {"title", "poster", "duration" (seconds), "src",
 * "sources": [{"type", "src"}], "drmKeys": [{"scheme": "WIDEVINE"|"PLAYREADY", "licenseUrl"}],
 * "metadata": {...}}, every field optional; a key of another scheme or none is left out.
 */
public class MediaParser {

    private static final String TAG = "MediaParser";

    /**
     * @return the media, or null for a null object
     */
    public static Media buildMedia(JSONObject json) {
        if (json == null) {
            return null;
        }
        Media media = new Media();
        media.setTitle(getString(json, "title"));
        media.setPoster(getString(json, "poster"));
        // A missing or non-numeric duration gives 0.
        media.setDuration(json.optInt("duration"));
        media.setSrc(getString(json, "src"));
        // The metadata object is kept as its JSON text, and FeedParser parses it back.
        media.setMetadata(getString(json, "metadata"));

        JSONArray sources = json.optJSONArray("sources");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject source = sources.optJSONObject(i);
            media.getSource().add(new Source(getString(source, "type"), getString(source, "src")));
        }
        JSONArray keys = json.optJSONArray("drmKeys");
        for (int i = 0; keys != null && i < keys.length(); i++) {
            JSONObject key = keys.optJSONObject(i);
            DrmScheme scheme;
            try {
                // Case does not matter, so "widevine" matches WIDEVINE. A missing scheme reads as
                // "", fails valueOf, and the key is left out.
                scheme = DrmScheme.valueOf(key.optString("scheme").toUpperCase());
            } catch (IllegalArgumentException e) {
                LogManager.error(TAG, "DRM key left out, its scheme is unknown: \"" + key.optString("scheme") + "\"");
                continue;
            }
            media.getDrmKeys().add(new DRMKey(getString(key, "licenseUrl"), scheme));
        }
        return media;
    }

    static String getString(JSONObject json, String key) {
        // A missing key or a JSON null gives null, not optString's "" or "null".
        return json.isNull(key) ? null : json.optString(key);
    }
}
