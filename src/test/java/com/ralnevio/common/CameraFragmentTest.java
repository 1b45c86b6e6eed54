/*
 * Robolectric tests for CameraFragment, run in a host activity that records every callback it
 * receives. setUp registers a front camera 0 and a back camera 1 with preset parameters, then adds
 * the fragment with cameraID -1 and plays surfaceChanged. The tests then check preview buffers and
 * frame delivery, release on pause, auto focus, torch, zoom and picture taking. Some tests run
 * under DeviceCamera, a shadow that fails or delays where a real device can.
 */
package com.ralnevio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    /**
     * Each list keeps the callback arguments in call order, so tests can compare whole sequences
     * such as the open results true, false, true.
     */
    public static class HostActivity extends FragmentActivity implements RegCameraFragment.CameraCallbacks {
        final List<Boolean> opened = new ArrayList<>();
        final List<byte[]> frames = new ArrayList<>();
        final List<Bitmap> pictures = new ArrayList<>();
        final List<Boolean> focus = new ArrayList<>();

        @Override
        public void onCameraOpened(boolean isOpened) {
            opened.add(isOpened);
        }

        @Override
        public void onFrame(byte[] frame) {
            frames.add(frame);
        }

        @Override
        public void onPictureTaken(Bitmap bitmap) {
            pictures.add(bitmap);
        }

        @Override
        public void onAutoFocus(boolean success) {
            focus.add(success);
        }
    }

    /**
     * A camera as a device behaves: a picture arrives later and a second takePicture meanwhile
     * throws; with failing set, autoFocus and startPreview throw.
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * The jpeg callback of the picture in flight; while it is non-null a further takePicture
         * throws.
         */
        Camera.PictureCallback pendingPicture;
        boolean failing;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (pendingPicture != null)
                throw new RuntimeException("takePicture failed");
            pendingPicture = jpeg;
        }

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            if (failing)
                throw new RuntimeException("autoFocus failed");
            super.autoFocus(callback);
        }

        @Implementation
        protected void startPreview() {
            if (failing)
                throw new RuntimeException("startPreview failed");
            super.startPreview();
        }

        /**
         * The pending slot is cleared before calling back, so a takePicture made from inside the
         * callback is accepted.
         */
        void deliverPicture(byte[] data, Camera camera) {
            Camera.PictureCallback callback = pendingPicture;
            pendingPicture = null;
            callback.onPictureTaken(data, camera);
        }
    }

    private ActivityController<HostActivity> controller;
    private HostActivity host;
    private CameraFragment fragment;
    private ShadowSurfaceView.FakeSurfaceHolder holder;
    private Camera camera;

    @Before
    public void setUp() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Camera 1 is the back one; with cameraID -1 the first test expects camera 1 to be the one
        // opened.
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
        // The shadow keeps each camera's parameters from its first open: give the back camera what a device reports.
        Camera.Parameters params = Camera.open(1).getParameters();
        params.set("horizontal-view-angle", "60");
        params.set("vertical-view-angle", "45");
        params.set("focal-length", "4.2");
        // The flash modes that torchTurnsOnAndOff switches between; the flash system feature below
        // is also set.
        params.set("flash-mode-values", "off,torch");
        params.set("zoom-supported", "true");
        params.set("max-zoom", "2");
        // Three ratios for zoom indices 0 to 2, matching max-zoom 2, which zoomReachesCamera sets.
        params.set("zoom-ratios", "100,150,200");
        params.set("zoom", "0");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);

        controller = Robolectric.buildActivity(HostActivity.class).setup();
        host = controller.get();
        fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putInt("cameraID", -1);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        SurfaceView surfaceView = fragment.requireView().findViewById(R.id.cameraSurfaceView);
        holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        // The fragment's private camera is read by reflection so its shadow can be inspected;
        // after a pause and resume it has to be read again.
        camera = ReflectionHelpers.getField(fragment, "mCamera");
        // The preview and buffer assertions in the tests rely on this surface change having been
        // played once.
        changeSurface();
    }

    /**
     * Robolectric's holder has no Surface, so the system's surfaceChanged is played with one that has.
     */
    private void changeSurface() {
        final Surface surface = new Surface(new SurfaceTexture(false));
        fragment.surfaceChanged(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        }, PixelFormat.RGBA_8888, 1080, 1920);
    }

    @Test
    public void resumeStartsPreviewWithFramesAndPauseReleasesCamera() {
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(holder.getCallbacks().contains(fragment));
        assertEquals(Collections.singletonList(true), host.opened);
        assertTrue(shadowOf(camera).isPreviewing());
        // The expected preview size; the callback buffers checked next are sized from it.
        assertEquals(320, fragment.getFrameWidth());
        assertEquals(240, fragment.getFrameHeight());

        List<byte[]> buffers = shadowOf(camera).getAddedCallbackBuffers();
        assertEquals(4, buffers.size());
        // 12 bits per pixel, as in a 4:2:0 YUV frame: 320 * 240 * 3 / 2 = 115200 bytes.
        assertEquals(320 * 240 * 3 / 2, buffers.get(0).length);
        byte[] frame = buffers.get(0);
        shadowOf(camera).invokePreviewCallback(frame);
        // The host gets the very buffer the camera filled, not a copy.
        assertSame(frame, host.frames.get(0));
        // After delivery the same buffer is handed back to the camera as the fifth added buffer,
        // so the pool of four is reused.
        assertSame(frame, shadowOf(camera).getAddedCallbackBuffers().get(4));

        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        // Pause hides the surface view and unregisters the fragment from the holder, besides
        // releasing the camera.
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.cameraSurfaceView).getVisibility());
        assertFalse(holder.getCallbacks().contains(fragment));
    }

    @Test
    public void autoFocusReportsResultAndFailsAtOnceWithoutCamera() {
        // The area is in the camera's -1000 to 1000 focus coordinates, and it must reach the
        // parameters unchanged.
        fragment.tryAutoFocus(Collections.singletonList(new RegCameraFragment.Area(new Rect(-100, -100, 100, 100), 1000)));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertEquals(new Rect(-100, -100, 100, 100), camera.getParameters().getFocusAreas().get(0).rect);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(Collections.singletonList(true), host.focus);

        controller.pause();
        // After pause there is no camera, so the request is answered false at once rather than
        // dropped.
        fragment.tryAutoFocus(Collections.<RegCameraFragment.Area>emptyList());
        assertEquals(Arrays.asList(true, false), host.focus);
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void focusAndPreviewFailuresAreReportedAndThePreviewCanRetry() {
        DeviceCamera device = Shadow.extract(camera);
        // With failing set, autoFocus and startPreview throw, as a device camera can.
        device.failing = true;
        fragment.tryAutoFocus(Collections.<RegCameraFragment.Area>emptyList());
        assertEquals(Collections.singletonList(false), host.focus);
        // A thrown autoFocus still reports false and leaves the fragment ready for the next
        // attempt.
        assertTrue(fragment.isAutoFocusReady);

        // Destroying and recreating the surface restarts the preview; while startPreview throws,
        // the open result is false.
        fragment.surfaceDestroyed(holder);
        changeSurface();
        assertEquals(Arrays.asList(true, false), host.opened);
        device.failing = false;
        // Once startPreview works again, a further surface change retries and reports true.
        changeSurface();
        assertTrue(device.isPreviewing());
        assertEquals(Arrays.asList(true, false, true), host.opened);
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void maxResolutionTakesTheLargestPictureOneAtATime() {
        // Asking for the largest resolution switches the picture size to 800 by 600.
        fragment.updateFrameResolutionSize(true);
        assertEquals(800, fragment.getPictureWidth());
        assertEquals(600, fragment.getPictureHeight());

        DeviceCamera device = Shadow.extract(camera);
        byte[] frame = device.getAddedCallbackBuffers().get(0);
        // Two frames arrive while one picture is pending; DeviceCamera would throw on a second
        // takePicture, so only one picture may be requested.
        device.invokePreviewCallback(frame);
        device.invokePreviewCallback(frame);
        byte[] picture = {1, 2, 3};
        device.deliverPicture(picture, camera);
        // In this mode the frames list holds only the picture bytes: the preview frames themselves
        // are not passed to onFrame.
        assertEquals(Collections.singletonList(picture), host.frames);
        device.invokePreviewCallback(frame);
        // The first preview frame after delivery requests the next picture.
        assertNotNull(device.pendingPicture);
    }

    @Test
    public void torchTurnsOnAndOff() {
        fragment.flashLight(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        fragment.flashLight(false);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void zoomReachesCamera() {
        fragment.setZoom(2);
        assertEquals(2, camera.getParameters().getZoom());

        // Released, the camera takes no zoom; reopened, it does again.
        controller.pause();
        fragment.setZoom(1);
        // A zoom while released must not throw, and the camera field stays null until resume.
        assertNull(ReflectionHelpers.getField(fragment, "mCamera"));
        controller.resume();
        // Resume opens a new Camera object, so it is read again.
        Camera reopened = ReflectionHelpers.getField(fragment, "mCamera");
        fragment.setZoom(1);
        assertEquals(1, reopened.getParameters().getZoom());
    }

    @Test
    public void takePictureDeliversPicture() {
        fragment.takePicture();
        // The stock ShadowCamera, unlike DeviceCamera, delivers the picture before takePicture
        // returns.
        assertEquals(1, host.pictures.size());
    }
}
