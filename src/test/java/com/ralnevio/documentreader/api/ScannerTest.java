/*
 * Drives showScanner end to end under Robolectric: the permission activity it starts,
 * CaptureActivity3 with its CameraFragment on a shadow camera, frames pushed through preview
 * callbacks, on-screen customisation, multipage flows and the recorded processing video. setUp
 * builds a ready reader, registers a front camera 0 and a back camera 1 with a torch, and feeds
 * the video completion into the videos list. Each test reaches the capture screen through scanner
 * and open, feeds frames with previewFrame or startPreview, and waits with calls.awaitEnd or
 * awaitBackground. The capture field is kept so that tests can pause, stop and destroy the screen.
 */
package com.ralnevio.documentreader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnevio.common.CameraFragment;
import com.ralnevio.common.CameraPermissionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * showScanner as a user meets it: the permission screen, then CaptureActivity3 on Robolectric's
 * camera, with frames going through the core stand-in; and the processing video it records.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * Bytes in one 320x240 frame at 3/2 bytes per pixel: 115200. Used as the encoder's buffer size
     * and as the expected video length.
     */
    private static final int FRAME_BYTES = 320 * 240 * 3 / 2;

    private DocumentReader reader;
    /**
     * One Calls per test, shared by every screen opened in it; tests clear its actions between
     * scans.
     */
    private final ReaderTestSupport.Calls calls = new ReaderTestSupport.Calls();
    private Activity host;
    private ActivityController<CaptureActivity3> capture;
    /**
     * Filled by the video encoder completion with one "sessionId path" string per finished video.
     */
    private final List<String> videos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        reader = ReaderTestSupport.readyReader();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
        // The shadow keeps each camera's parameters from its first open: give them what a device
        // reports; the back one has a torch.
        for (int id = 0; id < 2; id++) {
            Camera.Parameters params = Camera.open(id).getParameters();
            params.set("horizontal-view-angle", "60");
            params.set("vertical-view-angle", "45");
            params.set("focal-length", "4.2");
            params.set("flash-mode-values", id == 1 ? "off,torch" : "off");
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // A plain started activity to launch showScanner from, and to pass to applyImmediately and
        // stopScanner.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        reader.setVideoEncoderCompletion((sessionId, file) -> videos.add(sessionId + " " + file.getPath()));
    }

    /**
     * showScanner, the permission screen answered with the given result, and the screen it starts.
     */
    private Intent scanner(int camId, int permissionResult) {
        // showScanner first starts the permission activity, not the capture screen.
        reader.showScanner(host, camId, calls);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CameraPermissionsActivity.class.getName(), intent.getComponent().getClassName());
        CameraPermissionsActivity permissions = Robolectric.buildActivity(CameraPermissionsActivity.class, intent).setup().get();
        // Asked once; a granted permission is not asked for again.
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        // request is null when nothing was asked because the permission is held already; the
        // permission screen then finishes on its own.
        if (request != null) {
            assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                // Granting in the shadow application makes later permission checks see it as held.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            }
            permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{permissionResult});
        }
        // Whether granted or refused, the permission screen finishes and still starts
        // CaptureActivity3; a refusal is reported from there.
        assertTrue(permissions.isFinishing());
        Intent next = shadowOf(permissions).getNextStartedActivity();
        assertEquals(CaptureActivity3.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private CaptureActivity3 open(int camId) {
        // Stored in the capture field so that tests and scanAndClose can drive its lifecycle.
        capture = Robolectric.buildActivity(CaptureActivity3.class, scanner(camId, PackageManager.PERMISSION_GRANTED)).setup();
        return capture.get();
    }

    private CameraFragment fragment() {
        return (CameraFragment) capture.get().getSupportFragmentManager().findFragmentById(R.id.cameraContainer);
    }

    /**
     * Starts the preview as the system would (Robolectric's holder has no Surface).
     */
    private Camera startPreview() {
        // 1080x1920 is the surface size passed in; the camera is read afterwards from the
        // fragment's private mCamera, which is open by then.
        final Surface surface = new Surface(new SurfaceTexture(false));
        fragment().surfaceChanged(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        }, PixelFormat.RGBA_8888, 1080, 1920);
        return ReflectionHelpers.getField(fragment(), "mCamera");
    }

    private void previewFrame() {
        Camera camera = startPreview();
        // Hands the fragment back the first callback buffer it registered, as if the camera had
        // filled it; this fails if none was added.
        shadowOf(camera).invokePreviewCallback(shadowOf(camera).getAddedCallbackBuffers().get(0));
    }

    private void scanAndClose() {
        // Leaves the screen destroyed, so the next open in the same test starts from a clean
        // screen.
        previewFrame();
        calls.awaitEnd();
        assertTrue(capture.get().isFinishing());
        capture.pause().stop().destroy();
    }

    /**
     * Waits for the background tasks (recognition, encoding) and then for their results.
     */
    private static void awaitBackground() {
        // The active count covers only running tasks; once it reaches zero the main looper is
        // idled so their posted results are delivered.
        ReaderTestSupport.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Turns the processing video on, with the device's H.264 encoder: here one that passes each
     * frame through.
     */
    private void recordVideo() {
        reader.functionality().edit().setDoRecordProcessingVideo(true).apply();
        // Input and output buffers each hold one frame, and the lambda copies input to output
        // unchanged.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(FRAME_BYTES, FRAME_BYTES, (in, out) -> out.put(in)));
    }

    @Test
    public void showScannerOpensPermissionScreenThenCaptureWithCameraId() {
        open(0);
        // The camId given to showScanner reaches CaptureActivity3 unchanged as the cameraID extra,
        // and 0 opens the front camera.
        assertEquals(0, capture.getIntent().getIntExtra("cameraID", -1));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Closing first ends this screen before the second open.
        capture.get().findViewById(R.id.closeButton).performClick();
        capture.pause().stop().destroy();

        // -1 stays -1 in the extra, yet the back camera, id 1, is the one opened.
        open(-1);
        assertEquals(-1, capture.getIntent().getIntExtra("cameraID", 0));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void refusedPermissionEndsWithAction3() {
        capture = Robolectric.buildActivity(CaptureActivity3.class, scanner(-1, PackageManager.PERMISSION_DENIED)).setup();
        // Denial is reported once CaptureActivity3 starts: action 3 with code 1, and the screen
        // finishes straight away.
        assertEquals(3, calls.last());
        assertEquals(1, calls.error.getErrorCode());
        assertTrue(capture.get().isFinishing());
    }

    @Test
    public void previewFrameEndsWithResults() {
        open(-1);
        previewFrame();
        calls.awaitEnd();
        assertEquals(1, calls.last());
        // The position width equals the 320-pixel frame width.
        assertEquals(320, calls.results.documentPosition.get(0).width);
        assertTrue(capture.get().isFinishing());
    }

    @Test
    public void closeButtonGivesAction2() {
        open(-1).findViewById(R.id.closeButton).performClick();
        assertEquals(2, calls.last());
        assertTrue(capture.get().isFinishing());
    }

    @Test
    public void stopScannerClosesScreen() {
        open(-1);
        // stopScanner posts the finish; closing this way makes no completion call at all.
        reader.stopScanner(host);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(capture.get().isFinishing());
        assertTrue(calls.actions.isEmpty());
    }

    @Test
    public void appliedImmediatelySettingShowsOnOpenScreen() {
        CaptureActivity3 activity = open(-1);
        ColorDrawable close = new ColorDrawable(Color.BLUE);
        // Applied while the screen is already open; after the main looper runs, the status text,
        // the colour "#FF0000" and the very same close drawable all show on it.
        reader.customization().edit().setStatus("Hold still").setStatusTextColor("#FF0000")
                .setCloseButtonImage(close).applyImmediately(host);
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = activity.findViewById(R.id.statusText);
        assertEquals("Hold still", status.getText().toString());
        assertEquals(Color.RED, status.getCurrentTextColor());
        assertSame(close, ((ImageButton) activity.findViewById(R.id.closeButton)).getDrawable());
    }

    @Test
    public void frameAndStatusSettingsChangeTheScreen() {
        // Set before opening, so the screen is built with them. For a frame view 1000 high, ratio
        // 2 makes the frame half as tall as it is wide, multiplier 0.5 puts its centre at 250, a
        // quarter of the height, and status multiplier 0.25 also puts the status top at 250.
        reader.customization().edit().setCameraFrameDefaultColor("#FFFFFFFF").setCameraFrameActiveColor("#FF00FF00")
                .setCameraFramePortraitAspectRatio(2f).setCameraFrameVerticalPositionMultiplier(0.5f)
                .setStatusPositionMultiplier(0.25f).apply();
        CaptureActivity3 activity = open(-1);
        shadowOf(Looper.getMainLooper()).idle();
        CaptureActivity3.FrameView frame = activity.findViewById(R.id.cameraFrame);
        RectF rect = frame.frameRect();
        assertTrue(frame.getHeight() > 0);
        assertEquals(rect.width() / 2, rect.height(), 0.5);
        assertEquals(frame.getHeight() / 4f, rect.centerY(), 0.5);
        assertEquals(frame.getHeight() / 4f, activity.findViewById(R.id.statusText).getY(), 0.5);
        // The default white shows until a frame is recognised; after that the active green does.
        assertEquals(Color.WHITE, frame.border.getColor());

        previewFrame();
        calls.awaitEnd();
        assertEquals(Color.GREEN, frame.border.getColor());
    }

    @Test
    public void twoPageDocumentTurnsThePageAndEndsWithBothPages() {
        // Set before open so that the screen runs the page-turn flow.
        reader.processParams().multipageProcessing = true;
        CaptureActivity3 activity = open(-1);
        Camera camera = startPreview();
        byte[] buffer = shadowOf(camera).getAddedCallbackBuffers().get(0);
        // The first frame finishes page one and starts the page-turn animation.
        shadowOf(camera).invokePreviewCallback(buffer);
        View front = activity.findViewById(R.id.multipageFront);
        View back = activity.findViewById(R.id.multipageBack);
        ReaderTestSupport.waitFor(() -> front.getVisibility() == View.VISIBLE);
        // Frames wait while the animation shows.
        shadowOf(camera).invokePreviewCallback(buffer);
        awaitBackground();
        assertTrue(calls.actions.isEmpty());
        // Each one-second idleFor steps the animation: first the front view shows, then the back,
        // then neither.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, front.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, back.getVisibility());

        // The third frame reads page two, and a single action 1 carries graphics for both pages 0
        // and 1.
        shadowOf(camera).invokePreviewCallback(buffer);
        calls.awaitEnd();
        assertEquals(List.of(1), calls.actions);
        assertNotNull(calls.results.getGraphicFieldByType(207, -1, 0, 6));
        assertNotNull(calls.results.getGraphicFieldByType(207, -1, 1, 6));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manualMultipageModeEndsEachPageForTheApp() {
        reader.processParams().multipageProcessing = true;
        // In manual mode each page closes the screen with action 1 and morePagesAvailable 1,
        // leaving the next page for the app to start.
        reader.functionality().edit().setManualMultipageMode(true).apply();
        reader.startNewSession();
        open(-1);
        scanAndClose();
        assertEquals(List.of(1), calls.actions);
        assertEquals(1, calls.results.morePagesAvailable);

        calls.actions.clear();
        // startNewPage keeps page one, so the second scan's graphic lands at page index 1.
        reader.startNewPage();
        open(-1);
        scanAndClose();
        assertEquals(List.of(1), calls.actions);
        assertNotNull(calls.results.getGraphicFieldByType(207, -1, 1, 6));
    }

    @Test
    public void toolbarControlsReachCameraAndCaptureRecognisesPicture() {
        CaptureActivity3 activity = open(-1);
        Camera camera = startPreview();
        // Each click must swap the button's drawable. The torch click also sets torch mode on the
        // back camera, the only camera that offers it.
        for (int id : new int[]{R.id.torchButton, R.id.frameButton}) {
            ImageButton button = activity.findViewById(id);
            Drawable before = button.getDrawable();
            button.performClick();
            assertNotSame(before, button.getDrawable());
        }
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // Switching away from the back camera reopens camera 0 and records it in the fragment's
        // arguments.
        activity.findViewById(R.id.switchCameraButton).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(0, fragment().getArguments().getInt("cameraID"));

        // The capture button takes a picture rather than a preview frame, and still ends with one
        // document position.
        activity.findViewById(R.id.captureButton).performClick();
        assertEquals(1, calls.awaitEnd().last());
        assertEquals(1, calls.results.documentPosition.size());
    }

    @Test
    public void recordedScanEndsInVideoFileForSessionId() {
        recordVideo();
        open(-1);
        scanAndClose();
        ReaderTestSupport.waitFor(() -> !videos.isEmpty());
        String session = reader.videoCaptureSessionGuid.toString();
        // Named after the session GUID inside processingVideoPath. The completion receives that id
        // and path and the results carry the same id; the pass-through encoder makes the file
        // exactly one frame long.
        File video = new File(reader.processingVideoPath, session + ".mp4");
        assertEquals(session + " " + video.getPath(), videos.get(0));
        assertEquals(session, calls.results.videoCaptureSessionId);
        assertEquals(FRAME_BYTES, video.length());
    }

    @Test
    public void nothingReachesCompletionWhenRecordingOffOrCompletionRemoved() {
        open(-1);
        scanAndClose();
        awaitBackground();
        // With recording off, no video folder is created.
        assertFalse(new File(reader.processingVideoPath).exists());

        recordVideo();
        calls.actions.clear();
        open(-1);
        previewFrame();
        calls.awaitEnd();
        // Removed while the video is still being recorded.
        reader.removeVideoEncoderCompletion();
        capture.pause().stop().destroy();
        awaitBackground();
        // The file is still written after the completion is removed; only the completion call is
        // skipped.
        assertTrue(new File(reader.processingVideoPath, reader.videoCaptureSessionGuid + ".mp4").length() > 0);
        assertTrue(videos.isEmpty());
    }
}
