/*
 * Scans the platform codec list for decoders of one MIME type, leaving out names barred by
 * device-specific rules. It sorts them into a general list and a list for secure playback, and
 * keeps one selector per MIME type for reuse. createCodec goes through forMimeType, which returns
 * a cached selector or builds a new one. It then asks instantiate to create a codec by name from
 * the first entry of the requested list. A type with no matching decoder is not cached, so each
 * later request for it scans the codec list again.
 */
package com.valsafen.mediacodec.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.valsafen.mediacodec.util.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Selects and instantiates {@link MediaCodec} instances for a given MIME type, caching the
 * matching codec info lists for re-use.
 */
public class CodecSelector
{
    /**
     * Holds only selectors that found at least one codec, keyed by the exact MIME string; entries
     * are never removed.
     */
    private static Map<String, CodecSelector> codecCache = new HashMap<String, CodecSelector>();

    /**
     * Filled with names ending in ".secure" and with other decoders that report secure playback
     * support; falls back to allCodecs when nothing qualifies.
     */
    private List<MediaCodecInfo> secureCodecs = new ArrayList<MediaCodecInfo>();
    /**
     * When several candidates exist, this holds only names without the ".secure" ending, in
     * codec-list order.
     */
    private List<MediaCodecInfo> allCodecs = new ArrayList<MediaCodecInfo>();

    private CodecSelector(String mime)
    {
        // A null type leaves both lists empty, so hasCodecs reports false for this selector.
        if (mime == null)
        {
            return;
        }

        int count = MediaCodecList.getCodecCount();
        List<MediaCodecInfo> possibles = new ArrayList<MediaCodecInfo>();

        for (int i = 0; i < count; i++)
        {
            MediaCodecInfo next = MediaCodecList.getCodecInfoAt(i);

            // Encoders and codecs rejected by isCodecAllowed are dropped before their supported
            // types are checked.
            if (next != null && !next.isEncoder() && isCodecAllowed(next, next.getName()))
            {
                String[] types = next.getSupportedTypes();
                for (String t : types)
                {
                    // The match is exact and case-sensitive; the break adds the codec once and
                    // moves on to the next codec.
                    if (t.equals(mime))
                    {
                        possibles.add(next);
                        break;
                    }
                }
            }
        }

        if (!possibles.isEmpty())
        {
            // A single candidate serves both secure and non-secure requests whatever its name or
            // features, and both fields then share one list object.
            if (possibles.size() == 1)
            {
                secureCodecs = possibles;
                allCodecs = possibles;
            }
            else
            {
                for (MediaCodecInfo possible : possibles)
                {
                    // Example: candidates X (supports secure playback), Y (does not) and X.secure
                    // give allCodecs = [X, Y] and secureCodecs = [X, X.secure].
                    if (!possible.getName().endsWith(".secure"))
                    {
                        allCodecs.add(possible);
                        MediaCodecInfo.CodecCapabilities capabilities =
                                possible.getCapabilitiesForType(mime);
                        // Without the KitKat API the feature is not queried, so a codec whose name
                        // lacks ".secure" never joins the secure list.
                        if (!DeviceInfo.hasKitKatApi()
                                || !capabilities.isFeatureSupported(
                                        MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback))
                        {
                            continue;
                        }
                    }

                    secureCodecs.add(possible);
                }

                if (secureCodecs.isEmpty())
                {
                    // Both fields then point at one list, so a secure request gets the same first
                    // codec as a non-secure one.
                    secureCodecs = allCodecs;
                }
            }
        }
    }

    /**
     * Instantiates a codec for the mime type.
     *
     * @param mime    the mime type of the codec
     * @param secure  if true, the codec is chosen from the codecs supporting secure playback
     * @return null if no codec is available
     */
    public static MediaCodec createCodec(String mime, boolean secure)
    {
        CodecSelector selector = forMimeType(mime);
        return selector == null ? null : selector.instantiate(secure);
    }

