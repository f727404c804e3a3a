/*
 * Carries the decryption parameters of one encrypted media sample and hands them to MediaCodec as
 * a CryptoInfo. The constructor copies key and iv into fixed 16-byte arrays. It also turns the
 * subsample pairs into parallel arrays of clear and encrypted byte counts, which getCryptoInfo
 * passes on unchanged.
 */
package com.valsafen.mediacodec.buffer;

import android.media.MediaCodec;

import org.mp4parser.boxes.iso23001.part7.CencSampleAuxiliaryDataFormat;

import java.nio.ByteBuffer;

public class EncryptedSample extends Sample {
    private byte[] iv = new byte[16];
    private byte[] key = new byte[16];
    public int[] clearBytes;
    private int[] encryptedBytes;
    private int subSampleCount;
    private int mode;

    public EncryptedSample(long presentationTime, ByteBuffer buffer, long durationUs, long decodeTimeUs, int mode, byte[] iv, byte[] key, CencSampleAuxiliaryDataFormat.Pair[] pairs) {
        super(presentationTime, buffer, durationUs, decodeTimeUs);
        this.mode = mode;
        // arraycopy throws if key or iv is longer than the 16-byte destination arrays.
        System.arraycopy(key, 0, this.key, 0, key.length);
        System.arraycopy(iv, 0, this.iv, 0, iv.length);

        // Without subsample data the whole sample is one encrypted range. For a 1000-byte buffer
        // that gives clear 0 and encrypted 1000.
        if (pairs == null) {
            subSampleCount = 1;
            clearBytes = new int[1];
            encryptedBytes = new int[1];
            clearBytes[0] = 0;
            encryptedBytes[0] = (int)getSize();
        } else {
            subSampleCount = pairs.length;
            clearBytes = new int[subSampleCount];
            encryptedBytes = new int[subSampleCount];

            for (int i = 0; i < subSampleCount; i++) {
                clearBytes[i] = pairs[i].clear();
                encryptedBytes[i] = (int)pairs[i].encrypted();
            }
        }

    }

    @Override
    public MediaCodec.CryptoInfo getCryptoInfo() {
        MediaCodec.CryptoInfo info = new MediaCodec.CryptoInfo();
        info.numSubSamples = subSampleCount;
        // The arrays are assigned by reference, so the returned CryptoInfo and this sample share
        // them.
        info.numBytesOfClearData = clearBytes;
        info.numBytesOfEncryptedData = encryptedBytes;
        info.key = key;
        info.iv = iv;
        info.mode = mode;

        return info;
    }

    @Override
    public boolean hasCryptoInfo() {
        return true;
    }

    @Override
    public boolean hasSubSamples() {
        return true;
    }

    @Override
    public byte[] getKey() {
        return key;
    }
}
