package com.akamai.cast.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CastActivitiesTest {

    @Test
    public void bothCastActivitiesStartWithTheirManifestThemes() {
        ActivityController<CastAmpCompatActivity> compat = Robolectric.buildActivity(CastAmpCompatActivity.class).setup();
        // An AppCompatActivity without an AppCompat theme throws in onCreate, before it has an action bar
        assertNotNull(compat.get().getSupportActionBar());
        assertResumed(compat.get());
        assertResumed(Robolectric.buildActivity(CastAmpExpandedControllerActivity.class).setup().get());
    }

    private static void assertResumed(Activity activity) {
        assertTrue(activity.getWindow().getDecorView().isAttachedToWindow() && !activity.isFinishing());
    }
}
