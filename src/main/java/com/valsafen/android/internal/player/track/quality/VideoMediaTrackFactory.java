/*
 * Turns a JSON track event from the JavaScript player into a video track snapshot. If the list
 * already mirrors a track under the event's track reference, that snapshot is returned unchanged.
 * Otherwise a new one is built from the event's "track" object and returned without being added to
 * the list.
 */
package com.valsafen.android.internal.player.track.quality;

import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.player.track.TrackListImpl;
import com.valsafen.android.internal.util.CueJsonHelper;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;

public class VideoMediaTrackFactory {

	public static VideoMediaTrackSnapshot getOrCreate(JavaScriptExecutor javaScript, PlayerEventDispatcher eventDispatcher,
													  TrackListImpl<BaseMediaTrackSnapshot<VideoQuality>> trackList,
													  JSONObjectWrapper event) {
		JSONObjectWrapper mediaTrackObject =  new JSONObjectWrapper(event.getJSONObject("track"));
		// The track reference serves both as the lookup key and as the new snapshot's JS
		// reference, so later scripts address the same JS object.
		final String mirroringKey = CueJsonHelper.getTrackReference(event);
		// A reused snapshot keeps the values it was created with; nothing from this event updates
		// it.
		VideoMediaTrackSnapshot mediaTrack = (VideoMediaTrackSnapshot) trackList.getByMirroringKey(mirroringKey);
		if (mediaTrack == null) {
			// Missing "enabled" defaults to true and a missing "label" gives org.json's optString
			// default. The available qualities use the same parser as the target, with the object
			// slot set to null, while "targetQuality" is read both as an object and as an array.
			mediaTrack = new VideoMediaTrackSnapshot(
					javaScript,
					mirroringKey,
					eventDispatcher,
					mediaTrackObject.unwrap().optBoolean("enabled", true),
					mediaTrackObject.getString("kind"),
					mediaTrackObject.getString("id"),
					mediaTrackObject.getInt("uid"),
					mediaTrackObject.unwrap().optString("label"),
					mediaTrackObject.getString("language"),
					VideoQualityFactory.parseVideoQuality(mediaTrackObject.unwrap().optJSONObject("activeQuality")),
					VideoQualityFactory.parseVideoQualities(null, mediaTrackObject.getJSONArray("qualities")),
					VideoQualityFactory.parseVideoQualities(mediaTrackObject.unwrap().optJSONObject("targetQuality"), mediaTrackObject.unwrap().optJSONArray("targetQuality"))
			);
		}

		return mediaTrack;
	}

}
