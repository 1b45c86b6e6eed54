/*
 * Tests readRFID, startRFIDReader and stopRFIDReader on a ready reader whose native NFC flag is
 * switched on by hand. A chip is given either as an IsoDepChip over a map from application id to
 * file id to bytes, or as a lambda that answers each APDU, which lets a test count exchanges or
 * throw. Completions are recorded by ReaderTestSupport.Calls. The screen test follows the started
 * Intent into a Robolectric-built RfidActivity.
 */
package com.ralnevio.documentreader.api;

import static com.ralnevio.documentreader.api.ReaderTestSupport.readyReader;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.ralnevio.documentreader.api.ReaderTestSupport.Calls;
import com.ralnevio.documentreader.api.results.rfid.File;
import com.ralnevio.documentreader.api.results.rfid.RFIDSessionData;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.chip.IsoDepChip;

@RunWith(RobolectricTestRunner.class)
public class RfidReaderTest {

    @Test
    public void readRfidReadsTheSelectedDataGroupsFromTheChip() throws Exception {
        DocumentReader reader = readyReader();
        // Without this flag readRFID ends at once with action 3 and code 1, as the third test
        // shows.
        reader.isNativeNfcAvailable = true;
        // DG1 carries 300 content bytes, so tlv gives it a four-byte header; file 0x0102 holds a
        // 20-byte entry.
        byte[] dg1 = tlv(0x61, 300);
        Map<Integer, byte[]> files = new HashMap<>();
        files.put(0x0101, dg1);
        files.put(0x0102, tlv(0x75, 20));
        // With DG2 off, no read file may have type 2, which the loop below checks.
        reader.rfidScenario().getEPassportDataGroups().setDG2(false);
        Calls calls = new Calls();

        reader.readRFID(new IsoDepChip(Collections.singletonMap("A0000002471001", files)), calls);

        assertEquals(1, calls.awaitEnd().last());
        assertSame(reader.documentReaderResults, calls.results);
        RFIDSessionData data = calls.results.rfidSessionData;
        assertEquals(1, data.applications.size());
        List<File> read = data.applications.get(0).files;
        // The first read file carries its id as hex text and its bytes Base64-encoded, matching
        // dg1 exactly.
        assertEquals("0101", read.get(0).fileID);
        assertArrayEquals(dg1, Base64.decode(read.get(0).fileData.data, Base64.DEFAULT));
        for (File file : read) {
            assertTrue(file.type != 2);
        }
        // DG5, switched on by default, is not on the chip.
        assertEquals(0x6A82, read.get(1).readingStatus);
    }

    @Test
    public void declinedRequestCancelsWithoutTouchingTheChip() throws Exception {
        DocumentReader reader = readyReader();
        reader.isNativeNfcAvailable = true;
        AtomicInteger exchanges = new AtomicInteger();
        Calls calls = new Calls();

        // The third argument answers false, declining the request; the read must end with action 2
        // before any APDU is sent, so the counter stays at 0.
        reader.readRFID(apdu -> {
            exchanges.incrementAndGet();
            return new byte[]{(byte) 0x90, 0};
        }, calls, () -> false);

        assertEquals(2, calls.awaitEnd().last());
        assertEquals(0, exchanges.get());
    }

    @Test
    public void unavailableRfidAndMuteChipEndWithAction3() throws Exception {
        DocumentReader reader = readyReader();
        Calls unavailable = new Calls();
        // Checked without waiting, because the refusal for unavailable NFC is reported
        // synchronously.
        reader.readRFID(new IsoDepChip(new HashMap<>()), unavailable);
        assertEquals(3, unavailable.last());
        assertEquals(1, unavailable.error.getErrorCode());

        reader.isNativeNfcAvailable = true;
        Calls mute = new Calls();
        // Every exchange throws, so the read fails before any results exist.
        reader.readRFID(apdu -> {
            throw new IOException("tag lost");
        }, mute);
        assertEquals(3, mute.awaitEnd().last());
        assertNull(mute.results);
        assertTrue(mute.error.getMessage().contains("did not answer"));
    }

    @Test
    public void startRfidReaderOpensTheScreenAndStopRfidReaderClosesIt() throws Exception {
        DocumentReader reader = readyReader();
        reader.isNativeNfcAvailable = true;
        Application app = RuntimeEnvironment.getApplication();

        reader.startRFIDReader(app, new Calls());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RfidActivity.class.getName(), intent.getComponent().getClassName());
        RfidActivity activity = Robolectric.buildActivity(RfidActivity.class, intent).setup().get();

        // The finish is posted, so the main looper is idled before the check.
        reader.stopRFIDReader(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds tag, length and filler bytes. Under 0x80 the length takes one byte; otherwise it is
     * 0x82 followed by two big-endian bytes, so only lengths up to 65535 fit. For 300: header 4,
     * out[1]=0x82, out[2]=0x01, out[3]=0x2C, 304 bytes in all. For 20: header 2, out[1]=20, 22
     * bytes.
     */
    private static byte[] tlv(int tag, int length) {
        int header = length < 0x80 ? 2 : 4;
        byte[] out = new byte[header + length];
        out[0] = (byte) tag;
        if (length < 0x80) {
            out[1] = (byte) length;
        } else {
            out[1] = (byte) 0x82;
            out[2] = (byte) (length >> 8);
            out[3] = (byte) length;
        }
        for (int i = header; i < out.length; i++) {
            // The filler is i*7 cut to a byte; its values vary, so a wrong offset in the read data
            // would show in the comparison.
            out[i] = (byte) (i * 7);
        }
        return out;
    }
}
