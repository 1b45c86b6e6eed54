/*
 * Wires the camera fragment to the reader. onCreate checks the camera permission, registers the
 * receiver, styles the views and adds the fragment. Preview frames go through onFrame to
 * recognizeVideoFrame, and still pictures go through onPictureTaken to recognizeImage; both use
 * the same completion. That completion sets the frame view's colour, plays the next-page animation
 * and sends the client report. Once the screen is finishing, later frames and results are ignored.
 * When processing video is recorded, an encoder is fed the same frames and finished in onDestroy.
 * ParamsCustomization is read afresh on every applyCustomization and placeTexts.
 */
package com.ralnevio.documentreader.api;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralnevio.common.CameraFragment;
import com.ralnevio.common.RegCameraFragment;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.common.video.Encoder;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.completions.IVideoEncoderCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.params.ImageInputParam;
import com.ralnevio.documentreader.api.params.ParamsCustomization;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

import java.io.File;

/**
 * The scanning screen: hosts the camera fragment, sends its preview frames to the reader, reports
 * every result through notifyClient and closes when a result ends the scan. A result that asks for
 * another page turns to it instead, outside manual multipage mode. It is styled by customization()
 * and restyled when applyImmediately broadcasts a change.
 */
public class CaptureActivity3 extends FragmentActivity implements RegCameraFragment.CameraCallbacks {

    /**
     * The broadcast action that closes the screen; any other action the receiver gets, which by
     * its filter can only be the ParamsCustomization class name, restyles it.
     */
    private static final String FINISH_ACTION = "finishActivity";
    /**
     * Each of the two multipage images shows for this long, so the whole animation takes twice
     * this.
     */
    private static final long PAGE_ANIMATION_MS = 1000;

    /**
     * Replaced by showCamera on each camera switch; after a recreation it is looked up again in
     * the container.
     */
    private RegCameraFragment cameraFragment;
    /**
     * The id passed to each new fragment; it stays -1, letting the fragment choose, until
     * switchCamera sets a real one.
     */
    private int cameraId;
    /**
     * Chooses the torch button's image, and is reset to off on each camera switch.
     */
    private boolean torchOn;
    /**
     * Created on the first frame while processing video is recorded, then fed every later frame;
     * finished and dropped in onDestroy.
     */
    private Encoder encoder;

