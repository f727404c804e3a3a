/*
 * Feeds JsTextTrackList an add-track message in the JSON form the page reports and checks that a
 * single TextTrackImpl is shared by the return value, the list and the ADDTRACK event. Its active
 * cues must resolve to the same cue objects as its full cue list. A Robolectric SystemWebView with
 * the ShadowRhinoWebView shadow backs the JavaScript executor that the list and its dispatcher
 * both use.
 */
package com.valsafen.android.internal.player.texttrack.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.player.texttrack.TextTrackImpl;
import com.valsafen.android.internal.webview.SystemWebView;
import com.valsafen.android.internal.webview.WebViewJavaScriptExecutor;
import com.valsafen.stubs.webview.ShadowRhinoWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRhinoWebView.class)
public class JsTextTrackListTest {

    /**
     * Cues are written with single quotes and turned into double quotes by the replace call,
     * keeping the JSON readable inside Java strings.
     */
    private static final String CUE_1 = "{'id':'1','startTime':0,'endTime':4,'ttmlType':'text','content':{'text':'one'}}";
    private static final String CUE_2 = "{'id':'2','startTime':4,'endTime':8,'ttmlType':'text','content':{'text':'two'}}";

    /** A TTML track as the page reports it, its second cue active. */
    private static final String TTML_TRACK = ("{'date':0,'ref':'player.textTracks[0]',"
            + "'cueObjectRefIdMappings':[{'ref':'c1'},{'ref':'c2'}],"
            + "'track':{'id':'t','uid':7,'kind':'subtitles','label':'English','language':'en','type':'ttml',"
            + "'mode':'showing','readyState':2,'cues':[" + CUE_1 + "," + CUE_2 + "],'activeCues':[" + CUE_2 + "]}}")
            .replace('\'', '"');

    @Test
    public void anAddedTrackIsMirroredOnceWithItsActiveCues() {
        SystemWebView webView = new SystemWebView(RuntimeEnvironment.getApplication());
        WebViewJavaScriptExecutor javaScript = new WebViewJavaScriptExecutor(webView);
        // The list and its dispatcher share one executor over the same web view.
        JsTextTrackList list = new JsTextTrackList(javaScript, new PlayerEventDispatcher(javaScript), webView);
        List<TextTrack> added = new ArrayList<>();
        list.addEventListener(TextTrackListEventTypes.ADDTRACK, event -> added.add(event.getTrack()));

        // The call returns the track it built, so the page-side caller and the list hold the same
        // object.
        TextTrackImpl track = list.handleAddTextTrackEvent(TTML_TRACK);

        // the track the page gets back, the one in the list and the one in the event are one
        assertEquals(1, list.length());
        assertSame(track, list.getItem(0));
        assertSame(track, added.get(0));
        // the active cue is matched among the track's TTML cues
        assertEquals(2, track.getCues().length());
        // activeCues holds a separate JSON copy of CUE_2, yet the test expects the very instance
        // at index 1 of the cue list, so the active entry is resolved to the existing cue rather
        // than built anew.
        assertEquals(1, track.getActiveCues().length());
        assertSame(track.getCues().getItem(1), track.getActiveCues().getItem(0));
    }
}
