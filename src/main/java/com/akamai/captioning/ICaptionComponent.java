package com.akamai.captioning;

import android.graphics.Typeface;

import com.akamai.media.VideoPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Caption control API for a player view. Many methods may be no-ops that only log an error.
 */
public interface ICaptionComponent {

    /**
     * Links this CC Component with the given VideoPlayerView
     * @param videoPlayerView VideoPlayerView currently in use
     */
    void setVideoPlayerView(VideoPlayerView videoPlayerView); 

    /**
     * Loads a .vtt file
     * @param url Url of the .vtt
     */
    void loadExternalVTTResource(String languageName, String languageIdentifier, String url);

    /**
     * Sets the URL of an .m3u8 sidecar subtitle playlist.
     */
    void loadExternalM3u8Resource(String url);

    /**
     * Gets a list of strings with the languages availables
     * @return A list of strings
     */
    ArrayList<String> getAvailableLanguages();

    /**
     * Switches to the specified language
     * @param language The language required
     */
    void switchToLanguage(String language);

    /**
     * Get the language currently loaded
     * @return A string with the language
     */
    String getCurrentLanguage();

    /**
     * given a language identifier, return its index.
     *
     * @param languageId, like "pt" or "de" etc
     * @return int: -1 if the language is not available, or if the language is available, return the index.
     */
    int getIndexByLanguage(String languageId);
/**
     * Enables or disables the captions.
     *
     * @param enable: true to enable, false to disable
     */
    void enableCaptioning(boolean enable);

    /**
     * Returns -1 when the format cannot be queried.
     */
    int getCaptionFormat();

    void setCaptionFormat(int format);

    /**
     * Color is an ARGB int.
     */
    void setTextColor(int color);

    void setTypeface(Typeface tf);

    /**
     * The value is a scale, not an absolute size. CaptionComponent multiplies it by 5 and applies
     * the result in sp.
     */
    void setTextSize(float fontSize);

    void setAutomaticLineBreak(boolean lineBreakValue);

    /**
     * Takes one of the CAPTION_POSITION_* constants.
     */
    void setScreenPosition(int position);

    void setTextBackgroundColor(int color);

    void setTextWindowColor(int color);

    /**
     * Takes one of the CAPTION_TEXT_*_STYLE constants.
     */
    void setCaptionTextStyle(int style);

    int getCaptionAnimationMode();

    /**
     * Takes one of the CAPTION_ANIMATION_* constants.
     */
    void setCaptionAnimationMode(int mode);

    void clearCaptionText();

    void showAnimatedCaptionText(List<String> linesToShow, int time_ms, int animationMode);

    void showCaptionText(String textToShow);

    /**
     * time_ms is in milliseconds.
     */
    void showCaptionText(String textToShow, int time_ms);

    /**
     * Caption position constant. See also {@link CaptionComponent}
     */
    int CAPTION_POSITION_LEFT = 0x01;
    /**
     * Caption position constant.
     */
    int CAPTION_POSITION_RIGHT = 0x02;
    /**
     * Caption position constant.
     */
    int CAPTION_POSITION_TOP = 0x03;
    /**
     * Caption position constant.
     */
    int CAPTION_POSITION_BOTTOM = 0x04;

    /**
     * Caption text style. Use it to define the {@link CaptionComponent} text style.
     */
    int CAPTION_TEXT_NORMAL_STYLE = 0x01;

    /**
     * Caption text style. Use it to define the {@link CaptionComponent} text style.
     */
    int CAPTION_TEXT_DROP_SHADOW_STYLE = 0x02;

    /**
     * Caption text style. Use it to define the {@link CaptionComponent} text style.
     */
    int CAPTION_TEXT_OUTLINE_STYLE = 0x03;

    /**
     * Caption text style. Use it to define the {@link CaptionComponent} text style.
     */
    int CAPTION_TEXT_EMBOSS_STYLE = 0x04;

    /**
     * Caption text style. Use it to define the {@link CaptionComponent} text style.
     */
    int CAPTION_TEXT_BEVEL_STYLE = 0x05;

    /**
     * Caption animation mode. See also {@link CaptionComponent}
     */
    int CAPTION_ANIMATION_POP_ON = 0x00;

    /**
     * Caption animation mode. See also {@link CaptionComponent}
     */
    int CAPTION_ANIMATION_PAINT_ON = 0x01;

}
