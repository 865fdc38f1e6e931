/*
 * Declares the callback that reports playhead position in whole seconds.
 */
package com.akamai.ima;

public interface IPlayheadUpdate
{
	public void onPlayheadUpdate(int seconds);
}
