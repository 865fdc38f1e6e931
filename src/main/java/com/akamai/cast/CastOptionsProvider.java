/*
 * Builds the cast framework configuration on demand. getCastOptions reads the receiver id and the
 * target activity class name from ChromecastAmp, so both must be set, for example through
 * ChromecastAmp.config, before the framework asks, or those getters throw IllegalStateException.
 * The target activity name serves both as the notification tap target and as the expanded
 * controller. The notification options are nested inside the media options, which are nested
 * inside the cast options. A nested picker chooses which metadata image the cast UI shows.
 */
package com.akamai.cast;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;

import java.util.Arrays;
import java.util.List;

/**
 * Supplies the cast framework options: the receiver application id, the notification actions
 * and the expanded controller activity.
 */
public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        final String appId = ChromecastAmp.getAppId();
        final String targetActivityClassName = ChromecastAmp.getTargetActivityClassNamme();

        final NotificationOptions notificationOptions = buildNotificationOptions(targetActivityClassName);
        final CastMediaOptions mediaOptions = buildCastMediaOptions(targetActivityClassName, notificationOptions);

        return buildCastOptions(appId, mediaOptions);
    }

    @NonNull
    private CastOptions buildCastOptions(String appId, CastMediaOptions mediaOptions) {
        return new CastOptions.Builder()
                .setReceiverApplicationId(appId)
                .setCastMediaOptions(mediaOptions).build();
    }

    @NonNull
    private CastMediaOptions buildCastMediaOptions(String targetActivityClassName, NotificationOptions notificationOptions) {
        return new CastMediaOptions.Builder()
                .setImagePicker(new ImagePickerImpl())
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(targetActivityClassName)
                .build();
    }

    @NonNull
    private NotificationOptions buildNotificationOptions(String targetActivityClassName) {
        // Three actions are listed, and the int array picks indices 1 and 2 (toggle playback and
        // stop casting) as the ones shown in the compact notification view.
        return new NotificationOptions.Builder()
                .setActions(Arrays.asList(MediaIntentReceiver.ACTION_SKIP_NEXT,
                        MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                        MediaIntentReceiver.ACTION_STOP_CASTING), new int[]{1, 2})
                .setTargetActivityClassName(targetActivityClassName)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }

    /**
     * Chooses an image from the media's metadata for the image type the cast UI requests.
     */
    private static class ImagePickerImpl extends ImagePicker {
        @Override
        public WebImage onPickImage(MediaMetadata mediaMetadata, int type) {
            // Null metadata, or metadata without images, yields null, so no image is picked.
            if (mediaMetadata == null || !mediaMetadata.hasImages()) {
                return null;
            }
            final List<WebImage> images = mediaMetadata.getImages();
            // A single image serves every type. With two or more images, type 0 takes the first
            // and any other type takes the second; for example images [a, b] give a for type 0 and
            // b for type 3.
            if (images.size() == 1) {
                return images.get(0);
            } else {
                if (type == 0) {
                    return images.get(0);
                } else {
                    return images.get(1);
                }
            }
        }
    }
}
