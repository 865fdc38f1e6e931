/*
 * Static helpers for player controls: setting an ImageButton icon while tolerating a null button,
 * and formatting a count of seconds as a clock string.
 */
package com.akamai.uimobile.generic.media;

import android.widget.ImageButton;

public class PlayerControlUtils {

    public static void changeButtonIcon(ImageButton playerButton, int iconId) {
        if (null == playerButton)
            return;

        playerButton.setImageResource(iconId);
    }

    public static String getStringFromSeconds(int totalSeconds) {
        int seconds;
        int minutes;
        int hours;
        String sRes;

        minutes = totalSeconds / 60;

        // The hour form starts at 3600 s: 3725 gives minutes 62, so "01:02:05", while 125 stays
        // "02:05".
        if (minutes > 59) {
            hours = totalSeconds / 3600;
            minutes = (totalSeconds / 60) % 60;
            seconds = totalSeconds % 60;

            sRes = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            seconds = totalSeconds % 60;
            sRes = String.format("%02d:%02d", minutes, seconds);
        }

        return sRes;
    }
}
