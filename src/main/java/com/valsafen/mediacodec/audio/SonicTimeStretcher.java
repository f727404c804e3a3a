/*
 * Changes the speed and pitch of interleaved 16-bit PCM audio, using pitch-period overlap-add
 * followed by linear-interpolation resampling. writeInput appends frames to inputBuffer and runs
 * processPending. When speed/pitch is not 1, processPending time-stretches the input by that
 * ratio; otherwise it copies the input straight to output. It then resamples the new output by
 * pitch times the input-to-output rate ratio. Resampling moves the new output into pendingBuffer
 * and writes interpolated frames back. readOutput drains outputBuffer from the front, and flush
 * pads the input with silence so its tail gets processed. All buffers hold frames of numChannels
 * interleaved shorts and grow through ensureCapacity.
 */
package com.valsafen.mediacodec.audio;

import com.valsafen.mediacodec.util.DebugLog;

import java.nio.ShortBuffer;
import java.util.Arrays;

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

  /**
   * At 44100 Hz, minPeriod is 110 and maxPeriod 678 frames, so overlapSize is 1356 and each buffer
   * starts with room for 1356 frames.
   */
  public SonicTimeStretcher(int sampleRate, int numChannels, float speed, float pitch, int outputSampleRate) {
    this.sampleRate = sampleRate;
    this.numChannels = numChannels;
    this.speed = speed;
    this.pitch = pitch;
    sampleRateRatio = sampleRate / (float)outputSampleRate;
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
    // Copies as many whole frames as both the destination and the output allow, then shifts the
    // rest to the front so output always starts at index 0.
    int frames = Math.min(shortBuffer.remaining() / numChannels, outputFrames);
    shortBuffer.put(outputBuffer, 0, numChannels * frames);

    outputFrames -= frames;
    System.arraycopy(outputBuffer, frames * numChannels, outputBuffer, 0, numChannels * outputFrames);
  }

  public void setSpeed(float speed) {
    this.speed = speed;
  }

  public void writeInput(ShortBuffer shortBuffer) {
    // Only whole frames are counted, so a trailing partial frame is left unread in the source
    // buffer.
    int remaining = shortBuffer.remaining() / numChannels;
    inputBuffer = ensureCapacity(inputBuffer, inputFrames, remaining);
    shortBuffer.get(inputBuffer, inputFrames * numChannels, (remaining * numChannels * 2) / 2);
    inputFrames += remaining;
    processPending();
  }

  public void flush() {
    int frames = inputFrames;
    // Estimates how many frames the buffered input and pending frames should yield after
    // stretching and resampling, and output made from the zero padding beyond that count is cut
    // off. For example, speed 2, pitch 1, ratio 1, 1000 input frames and no pending frames give
    // 1000/2 = 500, so 500 frames are added to the current output count.
    int expectedOutputFrames = outputFrames + (int) ((frames / (speed / pitch) + pendingFrames) / (sampleRateRatio * pitch) + 0.5f);
    // Two overlap windows of silence are appended, because processInput only consumes a frame when
    // a full overlap window follows it.
    inputBuffer = ensureCapacity(inputBuffer, frames, (overlapSize * 2) + frames);
    for (int k = 0; k < overlapSize * 2 * numChannels; k++) {
      inputBuffer[numChannels * frames + k] = 0;
    }

    inputFrames += overlapSize * 2;
    processPending();
    if (outputFrames > expectedOutputFrames) {
      outputFrames = expectedOutputFrames;
    }

    // Input, skip and pending state are dropped after the flush, while rateCounter, ratePosition
    // and prevPeriod are kept.
    inputFrames = 0;
    remainingSkip = 0;
    pendingFrames = 0;
  }

  /**
   * While a skip is owed from an earlier overlap-add, input is copied straight to output, at most
   * one overlap window per call.
   */
  private int skipRemainingSamples(int position) {
    int min = Math.min(overlapSize, remainingSkip);
    appendToOutput(inputBuffer, position, min);
    remainingSkip -= min;
    return min;
  }

  /**
   * Finds the pitch period at position. Above 4000 Hz or with more than one channel, a coarse
   * search runs on a downsampled copy and is then refined at full resolution within four coarse
   * steps of the hit, clamped to the period range. At 44100 Hz skip is 11, so a coarse best of 20
   * gives a center of 220 and a fine search from 176 to 264.
   */
  private int processChunk(short[] samples, int position) {
    int min;
    // downsampling factor for the coarse pitch search
    int skip = 1;
    if (sampleRate > 4000) {
      skip = sampleRate / 4000;
    }
    if (numChannels == 1 && skip == 1) {
      min = findPitchPeriod(samples, position, minPeriod, maxPeriod);
    } else {
      downsample(samples, position, skip);
      min = findPitchPeriod(downsampleBuffer, 0, minPeriod / skip, maxPeriod / skip);
      if (skip != 1) {
        int center = min * skip;
        int range = skip * 4;
        int minP = center - range;
        int maxP = center + range;
        if (minP < minPeriod) {
          minP = minPeriod;
        }
        if (maxP > maxPeriod) {
          maxP = maxPeriod;
        }
        if (numChannels == 1) {
          min = findPitchPeriod(samples, position, minP, maxP);
        } else {
          downsample(samples, position, 1);
          min = findPitchPeriod(downsampleBuffer, 0, minP, maxP);
        }
      }
    }

    // The previous period is reused when shouldUsePrevPeriod judges the new match weak, but
    // prevPeriod still takes the new raw result for the next comparison.
    int period = shouldUsePrevPeriod(minDiff, maxDiff) ? prevPeriod : min;
    prevMinDiff = minDiff;
    prevPeriod = min;
    return period;
  }

  /**
   * Cross-fades each channel over numSamples frames: the left input fades from full weight to zero
   * while the right input fades in. With numSamples 4 and k 1, the weights are 3/4 left and 1/4
   * right.
   */
  private static void overlapAdd(int numSamples, int numChannels, short[] output, int outputOffset, short[] leftSamples, int leftInput, short[] rightSamples, int rightInput) {
    for (int channelIndex = 0; channelIndex < numChannels; channelIndex++) {
      int o = outputOffset * numChannels + channelIndex;
      int l = leftInput * numChannels + channelIndex;
      int r = rightInput * numChannels + channelIndex;
      for (int k = 0; k < numSamples; k++) {
        output[o] = (short) ((leftSamples[l] * (numSamples - k) + rightSamples[r] * k) / numSamples);
        o += numChannels;
        l += numChannels;
        r += numChannels;
      }
    }
  }

  /**
   * Used when speed is below 1. It copies one period unchanged, then appends a cross-fade that
   * runs from the following frames back into the start, so input is repeated. At speed 0.5 or
   * more, one period is added and remainingSkip schedules plain copies: speed 0.75 and a period of
   * 100 give 200 output frames and a skip of 200. The return value is the number of input frames
   * consumed.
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
   * Used when speed is above 1. It cross-fades two adjacent periods into one, so a period of input
   * is dropped. Below speed 2 it outputs one period and sets remainingSkip, so later input passes
   * through unchanged: speed 1.5 and a period of 100 give 100 output frames and a skip of 100. The
   * caller adds the period to the result to get the input consumed.
   */
  private int overlapAddStretch(short[] inpSamples, int inpOffset, float speed, int period) {
    int numSamples;
    if (speed >= 2.0f) {
      numSamples = (int) (period / (speed - 1.0f));
    } else {
      remainingSkip = (int) ((period * (2.0f - speed)) / (speed - 1.0f));
      numSamples = period;
    }
    outputBuffer = ensureCapacity(outputBuffer, outputFrames, numSamples);
    overlapAdd(numSamples, numChannels, outputBuffer, outputFrames, inpSamples, inpOffset, inpSamples, inpOffset + period);
    outputFrames += numSamples;
    return numSamples;
  }

  private void removePendingFrames(int frames) {
    if (frames != 0) {
      System.arraycopy(pendingBuffer, frames * numChannels, pendingBuffer, 0, (pendingFrames - frames) * numChannels);
      pendingFrames -= frames;
    }
  }

  /**
   * Shifts the unconsumed input to the front, which keeps inputBuffer starting at frame 0.
   */
  private void removeProcessed(int frames) {
    int remaining = inputFrames - frames;
    System.arraycopy(inputBuffer, frames * numChannels, inputBuffer, 0, numChannels * remaining);
    inputFrames = remaining;
  }

  private void appendToOutput(short[] samples, int position, int frames) {
    this.outputBuffer = ensureCapacity(this.outputBuffer, this.outputFrames, frames);
    System.arraycopy(samples, position * this.numChannels, this.outputBuffer, this.outputFrames * this.numChannels, this.numChannels * frames);
    this.outputFrames += frames;
  }

  /**
   * Moves the output frames past keptFrames, the ones produced in this pass, onto the end of
   * pendingBuffer for resampling.
   */
  private void moveToPending(int keptFrames) {
    int frames = this.outputFrames - keptFrames;
    this.pendingBuffer = ensureCapacity(this.pendingBuffer, this.pendingFrames, frames);
    System.arraycopy(this.outputBuffer, keptFrames * this.numChannels, this.pendingBuffer, this.pendingFrames * this.numChannels, this.numChannels * frames);
    this.outputFrames = keptFrames;
    this.pendingFrames += frames;
  }

  /**
   * Interpolates linearly between sample i and the same channel in the next frame. The weight
   * comes from where rateCounter times i2 falls between ratePosition times i3 and (ratePosition+1)
   * times i3.
   */
  private short interpolate(short[] sArr, int i, int i2, int i3) {
    short s = sArr[i];
    short s2 = sArr[i + this.numChannels];
    i2 *= this.rateCounter;
    int i4 = (this.ratePosition + 1) * i3;
    i2 = i4 - i2;
    i4 -= this.ratePosition * i3;
    return (short) (((i2 * s) + ((i4 - i2) * s2)) / i4);
  }

  /**
   * Resamples the frames produced since originalOutputFrames. For each pending step ratePosition,
   * output frames are emitted while rateCounter times the old rate stays below (ratePosition+1)
   * times the new rate. The last pending frame is kept back, because interpolation needs the frame
   * after it.
   */
  private void adjustRate(float rate, int originalOutputFrames) {
    if (this.outputFrames == originalOutputFrames) {
      return;
    }
    int oldSampleRate = this.sampleRate;
    int newSampleRate = (int) (oldSampleRate / rate);
    // Halving both keeps their products within int and roughly keeps the ratio: 44100 Hz at rate 0.5
    // gives 88200/44100, reduced to 11025/5512.
    while (newSampleRate > 16384 || oldSampleRate > 16384) {
      newSampleRate /= 2;
      oldSampleRate /= 2;
    }
    moveToPending(originalOutputFrames);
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
      // Both counters wrap after oldSampleRate steps, so their products with the rates stay small.
      if (this.ratePosition == oldSampleRate) {
        this.ratePosition = 0;
        DebugLog.log("HESP_Sonic", "Assertion oldRatePosition == oldSampleRate");
        this.rateCounter = 0;
      }
    }
    removePendingFrames(this.pendingFrames - 1);
  }

  /**
   * Runs an average-magnitude-difference search. For each candidate period it sums the absolute
   * differences between one period of samples and the next, and compares diff/period by
   * cross-multiplying, which keeps the values integers. bestPeriod starts at 0, so the first
   * candidate always wins. minDiff and maxDiff keep the per-frame averages for
   * shouldUsePrevPeriod.
   */
  private int findPitchPeriod(short[] samples, int position, int minP, int maxP) {
    int offset = position * this.numChannels;
    int bestDiff = 1;
    int worstPeriod = 255;
    int bestPeriod = 0;
    int worstDiff = 0;
    for (int period = minP; period <= maxP; period++) {
      int diff = 0;
      for (int k = 0; k < period; k++) {
        diff += Math.abs(samples[offset + k] - samples[offset + period + k]);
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

  /**
   * Keeps the previous period only when the new best match shows weak contrast (worst at most
   * three times best) and the new best is over 1.5 times the previous best. For example,
   * prevMinDiff 10, minDiff 16 and maxDiff 40 give true, since 40 <= 48 and 32 > 30.
   */
  private boolean shouldUsePrevPeriod(int bestDiff, int worstDiff) {
    if (bestDiff != 0 && this.prevPeriod != 0) {
      if (worstDiff > bestDiff * 3) {
        return false;
      }
      return (bestDiff * 2) > this.prevMinDiff * 3;
    }
    return false;
  }

  /**
   * Averages skip frames across all channels into one mono value, filling overlapSize/skip entries
   * of downsampleBuffer.
   */
  private void downsample(short[] samples, int position, int skip) {
    int frames = this.overlapSize / skip;
    int samplesPerValue = this.numChannels * skip;
    position *= this.numChannels;
    for (int i = 0; i < frames; i++) {
      int sum = 0;
      for (int k = 0; k < samplesPerValue; k++) {
        sum += samples[((k + (i * samplesPerValue)) + position)];
      }
      this.downsampleBuffer[i] = (short) (sum / samplesPerValue);
    }
  }

  /**
   * Grows the buffer to 1.5 times its frame capacity plus the requested frames, so callers must
   * keep the returned array. A full buffer of 1356 frames that needs 200 more becomes 2234 frames.
   */
  private short[] ensureCapacity(short[] buffer, int frames, int additionalFrames) {
    int length = buffer.length / this.numChannels;
    if (frames + additionalFrames <= length) {
      return buffer;
    }
    return Arrays.copyOf(buffer, (((length * 3) / 2) + additionalFrames) * this.numChannels);
  }

  private void processPending() {
    int originalOutputFrames = this.outputFrames;
    float speedRatio = this.speed / this.pitch;
    float rate = this.pitch * this.sampleRateRatio;
    // Ratios within 0.00001 of 1 skip stretching, and the input is passed straight through.
    if (1.00001d < speedRatio || speedRatio < 0.99999d) {
      processInput(speedRatio);
    } else {
      appendToOutput(this.inputBuffer, 0, this.inputFrames);
      this.inputFrames = 0;
    }
    if (rate != 1.0f) {
      adjustRate(rate, originalOutputFrames);
    }
  }

  /**
   * Works only while a full overlap window of input lies ahead, because the pitch search reads up
   * to twice maxPeriod frames; leftover frames wait for the next write.
   */
  private void processInput(float speed) {
    if (this.inputFrames >= this.overlapSize) {
      int position = 0;
      do {
        int frames;
        if (this.remainingSkip > 0) {
          frames = skipRemainingSamples(position);
        } else {
          frames = processChunk(this.inputBuffer, position);
          frames = speed > 1.0f ? this.overlapAddStretch(this.inputBuffer, position, speed, frames) + frames : this.overlapAddRate(this.inputBuffer, position, speed, frames);
        }
        position += frames;
      } while (this.overlapSize + position <= this.inputFrames);
      removeProcessed(position);
    }
  }
}
