package com.ralnevio.documentreader.api;

import static com.ralnevio.documentreader.api.ReaderTestSupport.freshReader;
import static com.ralnevio.documentreader.api.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralnevio.documentreader.api.completions.IDocumentReaderPrepareCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Prepare, update, cancel and remove the database against the stand-in server in stubs/dbserver, started on 127.0.0.1:8765.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Resolved against the basedir system property, falling back to user.dir when that is unset;
     * both the server and the expected-file comparison read from here.
     */
    private static final File SERVER_DIR = new File(System.getProperty("basedir", System.getProperty("user.dir")), "stubs/dbserver");
    private static Process server;

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Serves SERVER_DIR over plain HTTP on loopback only; stderr is merged into stdout and
        // both are discarded, so the child never blocks writing to a pipe nobody reads.
        server = new ProcessBuilder("python3", "-m", "http.server", "8765", "--bind", "127.0.0.1",
                "--directory", SERVER_DIR.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls for up to 10 seconds: a successful connect means the server is listening and
        // returns at once, while each refused connect sleeps 50 ms and fails the class once the
        // deadline has passed.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 8765)) {
                return;
            } catch (Exception e) {
                assertTrue("server did not start", System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // destroy only signals the process; waitFor blocks until it has exited, so no server is
        // left running after the class.
        server.destroy();
        server.waitFor();
    }

    @Test
    public void prepareDatabaseDownloadsOnlyWhenNeeded() throws Exception {
        DocumentReader reader = freshReader();
        Prepared noContext = new Prepared();
        // A null context or a null id is rejected before the call returns, with error code 2, so
        // no await is needed.
        reader.prepareDatabase(null, "Full", noContext);
        assertFalse(noContext.success);
        assertEquals(2, noContext.error.getErrorCode());
        Prepared noId = new Prepared();
        reader.prepareDatabase(context, null, noId);
        assertFalse(noId.success);
        assertEquals(2, noId.error.getErrorCode());

        Prepared download = new Prepared();
        // Downloads Full/db.dat from the server into applicationPath/db.dat; the stored bytes must
        // match the served file exactly.
        reader.prepareDatabase(context, "Full", download);
        download.await();
        assertTrue(download.success);
        File db = new File(reader.applicationPath, "db.dat");
        assertArrayEquals(Files.readAllBytes(new File(SERVER_DIR, "Full/db.dat").toPath()), Files.readAllBytes(db.toPath()));

        // With db.dat present the answer comes at once and the file is left as it is.
        Files.write(db.toPath(), new byte[]{1});
        Prepared none = new Prepared();
        reader.prepareDatabase(context, "Full", none);
        assertTrue(none.success);
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(db.toPath()));
    }

    @Test
    public void runAutoUpdatePlacesDbOrReportsHttpError() throws Exception {
        DocumentReader reader = freshReader();
        Prepared update = new Prepared();
        // runAutoUpdate reports success with a null error, places db.dat in applicationPath and
        // leaves no temp/db.dat once it has finished.
        reader.runAutoUpdate(context, "Full", update);
        update.await();
        assertTrue(update.success);
        assertNull(update.error);
        assertTrue(new File(reader.applicationPath, "db.dat").isFile());
        assertFalse(new File(reader.applicationPath, "temp/db.dat").exists());

        Prepared unknown = new Prepared();
        // The server has no Nope entry, so it answers 404 and the failure message carries that
        // status.
        reader.runAutoUpdate(context, "Nope", unknown);
        unknown.await();
        assertFalse(unknown.success);
        assertTrue(unknown.error.getMessage(), unknown.error.getMessage().contains("HTTP error 404"));
    }

    @Test
    public void cancelDBUpdateStopsRunningDownload() throws Exception {
        DocumentReader reader = freshReader();
        Prepared update = new Prepared();
        reader.runAutoUpdate(context, "Full", update);
        // Cancel is called right after the update starts, while the download is still running; it
        // returns true and the completion then reports failure with "cancelled" in its message.
        assertTrue(reader.cancelDBUpdate());
        update.await();
        assertFalse(update.success);
        assertTrue(update.error.getMessage().contains("cancelled"));
    }

    @Test
    public void removeDatabaseDeletesDb() throws Exception {
        DocumentReader reader = freshReader();
        // Sets applicationPath, which the db file path is built from; mkdirs covers a directory
        // that does not exist yet.
        reader.initApplicationPath(context);
        File db = new File(reader.applicationPath, "db.dat");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), new byte[]{1});
        assertTrue(reader.removeDatabase(context));
        assertFalse(db.exists());
    }

    /**
     * Captures the single prepare callback; success is a boxed Boolean, so null means the callback
     * has not come yet, which await polls on.
     */
    private static final class Prepared implements IDocumentReaderPrepareCompletion {
        Boolean success;
        DocumentReaderException error;

        @Override
        public void onPrepareCompleted(boolean success, DocumentReaderException error) {
            this.success = success;
            this.error = error;
        }

        void await() {
            waitFor(() -> success != null);
        }
    }
}
