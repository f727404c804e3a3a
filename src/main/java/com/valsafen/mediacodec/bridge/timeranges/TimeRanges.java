/*
 * Wraps a list of TimeRange and exposes each entry's start and end by index.
 */
package com.valsafen.mediacodec.bridge.timeranges;

import java.util.List;

/**
 * An ordered list of time ranges. It is a view of the given list, so it shows later changes of
 * that list.
 */
public class TimeRanges
{
	private final List<TimeRange> ranges;

	public TimeRanges(List<TimeRange> ranges)
	{
		this.ranges = ranges;
	}

	/**
	 * Returns the wrapped list itself, so changes made through it show in this object.
	 */
	public List<TimeRange> getRanges()
	{
		return ranges;
	}

	public int length()
	{
		return ranges.size();
	}

	/**
	 * The index must be from 0 to length() minus one, otherwise the list's get throws
	 * IndexOutOfBoundsException.
	 */
	public double getStart(int index)
	{
		return ranges.get(index).getStart();
	}

	public double getEnd(int index)
	{
		return ranges.get(index).getEnd();
	}

	@Override
	public String toString()
	{
		return ranges.toString();
	}
}
