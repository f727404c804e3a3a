package com.valsafen.mediacodec.drm.widevine;

import org.mp4parser.boxes.iso23001.part7.ProtectionSystemSpecificHeaderBox;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the raw bytes of each PSSH box in input order, plus a key id and mode that stay null and 0
 * until their setters run.
 */
public class DrmInfo {
    private List<ByteBuffer> psshBoxesData = new ArrayList<>();
    private byte[] drmKeyId;
    private int drmMode;

    public DrmInfo(List<ProtectionSystemSpecificHeaderBox> psshBoxes) {
        for (ProtectionSystemSpecificHeaderBox box : psshBoxes) {
            psshBoxesData.add(box.getBoxBytes());
        }
    }

    public byte[] getDrmKeyId() {
        return drmKeyId;
    }

    public int getDrmMode() {
        return drmMode;
    }

    /**
     * Returns the internal list, so changes made by callers show up here.
     */
    public List<ByteBuffer> getPsshBoxesData() {
        return psshBoxesData;
    }

    public void setDrmKeyId(byte[] drmKeyId) {
        this.drmKeyId = drmKeyId;
    }

    public void setDrmMode(int drmMode) {
        this.drmMode = drmMode;
    }
}
