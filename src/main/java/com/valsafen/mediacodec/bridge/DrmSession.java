/*
 * Describes one DRM session: license requests and responses flow through generateRequest and
 * update, key status is read as a string map, and listeners get messages, key updates and close.
 */
package com.valsafen.mediacodec.bridge;

import com.valsafen.android.internal.utils.Result;

import java.nio.ByteBuffer;
import java.util.Map;

public interface DrmSession
{
	void addEventsListener(EventsListener eventsListener);

	Result<Void> close();

	Result<Void> generateRequest(int initDataType, byte[] initData);

	int getId();

	Map<String, String> queryKeyStatus();

	void removeEventsListener(EventsListener eventsListener);

	Result<Void> remove();

	Result<Void> update(byte[] response);

	interface EventsListener
	{
		void onMessage(String message, ByteBuffer body);
		void onKeysUpdated();
		void onClose();
	}
}
