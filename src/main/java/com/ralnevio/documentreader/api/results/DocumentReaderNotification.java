package com.ralnevio.documentreader.api.results;

/**
 * Notification about an invalid licence; it carries nothing yet.
 */
public class DocumentReaderNotification {
}
