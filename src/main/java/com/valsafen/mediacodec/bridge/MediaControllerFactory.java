/*
 * Creates a new MediaControllerImpl on every create call.
 */
package com.valsafen.mediacodec.bridge;

import com.valsafen.mediacodec.MediaControllerImpl;

public class MediaControllerFactory
{
	public static MediaController create ()
	{
		return new MediaControllerImpl();
	}
}
