/*
 * Keeps the media and the app as JSON objects. Each starts empty and is replaced whenever its
 * create method is called.
 */
package com.akamai.config;

import android.content.Context;

import com.akamai.media.elements.MediaResource;
import com.akamai.parser.feed.FeedParser;
import com.akamai.utils.LogManager;
import com.akamai.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the objects that config expressions are evaluated against: the media being played and the
 * app playing it.
 */
public class JSEvaluator {

    private static final String TAG = "JSEvaluator";

    private JSONObject media = new JSONObject();
    private JSONObject app = new JSONObject();

    public void createMediaJS(MediaResource mediaResource) {
        media = FeedParser.toJSON(mediaResource);
    }

    public void createAppJS(Context context) {
        try {
            // A new object replaces the old one before the puts. If a put throws, app keeps only
            // what was put before the error, not the previous values.
            app = new JSONObject();
            app.put("name", Utils.getApplicationName(context));
            app.put("version", Utils.getApplicationVersion(context));
        } catch (JSONException e) {
            LogManager.error(TAG, e);
        }
    }
}
