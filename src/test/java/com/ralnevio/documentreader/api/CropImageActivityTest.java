/*
 * Robolectric tests for the manual crop flow. recognizeImage with manualCrop on starts
 * CropImageActivity, whose fragment places PolygonView corners over the page. The done, cancel and
 * finish-broadcast paths then report to a Calls recorder or close the screen. Corners are checked
 * in bitmap pixels through PolygonView.toBitmap. Helpers open the screen, let the fragment's
 * delayed setup run and drag a corner by touch.
 */
package com.ralnevio.documentreader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ralnevio.documentreader.api.ReaderTestSupport.Calls;
import com.ralnevio.documentreader.api.results.Coordinate;
import com.ralnevio.documentreader.api.results.ElementPosition;
import com.ralnevio.documentreader.api.utils.crop.PolygonView;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {
    /**
     * A 400 by 300 page, so a 20% inset puts the corners at 80,60 and 320,240.
     */
    private static final int W = 400;
    private static final int H = 300;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Calls calls = new Calls();
    private DocumentReader reader;

    @Before
    public void setUp() throws Exception {
        reader = ReaderTestSupport.readyReader();
        reader.processParams().setScenario("FullProcess");
    }

    @Test
    public void manualCropOpensTheCropScreenOverThePage() {
        CropImageActivity activity = openCropScreen(W, H);
        settle();

        // No action reaches the caller while the crop screen waits for the user.
        assertTrue(calls.actions.isEmpty());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.sourceImageView)).getDrawable()).getBitmap();
        assertEquals(W, shown.getWidth());
        assertEquals(H, shown.getHeight());
        // With manual crop on, the core finds no position, so the default quad inset by 20% shows.
        PolygonView polygon = activity.findViewById(R.id.polygonView);
        assertEquals(View.VISIBLE, polygon.getVisibility());
        Map<Integer, PointF> points = polygon.getPoints();
        // Left and top at 20%: 0.2 * 400 = 80 and 0.2 * 300 = 60; right and bottom at 80% give 320
        // and 240.
        assertPoint(80, 60, polygon.toBitmap(points.get(0)));
        assertPoint(320, 60, polygon.toBitmap(points.get(1)));
        assertPoint(80, 240, polygon.toBitmap(points.get(2)));
        assertPoint(320, 240, polygon.toBitmap(points.get(3)));
    }

    @Test
    public void anInvalidFoundQuadShowsTheWholePageAlsoWhenTheViewIsMadeAgain() {
        reader.processParams().manualCrop = true;
        reader.recognizeImage(app, ReaderTestSupport.page(W, H, Color.BLUE), calls);
        // Recognition runs in the background; this waits until it has started the crop activity.
        ReaderTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The corners that the core found cross: the left ones lie right of the right ones.
        ElementPosition crossed = new ElementPosition();
        crossed.leftTop = new Coordinate(300, 50);
        crossed.rightTop = new Coordinate(100, 50);
        crossed.leftBottom = new Coordinate(300, 250);
        crossed.rightBottom = new Coordinate(100, 250);
        // The crossed position is added to the results before the activity is built, so the screen
        // finds it when it is created.
        reader.documentReaderResults.documentPosition.add(crossed);
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.cropFragmentContainer);
        // The second round runs after detach and attach have rebuilt the fragment's view, and
        // checks that the whole page still shows.
        for (int round = 0; round < 2; round++) {
            settle();
            PolygonView polygon = activity.findViewById(R.id.polygonView);
            // getPoints returns null unless the shape is valid, so reaching the asserts also shows
            // that the whole-page quad is valid.
            Map<Integer, PointF> points = polygon.getPoints();
            assertPoint(0, 0, polygon.toBitmap(points.get(0)));
            assertPoint(W, H, polygon.toBitmap(points.get(3)));
            activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
            activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        }
    }

    @Test
    public void doneRecognisesTheCroppedPageForTheCaller() {
        CropImageActivity activity = openCropScreen(W, H);
        settle();
        activity.findViewById(R.id.cropDoneButton).performClick();
        calls.awaitEnd();

        assertEquals(1, calls.last());
        Bitmap cropped = calls.results.getGraphicFieldByType(207, -1, 0, 6).getBitmap();
        // The default quad spans 60% of each side: 0.6 * 400 = 240 by 0.6 * 300 = 180, within 2
        // pixels.
        assertEquals(240, cropped.getWidth(), 2);
        assertEquals(180, cropped.getHeight(), 2);
        assertTrue(activity.isFinishing());

        // The corners were for that page only: the next pages come back whole.
        assertNull(reader.processParams().documentPosition);
        Calls plain = new Calls();
        reader.recognizeImage(ReaderTestSupport.page(300, 200, Color.RED), plain);
        Bitmap whole = plain.awaitEnd().results.getGraphicFieldByType(207, -1, 0, 6).getBitmap();
        assertEquals(300, whole.getWidth());
        assertEquals(200, whole.getHeight());
        // A later crop screen shows the whole page, not one cut by the earlier corners.
        Bitmap shown = ((BitmapDrawable) ((ImageView) openCropScreen(300, 200).findViewById(R.id.sourceImageView)).getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
        assertEquals(200, shown.getHeight());
    }

    @Test
    public void invalidCornersShowTheErrorDialogAndRecogniseNothing() {
        CropImageActivity activity = openCropScreen(W, H);
        // Before the fragment has set the corners.
        activity.findViewById(R.id.cropDoneButton).performClick();
        AlertDialog early = ShadowAlertDialog.getLatestAlertDialog();
        // Done clicked before settle still answers with a dialog.
        assertNotNull(early);

        // The left-top corner dragged onto the right-bottom one.
        settle();
        PolygonView polygon = activity.findViewById(R.id.polygonView);
        View image = activity.findViewById(R.id.sourceImageView);
        // Dragging to the image's width and height moves the left-top corner to the far
        // right-bottom, where PolygonView clamps it. The left corners then no longer lie left of
        // the right ones, so getPoints gives null.
        drag(polygon, polygon.getPoints().get(0), image.getWidth(), image.getHeight());
        activity.findViewById(R.id.cropDoneButton).performClick();
        AlertDialog crossed = ShadowAlertDialog.getLatestAlertDialog();
        // The second click opens a dialog of its own rather than leaving the earlier one as the
        // latest.
        assertNotSame(early, crossed);
        assertTrue(crossed.isShowing());

        // Idling the main looper runs anything the click posted, so the empty actions show that no
        // recognition started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(reader.processParams().documentPosition);
        assertTrue(calls.actions.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void manualCropOffGoesStraightToTheCompletion() {
        reader.recognizeImage(app, ReaderTestSupport.page(W, H, Color.BLUE), calls);
        calls.awaitEnd();

        assertEquals(1, calls.last());
        assertEquals(W, calls.results.getGraphicFieldByType(207, -1, 0, 6).getBitmap().getWidth());
        // With manual crop off, no activity is started at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cancelAndTheFinishBroadcastCloseTheScreen() {
        CropImageActivity activity = openCropScreen(W, H);
        settle();
        activity.findViewById(R.id.cropCancelButton).performClick();
        // Cancel reports 2 to the caller, where done reported 1.
        assertEquals(2, calls.last());
        assertTrue(activity.isFinishing());

        CropImageActivity other = Robolectric.buildActivity(CropImageActivity.class).setup().get();
        // Even a crop screen built without an intent closes on stopScanner.
        reader.stopScanner(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }

    /**
     * Recognises a page with manual crop on and opens the screen that this starts.
     */
    private CropImageActivity openCropScreen(int width, int height) {
        reader.processParams().manualCrop = true;
        reader.recognizeImage(app, ReaderTestSupport.page(width, height, Color.BLUE), calls);
        ReaderTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
    }

    /**
     * Runs past the fragment's 300 ms corner setup and the layout that follows it.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void drag(PolygonView view, PointF from, float toX, float toY) {
        // Touches are offset by crop_padding because PolygonView subtracts it from event
        // coordinates before finding a corner.
        float padding = view.getResources().getDimension(R.dimen.crop_padding);
        // All three events share one timestamp; PolygonView reads only the action and the
        // position.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from.x + padding, from.y + padding, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, toX + padding, toY + padding, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, toX + padding, toY + padding, 0));
    }

    private static void assertPoint(float x, float y, PointF actual) {
        // A one-pixel tolerance absorbs rounding when view points are scaled back to bitmap
        // pixels.
        assertEquals(x, actual.x, 1);
        assertEquals(y, actual.y, 1);
    }
}
