/*
 * Parses the fixture's protected init with Mp4TrackParser and its first fragment with
 * FragmentReader. It checks track 1's DRM info and the CryptoInfo that each sample carries, for
 * both the cenc and cbcs schemes.
 */
package com.valsafen.mediacodec.mp4;

import static com.valsafen.mediacodec.Fmp4Fixture.KEY_ID;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;

import com.valsafen.mediacodec.Fmp4Fixture;
import com.valsafen.mediacodec.buffer.Sample;
import com.valsafen.mediacodec.drm.widevine.DrmInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProtectedFragmentTest {

    @Test
    public void cencTrackGivesItsSamplesTheirCryptoInfo() {
        // Tracks are keyed by track id, and the fixture's video is track 1.
        Map<Long, Mp4MediaTrack> tracks = new Mp4TrackParser().parseTracks(Fmp4Fixture.protectedVideoInit("cenc"));
        DrmInfo info = tracks.get(1L).getDrmInfo();
        assertArrayEquals(KEY_ID, info.getDrmKeyId());
        assertEquals(MediaCodec.CRYPTO_MODE_AES_CTR, info.getDrmMode());

        List<Sample> samples = new ArrayList<>();
        // as HespTrack reads a video segment
        new FragmentReader(tracks, false, samples::add).readFrom(Fmp4Fixture.protectedVideoFragment(0), 0);
        assertEquals(Fmp4Fixture.SAMPLES, samples.size());
        for (int i = 0; i < samples.size(); i++) {
            MediaCodec.CryptoInfo crypto = samples.get(i).getCryptoInfo();
            // Only the first sample is a sync frame.
            assertEquals(i == 0, samples.get(i).isSyncFrame());
            assertEquals(MediaCodec.CRYPTO_MODE_AES_CTR, crypto.mode);
            assertArrayEquals(KEY_ID, crypto.key);
            byte[] iv = new byte[16];
            // Sample i's IV is 8 bytes whose last byte is i + 1, then zero-padded. Sample 0
            // expects 1 at index 7 and zeros everywhere else.
            iv[7] = (byte) (i + 1);
            assertArrayEquals("8-byte IV padded to 16", iv, crypto.iv);
            assertEquals(1, crypto.numSubSamples);
            // One subsample: 5 clear bytes then 59 encrypted bytes, 64 in all.
            assertArrayEquals(new int[]{5}, crypto.numBytesOfClearData);
            assertArrayEquals(new int[]{59}, crypto.numBytesOfEncryptedData);
        }
    }

    @Test
    public void cbcsSchemeMapsToCbc() {
        DrmInfo cbcs = new Mp4TrackParser().parseTracks(Fmp4Fixture.protectedVideoInit("cbcs")).get(1L).getDrmInfo();
        // cbcs maps to AES-CBC, whereas cenc above maps to AES-CTR.
        assertEquals(MediaCodec.CRYPTO_MODE_AES_CBC, cbcs.getDrmMode());
    }
}
