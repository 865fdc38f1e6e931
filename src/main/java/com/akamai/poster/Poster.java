package com.akamai.poster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.akamai.utils.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An image shown over the player until playback starts.
 */
public class Poster extends ImageView {

    private static final String TAG = "Poster";

    public Poster(Context context) {
        super(context);
    }

    /**
     * Downloads the image on a thread of its own and shows it once it is decoded.
     */
    public void loadPoster(final String url) {
        // Android refuses network use on the main thread, so the download runs on a thread of its
        // own.
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // The view may be touched only on the UI thread. An undecodable image gives a
                    // null bitmap, which clears the view.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    LogManager.error(TAG, "Poster " + url + " could not be loaded: " + e);
                }
            }
        }.start();
    }
}
