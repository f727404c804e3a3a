/*
 * Turns an asset info response payload into an event. FACTORY reads the nested "response" object
 * and serializes it back to a string. SourceDescriptionMapper then maps that string into a typed
 * VerizonMediaAssetInfoResponseImpl, and the event is stamped with the payload's DateUtil time.
 * getResponse returns the mapped object through the public response interface.
 */
package com.valsafen.android.internal.event.verizonmedia;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.verizonmedia.VerizonMediaAssetInfoResponseEvent;
import com.valsafen.android.api.verizonmedia.reponses.VerizonMediaAssetInfoResponse;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;
import com.valsafen.android.internal.util.source.SourceDescriptionMapper;
import com.valsafen.android.internal.verizonmedia.VerizonMediaEventFactory;
import com.valsafen.android.internal.verizonmedia.VerizonMediaImpl;
import com.valsafen.android.internal.verizonmedia.responses.VerizonMediaAssetInfoResponseImpl;

import java.util.Date;

import org.json.JSONObject;

/**
 * Extends VerizonMediaRequestEventImpl, whose constructor takes the type and timestamp.
 */
public class VerizonMediaAssetInfoResponseEventImpl extends VerizonMediaRequestEventImpl implements VerizonMediaAssetInfoResponseEvent {

    /**
     * The VerizonMediaImpl argument and the executor are not read; the response comes only from
     * the JSON.
     */
    public static final VerizonMediaEventFactory<VerizonMediaAssetInfoResponseEvent> FACTORY = new VerizonMediaEventFactory<VerizonMediaAssetInfoResponseEvent>() {
        @Override
        public VerizonMediaAssetInfoResponseEvent createEvent(JavaScriptExecutor jsExecutor,
                                                              EventTypeImpl<VerizonMediaAssetInfoResponseEvent, VerizonMediaImpl> type,
                                                              JSONObject jsonObj,
                                                              VerizonMediaImpl request) {
            // Wraps the payload so the nested object can be read with getJsonObject.
            JSONObjectWrapper reader = new JSONObjectWrapper(jsonObj);
            // The useful data sits under the "response" key, not at the top level of the event
            // JSON.
            JSONObject jsonResponse = reader.getJsonObject("response");
            // Goes from JSON object to string and back through SourceDescriptionMapper to get a
            // typed class; the ping response event keeps the raw string instead.
            VerizonMediaAssetInfoResponseImpl response = SourceDescriptionMapper.fromJson(jsonResponse.toString(), VerizonMediaAssetInfoResponseImpl.class);
            // The timestamp is read from the outer payload, not from the nested response.
            return new VerizonMediaAssetInfoResponseEventImpl(type, DateUtil.getDate(jsonObj), response);
        }
    };

    /**
     * The mapped response object; it is set only in the constructor.
     */
    private VerizonMediaAssetInfoResponseImpl  response;

    /**
     * Exposes the implementation through the VerizonMediaAssetInfoResponse interface.
     */
    @Override
    public VerizonMediaAssetInfoResponse getResponse() {
        return response;
    }

    /**
     * Private; FACTORY is the only creator.
     */
    private VerizonMediaAssetInfoResponseEventImpl(EventType<VerizonMediaAssetInfoResponseEvent> type,
                                                   Date timestamp,
                                                   VerizonMediaAssetInfoResponseImpl response) {
        super(type, timestamp);
        this.response = response;
    }
}
