/*
 * Builds the event raised for an ad-break list. Its ad break is rebuilt from the payload rather
 * than taken from the list. FACTORY serializes the whole event JSON, parses it into a
 * VerizonMediaAdBreakImpl with the list's player event dispatcher, and stamps the event with the
 * payload's DateUtil time. getAdBreak returns the parsed object.
 */
package com.valsafen.android.internal.event.verizonmedia;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.verizonmedia.VerizonMediaAdBreakListEvent;
import com.valsafen.android.api.verizonmedia.ads.VerizonMediaAdBreak;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.verizonmedia.VerizonMediaAdBreakImpl;
import com.valsafen.android.internal.verizonmedia.VerizonMediaAdBreakListImpl;
import com.valsafen.android.internal.verizonmedia.VerizonMediaAdBreakParser;
import com.valsafen.android.internal.verizonmedia.VerizonMediaAdsEventFactory;

import java.util.Date;

import org.json.JSONObject;

/**
 * Extends the raw VerizonMediaEventImpl type.
 */
public class VerizonMediaAdBreakListEventImpl extends VerizonMediaEventImpl implements VerizonMediaAdBreakListEvent {

    /**
     * Uses a VerizonMediaAdsEventFactory whose event object is the whole ad-break list.
     */
    public static final VerizonMediaAdsEventFactory<VerizonMediaAdBreakListEvent> FACTORY = new VerizonMediaAdsEventFactory<VerizonMediaAdBreakListEvent>() {
        @Override
        public VerizonMediaAdBreakListEvent createEvent(JavaScriptExecutor jsExecutor,
                                                        EventTypeImpl<VerizonMediaAdBreakListEvent, VerizonMediaAdBreakListImpl> type,
                                                        JSONObject jsonObj,
                                                        VerizonMediaAdBreakListImpl eventObj) {
            // The list passed in supplies only its dispatcher; the ad break comes from the
            // payload, turned back into a string and handed to VerizonMediaAdBreakParser, so it is
            // a new object, not an entry looked up in the list.
            VerizonMediaAdBreakImpl adBreak = VerizonMediaAdBreakParser.parse(eventObj.getPlayerEventDispatcher(), jsonObj.toString());
            // The timestamp comes from the same JSONObject that was just parsed into the ad break.
            return new VerizonMediaAdBreakListEventImpl(type, DateUtil.getDate(jsonObj), adBreak);
        }
    };

    /**
     * Holds the ad break built by the parser; it is not final but is only set in the constructor.
     */
    private VerizonMediaAdBreakImpl adBreak;

    @Override
    public VerizonMediaAdBreak getAdBreak() {
        return adBreak;
    }

    /**
     * Takes a raw EventType and is private, so the only caller is FACTORY.
     */
    private VerizonMediaAdBreakListEventImpl(EventType type,
                                         Date timestamp,
                                         VerizonMediaAdBreakImpl adBreak) {
        super(type, timestamp);
        this.adBreak = adBreak;
    }
}
