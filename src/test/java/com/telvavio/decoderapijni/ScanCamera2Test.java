package com.telvavio.decoderapijni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanCamera2Test.ShadowFrameImage.class)
public class ScanCamera2Test {

    @Test
    public void framesReachSoftEngineFromOpenToClose() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ScanCamera2 camera = new ScanCamera2(context, ImageFormat.YUV_420_888);
        camera.cameraOpen(0, 8, 4);
        camera.cameraStart();

        // Robolectric's camera session sends no frames: one is queued on the capture target (the ImageReader's
        // surface) as the camera would, and reaches ScanCamera2 through the reader's listener on its thread.
        Surface target = ReflectionHelpers.<ImageReader>getField(camera, "mImageReader").getSurface();
        int before = SoftEngine.getInstance().getFrameCount();
        Canvas canvas = target.lockCanvas(null);
        target.unlockCanvasAndPost(canvas);
        shadowOf(camera.mBackgroundThread.getLooper()).idle();

        assertEquals(before + 1, SoftEngine.getInstance().getFrameCount());
        assertArrayEquals(ShadowFrameImage.lastLuma, SoftEngine.getInstance().getLastFrame());
        camera.cameraStop();
        assertEquals(0, camera.cameraClose());
        assertNull(ReflectionHelpers.getField(camera, "mImageReader"));
    }

    /** Robolectric's ImageReader images have no pixel planes; this gives each one planes with a luma pattern. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowFrameImage extends ShadowImageReader.ShadowSurfaceImage {
        static byte[] lastLuma;

        @RealObject
        private Image image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) throws Exception {
            int width = getWidth();
            int height = getHeight();
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object planes = Array.newInstance(planeClass, numPlanes);
            for (int i = 0; i < numPlanes; i++) {
                int rowStride = i == 0 ? width : width / 2;
                byte[] data = new byte[rowStride * (i == 0 ? height : height / 2)];
                for (int j = 0; j < data.length; j++) {
                    data[j] = (byte) (i == 0 ? j * 7 + image.getTimestamp() : 128);
                }
                if (i == 0) {
                    lastLuma = data;
                }
                Array.set(planes, i, ReflectionHelpers.callConstructor(planeClass,
                        ClassParameter.from(image.getClass(), image), ClassParameter.from(int.class, rowStride),
                        ClassParameter.from(int.class, 1), ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(data))));
            }
            return planes;
        }
    }
}
