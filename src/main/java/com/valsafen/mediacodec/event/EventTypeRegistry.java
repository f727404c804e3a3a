/*
 * Collects event types in an insertion-ordered map keyed by name.
 */
package com.valsafen.mediacodec.event;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the declared event types by name; register hands the type back so constants can be
 * declared and registered in one expression.
 */
public class EventTypeRegistry
{
  private final Map<String, EventType<?>> types = new LinkedHashMap<>();

  public synchronized <T extends Event<?>> EventType<T> register(EventType<T> type)
  {
    // A second type with the same name replaces the first in the map, though the caller still gets
    // its own instance back.
    types.put(type.getName(), type);
    return type;
  }
}
