package com.akamai.uifn;

import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;

import com.akamai.amp_ui_fn.R;
import com.akamai.exoplayer2.Timeline;
import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.VideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTransportControls;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The example Activity with background playback on; the test plays Android's part where Robolectric has none. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPlaybackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private ServiceController<BackgroundPlaybackService> service;

    @Test
    public void serviceNotificationAndMediaButtonsDriveThePlayer() throws Exception {
        // Binding creates the service and hands its binder to the connection
        Intent bind = new Intent(app, BackgroundPlaybackService.class);
        service = Robolectric.buildService(BackgroundPlaybackService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BackgroundPlaybackService.class), service.get().onBind(bind));
        ActivityController<ExampleActivity> screen = Robolectric.buildActivity(ExampleActivity.class,
                new Intent(app, ExampleActivity.class).putExtra("background", true)).setup();
        AMPPlayer amp = screen.get().player;
        List<Integer> events = new ArrayList<>();
        amp.addPlayerEventsListener(new IPlayerEventsListener() {
            public boolean onPlayerEvent(int event) {
                return events.add(event);
            }

            public boolean onPlayerExtendedEvent(int event, int arg1, int arg2) {
                return true;
            }
        });
        amp.setPlaybackInfo(new PlaybackInfo.Builder().setTitle("Clip").setSubTitle("News").build());
        shadowOf(app).getNextStartedService();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ExampleActivity.URL, ((AMPPlaybackState) start.getSerializableExtra("playbackState")).getPlaybackResources()[0]);
        assertFalse(amp.isBackgroundPlaybackRunning());
        service.get().onStartCommand(start, 0, 1);
        assertTrue(amp.isBackgroundPlaybackRunning());

        VideoPlayerView view = amp.getVideoPlayerView();
        AMPPlayerTest.playBehindLicence(view, new Timeline(600000, false, 0));
        Notification notification = shadowOf(notifications).getNotification(412);
        assertEquals("Clip", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals("Pause", notification.actions[0].title);

        notification.actions[0].actionIntent.send();
        idle(0);
        toSessionFromController();
        assertTrue(view.isPaused());
        assertEquals("Play", shadowOf(notifications).getNotification(412).actions[0].title);
        shadowOf(notifications).getNotification(412).actions[0].actionIntent.send();
        idle(0);
        toSessionFromController();
        assertFalse(view.isPaused());

        mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(view.isPaused());
        assertEquals("Play", shadowOf(notifications).getNotification(412).actions[0].title);
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(Integer.valueOf(25), events.get(events.size() - 1));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(25, broadcasts.get(broadcasts.size() - 1).getIntExtra("playerEvent", -1));

        // The screen goes, playback stays in the service; dismissing the notification ends it
        amp.setUnbindServiceOnDestroy(false);
        screen.pause().stop().destroy();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BackgroundPlaybackService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        deliver(shadowOf(notification.deleteIntent).getSavedIntent());
        assertNull(shadowOf(notifications).getNotification(412));
        assertEquals(BackgroundPlaybackService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void aServiceThatWasOnlyStartedIsStoppedWithoutAnUnbind() {
        ReflectionHelpers.setStaticField(AudioServiceManager.class, "instance", null);
        AudioServiceManager manager = AudioServiceManager.getAudioServiceManager();
        manager.setBindingContext(app);
        manager.startBackgroundPlayback(new AMPPlaybackState());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BackgroundPlaybackService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        manager.unbindAudioService();
        assertEquals(BackgroundPlaybackService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Android throws for a connection that was never bound
        assertEquals(0, shadowOf(app).getUnboundServiceConnections().size());
    }

    /** Android hands a broadcast to the receivers the manifest declares for it; Robolectric does not. */
    private void deliver(Intent intent) throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
        idle(0);
    }

    /** What Android's media session service does with a controller's request: calls the session's callback binder. */
    private void toSession(String method, Object... args) throws Exception {
        Object callbacks = read(PlayerManager.mSession.getMediaSession(), "mCbStub");
        Object[] all = new Object[args.length + 3];
        all[0] = app.getPackageName();
        all[1] = 0;
        all[2] = 0;
        System.arraycopy(args, 0, all, 3, args.length);
        for (java.lang.reflect.Method m : callbacks.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.invoke(callbacks, all);
            }
        }
        idle(0);
    }

    /** The play or pause the notification's controller asked for. */
    private void toSessionFromController() throws Exception {
        MediaControllerCompat controller = read(read(service.get(), "mediaNotificationManager"), "mController");
        ShadowTransportControls controls = Shadow.extract(((MediaController) controller.getMediaController()).getTransportControls());
        toSession(controls.getLastPerformedAction() == PlaybackState.ACTION_PAUSE ? "onPause" : "onPlay");
    }

    /** A hardware media button: the manifest's receiver gets it and hands it to the session's controller. */
    private void mediaButton(int keyCode) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        deliver(intent);
        toSession("onMediaButtonFromController", intent);
    }
}
