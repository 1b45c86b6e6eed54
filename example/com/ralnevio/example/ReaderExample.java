/*
 * Initialises the document reader with the bytes of the file named by the license property and,
 * only if the callback reports success, decodes the image property's file and recognises it,
 * printing each completion. Both waits go through waitUntilDone, which keeps running the
 * Robolectric main looper until a callback sets done.
 */
package com.ralnevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.ralnevio.documentreader.api.DocumentReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * What an app does with the reader: initialise it with a licence file, then recognise a page.
 * Run by the README's example command with -Dlicense=FILE -Dimage=FILE.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {
    private boolean done;
    private boolean ready;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] license = Files.readAllBytes(Paths.get(System.getProperty("license")));
        DocumentReader.Instance().initializeReader(context, license, (success, error) -> {
            System.out.println("Init completed: success=" + success
                    + (error != null ? ", error " + error.getErrorCode() + ": " + error.getMessage() : ""));
            ready = success;
            done = true;
        });
        waitUntilDone();
        if (!ready) {
            return;
        }
        // Reset before the second call; otherwise the wait below would return at once on the value
        // left by initialisation.
        done = false;
        Bitmap page = BitmapFactory.decodeFile(System.getProperty("image"));
        DocumentReader.Instance().recognizeImage(page, (action, results, error) -> {
            // Only actions 1, 2 and 3 end the wait; any other action is ignored.
            if (action == 1 || action == 2 || action == 3) {
                System.out.println("Recognition completed: action=" + action);
                System.out.println(results != null ? results.toJson() : String.valueOf(error));
                done = true;
            }
        });
        waitUntilDone();
    }

    private void waitUntilDone() throws InterruptedException {
        // Each pass runs the main looper's queued tasks, so callbacks posted there get to run,
        // then sleeps 10 ms; there is no limit on the passes.
        while (!done) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
