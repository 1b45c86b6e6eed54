// Stand-in for the native recognition core's own image class (outside code, reached by reflection).
package com.ralnevio.core;

public class ImageResult {
    public byte[] imgBytes;
    public int pageIndex;
    public int width;
    public int height;
    public int type;
    public int light;
}
