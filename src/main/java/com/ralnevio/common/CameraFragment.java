/*
 * Wraps the legacy android.hardware.Camera API behind the base camera fragment. It opens a device,
 * picks preview and picture sizes, and configures and starts the preview once the SurfaceView's
 * surface is ready. It then streams NV21 preview frames, or full pictures in max-resolution mode,
 * to the host callbacks. openCameraAndPreview opens the camera and registers this as the
 * SurfaceHolder callback. surfaceChanged applies parameters, rotation and four callback buffers,
 * then starts the preview, and onPreviewFrame hands each buffer back to the camera after use.
 * releaseCamera undoes all of this and resets every flag, and the shared lock guards the flags
 * that are read across callback threads.
 */
package com.ralnevio.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.CameraUtil;
import com.ralnevio.common.utils.RegulaLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is wrapper for android default Camera.
 */
public class CameraFragment extends RegCameraFragment implements SurfaceHolder.Callback, Camera.PreviewCallback, Camera.AutoFocusMoveCallback {

    /**
     * Gate against overlapping takePicture calls. It is set when the camera opens, cleared as soon
     * as a capture is requested, set again in the picture callback, and cleared on release.
     */
    private boolean safeToTakePicture = false;

    /**
     * Chosen by getPreviewSize when the camera opens. It is null before that, so getFrameWidth and
     * getFrameHeight report 0 until a camera is opened.
     */
    private Camera.Size mPreviewSize;
    /**
     * Chosen among supported picture sizes with the preview's aspect ratio, and applied to the
     * device again in surfaceChanged.
     */
    private Camera.Size mPictureSize;

    /**
     * When true, onPreviewFrame takes full pictures instead of forwarding preview frames.
     * getPictureSize also writes it, so opening the camera resets it to false.
     */
    private boolean isMaxFrameResolution = false;

    private Camera mCamera;

    /**
     * Keys are the arrays queued to the camera. Java arrays compare by identity, so onPreviewFrame
     * finds exactly the buffer it was handed. The map is cleared on release and refilled by
     * surfaceChanged.
     */
    private final Map<byte[], ByteBuffer> mBytesToByteBuffer = new HashMap<>();

    //False while a request of switching camera resolution is being processed.
    private boolean isUpdateResolutionCompleted = false;

    //False while a request of updating camera parameters is being processed.
    private boolean isUpdateSettingsCompleted = false;

