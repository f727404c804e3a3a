package com.valsafen.mediacodec.audio;

import com.valsafen.mediacodec.util.DebugLog;

import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * Changes the speed of interleaved 16-bit PCM by overlap-adding pitch periods, then resamples by
 * pitch * sampleRateRatio. Counts are in frames.
 */
final class SonicTimeStretcher {
  private final int sampleRate;
  private final int numChannels;
  private final float pitch;
  private final float sampleRateRatio;
  private final int minPeriod;
  private final int maxPeriod;
  private final int overlapSize;
  private final short[] downsampleBuffer;

  private int remainingSkip;
  private int rateCounter;
  private int ratePosition;
  private int prevMinDiff;
  private int minDiff;
  private int maxDiff;
  private int prevPeriod;

  private short[] inputBuffer;
  private int inputFrames;
  private short[] outputBuffer;
  private int outputFrames;
  private short[] pendingBuffer;
  private int pendingFrames;
  private float speed;

  public SonicTimeStretcher(int sampleRate, int numChannels, float speed, float pitch, int oSampleRate) {
    this.sampleRate = sampleRate;
    this.numChannels = numChannels;
    this.speed = speed;
    this.pitch = pitch;
    sampleRateRatio = sampleRate / (float)oSampleRate;
    // Pitch search covers 65 to 400 Hz. At 44100 Hz: minPeriod 110, maxPeriod 678, overlapSize
    // 1356 frames.
    minPeriod = sampleRate / 400;
    maxPeriod = sampleRate / 65;
    overlapSize = maxPeriod * 2;
    downsampleBuffer = new short[overlapSize];
    int bufferSize = overlapSize * numChannels;
    inputBuffer = new short[bufferSize];
    outputBuffer = new short[bufferSize];
    pendingBuffer = new short[bufferSize];
  }


  public int getAvailableFrames() {
    return outputFrames;
  }

  public void readOutput(ShortBuffer shortBuffer) {
    int i = Math.min(shortBuffer.remaining() / numChannels, outputFrames);
    shortBuffer.put(outputBuffer, 0, numChannels * i);

    outputFrames -= i;
    System.arraycopy(outputBuffer, i * numChannels, outputBuffer, 0, numChannels * outputFrames);
  }

  public void setSpeed(float f) {
    speed = f;
  }

  public void writeInput(ShortBuffer shortBuffer) {
    int remaining = shortBuffer.remaining() / numChannels;
    inputBuffer = ensureCapacity(inputBuffer, inputFrames, remaining);
    // Reads whole frames only; a trailing partial frame stays in the source.
    shortBuffer.get(inputBuffer, inputFrames * numChannels, (remaining * numChannels * 2) / 2);
    inputFrames += remaining;
    processPending();
  }

  public void flush() {
    int i2 = inputFrames;
    // Expected output, e.g. 1000 input frames at speed 2, pitch 1, ratio 1, none pending:
    // outputFrames + 500. The zero padding below pushes all input through; output past this count
    // is cut.
    int i = outputFrames + (int) ((i2 / (speed / pitch) + pendingFrames) / (sampleRateRatio * pitch) + 0.5f);
    inputBuffer = ensureCapacity(inputBuffer, i2, (overlapSize * 2) + i2);
    for (int i3 = 0; i3 < overlapSize * 2 * numChannels; i3++) {
      inputBuffer[numChannels * i2 + i3] = 0;
    }

    inputFrames += overlapSize * 2;
    processPending();
    if (outputFrames > i) {
      outputFrames = i;
    }

    inputFrames = 0;
    remainingSkip = 0;
    pendingFrames = 0;
  }

  private int skipRemainingSamples(int i) {
    int min = Math.min(overlapSize, remainingSkip);
    appendToOutput(inputBuffer, i, min);
    remainingSkip -= min;
    return min;
  }

  private int processChunk(short[] sArr, int i) {
    int min;
    // downsampling factor for the coarse pitch search
    int skip = 1;
    // At 44100 Hz skip is 11: the coarse search spans periods 10 to 61, then the full-rate pass
    // refines within min*skip ± 4*skip.
    if (sampleRate > 4000) {
      skip = sampleRate / 4000;
    }
    if (numChannels == 1 && skip == 1) {
      min = findPitchPeriod(sArr, i, minPeriod, maxPeriod);
    } else {
      downsample(sArr, i, skip);
      min = findPitchPeriod(downsampleBuffer, 0, minPeriod / skip, maxPeriod / skip);
      if (skip != 1) {
        int i2 = min * skip;
        int i3 = skip * 4;
        int i4 = i2 - i3;
        int i5 = i2 + i3;
        if (i4 < minPeriod) {
          i4 = minPeriod;
        }
        if (i5 > maxPeriod) {
          i5 = maxPeriod;
        }
        if (numChannels == 1) {
          min = findPitchPeriod(sArr, i, i4, i5);
        } else {
          downsample(sArr, i, 1);
          min = findPitchPeriod(downsampleBuffer, 0, i4, i5);
        }
      }
    }

    // Keeps the previous period when the new best match is over 1.5 times the last one and not
    // clearly better than the worst.
    int period = shouldUsePrevPeriod(minDiff, maxDiff) ? prevPeriod : min;
    prevMinDiff = minDiff;
    prevPeriod = min;
    return period;
  }

