package com.raldavan.event;

/** Posted by the home screen when the user moves to another tab. */
public class HomeTabChangeEvent {
}
