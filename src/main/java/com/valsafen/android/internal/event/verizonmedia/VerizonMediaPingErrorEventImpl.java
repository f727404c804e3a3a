/*
 * Turns a ping error payload into an event. FACTORY reads the "error" string from the JSON with
 * JSONObjectWrapper and takes the timestamp from the same JSON through DateUtil. getError returns
 * that string unchanged.
 */
package com.valsafen.android.internal.event.verizonmedia;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.verizonmedia.VerizonMediaPingErrorEvent;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;
import com.valsafen.android.internal.verizonmedia.VerizonMediaEventFactory;
import com.valsafen.android.internal.verizonmedia.VerizonMediaImpl;

import java.util.Date;

import org.json.JSONObject;

/**
 * Extends VerizonMediaRequestEventImpl, which receives the type and timestamp.
 */
public class VerizonMediaPingErrorEventImpl extends VerizonMediaRequestEventImpl implements VerizonMediaPingErrorEvent {

    /**
     * Neither the executor nor the VerizonMediaImpl request is read; the event depends only on the
     * JSON.
     */
    public static final VerizonMediaEventFactory<VerizonMediaPingErrorEvent> FACTORY = new VerizonMediaEventFactory<VerizonMediaPingErrorEvent>() {
        @Override
        public VerizonMediaPingErrorEvent createEvent(JavaScriptExecutor jsExecutor,
                                                      EventTypeImpl<VerizonMediaPingErrorEvent, VerizonMediaImpl> type,
                                                      JSONObject jsonObj,
                                                      VerizonMediaImpl request) {
            // Wraps the payload so the string can be read through getString.
            JSONObjectWrapper reader = new JSONObjectWrapper(jsonObj);
            // The error is kept as plain text, exactly as getString returns it from the "error"
            // key.
            String error = reader.getString("error");
            // Example: for a payload whose "error" key holds some message, getError on the new
            // event returns that same message.
            return new VerizonMediaPingErrorEventImpl(type, DateUtil.getDate(jsonObj), error);
        }
    };

    /**
     * Set only in the constructor, although not final.
     */
    private String error;

    @Override
    public String getError() {
        return error;
    }

    /**
     * Private, so FACTORY is the only way to build one.
     */
    private VerizonMediaPingErrorEventImpl(EventType<VerizonMediaPingErrorEvent> type,
                                           Date timestamp,
                                           String error) {
        super(type, timestamp);
        this.error = error;
    }
}
