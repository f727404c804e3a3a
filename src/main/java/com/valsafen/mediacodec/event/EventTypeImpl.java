/*
 * Implements EventType with only a stored name, which toString also returns for logging.
 */
package com.valsafen.mediacodec.event;

/**
 * An event type known by its name. Types are compared by identity, so each is a shared constant.
 */
public class EventTypeImpl<T extends Event<?>> implements EventType<T>
{
  private final String name;

  /**
   * The name is not checked for null or uniqueness here.
   */
  public EventTypeImpl(String name)
  {
    this.name = name;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public String toString()
  {
    return name;
  }
}
