package com.ralnevio.documentreader.api.enums;

/**
 * Error correction level, columns and rows of a PDF417 barcode.
 */
public class PDF417Info {
    /**
     * Plain holder with no range checks on any of the three values.
     */
    public int errorLevel;
    public int columns;
    public int rows;
}
