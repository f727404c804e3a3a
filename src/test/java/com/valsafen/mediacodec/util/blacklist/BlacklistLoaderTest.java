package com.valsafen.mediacodec.util.blacklist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * Checks BlacklistLoader's answers from its shipped list for the device name set through
 * ShadowBuild.
 */
@RunWith(RobolectricTestRunner.class)
public class BlacklistLoaderTest {
    @Before
    public void clearCache() throws Exception {
        // The cache is static; nulling it through reflection makes each test load the list for its
        // own device instead of reusing an earlier result.
        Field cache = BlacklistLoader.class.getDeclaredField("blacklistCache");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    @Test
    public void listedDeviceIsBlacklistedFromTheShippedFile() {
        ShadowBuild.setDevice("flo");
        assertTrue(BlacklistLoader.isBlacklisted(CodecFeature.setOutputSurface, "OMX.qcom.video.decoder.avc"));
        // software codecs never are
        assertFalse(BlacklistLoader.isBlacklisted(CodecFeature.setOutputSurface, "OMX.google.h264.decoder"));
    }

    @Test
    public void deviceNotListedIsNot() {
        ShadowBuild.setDevice("generic_device");
        assertFalse(BlacklistLoader.isBlacklisted(CodecFeature.setOutputSurface, "OMX.qcom.video.decoder.avc"));
    }
}
