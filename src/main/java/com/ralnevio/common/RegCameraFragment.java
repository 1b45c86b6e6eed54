package com.ralnevio.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Base of the camera fragments: inflates getViewResourceId(), opens the camera and preview when
 * resumed, releases them when paused, and hands the camera's events to the host's CameraCallbacks.
 * The camera id comes from the "cameraID" argument (-1 picks the back camera).
 */
public abstract class RegCameraFragment extends Fragment {

    /**
     * Implemented by the host activity. onFrame gets an NV21 preview frame of
     * getFrameWidth() x getFrameHeight(); the array goes back to the camera when onFrame returns.
     */
    public interface CameraCallbacks {
        void onCameraOpened(boolean opened);

        void onFrame(byte[] frame);

        void onPictureTaken(Bitmap bitmap);

        void onAutoFocus(boolean success);
    }

    public interface ShutterCallback {
        void onShutter();
    }

    /**
     * A focus or metering area: rect in the camera's -1000..1000 space, weight 1..1000.
     */
    public static class Area {
        public Rect rect;
        public int weight;

        public Area(Rect rect, int weight) {
            this.rect = rect;
            this.weight = weight;
        }
    }

    protected CameraCallbacks mCallbacks;

    protected View previewParent;

    protected boolean isPreviewReady;
    protected boolean isCameraOpened;
    protected boolean isAutoFocusAvailable;
    /**
     * True while no focus run is pending.
     */
    protected boolean isAutoFocusReady = true;
    protected boolean isFocusMoving;
    protected boolean isTorchAvailable;
    protected boolean takingPicture;
    protected boolean isZoomSupported;

    protected int mMaxZoom;
    protected int mCurrentZoomValue;
    protected List<Integer> mZoomRatios;

    protected float mHorizontalViewAngle;
    protected float mVerticalViewAngle;
    protected float mFocalLength;

    /**
     * -1 until onCreate reads the argument.
     */
    protected int mCameraId = -1;
    protected int cameraFacing;
    protected int cameraOrientation;

    // Requested preview size, landscape; previewSizeType 3 takes the next matching size at least as large.
    protected int previewWidth = 1280;
    protected int previewHeight = 720;
    protected int previewSizeType = 3;
    protected boolean mFixedFps;

    public abstract int getViewResourceId();

    public abstract int getFrameWidth();

    public abstract int getFrameHeight();

    public abstract int getFrameFormat();

    public abstract int getPictureWidth();

    public abstract int getPictureHeight();

    public abstract void flashLight(boolean on);

    protected abstract void makePhoto(ShutterCallback shutterCallback);

    protected abstract void tryAutoFocus(List<Area> focusAreas);

    public abstract void updateFrameResolutionSize(boolean isMax);

    public abstract boolean isUpdateResolutionCompleted();

    public abstract boolean isUpdateSettingsCompleted();

    public abstract boolean isMaxPreviewSize();

    public abstract void cameraConfigLocker(boolean isWhiteBalanceLock, boolean isExposureLock);

    public abstract void setZoom(int zoomFactor);

    public abstract void continuousFocusReset();

    protected abstract void openCameraAndPreview();

    protected abstract void releaseCamera();

    public abstract double getSensorExposureTime();

    public abstract int getCurrentExposure();

    public abstract void setExposureTime(long nanoseconds);

    public abstract void setExposureCompensation(int value);

    public abstract void setIso(int iso);

    public abstract int getSensorSensitivity();

    public abstract double getSensorFrameDuration();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement CameraCallbacks gets no events; every notify checks for
        // null.
        if (context instanceof CameraCallbacks)
            mCallbacks = (CameraCallbacks) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            mCameraId = getArguments().getInt("cameraID", -1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getViewResourceId(), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        openCameraAndPreview();
        // A successful open is reported once the preview starts; a failed one only here.
        if (!isCameraOpened && mCallbacks != null)
            mCallbacks.onCameraOpened(false);
    }

    @Override
    public void onPause() {
        // The camera is released on every pause and reopened by onResume.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Cleared so that no event reaches a detached host.
        mCallbacks = null;
        super.onDetach();
    }

    /**
     * Takes a still picture; the bitmap reaches CameraCallbacks.onPictureTaken. The preview stays
     * stopped afterwards until the camera is reopened.
     */
    public void takePicture() {
        makePhoto(new ShutterCallback() {
            @Override
            public void onShutter() {
                // Set at the shutter; until onPictureTaken clears it, notifyWithFrame drops
                // preview frames.
                takingPicture = true;
            }
        });
    }

    /**
     * Only resets the flags; the camera itself is not called here.
     */
    public void cancelAutoFocus() {
        isFocusMoving = false;
        isAutoFocusReady = true;
    }

    protected boolean checkIfTorchAvailable() {
        return isTorchAvailable;
    }

    protected void onPictureTaken(Bitmap bmp) {
        takingPicture = false;
        if (mCallbacks != null)
            mCallbacks.onPictureTaken(bmp);
    }

    protected void autoFocusCompleted(boolean success) {
        // Ready again before the host hears, so the host may start a new focus run from
        // onAutoFocus.
        isAutoFocusReady = true;
        isFocusMoving = false;
        notifyAutoFocusCallback(success);
    }

    protected void notifyAutoFocusCallback(boolean success) {
        if (mCallbacks != null)
            mCallbacks.onAutoFocus(success);
    }

    protected void notifyWithFrame(byte[] data) {
        if (mCallbacks != null && !takingPicture)
            mCallbacks.onFrame(data);
    }

    /**
     * A new heap buffer for one NV21 frame; the camera fragment matches buffers by their array.
     */
    protected ByteBuffer getFrameBuffer(int width, int height) {
        // NV21 takes 12 bits a pixel: 1280 x 720 gives 1280 * 720 * 12 / 8 = 1,382,400 bytes.
        return ByteBuffer.allocate(width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8);
    }

    protected int getDefaultZoom() {
        return 0;
    }

    /**
     * Sizes the preview to the frame's aspect ratio (the frame is landscape, the screen sizes are
     * portrait), as wide as the screen unless that makes it taller than the screen.
     */
    protected void setupPreviewLayoutParams(View preview, int screenWidth, int screenHeight, int frameWidth, int frameHeight) {
        int width = screenWidth;
        // Integer division truncates. With a 1080 x 1800 screen and a 1280 x 720 frame, 1080 *
        // 1280 / 720 = 1920 exceeds 1800, so the preview becomes 1800 * 720 / 1280 = 1012 wide and
        // 1800 high.
        int height = screenWidth * frameWidth / frameHeight;
        if (height > screenHeight) {
            height = screenHeight;
            width = screenHeight * frameHeight / frameWidth;
        }
        // The preview must already sit in a layout, or there are no params to change.
        final ViewGroup.LayoutParams params = preview.getLayoutParams();
        params.width = width;
        params.height = height;
        preview.setLayoutParams(params);
    }
}
