/*
 * Adapts a HespTrack to the MediaBuffer interface. Appended chunks are wrapped as Segment or
 * InitSegment objects, with second-based times converted to microseconds. The buffered ranges are
 * cached and rebuilt from the track's timestamps only when onBufferChanged has marked them dirty
 * since the last getBuffered call.
 */
package com.valsafen.mediacodec;

import com.valsafen.mediacodec.audio.DecoderListener;
import com.valsafen.mediacodec.bridge.MediaBuffer;
import com.valsafen.mediacodec.bridge.timeranges.TimeRange;
import com.valsafen.mediacodec.bridge.timeranges.TimeRanges;
import com.valsafen.mediacodec.buffer.HespTrack;
import com.valsafen.mediacodec.buffer.InitSegment;
import com.valsafen.mediacodec.buffer.Segment;
import com.valsafen.mediacodec.event.EventDispatcher;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SourceBuffer extends HespTrack implements MediaBuffer
{
	private String mimeType;

	private final ArrayList<TimeRange> bufferedRanges = new ArrayList<>();
	private final TimeRanges bufferedTimeRanges = new TimeRanges(bufferedRanges);

	/**
	 * Volatile because onBufferChanged may set it from a different thread than the one calling
	 * getBuffered.
	 */
	private volatile boolean rangesDirty;

	public SourceBuffer (String mimeType, EventDispatcher eventDispatcher, DecoderListener decoderListener)
	{
		super(mimeType, eventDispatcher, decoderListener);

		this.mimeType = mimeType;
		rangesDirty = false;
	}

	/**
	 * Pairs consecutive timestamps as start and end, e.g. 0, 2000000, 5000000, 8000000 gives 0 to
	 * 2 s and 5 to 8 s; an unpaired last timestamp is dropped.
	 */
	private void updateBufferedRanges ()
	{
		bufferedRanges.clear();

		// Timestamps come as start/end pairs in microseconds.
		Long prev = null;
		for (Long ts : getBufferedTimestamps())
		{
			if (prev == null)
			{
				prev = ts;
			}
			else
			{
				bufferedRanges.add(new TimeRange(prev / 1000000d, ts / 1000000d));
				prev = null;
			}
		}
	}

	@Override
	public void abort()
	{
		// Aborting restarts the track through HespTrack.start.
		start();
	}

	@Override
	public void appendData(ByteBuffer byteBuffer, double timestamp, int sequenceNumber)
	{
		// Rewinding makes the segment read from position zero, whatever position the caller left;
		// initializer buffers are not rewound.
		byteBuffer.rewind();
		addSegment(new Segment(sequenceNumber, byteBuffer, (long)(timestamp * 1e6)));
	}

	@Override
	public void appendData(ByteBuffer byteBuffer, int sequenceNumber)
	{
		// Data appended without a timestamp is stamped at time 0.
		appendData(byteBuffer, 0, sequenceNumber);
	}

	@Override
	public void appendInitializer(ByteBuffer byteBuffer, int sequenceNumber)
	{
		addSegment(new InitSegment(sequenceNumber, byteBuffer));
	}

	@Override
	public TimeRanges getBuffered()
	{
		if (rangesDirty)
		{
			// The flag is cleared before rebuilding, so a change that arrives during the rebuild
			// marks the ranges dirty again instead of being lost.
			rangesDirty = false;
			updateBufferedRanges();
		}

		return bufferedTimeRanges;
	}

	@Override
	public String getMimeType()
	{
		return mimeType;
	}

	@Override
	protected void onBufferChanged()
	{
		rangesDirty = true;
	}

	@Override
	public void remove(double start, double end)
	{
		// Seconds become microseconds before the track is updated, and the ranges are marked dirty
		// here directly.
		updatePosition((long)(start * 1e3 * 1e3), (long)(end * 1e3 * 1e3));
		onBufferChanged();
	}

	@Override
	public void setAppendWindow(double start, double end)
	{
		setWindow((long)(start * 1e3 * 1e3), (long)(end * 1e3 * 1e3));
	}
}
