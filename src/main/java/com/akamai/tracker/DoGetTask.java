package com.akamai.tracker;

import android.os.AsyncTask;

import com.akamai.utils.LogManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a GET to a URL in the background and tells the listener the status on the main thread.
 * Its parameters are the URL and a label for the log.
 */
public class DoGetTask extends AsyncTask<String, Void, Integer> {

    private final String tag;
    private final OnTaskCompleted listener;

    public DoGetTask(String tag, OnTaskCompleted listener) {
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            int code = connection.getResponseCode();
            connection.disconnect();
            LogManager.log(tag, params[1] + " GET " + params[0] + ": " + code);
            return code;
        } catch (IOException e) {
            LogManager.log(tag, params[1] + " GET " + params[0] + " failed: " + e);
            // Null tells the listener that no answer came back. Any status that did come back is
            // returned, errors included.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Integer code) {
        // Runs on the main thread; the listener must not be null.
        listener.onTaskCompleted(code);
    }
}
