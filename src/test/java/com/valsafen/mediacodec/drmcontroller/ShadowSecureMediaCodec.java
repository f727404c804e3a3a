/*
 * Replaces MediaCodec in the tests that list this shadow; it extends Robolectric's codec shadow,
 * so all other behaviour stays as it is there. The two static lists are shared across all codecs
 * and tests, so each test that reads them must clear them first.
 */
package com.valsafen.mediacodec.drmcontroller;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.view.Surface;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the device's secure decoder path, which Robolectric's MediaCodec shadow lacks (its
 * queueSecureInputBuffer is a no-op native): records the MediaCrypto each codec is configured with
 * and the CryptoInfo of each protected sample, and passes the sample's bytes on to the decoder as
 * if decrypted. Nothing is decrypted.
 */
@Implements(MediaCodec.class)
public class ShadowSecureMediaCodec extends ShadowMediaCodec {
    public static final List<MediaCrypto> configured = new CopyOnWriteArrayList<>();
    public static final List<MediaCodec.CryptoInfo> queued = new CopyOnWriteArrayList<>();

    @Override
    @Implementation
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                                    @ClassName("android.os.IHwBinder") Object descramblerBinder, int flags) {
        // Every configure call adds its crypto, null included, in call order.
        configured.add(crypto);
        super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
    }

    @Implementation
    protected void native_queueSecureInputBuffer(int index, int offset, MediaCodec.CryptoInfo info, long presentationTimeUs, int flags) {
        queued.add(info);
        // The sample size is the sum of clear and encrypted bytes over all subsamples. One
        // subsample of 5 clear and 59 encrypted bytes gives 64, which is then queued as a plain
        // input buffer.
        int size = 0;
        for (int i = 0; i < info.numSubSamples; i++) {
            size += info.numBytesOfClearData[i] + info.numBytesOfEncryptedData[i];
        }
        native_queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }
}