    private FrameView frameView;
    private TextView statusText;
    private TextView resultStatusText;
    private TextView customLabel;
    private ImageView helpImage;
    private ImageView multipageFront;
    private ImageView multipageBack;
    private ProgressBar activityIndicator;
    private View toolbar;
    private ImageButton closeButton;
    private ImageButton torchButton;
    private ImageButton captureButton;
    private ImageButton switchCameraButton;
    private ImageButton frameButton;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions handled here are added to the filter in onCreate; finishing takes
            // precedence, and anything else only restyles.
            if (FINISH_ACTION.equals(intent.getAction())) {
                finish();
            } else {
                applyCustomization();
            }
        }
    };

    /**
     * Shared by frame and picture recognition, so both paths colour the frame, turn pages and
     * close the screen in the same way.
     */
    private final IDocumentReaderCompletion completion = new IDocumentReaderCompletion() {
        @Override
        public void onCompleted(int action, DocumentReaderResults results, DocumentReaderException error) {
            // A result arriving after the screen has closed belongs to no scan any more.
            if (isFinishing()) return;
            activityIndicator.setVisibility(View.GONE);
            // The border follows the latest result only: no results, or an empty document position
            // list, turn it back to the default colour.
            frameView.setDocumentFound(results != null && !results.documentPosition.isEmpty());
            DocumentReader reader = DocumentReader.Instance();
            // Example: action 1 with morePagesAvailable 1 outside manual multipage mode turns the
            // page and reports nothing to the client; in manual mode the same result is reported
            // and closes the screen.
            if (action == 1 && results != null && results.morePagesAvailable > 0
                    && !reader.functionality().isManualMultipageMode()) {
                showNextPageAnimation();
                reader.startNewPage();
                return;
            }
            reader.notifyClient(action, results, error);
            // Any other action is reported and scanning goes on.
            if (action == 1 || action == 2 || action == 3) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CameraPermissionsActivity starts this screen whatever the user answered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Action 3 with error code 1, the same report that a failed camera open sends.
            DocumentReader.Instance().notifyClient(3, null, new DocumentReaderException(1, "Camera permission is not granted"));
            finish();
            return;
        }
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        IntentFilter filter = new IntentFilter(FINISH_ACTION);
        filter.addAction(ParamsCustomization.class.getCanonicalName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        setContentView(R.layout.reg_activity_capture);
        // All views are found before any listener or applyCustomization runs, because
        // applyCustomization touches every one of them.
        frameView = findViewById(R.id.cameraFrame);
        statusText = findViewById(R.id.statusText);
        resultStatusText = findViewById(R.id.resultStatusText);
        customLabel = findViewById(R.id.customLabel);
        helpImage = findViewById(R.id.helpImage);
        multipageFront = findViewById(R.id.multipageFront);
        multipageBack = findViewById(R.id.multipageBack);
        activityIndicator = findViewById(R.id.activityIndicator);
        toolbar = findViewById(R.id.toolbar);
        closeButton = findViewById(R.id.closeButton);
        torchButton = findViewById(R.id.torchButton);
        captureButton = findViewById(R.id.captureButton);
        switchCameraButton = findViewById(R.id.switchCameraButton);
        frameButton = findViewById(R.id.frameButton);

        closeButton.setOnClickListener(v -> close());
        torchButton.setOnClickListener(v -> {
            torchOn = !torchOn;
            // The fragment switches the torch first; applyCustomization then picks the button
            // image from the new torchOn.
            cameraFragment.flashLight(torchOn);
            applyCustomization();
        });
        captureButton.setOnClickListener(v -> cameraFragment.takePicture());
        switchCameraButton.setOnClickListener(v -> switchCamera());
        frameButton.setOnClickListener(v -> {
            // Toggling changes the frame's width and also swaps the frame button between its
            // expand and collapse images.
            frameView.expanded = !frameView.expanded;
            applyCustomization();
        });
        // Styles every view before the camera starts; placeTexts runs again on each layout of the
        // frame's parent, because it needs the views' laid-out positions.
        applyCustomization();
        ((View) frameView.getParent()).addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> placeTexts());

        cameraId = getIntent().getIntExtra("cameraID", -1);
        // On a recreation the fragment manager has already restored the fragment, so a new one is
        // added only on the first creation.
        if (savedInstanceState == null) {
            showCamera();
        } else {
            cameraFragment = (RegCameraFragment) getSupportFragmentManager().findFragmentById(R.id.cameraContainer);
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts like the close button: it reports action 2 and closes.
        close();
    }

    @Override
    protected void onDestroy() {
        // Closed at once for a missing permission, the screen never registered its receiver.
        if (frameView != null) {
            unregisterReceiver(receiver);
        }
        // Ending the stream lets the encoder write its file in the background after the screen is
        // gone; its listener comes from a static method and captures only the session id.
        if (encoder != null) {
            encoder.finish();
            encoder = null;
        }
        super.onDestroy();
    }

    private void close() {
        // Reports action 2 with no results, an action the completion also treats as ending a scan.
        DocumentReader.Instance().notifyClient(2, null);
        finish();
    }

    private void showCamera() {
        // A new fragment each time, given the current cameraId; commitNow attaches it before this
        // returns, so the buttons can use cameraFragment at once.
        cameraFragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putInt("cameraID", cameraId);
        cameraFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.cameraContainer, cameraFragment).commitNow();
    }

    /**
     * Restarts the camera with the next one; -1 stands for the camera the fragment picks, the
     * first back-facing one or else the last.
     */
    private void switchCamera() {
        int count = Camera.getNumberOfCameras();
        // With one camera or none there is nothing to switch to.
        if (count < 2) return;
        int current = cameraId;
        if (current < 0) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Stopping at count - 1 makes current end on the last camera when no back camera is
            // found. Example: with 3 cameras, where 0 is front and 1 is back, current stops at 1
            // and cameraId becomes 2; with no back camera it ends at 2 and wraps to 0.
            for (current = 0; current < count - 1; current++) {
                Camera.getCameraInfo(current, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) break;
            }
        }
        cameraId = (current + 1) % count;
        // Resets the torch state, and applyCustomization then shows the torch-off image.
        torchOn = false;
        applyCustomization();
        showCamera();
    }

    @Override
    public void onCameraOpened(boolean opened) {
        // A failed open ends the scan with action 3; the isFinishing check keeps a closing screen
        // from reporting twice.
        if (!opened && !isFinishing()) {
            RegulaLog.d("Camera is not opened");
            DocumentReader.Instance().notifyClient(3, null, new DocumentReaderException(1, "Camera is not available"));
            finish();
        }
    }

    @Override
    public void onFrame(byte[] frame) {
        // Frames wait while the next-page animation shows the user to turn the document over.
        if (isFinishing() || multipageFront.getVisibility() == View.VISIBLE
                || multipageBack.getVisibility() == View.VISIBLE) return;
        DocumentReader reader = DocumentReader.Instance();
        // The frame's size and format come from the fragment on every call, so they always match
        // the frame just delivered.
        int width = cameraFragment.getFrameWidth();
        int height = cameraFragment.getFrameHeight();
        // The encoder is sized from the first recorded frame and its file is named after the
        // session guid; it serves every later frame of this screen.
        if (ProxyFunctionality.doRecordProcessingVideo()) {
            if (encoder == null) {
                String sessionId = String.valueOf(reader.videoCaptureSessionGuid);
                encoder = new Encoder(new File(reader.processingVideoPath, sessionId + ".mp4").getPath(),
                        width, height, videoListener(sessionId));
            }
            // encodeFrame copies the data, so the same array can still be passed on to
            // recognition.
            encoder.encodeFrame(frame);
        }
        // The camera reuses the array once this returns, while recognition runs in the background.
        reader.recognizeVideoFrame(frame.clone(), new ImageInputParam(width, height, cameraFragment.getFrameFormat()), completion);
    }

    private static Encoder.EncoderListener videoListener(final String sessionId) {
        // Only status 1 reaches the client; an encoding error is logged by the encoder and
        // reported to nobody.
        return (status, path) -> {
            // The completion is read when the file is ready, so a removal during encoding holds.
            IVideoEncoderCompletion videoCompletion = DocumentReader.Instance().videoEncoderCompletion;
            if (status == 1 && videoCompletion != null) {
                videoCompletion.onVideoEncoded(sessionId, new File(path));
            }
        };
    }

    @Override
    public void onPictureTaken(Bitmap bitmap) {
        // A null picture starts nothing; otherwise the spinner stays until the completion hides
        // it.
        if (bitmap != null && !isFinishing()) {
            activityIndicator.setVisibility(View.VISIBLE);
            DocumentReader.Instance().recognizeImage(bitmap, completion);
        }
    }

    @Override
    public void onAutoFocus(boolean success) {
    }

    /**
     * The front image, then the back image, one after the other.
     */
    private void showNextPageAnimation() {
        // With the animation turned off, nothing hides the frames, and recognition goes straight
        // on to the next page.
        if (!DocumentReader.Instance().customization().isShowNextPageAnimation()) return;
        multipageFront.setVisibility(View.VISIBLE);
        // Both delays are posted at once. The front image hides at 1000 ms as the back one
        // appears, and the back hides at 2000 ms; onFrame drops frames for those two seconds.
        multipageFront.postDelayed(() -> {
            multipageFront.setVisibility(View.GONE);
            multipageBack.setVisibility(View.VISIBLE);
        }, PAGE_ANIMATION_MS);
        multipageBack.postDelayed(() -> multipageBack.setVisibility(View.GONE), 2 * PAGE_ANIMATION_MS);
    }

    /**
     * Places the texts by their position multipliers once the screen is laid out: the status texts
     * that many screen heights from the top, the custom label with its centre at that many times
     * its place in the layout. Null leaves a text where the layout puts it.
     */
    private void placeTexts() {
        ParamsCustomization c = DocumentReader.Instance().customization();
        placeFromTop(statusText, c.getStatusPositionMultiplier());
        placeFromTop(resultStatusText, c.getResultStatusPositionMultiplier());
        Float custom = c.getCustomStatusPositionMultiplier();
        // Example: multiplier 1 leaves the label in place; 1.5 with top 100 and bottom 140 moves
        // it down by 0.5 × 120 = 60 px, putting its centre at 180.
        customLabel.setTranslationY(custom != null ? (custom - 1) * (customLabel.getTop() + customLabel.getBottom()) / 2f : 0);
    }

    private void placeFromTop(View view, Float screenHeights) {
        // Translation is relative to the layout top, so subtracting getTop makes the result
        // absolute. Example: 0.25 on a 2000 px frame view puts the top at 500 px.
        view.setTranslationY(screenHeights != null ? screenHeights * frameView.getHeight() - view.getTop() : 0);
    }

    private void applyCustomization() {
        ParamsCustomization c = DocumentReader.Instance().customization();
        // The status text falls back to the default string, while the result status is shown only
        // when one is set.
        String status = c.getStatus() != null ? c.getStatus() : getString(R.string.reg_status_default);
        styleText(statusText, c.isShowStatusMessages(), status, c.getStatusTextColor(),
                c.getStatusTextSize(), c.getStatusBackgroundColor(), c.getStatusTextFont());
        styleText(resultStatusText, c.isShowResultStatusMessages() && c.getResultStatus() != null, c.getResultStatus(),
                c.getResultStatusTextColor(), c.getResultStatusTextSize(), c.getResultStatusBackgroundColor(), c.getResultStatusTextFont());
        customLabel.setText(c.getCustomLabelStatus());
        customLabel.setVisibility(c.getCustomLabelStatus() != null ? View.VISIBLE : View.GONE);

        // Density turns the frame's dp settings into pixels.
        frameView.apply(c, getResources().getDisplayMetrics().density);
        styleImage(helpImage, c.getHelpAnimationImageDrawable(), R.drawable.reg_help_animation,
                c.getHelpAnimationImageScaleType(), c.getHelpAnimationImageMatrix());
        helpImage.setVisibility(c.isShowHelpAnimation() ? View.VISIBLE : View.GONE);
        // Shown between the pages of a multipage document.
        styleImage(multipageFront, c.getMultipageAnimationFrontImage(), R.drawable.reg_multipage_front,
                c.getMultipageAnimationFrontImageScaleType(), c.getMultipageAnimationFrontImageMatrix());
        styleImage(multipageBack, c.getMultipageAnimationBackImage(), R.drawable.reg_multipage_back,
                c.getMultipageAnimationBackImageScaleType(), c.getMultipageAnimationBackImageMatrix());

        styleImage(closeButton, c.getCloseButtonDrawable(), R.drawable.reg_btn_close, null, null);
        styleImage(torchButton, torchOn ? c.getTorchImageOnDrawable() : c.getTorchImageOffDrawable(),
                torchOn ? R.drawable.reg_btn_torch_on : R.drawable.reg_btn_torch_off, null, null);
        styleImage(captureButton, c.getCaptureButtonDrawable(), R.drawable.reg_btn_capture, null, null);
        styleImage(switchCameraButton, c.getCameraSwitchButtonDrawable(), R.drawable.reg_btn_switch, null, null);
        styleImage(frameButton, frameView.expanded ? c.getChangeFrameCollapseButtonDrawable() : c.getChangeFrameExpandButtonDrawable(),
                frameView.expanded ? R.drawable.reg_btn_frame_collapse : R.drawable.reg_btn_frame_expand, null, null);
        // Without a tint colour, earlier tints are cleared, because this runs again after every
        // change.
        for (ImageButton button : new ImageButton[]{closeButton, torchButton, captureButton, switchCameraButton, frameButton}) {
            if (c.getTintColor() != null) {
                button.setColorFilter(Color.parseColor(c.getTintColor()), PorterDuff.Mode.MULTIPLY);
            } else {
                button.clearColorFilter();
            }
        }
        // With no toolbar size set, the toolbar keeps whatever height it already has.
        if (c.getToolbarSize() != null) {
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, c.getToolbarSize(), getResources().getDisplayMetrics());
            toolbar.setLayoutParams(params);
        }
        // Null goes back to the progress bar's own tint.
        activityIndicator.setIndeterminateTintList(c.getActivityIndicatorColor() != null
                ? ColorStateList.valueOf(Color.parseColor(c.getActivityIndicatorColor())) : null);
        // The texts may have changed size or visibility above, so they are placed again.
        placeTexts();
    }

    /**
     * Colour, size and font are set only when given, so an unset value keeps the previous one; the
     * background always resets, to transparent when unset.
     */
    private static void styleText(TextView view, boolean show, CharSequence text, String color, Integer size, String background, Typeface font) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        view.setText(text);
        if (color != null) view.setTextColor(Color.parseColor(color));
        if (size != null) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        view.setBackgroundColor(background != null ? Color.parseColor(background) : Color.TRANSPARENT);
        if (font != null) view.setTypeface(font);
    }

    /**
     * The default image replaces an earlier custom one, but the scale type and matrix keep their
     * previous values when null.
     */
    private static void styleImage(ImageView view, Drawable custom, int defaultImage, ImageView.ScaleType scaleType, Matrix matrix) {
        if (custom != null) {
            view.setImageDrawable(custom);
        } else {
            view.setImageResource(defaultImage);
        }
        if (scaleType != null) view.setScaleType(scaleType);
        if (matrix != null) view.setImageMatrix(matrix);
    }

    /**
     * The camera frame: its border, drawn with the frame settings, over a mask that dims the
     * preview around it. Collapsed, it is narrower. Its border takes the active colour while the
     * latest frame's document is found.
     */
    static final class FrameView extends View {
        // Height to width of an ID-1 card.
        private static final float FRAME_ASPECT = 0.63f;
        /**
         * Stroke only; setDocumentFound switches its colour between defaultColor and activeColor.
         */
        final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Black, with its alpha taken from the mask alpha setting in apply.
         */
        final Paint mask = new Paint();
        /**
         * An expanded frame takes 90% of the view's width, a collapsed one 60%.
         */
        boolean expanded = true;
        boolean showMask;
        int shapeType;
        float lineLength;
        float cornerRadius;
        float offset;
        Drawable background;
        /**
         * A null ratio falls back to the ID-1 card shape, and a null multiplier centres the frame.
         */
        Float portraitAspectRatio;
        Float landscapeAspectRatio;
        Float positionMultiplier;
        int defaultColor;
        int activeColor;
        /**
         * Kept so that apply can recolour the border for the current state.
         */
        boolean documentFound;

        public FrameView(Context context, AttributeSet attrs) {
            super(context, attrs);
            border.setStyle(Paint.Style.STROKE);
            mask.setColor(Color.BLACK);
        }

        void apply(ParamsCustomization c, float density) {
            String color = c.getCameraFrameDefaultColor();
            defaultColor = color != null ? Color.parseColor(color) : getResources().getColor(R.color.reg_frame_default);
            // Without an active colour, the border keeps the default colour even when a document
            // is found.
            activeColor = c.getCameraFrameActiveColor() != null ? Color.parseColor(c.getCameraFrameActiveColor()) : defaultColor;
            // Defaults in dp: border width 3, corner line length 25, radius and offset 0.
            border.setStrokeWidth((c.getCameraFrameBorderWidth() != null ? c.getCameraFrameBorderWidth() : 3) * density);
            if (c.getCameraFrameLineCap() != null) border.setStrokeCap(c.getCameraFrameLineCap());
            shapeType = c.getCameraFrameShapeType() != null ? c.getCameraFrameShapeType() : 0;
            lineLength = (c.getCameraFrameLineLength() != null ? c.getCameraFrameLineLength() : 25) * density;
            cornerRadius = (c.getCameraFrameCornerRadius() != null ? c.getCameraFrameCornerRadius() : 0) * density;
            offset = (c.getCameraFrameOffsetWidth() != null ? c.getCameraFrameOffsetWidth() : 0) * density;
            showMask = c.isShowBackgroundMask();
            // Example: mask alpha 0.5 gives Math.round(127.5) = 128 of 255; unset gives a fully
            // clear mask.
            mask.setAlpha(Math.round((c.getBackgroundMaskAlpha() != null ? c.getBackgroundMaskAlpha() : 0) * 255));
            background = c.getBorderBackgroundImage();
            portraitAspectRatio = c.getCameraFramePortraitAspectRatio();
            landscapeAspectRatio = c.getCameraFrameLandscapeAspectRatio();
            positionMultiplier = c.getCameraFrameVerticalPositionMultiplier();
            // Re-applies the found state so that the new colours take effect and the view redraws.
            setDocumentFound(documentFound);
        }

        void setDocumentFound(boolean found) {
            documentFound = found;
            border.setColor(found ? activeColor : defaultColor);
            invalidate();
        }

        /**
         * The frame's rect: the aspect ratio set for the orientation (width to height) or else an
         * ID-1 card's, its centre at the position multiplier times half the screen's height.
         */
        RectF frameRect() {
            // Example: a 1080 px view, expanded, with a 10 px offset gives 1080 × 0.9 − 20 = 952
            // px; with no ratio set, the height is 952 × 0.63 ≈ 600 px.
            float width = getWidth() * (expanded ? 0.9f : 0.6f) - 2 * offset;
            Float ratio = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? landscapeAspectRatio : portraitAspectRatio;
            // A ratio of 1.5 on the same 952 px gives about 635 px.
            float height = ratio != null ? width / ratio : width * FRAME_ASPECT;
            float left = (getWidth() - width) / 2;
            // Multiplier 1 centres the frame vertically; 0.5 puts its centre a quarter of the way
            // down.
            float top = getHeight() / 2f * (positionMultiplier != null ? positionMultiplier : 1) - height / 2;
            return new RectF(left, top, left + width, top + height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF r = frameRect();
            // Four rectangles cover everything outside the frame's rect, leaving the frame itself
            // undimmed.
            if (showMask) {
                canvas.drawRect(0, 0, getWidth(), r.top, mask);
                canvas.drawRect(0, r.bottom, getWidth(), getHeight(), mask);
                canvas.drawRect(0, r.top, r.left, r.bottom, mask);
                canvas.drawRect(r.right, r.top, getWidth(), r.bottom, mask);
            }
            // The background image is stretched to the frame's rect and drawn under the border.
            if (background != null) {
                background.setBounds(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
                background.draw(canvas);
            }
            if (shapeType == 1) {
                // Corners only, each side lineLength long.
                float[] xs = {r.left, r.right};
                float[] ys = {r.top, r.bottom};
                for (float x : xs) {
                    for (float y : ys) {
                        // dx and dy point each line inward from its corner.
                        float dx = x == r.left ? lineLength : -lineLength;
                        float dy = y == r.top ? lineLength : -lineLength;
                        canvas.drawLine(x, y, x + dx, y, border);
                        canvas.drawLine(x, y, x, y + dy, border);
                    }
                }
            } else {
                // Any shape type other than 1 draws the full rectangle, with rounded corners when
                // cornerRadius is above zero.
                canvas.drawRoundRect(r, cornerRadius, cornerRadius, border);
            }
        }
    }
}
