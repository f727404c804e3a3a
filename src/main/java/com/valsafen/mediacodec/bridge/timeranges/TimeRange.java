/*
 * Holds an immutable pair of times for TimeRanges to list, and prints it in half-open interval
 * notation.
 */
package com.valsafen.mediacodec.bridge.timeranges;

/**
 * One time range in seconds, start inclusive and end exclusive.
 */
public class TimeRange
{
	private final double start;
	private final double end;

	/**
	 * No check is made that start is at most end.
	 */
	public TimeRange(double start, double end)
	{
		this.start = start;
		this.end = end;
	}

	public double getStart()
	{
		return start;
	}

	public double getEnd()
	{
		return end;
	}

	@Override
	public String toString()
	{
		return "[" + start + ", " + end + ")";
	}
}
