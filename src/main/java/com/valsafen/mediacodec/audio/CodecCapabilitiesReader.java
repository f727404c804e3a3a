/*
 * Reads decoder capabilities from a MediaCodec into a small value object: on API 19 and above the
 * adaptive-playback feature flag, and on API 21 and above the upper bounds of the supported widths
 * and heights.
 */
package com.valsafen.mediacodec.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;

public class CodecCapabilitiesReader {

  /**
   * Fields that are never read keep their defaults of false and 0. If an exception is thrown after
   * the feature check, dashing is kept but the sizes stay 0.
   */
  public static VideoDecoderCapabilities getCapabilities(MediaCodec codec, String mimeType) {
    VideoDecoderCapabilities capabilities = new VideoDecoderCapabilities();
    if (Build.VERSION.SDK_INT >= 19) {
      try {
        MediaCodecInfo.CodecCapabilities codecCapabilities = codec.getCodecInfo().getCapabilitiesForType(mimeType);
        capabilities.dashing = codecCapabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
        if (Build.VERSION.SDK_INT >= 21) {
          MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
          capabilities.maxWidth = videoCapabilities.getSupportedWidths().getUpper();
          capabilities.maxHeight = videoCapabilities.getSupportedHeights().getUpper();
        }
      } catch (Exception e) {
        /* keep the values read so far */
      }
    }
    return capabilities;
  }

  public static class VideoDecoderCapabilities {
    public boolean dashing;
    public int maxWidth;
    public int maxHeight;

    /**
     * A zero width means the bound was never read, either because the API level is below 21 or
     * because the read failed.
     */
    public boolean hasMaxWidth() {
      return maxWidth != 0;
    }

    @Override
    public String toString() {
      return "VideoDecoderCapabilities{" + "dashing=" + this.dashing + ", maxwidth=" + this.maxWidth + ", maxheight=" + this.maxHeight + '}';
    }
  }
}
