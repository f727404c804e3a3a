/*
 * Wraps a single ad in an event. FACTORY receives the VerizonMediaAdImpl already resolved, takes
 * the timestamp from the payload through DateUtil, and calls the private constructor. getAd
 * returns the stored ad as the public VerizonMediaAd type.
 */
package com.valsafen.android.internal.event.verizonmedia;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.verizonmedia.VerizonMediaAdEvent;
import com.valsafen.android.api.verizonmedia.ads.VerizonMediaAd;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.verizonmedia.VerizonMediaAdEventFactory;
import com.valsafen.android.internal.verizonmedia.VerizonMediaAdImpl;

import java.util.Date;

import org.json.JSONObject;

/**
 * Extends the raw VerizonMediaEventImpl type.
 */
public class VerizonMediaAdEventImpl extends VerizonMediaEventImpl implements VerizonMediaAdEvent {

    /**
     * The executor is not read; the ad is passed in as the event object.
     */
    public static final VerizonMediaAdEventFactory<VerizonMediaAdEvent> FACTORY = new VerizonMediaAdEventFactory<VerizonMediaAdEvent>() {
        @Override
        public VerizonMediaAdEvent createEvent(JavaScriptExecutor jsExecutor,
                                               EventTypeImpl<VerizonMediaAdEvent, VerizonMediaAdImpl> type,
                                               JSONObject jsonObj,
                                               VerizonMediaAdImpl ad) {
            // The ad is stored as given, so the event and its caller share one VerizonMediaAdImpl.
            return new VerizonMediaAdEventImpl(type, DateUtil.getDate(jsonObj), ad);
        }
    };

    /**
     * Not final, but assigned only in the constructor.
     */
    private VerizonMediaAdImpl ad;

    @Override
    public VerizonMediaAd getAd() {
        return ad;
    }

    /**
     * Private and given a raw EventType; FACTORY is the only way in.
     */
    private VerizonMediaAdEventImpl(EventType type, Date timestamp, VerizonMediaAdImpl ad) {

        super(type, timestamp);
        this.ad = ad;
    }
}