    /**
     * Monitor for the preview-ready, opened and capability flags and for camera release, which are
     * touched from camera callbacks as well as from the fragment's own calls.
     */
    protected final Object lock = new Object();

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view with this id is later cast to SurfaceView in openCameraAndPreview and
        // releasePreview, so the layout must supply a SurfaceView here.
        previewParent = view.findViewById(R.id.cameraSurfaceView);
    }

    @Override
    public int getViewResourceId() {
        return R.layout.reg_fragment_camera;
    }

    @Override
    public int getFrameWidth() {
        return mPreviewSize == null ? 0 : mPreviewSize.width;
    }

    @Override
    public int getFrameHeight() {
        return mPreviewSize == null ? 0 : mPreviewSize.height;
    }

    @Override
    public int getFrameFormat() {
        // Matches the preview format that surfaceChanged sets with setPreviewFormat.
        return ImageFormat.NV21;
    }

    @Override
    public int getPictureWidth() {
        return mPictureSize.width;
    }

    @Override
    public int getPictureHeight() {
        return mPictureSize.height;
    }

    @Override
    public void flashLight(boolean on) {
        // The torch is only touched after surfaceChanged has applied the base parameters and
        // started the preview; before that the call does nothing. Any failure is logged and
        // swallowed.
        if (checkIfTorchAvailable() && mCamera != null && isPreviewReady) {
            try {
                final Camera.Parameters params = mCamera.getParameters();
                if (on) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                synchronized (lock) {
                    mCamera.setParameters(params);
                    isUpdateResolutionCompleted = true;
                    isUpdateSettingsCompleted = true;
                }
            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }
    }

    @Override
    protected void makePhoto(final ShutterCallback shutterCallback) {

        // A request made while another capture is still pending does nothing, because the flag is
        // cleared right after takePicture is issued.
        if (safeToTakePicture && mCamera != null) {
            mCamera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    if (shutterCallback != null)
                        shutterCallback.onShutter();
                }
            }, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The JPEG bytes are decoded into a Bitmap sampled to the chosen picture size
                    // and handed to the base class before capture is allowed again.
                    CameraFragment.this.onPictureTaken(CameraUtil.decodeSampledBitmapFromByteArray(data, getPictureWidth(), getPictureHeight()));
                    safeToTakePicture = true;
                }
            });
            safeToTakePicture = false;
        }
    }

    @Override
    protected void tryAutoFocus(List<Area> focusAreas) {

        // With no autofocus support or no open camera, listeners hear a failure at once instead of
        // waiting for a callback.
        if (isAutoFocusAvailable && mCamera != null) {
            isFocusMoving = true;
            final Camera.Parameters params = mCamera.getParameters();

            // Each base Area keeps its rect and weight. The same list serves as focus areas and as
            // metering areas, and an empty input gives an empty list.
            List<Camera.Area> meteringAreas = new ArrayList<>();
            for (Area area : focusAreas) {
                meteringAreas.add(new Camera.Area(area.rect, area.weight));
            }

            try {
                String mode = params.getFocusMode();

                // Focus areas are set only if the device accepts at least one and the current mode
                // is one of these four. Otherwise only metering areas are set, and only if the
                // device supports them.
                if (params.getMaxNumFocusAreas() != 0 &&
                        mode != null &&
                        (mode.equals(Camera.Parameters.FOCUS_MODE_AUTO) ||
                                mode.equals(Camera.Parameters.FOCUS_MODE_MACRO) ||
                                mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ||
                                mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))) {
                    params.setFocusAreas(meteringAreas);
                    params.setMeteringAreas(meteringAreas);
                } else if (params.getMaxNumMeteringAreas() != 0) {
                    params.setMeteringAreas(meteringAreas);
                }

                // Switches to AUTO so the one-shot autoFocus below runs a single scan;
                // continuousFocusReset later restores a continuous mode. A RuntimeException here
                // is printed, and the parameters are still applied with whatever changes
                // succeeded.
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            try {
                mCamera.setParameters(params);
                // Stays false until autoFocusCompleted runs from the focus callback or from the
                // failure path below.
                isAutoFocusReady = false;

                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // Runs on the camera's callback thread once the scan finishes, reporting
                        // whether focus was reached.
                        CameraFragment.this.autoFocusCompleted(success);
                    }
                });

            } catch (Exception e) {
                RegulaLog.d("AutoFocus exception");
                RegulaLog.d(e);
                // The camera refused: focus is over, and listeners are told that it failed.
                autoFocusCompleted(false);
            }

        } else {
            notifyAutoFocusCallback(false);
        }

    }

    /**
     * Camera picture resolution depends on given param.
     *
     * @param isMax indicates that camera will use max resolution
     */
    @Override
    public void updateFrameResolutionSize(boolean isMax) {

        // A no-op when the requested mode is already active or no camera is open; isMaxPreviewSize
        // simply reports isMaxFrameResolution.
        if (isMax == isMaxPreviewSize() || mCamera == null)
            return;

        // Held false while parameters change, so callers polling isUpdateResolutionCompleted wait
        // for the new picture size.
        isUpdateResolutionCompleted = false;

        Camera.Parameters parameters = mCamera.getParameters();

        final List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        if (pictureSizes != null) {
            // The preview size is unchanged, so the same aspect ratio is matched. With isMax true
            // the largest matching picture size wins; otherwise the Full HD or 640x480 preferences
            // in getPictureSize apply.
            mPictureSize = getPictureSize(pictureSizes, mPreviewSize, isMax);
            RegulaLog.d("Current picture size: " + mPictureSize.width + "*" + mPictureSize.height);
            parameters.setPictureSize(mPictureSize.width, mPictureSize.height);
        }

        mCamera.setParameters(parameters);
        isMaxFrameResolution = isMax;

        isUpdateResolutionCompleted = true;
    }

    @Override
    public boolean isUpdateResolutionCompleted() {
        return isUpdateResolutionCompleted;
    }

    @Override
    public boolean isUpdateSettingsCompleted() {
        return isUpdateSettingsCompleted;
    }

    @Override
    public boolean isMaxPreviewSize() {
        return isMaxFrameResolution;
    }

    @Override
    public void cameraConfigLocker(final boolean isWhiteBalanceLock, final boolean isExposureLock) {
        try {
            if (mCamera == null)
                return;

            // Lowered during the change and raised again on both the success and the exception
            // path, so a poller never stalls on this method.
            isUpdateSettingsCompleted = false;

            Camera.Parameters parameters = mCamera.getParameters();
            // Locking exposure and white balance freezes the current automatic values rather than
            // picking new ones.
            parameters.setAutoExposureLock(isExposureLock);
            parameters.setAutoWhiteBalanceLock(isWhiteBalanceLock);
            mCamera.setParameters(parameters);

            isUpdateSettingsCompleted = true;

        } catch (Exception e) {
            RegulaLog.d(e);
            isUpdateSettingsCompleted = true;
        }
    }

    @Override
    public void setZoom(int zoomFactor) {
        // Zoom requests are ignored unless openCameraAndPreview found zoom support; release resets
        // that flag to false.
        if (!isZoomSupported)
            return;

        Camera.Parameters parameters = mCamera.getParameters();
        setZoom(parameters, zoomFactor);
        mCamera.setParameters(parameters);
    }

    /**
     * Only writes the zoom into the given Parameters and records it, so the caller must still call
     * setParameters. surfaceChanged uses it that way before applying its batch.
     */
    private void setZoom(Camera.Parameters parameters, int zoomFactor) {
        if (!isZoomSupported)
            return;

        RegulaLog.d("zoom was: " + mCurrentZoomValue);
        mCurrentZoomValue = zoomFactor;
        parameters.setZoom(zoomFactor);
    }

    @Override
    public void cancelAutoFocus() {
        // The base class state is reset first, then any focus scan running on the device is
        // cancelled.
        super.cancelAutoFocus();
        if (mCamera == null)
            return;

        mCamera.cancelAutoFocus();
    }

    @Override
    public void continuousFocusReset() {
        // Undoes the AUTO mode forced by tryAutoFocus. If the device supports neither continuous
        // mode, the focus mode is left as it was.
        if (mCamera == null)
            return;

        final Camera.Parameters parameters = mCamera.getParameters();
        setDefaultFocusMode(parameters);
        mCamera.setParameters(parameters);
    }

    @Override
    protected void openCameraAndPreview() {
        // Opens only once per open and release cycle, and only when host callbacks are set;
        // releaseCamera clears isCameraOpened so a later call can reopen.
        if (mCallbacks != null && !isCameraOpened) {
            // getCameraInstance may replace mCameraId when the requested id is -1 or out of range.
            mCamera = this.getCameraInstance(mCameraId);

            isCameraOpened = mCamera != null;

            if (isCameraOpened) {

                final Camera.Parameters params = mCamera.getParameters();

                RegulaLog.d("Horizontal angle: " + params.getHorizontalViewAngle());
                RegulaLog.d("Vertical angle: " + params.getVerticalViewAngle());
                RegulaLog.d("Focal length: " + params.getFocalLength());

                final List<String> focusModes = params.getSupportedFocusModes();
                final List<String> flashModes = params.getSupportedFlashModes();
                final List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();

                if (previewSizes != null) {
                    // The preview size is chosen first because getPictureSize matches its aspect
                    // ratio.
                    mPreviewSize = getPreviewSize(previewSizes);
                    RegulaLog.d("Current preview size: " + mPreviewSize.width + "*" + mPreviewSize.height);
                }

                final List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
                if (pictureSizes != null) {
                    // Starts in non-max mode, which also sets isMaxFrameResolution back to false
                    // through getPictureSize.
                    mPictureSize = getPictureSize(pictureSizes, mPreviewSize, false);
                    RegulaLog.d("Current picture size: " + mPictureSize.width + "*" + mPictureSize.height);
                }

                synchronized (lock) {
                    isAutoFocusAvailable = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
                    // The torch counts as available only if the camera lists torch mode and the
                    // device reports a camera flash feature.
                    isTorchAvailable = (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
                            && getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                }

                // Cached for the base class; mCurrentZoomValue is later overwritten in
                // surfaceChanged by the default zoom.
                mMaxZoom = params.getMaxZoom();
                mCurrentZoomValue = params.getZoom();
                mZoomRatios = params.getZoomRatios();
                isZoomSupported = params.isZoomSupported();

                mHorizontalViewAngle = params.getHorizontalViewAngle();
                mVerticalViewAngle = params.getVerticalViewAngle();
                mFocalLength = params.getFocalLength();

                // get a SurfaceHolder from preview the SurfaceView used for preview
                SurfaceHolder cameraHolder = ((SurfaceView) previewParent).getHolder();
                // add this class (CameraFragment) as a SurfaceHolder.Callback so
                // that this can process the events from surfaceCreated, surfaceChanged, and surfaceDestroyed methods
                cameraHolder.addCallback(this);
                // The screen stays on while this holder's surface is displayed.
                cameraHolder.setKeepScreenOn(true);
                // show the SurfaceView used to preview the camera images
                previewParent.setVisibility(View.VISIBLE);

                // Pictures may be taken as soon as the device is open; the preview itself starts
                // later in surfaceChanged.
                safeToTakePicture = true;
            }
        }
    }

    @Override
    protected void releaseCamera() {
        // stop the preview and release/destroy the Camera
        synchronized (lock) {
            if (mCamera != null) {
                // detach the preview frame callback
                mCamera.setPreviewCallbackWithBuffer(null);
                // The frame callback is detached first, so no frame arrives while the preview
                // stops and the device is released.
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
            // Every flag returns to its starting value, so the next openCameraAndPreview and
            // surfaceChanged run their full setup again.
            isCameraOpened = false;
            // The queued arrays belonged to the released device; surfaceChanged allocates and
            // registers new ones.
            mBytesToByteBuffer.clear();
            isFocusMoving = false;
            takingPicture = false;
            safeToTakePicture = false;
            isMaxFrameResolution = false;
            isUpdateResolutionCompleted = false;
            isUpdateSettingsCompleted = false;
            isZoomSupported = false;
        }
        // Runs after the first locked block and takes the same lock itself; Java monitors are
        // reentrant, so nesting would also be fine.
        releasePreview();
    }

    /**
     * Removes this from the holder's callbacks so later surface events do not reach a released
     * camera. It then hides the view and clears isPreviewReady, so the next surfaceChanged
     * configures from scratch.
     */
    private void releasePreview() {
        synchronized (lock) {
            if (previewParent != null) {
                ((SurfaceView) previewParent).getHolder().removeCallback(this);

                previewParent.destroyDrawingCache();
                previewParent.setVisibility(View.GONE);

                isPreviewReady = false;
            }
        }
    }

    /**
     * Continuous-picture mode is preferred over continuous-video. If the list is null or has
     * neither mode, the focus mode is left unchanged.
     */
    private void setDefaultFocusMode(Camera.Parameters params) {
        if (params.getSupportedFocusModes() != null) {
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        RegulaLog.d("surfaceCreated");
        // The holder callback is only added after the camera has opened, so mCamera is set
        // whenever this runs from that registration.
        if (holder != null && holder.getSurface() != null) {
            // the surface has been created, now tell the camera where to draw the preview
            previewParent.setWillNotDraw(false);
            try {
                mCamera.setPreviewDisplay(holder);

            } catch (IOException e) {
                RegulaLog.d(e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int surfaceWidth, int surfaceHeight) {
        RegulaLog.d("surfaceChanged");
        if (holder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        // The full setup runs once per preview; surfaceDestroyed, releasePreview and the failure
        // path clear isPreviewReady to allow another run.
        if (isPreviewReady)
            return;

        try {
            Camera.Parameters parameters = mCamera.getParameters();

            setDefaultFocusMode(parameters);

            // NV21 matches getFrameFormat and the buffer layout consumers expect.
            parameters.setPreviewFormat(ImageFormat.NV21);

            setZoom(parameters, getDefaultZoom());
            // Reads the zoom back from the parameters, so the stored value is whatever the
            // parameters now hold.
            mCurrentZoomValue = parameters.getZoom();

            if (mFixedFps) {
                // With min and max both 30, setBestPreviewFPS accepts only a range from 30000 to
                // 30000. A range such as 15000 to 30000 fails the minimum check, and if none fits
                // the FPS is left unchanged.
                setBestPreviewFPS(parameters, 30, 30);
            }

            int screenWidth;
            int screenHeight;
            int orientation = getResources().getConfiguration().orientation;

            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            int height = Resources.getSystem().getDisplayMetrics().heightPixels;
            // The surface size is raised to at least the display size, treating width as the short
            // side. For example, a 1080x2340 display and a 1080x1800 surface give 1080 by 2340.
            int min_dim = Math.min(width, height);
            int max_dim = Math.max(width, height);
            if (surfaceWidth < min_dim)
                surfaceWidth = min_dim;
            if (surfaceHeight < max_dim)
                surfaceHeight = max_dim;

            // In portrait these stay as clamped (1080 by 2340). In landscape they swap, giving a
            // screenWidth of 2340 and a screenHeight of 1080.
            screenWidth = (orientation == Configuration.ORIENTATION_PORTRAIT) ? surfaceWidth : surfaceHeight;
            screenHeight = (orientation == Configuration.ORIENTATION_PORTRAIT) ? surfaceHeight : surfaceWidth;

            // Stays 0, meaning no display rotation, when no preview size was chosen.
            int rotation = 0;

            if (mPreviewSize != null) {
                parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
                // The chosen picture size is applied together with the preview size in the same
                // batch.
                parameters.setPictureSize(mPictureSize.width, mPictureSize.height);

                Camera.CameraInfo camInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(mCameraId, camInfo);

                setupPreviewLayoutParams(previewParent, screenWidth, screenHeight, mPreviewSize.width,
                        mPreviewSize.height);
                rotation = getCorrectCameraOrientation(camInfo);
            }
            // Android requires the preview to be stopped before the preview size changes, so the
            // preview stops before the new parameters are applied.
            mCamera.stopPreview();
            // set the camera parameters and rotate the preview image to the device orientation
            mCamera.setParameters(parameters);

            // Both flags rise once the new parameters are in place, releasing any pollers.
            isUpdateResolutionCompleted = true;
            isUpdateSettingsCompleted = true;

            mCamera.setDisplayOrientation(rotation);

            mCamera.setPreviewDisplay(holder);
            mCamera.setAutoFocusMoveCallback(this);
            // With buffered callbacks, frames are only delivered into queued arrays. Four arrays
            // from createPreviewBuffer are queued below, and onPreviewFrame re-queues each one
            // after use.
            mCamera.setPreviewCallbackWithBuffer(this);

            mCamera.addCallbackBuffer(createPreviewBuffer(mPreviewSize));
            mCamera.addCallbackBuffer(createPreviewBuffer(mPreviewSize));
            mCamera.addCallbackBuffer(createPreviewBuffer(mPreviewSize));
            mCamera.addCallbackBuffer(createPreviewBuffer(mPreviewSize));

            mCamera.enableShutterSound(true);

            synchronized (lock) {
                // Set under the lock before the preview starts, so flashLight and other readers
                // see a ready preview from this point on.
                isPreviewReady = true;
            }

            // start displaying a live camera image in the SurfaceView
            mCamera.startPreview();

            // The host learns that the camera opened only after the preview is running.
            mCallbacks.onCameraOpened(isCameraOpened);

        } catch (Exception e) {
            RegulaLog.d(e);
            // The settings flag is raised even on failure, so anything polling
            // isUpdateSettingsCompleted does not wait forever. The preview is not ready, so a
            // later surfaceChanged tries again, and the host is told that the camera failed.
            isUpdateSettingsCompleted = true;
            synchronized (lock) {
                isPreviewReady = false;
            }
            if (mCallbacks != null)
                mCallbacks.onCameraOpened(false);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only the flag is cleared; the device keeps running until releaseCamera. The next
        // surfaceChanged reconfigures because isPreviewReady is false.
        RegulaLog.d("surfaceDestroyed");
        synchronized (lock) {
            isPreviewReady = false;
        }
    }

    @Override
    public void onAutoFocusMoving(boolean start, Camera camera) {
        // Continuous-focus movement updates the same flag that tryAutoFocus sets before a one-shot
        // scan.
        isFocusMoving = start;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // In max-resolution mode the preview frame is not forwarded. A full picture is taken
        // instead, one at a time, and its bytes are delivered through onFrame.
        if (!isMaxFrameResolution)
            notifyWithFrame(data);
        else if (safeToTakePicture) {
            // Cleared before the request, so frames arriving before the picture callback skip
            // capture.
            safeToTakePicture = false;
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] pictureData, Camera camera) {
                    RegulaLog.d("onPictureTaken");
                    // Android stops the preview after takePicture, so it is restarted here to keep
                    // frames and further captures coming.
                    mCamera.startPreview();
                    safeToTakePicture = true;
                    if (mCallbacks != null)
                        mCallbacks.onFrame(pictureData);
                }
            });
        }
        // Each frame's array is handed back to the camera's queue; without this, delivery would
        // stop once all four queued buffers were used. A known array is re-queued through its
        // ByteBuffer and any other array is re-queued directly.
        ByteBuffer byteBuffer = mBytesToByteBuffer.get(data);
        if (byteBuffer != null) {
            camera.addCallbackBuffer(byteBuffer.array());
        } else {
            camera.addCallbackBuffer(data);
        }
    }

    /**
     * This method is used for creating ByteBuffers
     */
    private byte[] createPreviewBuffer(Camera.Size previewSize) {
        // The camera fills the backing array in place and the map is keyed on it, so the
        // ByteBuffer must expose an array and return the same instance each time.
        ByteBuffer byteBuffer = getFrameBuffer(previewSize.width, previewSize.height);
        byte[] array = byteBuffer.array();
        if (!byteBuffer.hasArray() || (byteBuffer.array() != array)) {
            throw new IllegalStateException(
                    "Failed to create valid buffer for camera source.");
        }

        mBytesToByteBuffer.put(array, byteBuffer);
        return array;
    }

    /**
     * An id at or past the camera count becomes -1, and -1 means search. For example, with two
     * cameras and id 5, a back camera at index 0 is picked. If no camera faces back, the last
     * index is taken. With zero cameras the loop never runs, the id stays -1, and any exception
     * from open is logged and null is returned.
     */
    private Camera getCameraInstance(int cameraId) {
        Camera c = null;
        // find the total number of cameras available
        int numberOfCameras = Camera.getNumberOfCameras();

        if (cameraId >= numberOfCameras)
            cameraId = -1;

        if (cameraId == -1) {

            // find the ID of the back-facing ("default") camera, otherwise the last one
            RegulaLog.d("Number of cameras found:" + numberOfCameras);
            int camId = cameraId;
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                // Updated on each pass, so it ends as the facing of whichever camera was chosen.
                cameraFacing = info.facing;
                camId = i;
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    break;
                }
            }
            cameraId = camId;
            synchronized (lock) {
                // Stored so that surfaceChanged queries CameraInfo for the camera actually opened.
                mCameraId = camId;
            }
        } else {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            synchronized (lock) {
                cameraFacing = info.facing;
            }
        }

        try {
            c = Camera.open(cameraId); // attempt to get a Camera instance

        } catch (Exception e) {
            RegulaLog.d(e); // Camera is not available (in use or does not exist)
        }

        return c; // returns null if camera is unavailable
    }

    /**
     * Choose the nearest size window of recommended size in advance
     */
    private Camera.Size getPreviewSize(List<Camera.Size> sizes) {
        // Only sizes whose float aspect ratio equals previewWidth/previewHeight are considered,
        // and an exact size match returns at once. previewSizeType 1 keeps the largest match and 2
        // the smallest. Type 3 returns a later match covering the wanted size, and 4 returns the
        // previous match once the current one covers it. Other types keep the first match, and
        // with no match the first supported size is used.
        RegulaLog.d("Getting best suitable size for video frames");

        Camera.Size oldSize = null;
        float ratioWH = (float) previewWidth / previewHeight;
        float ratioSize;

        RegulaLog.d("List of available sizes: ");
        Camera.Size suitableSize = null;
        for (Camera.Size size : sizes) {
            ratioSize = (float) size.width / size.height;
            RegulaLog.d(size.width + "*" + size.height);
            // Exact float equality still works for different sizes with the same ratio. For
            // example, 1280/720 and 1920/1080 are both the rational 16/9 and round to the same
            // float.
            if (ratioSize == ratioWH) {
                if (size.width == previewWidth && size.height == previewHeight)
                    return size;
                if (oldSize != null) {
                    switch (previewSizeType) {
                        case 1:
                            // Example, wanted 1280x720 with type 1 and sizes 1920x1080, 640x360,
                            // 3840x2160: the first becomes the candidate, 640x360 is rejected, and
                            // 3840x2160 replaces it.
                            if (size.height >= suitableSize.height && size.width >= suitableSize.width)
                                suitableSize = size;
                            break;
                        case 2:
                            if (size.height <= suitableSize.height && size.width <= suitableSize.width)
                                suitableSize = size;
                            break;
                        case 3:
                            // Checked only from the second matching size on, because the first
                            // match just becomes the candidate.
                            if (size.width >= previewWidth && size.height >= previewHeight)
                                return size;
                            break;
                        case 4:
                            if (size.width >= previewWidth && size.height >= previewHeight &&
                                    oldSize.width <= previewWidth && oldSize.height <= previewHeight)
                                return oldSize;
                    }
                } else
                    suitableSize = size;
                oldSize = size;
            }
        }
        if (suitableSize == null)
            suitableSize = sizes.get(0);
        return suitableSize;
    }

    /**
     * Choose the nearest size window of recommended size in advance
     */
    private Camera.Size getPictureSize(List<Camera.Size> sizes, Camera.Size previewSize, boolean isMax) {
        RegulaLog.d("Getting best suitable size for image capturing");
        // Side effect: records the requested mode, so every caller also switches onPreviewFrame
        // between frames and pictures.
        isMaxFrameResolution = isMax;

        Camera.Size suitableSize = null;
        Camera.Size defaultSize = null;
        float ratioWH = (float) previewSize.width / previewSize.height;
        float ratioSize;
        ArrayList<Camera.Size> suitableSizes = new ArrayList<>();

        RegulaLog.d("List of available sizes: ");
        for (Camera.Size size : sizes) {
            RegulaLog.d(size.width + " * " + size.height);
            // Tracks the most recent size that is at least as large in both dimensions as the
            // previous default. It is the fallback when no size has the preview's aspect ratio.
            if (defaultSize == null || ((size.height >= defaultSize.height) && (size.width >= defaultSize.width)))
                defaultSize = size;
            ratioSize = (float) size.width / size.height;
            if (ratioSize == ratioWH) {
                // return Full HD size unless max resolution is requested
                if (!isMax && size.width == 1920 && size.height == 1080)
                    return size;
                suitableSizes.add(size);
            }
        }
        // Among matching sizes the largest is kept for max resolution; otherwise the first one,
        // unless 640x480 is present, which then replaces it.
        for (Camera.Size size : suitableSizes) {
            if (suitableSize == null) {
                suitableSize = size;
                continue;
            }
            // Example with a 4:3 preview and sizes 4000x3000, 1600x1200, 640x480: non-max starts
            // with 4000x3000, then 640x480 replaces it. Max keeps 4000x3000 at 12,000,000 pixels.
            if (isMax ? size.width * size.height > suitableSize.width * suitableSize.height
                    : size.width == 640 && size.height == 480)
                suitableSize = size;
        }
        // if cannot finds suitables sizes
        if (suitableSize == null)
            suitableSize = defaultSize;
        return suitableSize;
    }

    int getCorrectCameraOrientation(Camera.CameraInfo info) {
        int rotation = 0;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the display rotation is taken as 0.
        if (windowManager != null)
            rotation = windowManager.getDefaultDisplay().getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }

        synchronized (lock) {
            // Kept for the base class under the lock alongside the other shared camera state.
            cameraOrientation = info.orientation;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the sum is negated. Example: sensor orientation 270
            // and display rotation 0 give (360 - 270) % 360 = 90.
            return (360 - ((cameraOrientation + rotation) % 360)) % 360;
        } else { // back-facing
            // Example: a back camera with sensor orientation 90 and display rotation 90 gives (90
            // - 90 + 360) % 360 = 0. Adding 360 keeps the result non-negative.
            return (cameraOrientation - rotation + 360) % 360;
        }
    }

    /**
     * Takes limits in frames per second and compares them with the API's ranges, which are in
     * thousandths of a frame. The first listed range within both limits wins. The result is only
     * written into the given parameters, so the caller must still apply them.
     */
    public static void setBestPreviewFPS(Camera.Parameters parameters, int minFPS, int maxFPS) {

        List<int[]> supportedPreviewFpsRanges = parameters.getSupportedPreviewFpsRange();
        RegulaLog.d("Supported FPS ranges: " + toString(supportedPreviewFpsRanges));
        if (supportedPreviewFpsRanges == null || supportedPreviewFpsRanges.isEmpty()) {
            return;
        }

        int[] suitableFPSRange = null;
        for (int[] fpsRange : supportedPreviewFpsRanges) {
            int thisMin = fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            int thisMax = fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            if (thisMin >= minFPS * 1000 && thisMax <= maxFPS * 1000) {
                suitableFPSRange = fpsRange;
                break;
            }
        }

        if (suitableFPSRange == null) {
            RegulaLog.d("No suitable FPS range?");
        } else {
            int[] currentFpsRange = new int[2];
            parameters.getPreviewFpsRange(currentFpsRange);
            // An already-matching range is left alone; only a different one is written.
            if (Arrays.equals(currentFpsRange, suitableFPSRange)) {
                RegulaLog.d("FPS range already set to " + Arrays.toString(suitableFPSRange));
            } else {
                RegulaLog.d("Setting FPS range to " + Arrays.toString(suitableFPSRange));
                parameters.setPreviewFpsRange(suitableFPSRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                        suitableFPSRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            }
        }
    }

    // for android.hardware.Camera parameters
    @Override
    public double getSensorExposureTime() {
        // This class reads no exposure time from the device and always returns -1.
        return -1;
    }

    // for android.hardware.Camera parameters
    @Override
    public int getCurrentExposure() {
        return 0;
    }

    // we do not use the following methods for android.hardware.camera.
    @Override
    public void setExposureTime(long nanoseconds) {

    }

    // we do not use the following methods for android.hardware.camera.
    @Override
    public void setExposureCompensation(int value) {

    }

    // we do not use the following methods for android.hardware.camera.
    @Override
    public void setIso(int iso) {

    }

    // we do not use the following methods for android.hardware.camera.
    @Override
    public int getSensorSensitivity() {
        return -1;
    }

    // we do not use the following methods for android.hardware.camera.
    @Override
    public double getSensorFrameDuration() {
        return -1;
    }

    /**
     * Formats int arrays for logging, for example "[[15000, 30000], [30000, 30000]]"; a null or
     * empty collection gives "[]".
     */
    private static String toString(Collection<int[]> arrays) {
        if (arrays == null || arrays.isEmpty()) {
            return "[]";
        }
        StringBuilder buffer = new StringBuilder();
        buffer.append('[');
        Iterator<int[]> it = arrays.iterator();
        while (it.hasNext()) {
            buffer.append(Arrays.toString(it.next()));
            if (it.hasNext()) {
                buffer.append(", ");
            }
        }
        buffer.append(']');
        return buffer.toString();
    }
}
