package com.valsafen.mediacodec.bridge;

import com.valsafen.mediacodec.bridge.timeranges.TimeRanges;

import java.nio.ByteBuffer;

/**
 * Media buffer through which media segments can be appended for playback.
 */
public interface MediaBuffer
{
	/**
	 * Aborts the current processing of the media buffer.
	 */
	void abort();

	/**
	 * Appends a single chunk of byte data to the media buffer.
	 * @param byteBuffer	The raw byte data representing a chunk of bytes in a segment.
	 * @param timestamp		The presentation timestamp
	 * @param sequenceNumber The sequence number
	 */
	void appendData(ByteBuffer byteBuffer, double timestamp, int sequenceNumber);

	/**
	 * Appends a single chunk of byte data to the media buffer.
	 * @param byteBuffer	The raw byte data representing a chunk of bytes in a segment.
	 * @param sequenceNumber The sequence number
	 */
	void appendData(ByteBuffer byteBuffer, int sequenceNumber);

	/**
	 * Appends an initializer chunk.
	 * @param byteBuffer	The raw byte data representing a chunk of bytes in a segment.
	 * @param mediaSequence The media sequence
	 */
	void appendInitializer(ByteBuffer byteBuffer, int mediaSequence);

	/**
	 *
	 * @return A time range object representing the buffered data in the media buffer.
	 */
	TimeRanges getBuffered();

	/**
	 * Releases the buffer; MediaControllerImpl calls this on each of its buffers during its own
	 * destroy, after unbinding the pipeline.
	 */
	void destroy();

	/**
	 *
	 * @return The MIME type the media buffer was created with.
	 */
	String getMimeType();

	/**
	 * Signals the end of the stream.
	 */
	void markEndOfStream();

	/**
	 * Removes all data between the specified timestamps.
	 * @param start The starting timestamp.
	 * @param end 	The ending timestamp.
	 */
	void remove(double start, double end);

	/**
	 * Specifies the timestamps between which media data can be appended.
	 * @param start The starting timestamp point.
	 * @param end 	The ending timestamp point.
	 */
	void setAppendWindow(double start, double end);

	/**
	 * Nested in an interface, so this checked exception is implicitly public and static.
	 */
	@SuppressWarnings("WeakerAccess") class AppendNotPossibleException extends Exception{}
}
