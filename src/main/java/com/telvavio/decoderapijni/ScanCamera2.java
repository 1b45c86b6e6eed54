/*
 * Implements ICamera on Camera2 so that preview frames are handed to SoftEngine as raw bytes. The
 * calling thread opens the camera or starts a session, then blocks for up to one second on the
 * DeviceWrap or SessionWrap monitor. It stays blocked until the matching callback on the
 * background thread stores the object and calls notify. The expected order is cameraOpen,
 * cameraStart, cameraStop, cameraClose: cameraOpen creates the ImageReader and builds
 * mPreviewRequest, which cameraStart submits on a session whose only output is that reader. Each
 * frame's first plane is copied and passed to SoftEngine with its length.
 */
package com.telvavio.decoderapijni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.nio.ByteBuffer;
import java.util.Collections;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScanCamera2 implements  ICamera{
    private static final String TAG = "ScanJni/ScanCamera2";

    private final CameraManager mCameraManager;  //相机管理者
    /**
     * The wrappers give a fixed monitor for wait and notify while the device or session reference
     * inside switches between null and a live object.
     */
    private static class DeviceWrap{  // 相机设备
        public CameraDevice device = null;
    }
    private final DeviceWrap mCameraDevice = new DeviceWrap();


    private static class SessionWrap{   // 会话
        public CameraCaptureSession session = null;
    }
	
	private final SessionWrap mCameraCaptureSession = new SessionWrap();
	private CaptureRequest mPreviewRequest = null;
	private ImageReader mImageReader = null;
	
    public int mPreviewFormat;
    HandlerThread mBackgroundThread ;
    private final Handler mBackgroundHandler;
    public ScanCamera2(Context context,int previewFormat){
        Log.d(TAG, "New instance ....");
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        mPreviewFormat = previewFormat;
        // Camera, session and image callbacks are all given this thread's handler, so they can
        // still run while the calling thread waits on the wrappers.
        mBackgroundThread = new HandlerThread("ScanCamera2");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    ImageReader.OnImageAvailableListener onImage = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Takes the newest frame and discards older queued ones; null means no frame is ready
            // yet.
            Image img = reader.acquireLatestImage();
            if (img == null) {
                return;
            }
            Image.Plane[] planes = img.getPlanes();
            ByteBuffer buf0 = planes[0].getBuffer();
            int len = buf0.remaining();
            // The bytes are copied out before close, because the plane buffer belongs to the Image
            // and is not usable once it is closed; only plane 0 is forwarded.
            final byte[] buf = new byte[len];
            buf0.get(buf);
            img.close();

            Log.i(TAG, "++++++++++++++++ onPreviewFrame ++++++++++  bufsize : " + len);
            SoftEngine.getInstance().setSoftEngineIOCtrlEx(751,len, buf);
        }
    };


    
    CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice device) {
            Log.i(TAG, "CameraStateCallback: Camera Open Success");
            // Holding the monitor is required for notify, which wakes cameraOpen while it waits
            // for the device.
            synchronized (mCameraDevice){
                mCameraDevice.device = device;
                mCameraDevice.notify();
            }
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            Log.i(TAG, "CameraStateCallback: Camera disconnect");
        }

        @Override
        public void onError(CameraDevice device, int error) {
            Log.e(TAG, "CameraStateCallback: Camera state error: " + error);
        }
    };


    private final CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            Log.i(TAG, "SessionStateCallback: Configured Success");
            synchronized (mCameraCaptureSession){
                mCameraCaptureSession.session = session;
                mCameraCaptureSession.notify();
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.e(TAG, "SessionStateCallback: Configure Failed");
            // The failed session is never stored, so cameraStart finds no session after its wait
            // and sets no repeating request.
            session.close();
        }

        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            super.onClosed(session);
            Log.i(TAG, "SessionStateCallback: onClosed");
            // Clearing and notifying here lets cameraStop return as soon as the close finishes
            // instead of waiting the full second.
            synchronized (mCameraCaptureSession) {
                mCameraCaptureSession.session = null;
                mCameraCaptureSession.notify();
            }
        }
    };


    @Override
    public int cameraClose() {
        Log.i(TAG, "cameraClose ....");
        synchronized (mCameraDevice){
            if (null != mCameraDevice.device) {
                Log.i(TAG, "Close camera");
                mCameraDevice.device.close();
                mCameraDevice.device = null;
            }
        }
		if (null != mImageReader) {
            Log.i(TAG, "Close ImageReader");
            mImageReader.close();
			mImageReader = null;
        }
        return 0;
    }
	
    @SuppressLint("MissingPermission")
    @Override
    public void cameraOpen(int cameraId, int width, int height) {
        Log.i(TAG, "cameraOpen "+cameraId + ", Resolution = " + width +" * "+height);
		// Up to four frames can be held at once; each open makes a new reader and replaces the
		// field.
		mImageReader = ImageReader.newInstance(width, height, mPreviewFormat, 4);
        mImageReader.setOnImageAvailableListener(onImage, mBackgroundHandler);
        try {
            // openCamera is asynchronous; the device arrives later through cameraStateCallback on
            // the background thread.
            mCameraManager.openCamera(cameraId+"", cameraStateCallback, mBackgroundHandler);
			CaptureRequest.Builder previewRequestBuilder = null;
	        synchronized (mCameraDevice){
	            Log.i(TAG, "Camera wait ready");
	            // Waits at most one second; if onOpened already ran before this point, the field
	            // is already set and the check below still finds the device after the timeout.
	            mCameraDevice.wait(1000);
	            CameraDevice cameraDevice = mCameraDevice.device;
	            if (null != cameraDevice) {
	                previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
	            }
	        }
	        // If no device arrived in time, mPreviewRequest keeps its previous value and
	        // cameraStart returns early on the null device.
	        if (previewRequestBuilder != null) {
	            previewRequestBuilder.addTarget(mImageReader.getSurface());
	            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
	            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
	            // CONTROL_MODE_OFF together with the AF, AE and AWB modes below turns off
	            // automatic focus, exposure and white balance, so frames use fixed capture
	            // settings.
	            previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_OFF);
	            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
	            previewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF);
	            previewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_OFF);
	            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
	            previewRequestBuilder.set(CaptureRequest.CONTROL_EFFECT_MODE, CaptureRequest.CONTROL_EFFECT_MODE_OFF);
	            mPreviewRequest = previewRequestBuilder.build();
	        }
        } catch (CameraAccessException | InterruptedException e) {
            e.printStackTrace();
        }
    }
 
    @Override
    public void cameraStart() {
        try {
            synchronized (mCameraDevice) {
                if (null == mCameraDevice.device) {
                    Log.e(TAG, "cameraStart: camera open is not success");
                    return;
                }
				Log.i(TAG, "cameraStart: setRepeatingRequest");
				mCameraDevice.device.createCaptureSession(Collections.singletonList(mImageReader.getSurface()), sessionStateCallback, mBackgroundHandler);
            }
            synchronized (mCameraCaptureSession){
                // This is the same one-second wait as in cameraOpen, here for onConfigured; the
                // repeating request is set only if a session was stored.
                mCameraCaptureSession.wait(1000);
                CameraCaptureSession session = mCameraCaptureSession.session;
                if (null != session) {
                    // No capture callback is passed; frames reach onImage through the ImageReader.
                    session.setRepeatingRequest(mPreviewRequest, null, mBackgroundHandler);
                }
            }
        } catch (CameraAccessException | InterruptedException e) {
            e.printStackTrace();
        }
    }
 
    @Override
    public void cameraStop() {
        synchronized (mCameraCaptureSession) {
            if (null == mCameraCaptureSession.session) {
                Log.e(TAG, "cameraStop: session create is not success");
            }else {
                Log.i(TAG, "About to close camera session");
                // close is asynchronous; wait releases the monitor so onClosed can take it, clear
                // the session and notify, which ends the wait early.
                mCameraCaptureSession.session.close();
                try {
                    mCameraCaptureSession.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
