/*
 * Shared helpers for the reader tests. They reset the DocumentReader singleton, make a reader
 * ready from a canned init reply, poll a condition while the main looper runs, build solid-colour
 * pages and record completion calls. waitFor is the one wait used throughout, and Calls.awaitEnd
 * builds on it.
 */
package com.ralnevio.documentreader.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts each test from a fresh reader. The core stand-in refuses every licence, so a ready reader
 * comes from the init task's own success path, fed a reply that the test builds.
 */
final class ReaderTestSupport {
    /**
     * Feeds the init success path: version "test", two scenarios FullProcess (manualCrop) and
     * Locate (UVTorch), and rfidAvailable both under license and at the top level.
     */
    static final String INIT_REPLY = "{\"version\":{\"CoreVersion\":\"test\",\"CoreMode\":\"stand-in\"},"
            + "\"scenarios\":[{\"name\":\"FullProcess\",\"caption\":\"Full\",\"manualCrop\":true},"
            + "{\"name\":\"Locate\",\"caption\":\"Locate\",\"UVTorch\":true}],"
            + "\"license\":{\"rfidAvailable\":true},\"rfidAvailable\":true}";

    private ReaderTestSupport() {
    }

    /**
     * Clears the private static mInstance by reflection so that Instance() builds a new reader;
     * otherwise state from an earlier test would carry over through the singleton.
     */
    static DocumentReader freshReader() throws Exception {
        Field instance = DocumentReader.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return DocumentReader.Instance();
    }

    static DocumentReader readyReader() throws Exception {
        DocumentReader reader = freshReader();
        // The native wrapper is checked first, then the reply goes straight to onCoreReply, so the
        // core's licence check never runs; callers rely on the reader's ready state, not on the
        // empty licence or the no-op completion.
        DocumentReader.checkNativeWrapper(RuntimeEnvironment.getApplication());
        new InitTask(RuntimeEnvironment.getApplication(), new byte[0], (success, error) -> {
        }).onCoreReply(INIT_REPLY);
        return reader;
    }

    /**
     * Runs the main looper until the condition holds, while the background tasks run.
     */
    static void waitFor(BooleanSupplier condition) {
        // 20-second deadline. Each pass idles the main looper so posted callbacks run, then sleeps
        // 5 ms so background threads can progress; an interrupt becomes an AssertionError, so the
        // test fails instead of looping.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Bitmap page(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // ARGB_8888 filled with one colour, so any pixel can be checked against it.
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Records every completion call.
     */
    static final class Calls implements IDocumentReaderCompletion {
        final List<Integer> actions = new ArrayList<>();
        DocumentReaderResults results;
        DocumentReaderException error;

        @Override
        public void onCompleted(int action, DocumentReaderResults results, DocumentReaderException error) {
            actions.add(action);
            this.results = results;
            this.error = error;
        }

        Calls awaitEnd() {
            // Actions 1, 2 and 3 end the wait. In these tests 1 ends with results, 2 follows a
            // close or a declined request, and 3 comes with an error; any other action keeps
            // waiting.
            waitFor(() -> actions.contains(1) || actions.contains(2) || actions.contains(3));
            return this;
        }

        /**
         * Throws IndexOutOfBoundsException if no call has been recorded yet.
         */
        int last() {
            return actions.get(actions.size() - 1);
        }
    }
}
