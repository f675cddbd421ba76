package com.raldavan.event;

/**
 * A voice item is being shared: the player's sheets close.
 */
public class EventPlayerShare {
}
