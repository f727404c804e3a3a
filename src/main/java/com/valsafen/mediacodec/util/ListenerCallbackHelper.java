/*
 * Implementations send a result to the listener registered under listenerId. callbackWithData adds
 * a number, a string and a byte buffer as its payload.
 */
package com.valsafen.mediacodec.util;

import java.nio.ByteBuffer;

/**
 * Calls back the JavaScript side by listener id; a null eventName on callback means success,
 * otherwise it carries the error.
 */
public interface ListenerCallbackHelper
{
	void callback(int listenerId, String eventName);

	void callbackWithData(int listenerId, String eventName, double data1, String data2, ByteBuffer data3);
}
