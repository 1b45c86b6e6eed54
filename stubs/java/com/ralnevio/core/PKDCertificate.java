// Stand-in for the native recognition core's certificate class (outside code, reached by reflection).
package com.ralnevio.core;

public class PKDCertificate {
    public byte[] binaryData;
    public int resourceType;
    public byte[] privateKey;
}
