/*
 * Builds AbrImpl over a bridge with an empty map, so the engine reports no strategy, and checks
 * the fallback getAbrStrategy gives: BANDWIDTH with null metadata.
 */
package com.valsafen.android.internal.player.abr;

import static com.valsafen.android.internal.player.texttrack.list.TextTrackListAdapterTest.bridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valsafen.android.api.abr.AbrStrategyConfiguration;
import com.valsafen.android.api.abr.AbrStrategyType;
import com.valsafen.android.core.player.abr.AbrControllerBridge;

import org.junit.Test;

import java.util.HashMap;

public class AbrImplTest {
    @Test
    public void aStrategyTheEngineDoesNotTellIsBandwidthWithoutMetadata() {
        AbrStrategyConfiguration strategy = new AbrImpl(bridge(AbrControllerBridge.class, new HashMap<>())).getAbrStrategy();
        assertEquals(AbrStrategyType.BANDWIDTH, strategy.getType());
        assertNull(strategy.getMetadata());
    }
}
