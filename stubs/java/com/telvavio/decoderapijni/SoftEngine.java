// Stand-in for the barcode decoder engine's entry point (outside code, a native library on devices):
// it only takes the frames it is pushed and keeps them.
package com.telvavio.decoderapijni;

public class SoftEngine {

    /** The frame-push command that ScanCamera2 sends. */
    public static final int CMD_PUSH_FRAME = 751;

    private static final SoftEngine instance = new SoftEngine();

    private int frameCount;
    private byte[] lastFrame;

    public static SoftEngine getInstance() {
        return instance;
    }

    /** Keeps the frame of a cmd 751 call (len bytes of data); returns 0, or -1 for any other command. */
    public synchronized int setSoftEngineIOCtrlEx(int cmd, int len, byte[] data) {
        if (cmd != CMD_PUSH_FRAME) {
            return -1;
        }
        frameCount++;
        lastFrame = java.util.Arrays.copyOf(data, len);
        return 0;
    }

    public synchronized int getFrameCount() {
        return frameCount;
    }

    public synchronized byte[] getLastFrame() {
        return lastFrame;
    }
}
