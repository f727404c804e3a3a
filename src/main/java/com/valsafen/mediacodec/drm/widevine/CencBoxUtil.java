/*
 * Parses CENC protection boxes with mp4parser and turns them into values the Android decoder path
 * uses. It builds a PSSH box from raw bytes, takes the default key id from the first track
 * encryption box, and picks a MediaCodec crypto mode from the first scheme type box. Each helper
 * calls parseDetails on the box before it reads any fields.
 */
package com.valsafen.mediacodec.drm.widevine;

import android.media.MediaCodec;
import android.os.Build;

import org.mp4parser.PropertyBoxParserImpl;
import org.mp4parser.boxes.iso14496.part12.SchemeTypeBox;
import org.mp4parser.boxes.iso23001.part7.ProtectionSystemSpecificHeaderBox;
import org.mp4parser.boxes.iso23001.part7.TrackEncryptionBox;
import org.mp4parser.tools.UUIDConverter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.List;
import java.util.UUID;

public class CencBoxUtil {

    /**
     * Widevine's system id as a UUID, converted from the library's byte form.
     */
    public static final UUID WIDEVINE_SYSTEM_ID = UUIDConverter.convert(ProtectionSystemSpecificHeaderBox.WIDEVINE);

    public static ProtectionSystemSpecificHeaderBox parsePsshBox(ByteBuffer boxData) throws IOException {
        // The bytes are read straight from the backing array, so the buffer must be array-backed.
        // The span from position to limit is read, and the buffer's own position does not move.
        ReadableByteChannel channel = Channels.newChannel(new ByteArrayInputStream(boxData.array(), boxData.arrayOffset() + boxData.position(), boxData.remaining()));
        // The first box in the bytes must be a PSSH box; any other box type makes this cast throw
        // ClassCastException.
        ProtectionSystemSpecificHeaderBox box = (ProtectionSystemSpecificHeaderBox) new PropertyBoxParserImpl().parseBox(channel, null);
        if (box != null) {
            box.parseDetails();
        }
        return box;
    }

    public static ProtectionSystemSpecificHeaderBox parsePsshBox(byte[] data) throws IOException {
        return parsePsshBox(ByteBuffer.wrap(data));
    }

    public static byte[] getDefaultKeyId(List<TrackEncryptionBox> tencBoxes) {
        if (tencBoxes.isEmpty()) {
            // With no tenc box, a new 16-byte array is returned, the length of a key id.
            return new byte[16];
        } else {
            TrackEncryptionBox tencBox = tencBoxes.get(0);
            tencBox.parseDetails();
            return UUIDConverter.convert(tencBox.getDefault_KID());
        }
    }

    public static int getCryptoMode(List<SchemeTypeBox> schmBoxes) {
        if (schmBoxes.isEmpty()) {
            // With no schm box, the stream is treated like cenc.
            return MediaCodec.CRYPTO_MODE_AES_CTR;
        } else {
            SchemeTypeBox schmBox = schmBoxes.get(0);
            schmBox.parseDetails();
            switch (schmBox.getSchemeType()) {
                case "cbcs":
                case "cbc1":
                    // The CBC schemes get AES-CBC only from API 24. Lower levels fall back to CTR.
                    return Build.VERSION.SDK_INT < 24 ? MediaCodec.CRYPTO_MODE_AES_CTR : MediaCodec.CRYPTO_MODE_AES_CBC;
                case "cenc":
                case "cens":
                default:
                    return MediaCodec.CRYPTO_MODE_AES_CTR;
            }
        }
    }

}
