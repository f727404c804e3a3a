/*
 * Builds the event raised for an ad list. FACTORY searches the ad list it is handed for an ad
 * whose uid equals the uid in the payload. It then wraps that ad, or null when there is none, with
 * a timestamp that DateUtil reads from the payload. getAd returns the result through the public
 * VerizonMediaAd interface.
 */
package com.valsafen.android.internal.event.verizonmedia;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.verizonmedia.VerizonMediaAdListEvent;
import com.valsafen.android.api.verizonmedia.ads.VerizonMediaAd;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;
import com.valsafen.android.internal.verizonmedia.VerizonMediaAdImpl;
import com.valsafen.android.internal.verizonmedia.VerizonMediaAdListEventFactory;
import com.valsafen.android.internal.verizonmedia.VerizonMediaAdListImpl;

import java.util.Date;

import org.json.JSONObject;

/**
 * Extends the raw VerizonMediaEventImpl type.
 */
public class VerizonMediaAdListEventImpl extends VerizonMediaEventImpl implements VerizonMediaAdListEvent {

    /**
     * Only jsonObj and the ad list drive the result; the executor is not read.
     */
    public static final VerizonMediaAdListEventFactory<VerizonMediaAdListEvent> FACTORY = new VerizonMediaAdListEventFactory<VerizonMediaAdListEvent>() {
        @Override
        public VerizonMediaAdListEvent createEvent(JavaScriptExecutor jsExecutor,
                                                   EventTypeImpl<VerizonMediaAdListEvent, VerizonMediaAdListImpl> type,
                                                   JSONObject jsonObj,
                                                   VerizonMediaAdListImpl eventObj) {
            // Stays null when no ad in the list matches, and the event is then built with a null
            // ad.
            VerizonMediaAdImpl matchingAd = null;
            // Wraps the payload so its uid can be read with getInt.
            JSONObjectWrapper adJson = new JSONObjectWrapper(jsonObj);
            // the first ad in the list whose uid matches the event's uid, or null
            for (int i = 0; i < eventObj.length(); i++) {
                // Each list item is cast to VerizonMediaAdImpl, so an item of another type would
                // throw ClassCastException.
                VerizonMediaAdImpl item = (VerizonMediaAdImpl) eventObj.getItem(i);
                // Example: with ads whose uids are 4, 7 and 9 and a payload uid of 7, the loop
                // stops at index 1; with a payload uid of 8 it runs to the end and matchingAd
                // stays null.
                if (item.getUid() == adJson.getInt("uid")) {
                    matchingAd = item;
                    break;
                }
            }
            // The ad, when found, is the list's own object, not a copy built from the JSON.
            return new VerizonMediaAdListEventImpl(type, DateUtil.getDate(jsonObj), matchingAd);
        }
    };

    /**
     * The ad found by the factory search, or null; only the constructor sets it.
     */
    private VerizonMediaAdImpl verizonMediaAdImpl;

    @Override
    public VerizonMediaAd getAd() {
        return verizonMediaAdImpl;
    }

    /**
     * Private, so the uid search in FACTORY is the only way an instance gets its ad.
     */
    private VerizonMediaAdListEventImpl(EventType<VerizonMediaAdListEvent> type,
                                         Date timestamp,
                                         VerizonMediaAdImpl verizonMediaAdImpl) {
        super(type, timestamp);
        this.verizonMediaAdImpl = verizonMediaAdImpl;
    }
}