  private static void overlapAdd(int numSamples, int numChannels, short[] output, int outputOffset, short[] leftSamples, int leftInput, short[] rightSamples, int rightInput) {
    for (int channelIndex = 0; channelIndex < numChannels; channelIndex++) {
      int o = outputOffset * numChannels + channelIndex;
      int l = leftInput * numChannels + channelIndex;
      int r = rightInput * numChannels + channelIndex;
      for (int k = 0; k < numSamples; k++) {
        // Linear crossfade; k = 0 gives the left sample.
        output[o] = (short) ((leftSamples[l] * (numSamples - k) + rightSamples[r] * k) / numSamples);
        o += numChannels;
        l += numChannels;
        r += numChannels;
      }
    }
  }

  /**
   * Slows down. Speed 0.75, period 100: 100 frames copied, 100 crossfaded, then remainingSkip 200
   * copied; 300 input frames give 400 output.
   */
  private int overlapAddRate(short[] inpSamples, int inpOffset, float speed, int numSamples) {
    int newSamples;
    if (speed < 0.5F) {
      newSamples = (int) ((numSamples * speed) / (1.0F - speed));
    } else {
      remainingSkip = (int) ((numSamples * (2.0F * speed - 1.0F)) / (1.0F - speed));
      newSamples = numSamples;
    }
    int total = numSamples + newSamples;
    outputBuffer = ensureCapacity(outputBuffer, outputFrames, total);
    System.arraycopy(inpSamples, inpOffset * numChannels, outputBuffer, outputFrames * numChannels, numChannels * numSamples);
    overlapAdd(newSamples, numChannels, outputBuffer, outputFrames + numSamples, inpSamples, inpOffset + numSamples, inpSamples, inpOffset);
    outputFrames += total;
    return newSamples;
  }

  /**
   * Speeds up. Speed 1.5, period 100: two periods crossfade into 100 frames, then remainingSkip
   * 100 copied; 300 input give 200 output. At speed 3 one period becomes 50 frames.
   */
  private int overlapAddStretch(short[] s, int i, float f, int i2) {
    int numSamples;
    if (f >= 2.0f) {
      numSamples = (int) (((float) i2) / (f - 1.0f));
    } else {
      remainingSkip = (int) ((((float) i2) * (2.0f - f)) / (f - 1.0f));
      numSamples = i2;
    }
    outputBuffer = ensureCapacity(outputBuffer, outputFrames, numSamples);
    overlapAdd(numSamples, numChannels, outputBuffer, outputFrames, s, i, s, i + i2);
    outputFrames += numSamples;
    return numSamples;
  }

  private void removePendingFrames(int i) {
    if (i != 0) {
      System.arraycopy(pendingBuffer, i * numChannels, pendingBuffer, 0, (pendingFrames - i) * numChannels);
      pendingFrames -= i;
    }
  }

  private void removeProcessed(int i) {
    int i2 = inputFrames - i;
    System.arraycopy(inputBuffer, i * numChannels, inputBuffer, 0, numChannels * i2);
    inputFrames = i2;
  }

  private void appendToOutput(short[] sArr, int i, int i2) {
    this.outputBuffer = ensureCapacity(this.outputBuffer, this.outputFrames, i2);
    System.arraycopy(sArr, i * this.numChannels, this.outputBuffer, this.outputFrames * this.numChannels, this.numChannels * i2);
    this.outputFrames += i2;
  }

  private void moveToPending(int i) {
    int i2 = this.outputFrames - i;
    this.pendingBuffer = ensureCapacity(this.pendingBuffer, this.pendingFrames, i2);
    System.arraycopy(this.outputBuffer, i * this.numChannels, this.pendingBuffer, this.pendingFrames * this.numChannels, this.numChannels * i2);
    this.outputFrames = i;
    this.pendingFrames += i2;
  }

  private short interpolate(short[] sArr, int i, int i2, int i3) {
    short s = sArr[i];
    short s2 = sArr[i + this.numChannels];
    i2 *= this.rateCounter;
    int i4 = (this.ratePosition + 1) * i3;
    i2 = i4 - i2;
    i4 -= this.ratePosition * i3;
    return (short) (((i2 * s) + ((i4 - i2) * s2)) / i4);
  }

