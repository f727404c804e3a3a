/*
 * Event carrying a player error both as a ValsaFenException and as its message. FACTORY maps the
 * payload's numeric errorCode through ErrorCode.fromId and reads the error text. That text is used
 * twice: as the exception's message and as the stored string.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.android.api.error.ValsaFenException;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.event.BaseEvent;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.util.DateUtil;

import java.util.Date;

/**
 * The player ran into an error.
 */
public class ErrorEvent extends BaseEvent<ErrorEvent> implements PlayerEvent<ErrorEvent> {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<ErrorEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new ErrorEvent(DateUtil.getDate(json), new ValsaFenException(ErrorCode.fromId(json.optInt("errorCode")), json.optString("error")), json.optString("error"));

    /**
     * A payload without errorCode reads as 0 through optInt before it is mapped by fromId.
     */
    private final ValsaFenException errorObject;
    private final String error;

    public ErrorEvent(Date date, ValsaFenException errorObject, String error) {
        // Always PlayerEventTypes.ERROR, whatever type FACTORY was given.
        super(PlayerEventTypes.ERROR, date);
        this.errorObject = errorObject;
        this.error = error;
    }

    /**
     * @return the error, with its code.
     */
    public ValsaFenException getErrorObject() {
        return errorObject;
    }

    /**
     * @return the error's message.
     */
    public String getError() {
        return error;
    }
}
