package com.akamai.uifn;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

/** The README's example: an app's screen holding the player widget, which plays a URL. */
public class ExampleActivity extends Activity {
    static final String URL = "https://example.com/vod/master.m3u8";
    AMPPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean background = getIntent().getBooleanExtra("background", false);
        // the context the background playback service is bound with (nothing in the library sets it)
        AudioServiceManager.getAudioServiceManager().setBindingContext(getApplicationContext());
        player = new AMPPlayer(this);
        setContentView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        player.setErrorCallback((type, e) -> Log.e("ExampleActivity", type + ": " + e));
        player.configure(this, "LICENCE", button -> Log.i("ExampleActivity", "button " + button), background);
        player.configureVisually(FNPlayerControlsOverlay.State.INLINE_PLAYER, FNPlayerControlsOverlay.Mode.INLINE, true);
        player.preparePlayback(URL);
    }

    @Override
    protected void onStart() {
        super.onStart();
        player.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onResume();
    }

    @Override
    protected void onPause() {
        player.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        player.onDestroy();
        super.onDestroy();
    }
}