  private void adjustRate(float f, int i) {
    if (this.outputFrames == i) {
      return;
    }
    int oldSampleRate = this.sampleRate;
    int newSampleRate = (int) (oldSampleRate / f);
    // Halving both keeps their products within int and roughly keeps the ratio: 44100 Hz at f 0.5
    // gives 88200/44100, reduced to 11025/5512.
    while (newSampleRate > 16384 || oldSampleRate > 16384) {
      newSampleRate /= 2;
      oldSampleRate /= 2;
    }
    // Only frames added since processPending began are resampled; the last pending frame is kept
    // because interpolation needs the frame after it.
    moveToPending(i);
    for (int position = 0; position < this.pendingFrames - 1; position++) {
      while ((this.ratePosition + 1) * newSampleRate > this.rateCounter * oldSampleRate) {
        this.outputBuffer = ensureCapacity(this.outputBuffer, this.outputFrames, 1);
        for (int channel = 0; channel < this.numChannels; channel++) {
          this.outputBuffer[(this.outputFrames * this.numChannels) + channel] = interpolate(this.pendingBuffer, (this.numChannels * position) + channel, oldSampleRate, newSampleRate);
        }
        this.rateCounter++;
        this.outputFrames++;
      }
      this.ratePosition++;
      if (this.ratePosition == oldSampleRate) {
        this.ratePosition = 0;
        DebugLog.log("HESP_Sonic", "Assertion oldRatePosition == oldSampleRate");
        this.rateCounter = 0;
      }
    }
    removePendingFrames(this.pendingFrames - 1);
  }

  /**
   * Compares mean difference per frame by cross-multiplying; the first period tested always wins
   * first. Samples are read without stride, so input must be mono.
   */
  private int findPitchPeriod(short[] sArr, int i, int i2, int i3) {
    int offset = i * this.numChannels;
    int bestDiff = 1;
    int worstPeriod = 255;
    int bestPeriod = 0;
    int worstDiff = 0;
    for (int period = i2; period <= i3; period++) {
      int diff = 0;
      for (int k = 0; k < period; k++) {
        diff += Math.abs(sArr[offset + k] - sArr[offset + period + k]);
      }
      if (diff * bestPeriod < bestDiff * period) {
        bestPeriod = period;
        bestDiff = diff;
      }
      if (diff * worstPeriod > worstDiff * period) {
        worstPeriod = period;
        worstDiff = diff;
      }
    }
    this.minDiff = bestDiff / bestPeriod;
    this.maxDiff = worstDiff / worstPeriod;
    return bestPeriod;
  }

  private boolean shouldUsePrevPeriod(int i, int i2) {
    if (i != 0 && this.prevPeriod != 0) {
      if (i2 > i * 3) {
        return false;
      }
      return (i * 2) > this.prevMinDiff * 3;
    }
    return false;
  }

  private void downsample(short[] sArr, int i, int i2) {
    int i3 = this.overlapSize / i2;
    int i4 = this.numChannels * i2;
    i *= this.numChannels;
    for (int i5 = 0; i5 < i3; i5++) {
      int i6 = 0;
      for (int i7 = 0; i7 < i4; i7++) {
        i6 += sArr[((i7 + (i5 * i4)) + i)];
      }
      this.downsampleBuffer[i5] = (short) (i6 / i4);
    }
  }

  /**
   * Growth is 1.5 times the old length plus the request: 1356 frames needing 200 more become 2234.
   */
  private short[] ensureCapacity(short[] sArr, int i, int i2) {
    int length = sArr.length / this.numChannels;
    if (i + i2 <= length) {
      return sArr;
    }
    return Arrays.copyOf(sArr, (((length * 3) / 2) + i2) * this.numChannels);
  }

  private void processPending() {
    // Output count before this pass, so adjustRate touches only new frames.
    int i = this.outputFrames;
    float f2 = this.speed / this.pitch;
    float f3 = this.pitch * this.sampleRateRatio;
    // Ratios within 0.00001 of 1 pass input through unchanged.
    if (1.00001d < ((double) f2) || ((double) f2) < 0.99999d) {
      processInput(f2);
    } else {
      appendToOutput(this.inputBuffer, 0, this.inputFrames);
      this.inputFrames = 0;
    }
    if (f3 != 1.0f) {
      adjustRate(f3, i);
    }
  }

  private void processInput(float f) {
    // Each step reads up to overlapSize frames ahead, so fewer are left for the next write or
    // flush.
    if (this.inputFrames >= this.overlapSize) {
      int i = 0;
      do {
        int overlapAddStretch;
        if (this.remainingSkip > 0) {
          overlapAddStretch = skipRemainingSamples(i);
        } else {
          overlapAddStretch = processChunk(this.inputBuffer, i);
          overlapAddStretch = f > 1.0f ? this.overlapAddStretch(this.inputBuffer, i, f, overlapAddStretch) + overlapAddStretch : this.overlapAddRate(this.inputBuffer, i, f, overlapAddStretch);
        }
        i += overlapAddStretch;
      } while (this.overlapSize + i <= this.inputFrames);
      removeProcessed(i);
    }
  }
}
