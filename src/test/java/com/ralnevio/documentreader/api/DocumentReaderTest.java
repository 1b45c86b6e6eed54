/*
 * Tests the main DocumentReader calls on one reader per test: initialisation, session and page
 * handling, still-image and frame recognition, reset and teardown, core logging and PKD
 * certificates. Ready readers come from ReaderTestSupport.readyReader, whose init reply supplies
 * the version and scenarios checked here. Recognition results arrive through
 * ReaderTestSupport.Calls and are waited for with awaitEnd. Argument and state checks are asserted
 * straight after the call because those errors are reported synchronously. Error code 1 appears
 * for a refused licence or a reader that is not ready, and code 2 for null arguments.
 */
package com.ralnevio.documentreader.api;

import static com.ralnevio.documentreader.api.ReaderTestSupport.freshReader;
import static com.ralnevio.documentreader.api.ReaderTestSupport.page;
import static com.ralnevio.documentreader.api.ReaderTestSupport.readyReader;
import static com.ralnevio.documentreader.api.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.core.NativeWrapper;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.params.ImageInputParam;
import com.ralnevio.documentreader.api.params.rfid.PKDCertificate;
import com.ralnevio.documentreader.api.results.DocumentReaderGraphicField;
import com.ralnevio.documentreader.api.results.ElementPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentReaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Parallel lists: index i of successes and index i of errors belong to the i-th init callback,
     * so a test can check one call by its index.
     */
    private static final class InitCalls {
        final List<Boolean> successes = new ArrayList<>();
        final List<DocumentReaderException> errors = new ArrayList<>();

        void add(boolean success, DocumentReaderException error) {
            successes.add(success);
            errors.add(error);
        }
    }

    @Test
    public void initializeReaderReportsTheLicenceErrorAndNullArguments() throws Exception {
        DocumentReader reader = freshReader();
        InitCalls calls = new InitCalls();
        // A three-byte licence is refused by the core; the refusal arrives through the main
        // looper, hence the wait for one recorded error.
        reader.initializeReader(context, new byte[]{1, 2, 3}, calls::add);
        waitFor(() -> calls.errors.size() == 1);
        assertFalse(calls.successes.get(0));
        assertEquals(1, calls.errors.get(0).getErrorCode());
        assertTrue(calls.errors.get(0).getMessage().startsWith("License is not valid"));
        assertFalse(reader.getDocumentReaderIsReady());

        // Both null checks report before returning, so indexes 1 and 2 are filled without waiting:
        // the null context gives code 2, the null licence a fixed message.
        reader.initializeReader(null, new byte[]{1}, calls::add);
        reader.initializeReader(context, null, calls::add);
        assertEquals(2, calls.errors.get(1).getErrorCode());
        assertEquals("License passed is null", calls.errors.get(2).getMessage());
    }

    @Test
    public void initSuccessReadiesTheReaderAndAnswersItsQueries() throws Exception {
        DocumentReader reader = readyReader();
        InitCalls calls = new InitCalls();
        // Init on a reader that is already ready reports success before returning, with no wait.
        reader.initializeReader(context, new byte[]{1}, calls::add);
        assertTrue(calls.successes.get(0));
        assertEquals(1, calls.errors.get(0).getErrorCode());

        // These values come from INIT_REPLY: CoreVersion "test", the second scenario "Locate", and
        // manualCrop true on FullProcess.
        assertEquals("test", reader.version.core);
        assertEquals("Locate", reader.availableScenarios.get(1).name);
        assertTrue(reader.getScenario("FullProcess").manualCrop);
        assertNull(reader.getScenario("Unknown"));
        // Even with rfidAvailable true in the init reply, RFID and the authenticator stay
        // unavailable until the functionality flag for a BT device API is set.
        assertFalse(reader.isRFIDAvailableForUse());
        assertFalse(reader.isAuthenticatorAvailableForUse());
        reader.functionality().edit().setBTDeviceApiPresent(true).apply();
        assertTrue(reader.isRFIDAvailableForUse());
        assertTrue(reader.isAuthenticatorAvailableForUse());
    }

    @Test
    public void startNewSessionClearsResultsAndGivesTheSessionId() throws Exception {
        DocumentReader reader = readyReader();
        reader.documentReaderResults.documentPosition.add(new ElementPosition());
        // With processing video on, startNewSession clears the earlier positions and stamps the
        // results with the current videoCaptureSessionGuid as a string.
        reader.functionality().edit().setDoRecordProcessingVideo(true).apply();
        reader.startNewSession();
        assertTrue(reader.documentReaderResults.documentPosition.isEmpty());
        assertEquals(reader.videoCaptureSessionGuid.toString(), reader.documentReaderResults.videoCaptureSessionId);
        // startNewPage leaves sessionLogFolder empty.
        reader.startNewPage();
        assertEquals("", reader.processParams().sessionLogFolder);
    }

    @Test
    public void recognizeImageGivesThePageAndItsPosition() throws Exception {
        DocumentReader reader = readyReader();
        ReaderTestSupport.Calls calls = new ReaderTestSupport.Calls();
        // For a 40x30 red page, the type-207 graphic keeps width 40 and red pixels, the document
        // position's bottom edge is at y 30 (the page height), and the reader keeps the very same
        // results object.
        reader.recognizeImage(page(40, 30, Color.RED), calls);
        calls.awaitEnd();
        assertEquals(1, calls.last());
        Bitmap image = calls.results.getGraphicFieldImageByType(207);
        assertEquals(40, image.getWidth());
        assertEquals(Color.RED, image.getPixel(5, 5));
        assertEquals(30, calls.results.documentPosition.get(0).rightBottom.y);
        assertSame(calls.results, reader.documentReaderResults);
    }

    @Test
    public void recognizeImageWithParamsSendsTheirTorchFlag() throws Exception {
        DocumentReader reader = readyReader();
        ReaderTestSupport.Calls calls = new ReaderTestSupport.Calls();
        // Width 20 and height 10 match the page, and the third argument is passed as given; the
        // call copies uvTorchEnabled into processParams.
        ImageInputParam params = new ImageInputParam(20, 10, 254);
        params.uvTorchEnabled = true;
        reader.recognizeImage(page(20, 10, Color.BLUE), params, calls);
        calls.awaitEnd();
        assertEquals(1, calls.last());
        assertTrue(reader.processParams().uvTorchEnabled);
    }

    @Test
    public void recognizeImagesGivesEachBitmapAsItsOwnPage() throws Exception {
        DocumentReader reader = readyReader();
        ReaderTestSupport.Calls calls = new ReaderTestSupport.Calls();
        reader.recognizeImages(new Bitmap[]{page(10, 10, Color.RED), page(30, 20, Color.GREEN)}, calls);
        calls.awaitEnd();
        // The third argument picks the page: index 1 is the 30-wide second bitmap and index 0 the
        // 10-wide first one.
        DocumentReaderGraphicField second = calls.results.getGraphicFieldByType(207, -1, 1);
        assertEquals(30, second.getBitmap().getWidth());
        assertEquals(10, calls.results.getGraphicFieldByType(207, -1, 0).getBitmap().getWidth());
    }

    @Test
    public void framesAreRecognisedFromBitmapsBytesAndImageData() throws Exception {
        DocumentReader reader = readyReader();
        ReaderTestSupport.Calls bitmapFrame = new ReaderTestSupport.Calls();
        // recognizeImageFrame returns true when it accepts the frame; the result itself still
        // comes later through the completion.
        assertTrue(reader.recognizeImageFrame(page(16, 8, Color.WHITE), new ImageInputParam(16, 8, 254), bitmapFrame));
        bitmapFrame.awaitEnd();
        assertEquals(1, bitmapFrame.last());

        // A 16x8 NV21 frame holds 16*8 luma bytes plus half as many chroma bytes: 128 + 64 = 192.
        // Every byte is 200, and the decoded page is expected to be grey 200.
        byte[] nv21 = new byte[16 * 8 * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 200);
        ReaderTestSupport.Calls byteFrame = new ReaderTestSupport.Calls();
        reader.recognizeVideoFrame(nv21, new ImageInputParam(16, 8, ImageFormat.NV21), byteFrame);
        byteFrame.awaitEnd();
        assertEquals(Color.rgb(200, 200, 200), byteFrame.results.getGraphicFieldImageByType(207).getPixel(3, 3));

        CoreImageData data = new CoreImageData();
        data.imgBytes = nv21;
        data.width = 16;
        data.height = 8;
        data.type = ImageFormat.NV21;
        ReaderTestSupport.Calls dataFrame = new ReaderTestSupport.Calls();
        // Raw CoreImageData in an array with null params also reaches recognition and yields a
        // type-207 graphic.
        reader.recognizeVideoFrame(new CoreImageData[]{data}, null, dataFrame);
        dataFrame.awaitEnd();
        assertNotNull(dataFrame.results.getGraphicFieldByType(207, -1));
    }

    @Test
    public void inputChecksReportAStateErrorAndANullArgument() throws Exception {
        ReaderTestSupport.Calls notReady = new ReaderTestSupport.Calls();
        // A fresh reader that was never initialised reports code 1 before returning.
        freshReader().recognizeImage(page(4, 4, Color.RED), notReady);
        assertEquals(1, notReady.error.getErrorCode());

        DocumentReader reader = readyReader();
        ReaderTestSupport.Calls nullBitmap = new ReaderTestSupport.Calls();
        reader.recognizeImage((Bitmap) null, nullBitmap);
        ReaderTestSupport.Calls nullPage = new ReaderTestSupport.Calls();
        reader.recognizeImages(new Bitmap[]{page(4, 4, Color.RED), null}, nullPage);
        // A null bitmap gives exactly one call, action 3 with code 2; a null inside the array also
        // gives code 2.
        assertEquals(Collections.singletonList(3), nullBitmap.actions);
        assertEquals(2, nullBitmap.error.getErrorCode());
        assertEquals(2, nullPage.error.getErrorCode());
    }

    @Test
    public void deinitializeReaderAndResetConfigurationStartOver() throws Exception {
        DocumentReader reader = readyReader();
        // mkdirs returning true shows that the directory did not exist before; deinitializeReader
        // has to remove it along with the ready state.
        File videos = new File(reader.processingVideoPath);
        assertTrue(videos.mkdirs());
        // resetConfiguration drops the chosen scenario back to an empty string.
        reader.processParams().setScenario("Locate");
        reader.resetConfiguration();
        assertEquals("", reader.processParams().getScenario());

        reader.deinitializeReader();
        assertFalse(reader.getDocumentReaderIsReady());
        assertFalse(videos.exists());
    }

    @Test
    public void setEnableCoreLogsSwitchesTheLog() throws Exception {
        DocumentReader reader = readyReader();
        // The flag is static on the log class, so the switch is seen process-wide; the test leaves
        // it false again.
        reader.setEnableCoreLogs(true);
        assertTrue(RegulaLog.isEnableLog);
        reader.setEnableCoreLogs(false);
        assertFalse(RegulaLog.isEnableLog);
    }

    @Test
    public void pkdCertificatesReachTheCoreAndAreCleared() throws Exception {
        DocumentReader reader = readyReader();
        PKDCertificate certificate = new PKDCertificate();
        certificate.binaryData = new byte[]{7, 8};
        certificate.resourceType = 2;
        reader.addPKDCertificates(Collections.singletonList(certificate));
        // The core-side list held by the NativeWrapper singleton. Keeping this reference shows
        // that clearPKDCertificates empties this same list, and that binaryData and resourceType
        // were copied into it.
        List<com.ralnevio.core.PKDCertificate> kept = NativeWrapper.getNativeWrapper().pkdCertificates;
        assertArrayEquals(new byte[]{7, 8}, kept.get(0).binaryData);
        assertEquals(2, kept.get(0).resourceType);
        reader.clearPKDCertificates();
        assertTrue(kept.isEmpty());
    }
}
