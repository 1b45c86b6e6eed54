package com.telvavio.decoderapijni;

/**
 * Camera used by the decoder engine: open at a resolution, start and stop the frame stream, close.
 */
public interface ICamera {

    int cameraClose();

    void cameraOpen(int cameraId, int width, int height);

    void cameraStart();

    void cameraStop();
}