    private MediaCodec instantiate(boolean secure)
    {
        // An empty list yields null; this happens only for a selector built from a null type,
        // since forMimeType never returns a selector with no codecs.
        List<MediaCodecInfo> source = (secure) ? secureCodecs : allCodecs;
        if (source.isEmpty())
        {
            return null;
        }

        // Only the first entry is tried; if creating it throws, null is returned and no later
        // candidate is tried.
        MediaCodecInfo next = source.get(0);
        try
        {
            // getNameSuffix adds nothing, so the listed codec name is used unchanged.
            return MediaCodec.createByCodecName(next.getName() + getNameSuffix(secure));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Builds a selector for the given MIME type by scanning the platform {@link MediaCodecList}.
     * Results are cached; returns null if no codec supports the type.
     *
     * @param mime the MIME type to select a codec for, e.g. video/avc
     * @return a CodecSelector for the type, caching it
     */
    public static CodecSelector forMimeType(String mime)
    {
        CodecSelector result = null;
        if (mime != null)
        {
            // Cache reads are not synchronized, while writes go through the synchronized
            // cacheSelector.
            result = codecCache.get(mime);
            if (result == null)
            {
                result = new CodecSelector(mime);
                // A selector without codecs is discarded and null is returned, so createCodec
                // returns null for that type too.
                if (result.hasCodecs())
                {
                    cacheSelector(mime, result);
                }
                else
                {
                    result = null;
                }
            }
        }

        return result;
    }

    private static synchronized void cacheSelector(String mime, CodecSelector selector)
    {
        codecCache.put(mime, selector);
    }

    private boolean hasCodecs()
    {
        return !(secureCodecs.isEmpty() && allCodecs.isEmpty());
    }

    /**
     * Tests if a codec is supported by the player.
     */
    @SuppressWarnings("deprecation")
    public static boolean isSupported(MediaCodec codec)
    {
        // The result depends only on DeviceInfo.supportsOutputSurface for this codec.
        if (DeviceInfo.supportsOutputSurface(codec))
        {
            return true;
        }

        return false;
    }

    /**
     * Suppresses codecs for known device quirks.
     */
    private static boolean isCodecAllowed(MediaCodecInfo info, String name)
    {
        // Each rule below rejects specific codec names, sometimes only within an SDK range or for
        // given manufacturer, model or device values; a name that matches no rule is allowed.
        if (DeviceInfo.sdkInt < 21 && ("CIPAACDecoder".equals(name) || "CIPMP3Decoder".equals(name)
                || "CIPVorbisDecoder".equals(name) || "CIPAMRNBDecoder".equals(name) || "AACDecoder".equals(name)
                || "MP3Decoder".equals(name)))
        {
            return false;
        }

        if (DeviceInfo.sdkInt < 18 && "OMX.SEC.MP3.Decoder".equals(name))
        {
            return false;
        }

        // Applies on every SDK level; only the model prefix decides.
        if ("OMX.SEC.mp3.dec".equals(name) && (DeviceInfo.model.startsWith("GT-I9152")
                || DeviceInfo.model.startsWith("GT-I9515") || DeviceInfo.model.startsWith("GT-P5220")
                || DeviceInfo.model.startsWith("GT-S7580") || DeviceInfo.model.startsWith("SM-G350")
                || DeviceInfo.model.startsWith("SM-G386") || DeviceInfo.model.startsWith("SM-T231")
                || DeviceInfo.model.startsWith("SM-T530") || DeviceInfo.model.startsWith("SCH-I535")
                || DeviceInfo.model.startsWith("SPH-L710")))
        {
            return false;
        }

        if ("OMX.brcm.audio.mp3.decoder".equals(name) && (DeviceInfo.model.startsWith("GT-I9152") || DeviceInfo.model
            .startsWith("GT-S7580") || DeviceInfo.model.startsWith("SM-G350")))
        {
            return false;
        }

        if (DeviceInfo.sdkInt < 18 && "OMX.MTK.AUDIO.DECODER.AAC".equals(name) && ("a70"
                .equals(DeviceInfo.device) || ("Xiaomi".equals(DeviceInfo.manufacturer) && DeviceInfo.device.startsWith
            ("HM"))))
        {
            return false;
        }

        // Applies only at exactly SDK 16, not to earlier or later levels.
        if (DeviceInfo.sdkInt == 16 && "OMX.qcom.audio.decoder.mp3".equals(name)
                && ("dlxu".equals(DeviceInfo.device) || "protou".equals(DeviceInfo.device) || "ville"
                .equals(DeviceInfo.device) || "villeplus".equals(DeviceInfo.device) || "villec2"
                .equals(DeviceInfo.device) || DeviceInfo.device.startsWith("gee") || "C6602".equals(DeviceInfo.device)
                || "C6603".equals(DeviceInfo.device) || "C6606".equals(DeviceInfo.device) || "C6616"
                .equals(DeviceInfo.device) || "L36h".equals(DeviceInfo.device) || "SO-02E".equals(DeviceInfo.device)))
        {
            return false;
        }

        if (DeviceInfo.sdkInt == 16 && "OMX.qcom.audio.decoder.aac".equals(name) && ("C1504"
                .equals(DeviceInfo.device) || "C1505".equals(DeviceInfo.device) || "C1604".equals(DeviceInfo.device)
                || "C1605".equals(DeviceInfo.device)))
        {
            return false;
        }

        // All three conditions must hold: one of the two names, the manufacturer value and one of
        // the listed device values.
        if (DeviceInfo.sdkInt < 24 && ("OMX.SEC.aac.dec".equals(name) || "OMX.Exynos.AAC.Decoder".equals(name)) &&
                "samsung".equals(DeviceInfo.manufacturer) && (DeviceInfo.device.startsWith("zeroflte")
                || DeviceInfo.device.startsWith("zerolte") || DeviceInfo.device.startsWith("zenlte")
                || "SC-05G".equals(DeviceInfo.device) || "marinelteatt".equals(DeviceInfo.device)
                || "404SC".equals(DeviceInfo.device) || "SC-04G".equals(DeviceInfo.device)
                || "SCV31".equals(DeviceInfo.device)))
        {
            return false;
        }

        if (DeviceInfo.sdkInt <= 19 && "OMX.SEC.vp8.dec".equals(name) && "samsung"
                .equals(DeviceInfo.manufacturer) && (DeviceInfo.device.startsWith("d2")
                || DeviceInfo.device.startsWith("serrano") || DeviceInfo.device.startsWith("jflte") || DeviceInfo.device
                .startsWith("santos") || DeviceInfo.device.startsWith("t0")))
        {
            return false;
        }

        // The last rule is negated so its result is returned directly: true unless all three
        // conditions match.
        return !(DeviceInfo.sdkInt <= 19 && DeviceInfo.device.startsWith("jflte")
                && "OMX.qcom.video.decoder.vp8".equals(name));
    }

    private String getNameSuffix(boolean secure)
    {
        // Returns the same empty suffix for both values of secure.
        return "";
    }
}
