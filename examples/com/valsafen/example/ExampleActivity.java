/*
 * Builds a native player view in code, subscribes to the player's events, the text-track list's
 * events and each added text track's events, then loads one video and one subtitle side file whose
 * URLs come from the intent extras and starts playback. Every listener ends in the static
 * print(String), so the whole session appears as "[app] " lines on standard output. All listeners
 * are added before setSource and play, so events raised while loading begins already have a
 * listener. The ENDED listener prints the played ranges and track qualities and then finishes the
 * activity; RunExample waits for that. The activity's resume, pause and destroy calls are
 * forwarded to the view.
 */
package com.valsafen.example;

import android.app.Activity;
import android.os.Bundle;

import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.ValsaFenView;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes;
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.api.player.track.texttrack.TextTrackMode;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.source.TextTrackDescription;
import com.valsafen.android.api.source.TypedSource;
import com.valsafen.android.api.timerange.TimeRanges;

import java.util.Collections;

/**
 * An app's screen with a ValsaFenView: it plays an fMP4 with an English TTML side file (their URLs
 * come in the intent), shows the subtitles, prints the player's events and, when the video ends,
 * what was played, then finishes.
 */
public class ExampleActivity extends Activity {
    /**
     * Intent extra keys under which RunExample puts the video and subtitle URLs; a missing extra
     * makes getStringExtra return null, and that null goes into the source.
     */
    public static final String EXTRA_VIDEO = "video";
    public static final String EXTRA_SUBTITLES = "subtitles";

    /**
     * Both fields are set once in onCreate and read by the listeners and the lifecycle forwards.
     */
    private ValsaFenView valsaFenView;
    private Player player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The builder sets nothing, so getLiveOffset is null and the player uses its default.
        valsaFenView = new ValsaFenView(this, new ValsaFenConfig.Builder().build());
        setContentView(valsaFenView);
        player = valsaFenView.getPlayer();

        // Each call adds one listener that logs only the event's name and the player's current
        // time, e.g. "timeupdate at 1.25 s".
        print(PlayerEventTypes.SOURCECHANGE);
        print(PlayerEventTypes.LOADEDMETADATA);
        print(PlayerEventTypes.DURATIONCHANGE);
        print(PlayerEventTypes.PLAY);
        print(PlayerEventTypes.PLAYING);
        print(PlayerEventTypes.TIMEUPDATE);
        print(PlayerEventTypes.PAUSE);
        print(PlayerEventTypes.ERROR);
        player.addEventListener(PlayerEventTypes.RESIZE, event -> print("resize " + event.getWidth() + "x" + event.getHeight()));
        // finish() only marks the activity as finishing; printState's requests that answer through
        // callbacks may print after it.
        player.addEventListener(PlayerEventTypes.ENDED, event -> {
            print("ended");
            printState();
            finish();
        });
        // Only tracks announced through ADDTRACK get cue listeners and SHOWING mode; SHOWING is
        // what lets RunExample find the cue text in the subtitle view.
        player.getTextTracks().addEventListener(TextTrackListEventTypes.ADDTRACK, event -> {
            TextTrack track = event.getTrack();
            print("text track added: " + track.getLabel() + " (" + track.getLanguage() + ")");
            track.addEventListener(TextTrackEventTypes.ENTERCUE, cue -> print("cue enter: " + cue.getCue().getContent().optString("content")));
            track.addEventListener(TextTrackEventTypes.EXITCUE, cue -> print("cue exit"));
            track.setMode(TextTrackMode.SHOWING);
        });

        // One typed video source plus one side-loaded text track with the strings "subtitles",
        // "English" and "en"; the ADDTRACK listener prints the label and language the track ends
        // up with.
        player.setSource(new SourceDescription(
                Collections.singletonList(new TypedSource(getIntent().getStringExtra(EXTRA_VIDEO))),
                Collections.singletonList(new TextTrackDescription(getIntent().getStringExtra(EXTRA_SUBTITLES), "subtitles", "English", "en"))));
        player.play();
    }

    /**
     * The event's own fields are ignored; the time is asked for afterwards and comes back in a
     * callback, so it is the time at which the answer arrives.
     */
    private <E extends PlayerEvent> void print(EventType<E> type) {
        player.addEventListener(type, event -> player.requestCurrentTime(time -> print(String.format("%s at %.2f s", type.getName(), time))));
    }

    private void printState() {
        player.requestPlayed(played -> print("played: " + ranges(played)));
        // Prints every quality of every video track, then the same for audio tracks, then one line
        // per text track with its mode and cue count.
        for (int i = 0; i < player.getVideoTracks().length(); i++) {
            MediaTrack<VideoQuality> track = player.getVideoTracks().getItem(i);
            for (int q = 0; q < track.getQualities().length(); q++) {
                VideoQuality quality = track.getQualities().getItem(q);
                print("video track: " + quality.getWidth() + "x" + quality.getHeight() + " " + quality.getCodecs());
            }
        }
        for (int i = 0; i < player.getAudioTracks().length(); i++) {
            MediaTrack<AudioQuality> track = player.getAudioTracks().getItem(i);
            for (int q = 0; q < track.getQualities().length(); q++) {
                AudioQuality quality = track.getQualities().getItem(q);
                print("audio track: " + quality.getAudioSamplingRate() + " Hz " + quality.getCodecs());
            }
        }
        for (int i = 0; i < player.getTextTracks().length(); i++) {
            TextTrack track = player.getTextTracks().getItem(i);
            print("text track: " + track.getLabel() + " " + track.getMode() + ", " + track.getCues().length() + " cue(s)");
        }
    }

    /**
     * Joins the ranges with ", ", for example ranges 0–3 and 5–8 give "0.00-3.00 s, 5.00-8.00 s";
     * no ranges give "".
     */
    private static String ranges(TimeRanges ranges) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ranges.length(); i++) {
            text.append(i == 0 ? "" : ", ").append(String.format("%.2f-%.2f s", ranges.start(i), ranges.end(i)));
        }
        return text.toString();
    }

    private static void print(String line) {
        // The "[app] " prefix keeps these lines apart from RunExample's "[screen]" lines.
        System.out.println("[app] " + line);
    }

    @Override
    protected void onResume() {
        super.onResume();
        valsaFenView.onResume();
    }

    @Override
    protected void onPause() {
        // The view is paused before the activity's super call. In onDestroy the view is also
        // destroyed before the super call.
        valsaFenView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        valsaFenView.onDestroy();
        super.onDestroy();
        // Calls isDestroyed after onDestroy, so the line prints the state the view reports once it
        // has been released.
        print("destroyed: " + valsaFenView.isDestroyed());
    }
}
