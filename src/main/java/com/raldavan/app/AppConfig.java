package com.raldavan.app;

/** The old screens' configuration (only what the built screens use). */
public class AppConfig {
    /** The screen the old screens last left (64: feedback). */
    public static int pageState;
}
