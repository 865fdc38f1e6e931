package com.akamai.uimobile.listeners;

/**
 * To be implemented by classes that need to be notified
 * in case a media player button has been clicked.
 *
 */
public interface IMediaPlayerControllerListener {
    
    /** The media player controller PLAY/RESUME button has been clicked */
    int MEDIAPLAYERCONTROLLER_BUTTON_PLAY = 0;
    
    /** The media player controller PAUSE button has been clicked */
    int MEDIAPLAYERCONTROLLER_BUTTON_PAUSE = 1;
    
    /** The media player controller SEEK ended */
    int MEDIAPLAYERCONTROLLER_BUTTON_SEEK = 2;
    
    /** The media player controller FULLSCREEN/NORMALSCEEN button has been clicked */
    int MEDIAPLAYERCONTROLLER_BUTTON_FULLSCREEN = 3;
    
    /** The media player controller CC TURNED ON button has been clicked */
    int MEDIAPLAYERCONTROLLER_CAPTIONS_ON = 4;
    
    /** The media player controller CC TURNED OFF button has been clicked */
    int MEDIAPLAYERCONTROLLER_CAPTIONS_OFF = 5;
    
    /** The media player controller MUTE button has been clicked */
    int MEDIAPLAYERCONTROLLER_BUTTON_MUTE = 7;
    
	/**
	 * Method called when a media player controller button has been clicked.
	 * @param btn where the click occurred.
	 */
	void onButtonClicked(int btn);
}
