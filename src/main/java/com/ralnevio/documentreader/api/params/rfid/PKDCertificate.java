package com.ralnevio.documentreader.api.params.rfid;

/**
 * A certificate for the chip's passive and terminal authentication. Its public fields are copied
 * by name onto the core's own certificate class.
 */
public class PKDCertificate {
    /**
     * Field names must match the core's class, since copying is by name.
     */
    public byte[] binaryData;
    public int resourceType;
    public byte[] privateKey;
}
