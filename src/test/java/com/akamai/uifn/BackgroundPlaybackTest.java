package com.akamai.uifn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPlaybackTest {

    @Test
    public void background() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, BackgroundPlaybackService.class);
        ServiceController<BackgroundPlaybackService> service = Robolectric.buildService(BackgroundPlaybackService.class, bind).create();
        IBinder binder = service.get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, BackgroundPlaybackService.class), binder);
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class,
                new Intent(app, ExampleActivity.class).putExtra("background", true)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        started = shadowOf(app).getNextStartedService(); System.out.println("EXTRAS " + started + " " + started.getSerializableExtra("playbackState"));
        service.get().onStartCommand(started, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AMPPlayer amp = controller.get().player;
        AMPPlayerTest.playBehindLicence(amp.getVideoPlayerView(), new com.akamai.exoplayer2.Timeline(600000, false, 0));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(412);
        assertNotNull(n);
        System.out.println("actions " + n.actions.length + " " + n.actions[0].title);
        n.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Object fw = PlayerManager.mSession.getMediaSession();
        java.lang.reflect.Field f = fw.getClass().getDeclaredField("mCbStub");
        f.setAccessible(true);
        Object stub = f.get(fw);
        stub.getClass().getMethod("onPause", String.class, int.class, int.class).invoke(stub, app.getPackageName(), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PAUSED " + amp.getVideoPlayerView().isPaused());
        n = shadowOf(nm).getNotification(412);
        System.out.println("actions " + n.actions.length + " " + n.actions[0].title);
        Intent mb = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_MEDIA_PLAY));
        System.out.println("RECEIVERS " + shadowOf(app).getReceiversForIntent(mb) + " " + app.getPackageManager().queryBroadcastReceivers(mb, 0));
        app.sendBroadcast(mb);
        shadowOf(Looper.getMainLooper()).idle();
        stub.getClass().getMethod("onMediaButtonFromController", String.class, int.class, int.class, Intent.class).invoke(stub, app.getPackageName(), 1, 1, mb);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PAUSED " + amp.getVideoPlayerView().isPaused());
        n = shadowOf(nm).getNotification(412);
        System.out.println("actions " + n.actions.length + " " + n.actions[0].title);

        ShadowLog.getLogs().forEach(l -> System.out.println(l.tag + ": " + l.msg));
    }
}
