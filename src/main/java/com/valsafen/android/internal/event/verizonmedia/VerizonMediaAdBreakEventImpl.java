/*
 * Wraps an ad break object in an event. FACTORY takes the VerizonMediaAdBreakImpl it is handed,
 * reads the timestamp from the payload through DateUtil, and passes both to the private
 * constructor. getAdBreak returns that same object through the public VerizonMediaAdBreak
 * interface. The other ad and ad-break events here extend the same VerizonMediaEventImpl base.
 */
package com.valsafen.android.internal.event.verizonmedia;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.verizonmedia.VerizonMediaAdBreakEvent;
import com.valsafen.android.api.verizonmedia.ads.VerizonMediaAdBreak;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.verizonmedia.VerizonMediaAdBreakEventFactory;
import com.valsafen.android.internal.verizonmedia.VerizonMediaAdBreakImpl;

import java.util.Date;

import org.json.JSONObject;

/**
 * Extends VerizonMediaEventImpl without a type argument.
 */
public class VerizonMediaAdBreakEventImpl extends VerizonMediaEventImpl implements VerizonMediaAdBreakEvent {

    /**
     * The executor is not read; the ad break arrives already built as eventObj, and only the
     * timestamp comes from the JSON.
     */
    public static final VerizonMediaAdBreakEventFactory<VerizonMediaAdBreakEvent> FACTORY = new VerizonMediaAdBreakEventFactory<VerizonMediaAdBreakEvent>() {
        @Override
        public VerizonMediaAdBreakEvent createEvent(JavaScriptExecutor jsExecutor,
                                                    EventTypeImpl<VerizonMediaAdBreakEvent, VerizonMediaAdBreakImpl> type,
                                                    JSONObject jsonObj,
                                                    VerizonMediaAdBreakImpl eventObj) {
            // Unlike the ad-break list event, no parsing takes place here; the event refers to the
            // caller's own ad break object.
            return new VerizonMediaAdBreakEventImpl(type, DateUtil.getDate(jsonObj), eventObj);
        }
    };

    /**
     * Set once in the constructor and never reassigned, although the field is not final.
     */
    private VerizonMediaAdBreakImpl adBreak;

    /**
     * Narrows the stored implementation type to the public VerizonMediaAdBreak interface.
     */
    @Override
    public VerizonMediaAdBreak getAdBreak() {
        return adBreak;
    }

    /**
     * Private, so FACTORY is the only way to make one.
     */
    private VerizonMediaAdBreakEventImpl(EventType<VerizonMediaAdBreakEvent> type,
                                         Date timestamp,
                                         VerizonMediaAdBreakImpl adBreak) {
        super(type, timestamp);
        this.adBreak = adBreak;
    }
}
