/*
 * Turns a ping response payload into an event. FACTORY pulls the nested "response" object out of
 * the JSON and keeps it as its JSON string, without mapping it to a type. The timestamp comes from
 * the outer payload through DateUtil. getResponse returns that string.
 */
package com.valsafen.android.internal.event.verizonmedia;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.verizonmedia.VerizonMediaPingResponseEvent;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;
import com.valsafen.android.internal.verizonmedia.VerizonMediaEventFactory;
import com.valsafen.android.internal.verizonmedia.VerizonMediaImpl;

import java.util.Date;

import org.json.JSONObject;

/**
 * Extends VerizonMediaRequestEventImpl, which takes the type and timestamp.
 */
public class VerizonMediaPingResponseEventImpl extends VerizonMediaRequestEventImpl implements VerizonMediaPingResponseEvent {

    /**
     * The executor and the VerizonMediaImpl request are not read; only the JSON matters.
     */
    public static final VerizonMediaEventFactory<VerizonMediaPingResponseEvent> FACTORY = new VerizonMediaEventFactory<VerizonMediaPingResponseEvent>() {
        @Override
        public VerizonMediaPingResponseEvent createEvent(JavaScriptExecutor jsExecutor,
                                                         EventTypeImpl<VerizonMediaPingResponseEvent, VerizonMediaImpl> type,
                                                         JSONObject jsonObj,
                                                         VerizonMediaImpl request) {
            // Wraps the payload so the nested object can be fetched with getJsonObject.
            JSONObjectWrapper reader = new JSONObjectWrapper(jsonObj);
            // The data sits under the "response" key.
            JSONObject jsonResponse = reader.getJsonObject("response");
            // The response is kept as JSON text; for example, a payload of {"response":{"a":1}}
            // gives getResponse the string form of {"a":1}.
            return new VerizonMediaPingResponseEventImpl(type, DateUtil.getDate(jsonObj), jsonResponse.toString());
        }
    };

    /**
     * Raw JSON string of the response, set once in the constructor.
     */
    private String response;

    /**
     * Callers get the text and must parse it themselves, unlike the asset info event, which
     * returns a typed object.
     */
    @Override
    public String getResponse() {
        return response;
    }

    /**
     * Private; FACTORY is the only caller.
     */
    private VerizonMediaPingResponseEventImpl(EventType<VerizonMediaPingResponseEvent> type,
                                              Date timestamp,
                                              String response) {
        super(type, timestamp);
        this.response = response;
    }
}
