/*
 * Mirrors the page's player.textTracks list in Java. The constructor builds a TextTrackFactory
 * bound to this list, registers this object in the WebView under a fixed interface name, then runs
 * script that attaches an add-track processor. The processor reports each new track's JSON to
 * handleAddTextTrackEvent. That method builds a TextTrackImpl, stores it in the inherited track
 * list under its JavaScript reference, and forwards the JSON as an addtrack event whose target is
 * this list's reference.
 */
package com.valsafen.android.internal.player.texttrack.list;

import android.webkit.JavascriptInterface;

import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes;
import com.valsafen.android.api.event.track.tracklist.TrackListEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.api.player.track.texttrack.TextTrackList;
import com.valsafen.android.internal.event.InternalEventDispatcher;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.player.track.TrackListImpl;
import com.valsafen.android.internal.player.texttrack.TextTrackFactory;
import com.valsafen.android.internal.player.texttrack.TextTrackImpl;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.webview.CustomWebView;

import java.util.ArrayList;
import java.util.Iterator;

public class JsTextTrackList extends TrackListImpl<TextTrackImpl> implements TextTrackList, InternalEventDispatcher<TrackListEvent> {
    /**
     * Serves both as this list's JavaScript reference and as the target named in the addtrack
     * events it forwards.
     */
    private static final String PLAYER_TEXT_TRACKS = "player.textTracks";
    /**
     * Name under which the page's script reaches this object; it must match the name the attached
     * processor calls.
     */
    private static final String JAVA_TEXTTRACKS_JS_INTERFACE = "valsafenJavaTextTracks";
    private static final String JS_ATTACH_ADD_TEXT_TRACK_PROCESSOR_FUNC = "valsafenEventProcessors.attachAddTextTrackProcessor();";

    private TextTrackFactory trackFactory;

    /**
     * Hands this list to the page and has the page report the text tracks added to it.
     */
    public JsTextTrackList(JavaScriptExecutor javaScript, PlayerEventDispatcher playerEventDispatcher, CustomWebView webView) {
        super(playerEventDispatcher);
        this.trackFactory = new TextTrackFactory(javaScript, playerEventDispatcher, this);
        // Registered before the processor is attached, so the object is already known to the
        // WebView when that script runs.
        webView.addJavascriptInterface(this, JAVA_TEXTTRACKS_JS_INTERFACE);
        javaScript.execute(JS_ATTACH_ADD_TEXT_TRACK_PROCESSOR_FUNC);
    }

    /**
     * Called from JavaScript. The track is created and mirrored first, so the addtrack event that
     * the raw JSON is then passed on as finds the same track.
     */
    @JavascriptInterface
    public TextTrackImpl handleAddTextTrackEvent(String value) {
        TextTrackImpl textTrack = trackFactory.createTextTrackFromJson(value);
        addTrack(textTrack.getJsRef(), textTrack);
        // The raw JSON string is passed on as the event payload, so the dispatcher parses the same
        // data the track was built from.
        getPlayerEventDispatcher().handleEvent(getJsRef(), TextTrackListEventTypes.ADDTRACK.getName(), value);
        return textTrack;
    }

    @Override
    public Iterator<TextTrack> iterator() {
        // A copy is iterated, so tracks added from JavaScript during a loop do not disturb it.
        return new ArrayList<TextTrack>(trackList).iterator();
    }

    @Override
    public String toString() {
        return "TextTrackListImpl{" +
                "trackList=" + trackList +
                '}' +
                super.toString();
    }

    @Override
    public String getJsRef() {
        return PLAYER_TEXT_TRACKS;
    }
}
