package com.akamai.config;

import android.os.Handler;
import android.os.Looper;

import com.akamai.config.data.AdsData;
import com.akamai.media.hls.httpdownloaders.HttpDownloader;
import com.akamai.parser.feed.MediaParser;
import com.akamai.parser.utils.UtilsParser;
import com.akamai.utils.LogManager;

import org.json.JSONObject;

/**
 * Loads the player's Config from a config file or JSON text: {"media": {...as MediaParser reads
 * it}, "feedURL": "...", "feedData": {...a feed}, "adsInfo": {...as AdsData reads it}}.
 */
public class AMPConfigLoader {

    private static final String TAG = "AMPConfigLoader";

    public interface ConfigLoaderListener {
        void configLoaded();
    }

    private final ConfigLoaderListener listener;

    public AMPConfigLoader(ConfigLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * Downloads the config (isRemote) or reads the JSON text, fills Config and calls back on the
     * main thread; Config stays as it was when the config cannot be had.
     */
    public void loadConfig(final String configUrlOrJson, final boolean isRemote) {
        // Runs off the main thread because the download blocks. Config is written from this
        // thread.
        new Thread() {
            @Override
            public void run() {
                String json = isRemote ? HttpDownloader.download(configUrlOrJson) : configUrlOrJson;
                if (isRemote && json == null) {
                    LogManager.error(TAG, "Config download failed: " + HttpDownloader.fetchLatestExceptionAndNullify());
                }
                JSONObject object = UtilsParser.getObjectFromString(json);
                if (object != null) {
                    Config config = Config.getConfig();
                    config.media = MediaParser.buildMedia(object.optJSONObject("media"));
                    // isNull also covers a missing key. Without it, optString would give "" for a
                    // missing key and the text "null" for a JSON null.
                    config.feedURL = object.isNull("feedURL") ? null : object.optString("feedURL");
                    config.feedData = object.isNull("feedData") ? null : object.optString("feedData");
                    config.controlsMode = object.isNull("controlsMode") ? null : object.optString("controlsMode");
                    // Absent keys give false and 0.
                    config.fullScreen = object.optBoolean("fullScreen");
                    config._autoHideControlBar = object.optBoolean("_autoHideControlBar");
                    config._controlBarShowTime = object.optInt("_controlBarShowTime");
                    JSONObject adsInfo = object.optJSONObject("adsInfo");
                    // Without adsInfo, any earlier ads settings are cleared to null.
                    config.adsInfo = adsInfo == null ? null : new AdsData(adsInfo);
                    config.configLoaded = true;
                } else {
                    LogManager.error(TAG, "No config could be read from " + (isRemote ? configUrlOrJson : "the JSON given"));
                }
                // The callback is posted even on failure, so the listener should check
                // Config.configLoaded.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.configLoaded();
                    }
                });
            }
        }.start();
    }
}
