package com.raldavan.config;

/**
 * Flags one screen raises for another.
 */
public class AppFlags {
    /** A collection changed outside the shelf (also called dataChanged / deleteFlag). */
    public static boolean collectionChanged;
}
