/*
 * Holds a stream's DRM data. The constructor serializes each PSSH box to its full bytes, and the
 * key id and MediaCodec crypto mode are filled in later through the setters.
 */
package com.valsafen.mediacodec.drm.widevine;

import org.mp4parser.boxes.iso23001.part7.ProtectionSystemSpecificHeaderBox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.List;

public class DrmInfo {
    private List<ByteBuffer> psshBoxesData = new ArrayList<>();
    private byte[] drmKeyId;
    /**
     * Stays 0 until setDrmMode is called, just as drmKeyId stays null until setDrmKeyId.
     */
    private int drmMode;

    public DrmInfo(List<ProtectionSystemSpecificHeaderBox> psshBoxes) {
        for (ProtectionSystemSpecificHeaderBox box : psshBoxes) {
            // The whole box, header included, as written by the box itself.
            ByteArrayOutputStream boxBytes = new ByteArrayOutputStream();
            try {
                box.getBox(Channels.newChannel(boxBytes));
            } catch (IOException e) {
                // A serialization failure surfaces as UncheckedIOException, so the constructor
                // declares no checked exception.
                throw new UncheckedIOException(e);
            }
            psshBoxesData.add(ByteBuffer.wrap(boxBytes.toByteArray()));
        }
    }

    public byte[] getDrmKeyId() {
        return drmKeyId;
    }

    public int getDrmMode() {
        return drmMode;
    }

    public List<ByteBuffer> getPsshBoxesData() {
        // Returns the internal list itself, so changes made by callers show up here.
        return psshBoxesData;
    }

    public void setDrmKeyId(byte[] drmKeyId) {
        this.drmKeyId = drmKeyId;
    }

    public void setDrmMode(int drmMode) {
        this.drmMode = drmMode;
    }
}
