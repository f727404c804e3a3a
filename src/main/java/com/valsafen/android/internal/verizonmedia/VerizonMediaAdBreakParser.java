/*
 * Reads only the uid from an ad break's JSON text and pairs it with the given dispatcher.
 */
package com.valsafen.android.internal.verizonmedia;

import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;

/**
 * Builds an ad break from its JSON text.
 */
public class VerizonMediaAdBreakParser {

    /**
     * A missing uid, or text that is not a JSON object, reads as uid 0.
     */
    public static VerizonMediaAdBreakImpl parse(PlayerEventDispatcher playerEventDispatcher, String json) {
        // The wrapper turns unparsable text into an empty object, so bad JSON yields uid 0 instead
        // of an exception.
        return new VerizonMediaAdBreakImpl(playerEventDispatcher, new JSONObjectWrapper(json).getInt("uid"));
    }
}
