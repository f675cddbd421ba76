package com.raldavan.config;

/**
 * Format an issue's pages are exported in.
 */
public enum ExportFormat {
    JPG,
    TEXT
}
