package com.soldeza.iso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Random;

public class WsqUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void compressThenDecompressGivesBackTheImage() {
        byte[] image = new byte[256 * 360];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) ((i / 256 / 6 + i % 256 / 9) % 4 * 60);
        }
        String file = new File(tmp.getRoot(), "finger.wsq").getPath();

        assertTrue(new WsqUtils().compressWSQ(image, file));
        assertArrayEquals(image, new WsqUtils().decompressWSQ(file));
    }

    @Test
    public void noisyGreyPrintComesBackWithinOneGreyLevel() {
        byte[] image = new byte[256 * 360];
        Random noise = new Random(15);
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) ((i / 256 / 6 + i % 256 / 9) % 4 * 60 + noise.nextInt(76));
        }
        String file = new File(tmp.getRoot(), "noisy.wsq").getPath();

        assertTrue(new WsqUtils().compressWSQ(image, file));
        byte[] back = new WsqUtils().decompressWSQ(file);
        for (int i = 0; i < image.length; i++) {
            assertTrue(Math.abs((image[i] & 0xff) - (back[i] & 0xff)) <= 1);
        }
    }

    @Test
    public void missingFileAndEmptyImageFail() {
        assertNull(new WsqUtils().decompressWSQ(new File(tmp.getRoot(), "missing.wsq").getPath()));
        assertFalse(new WsqUtils().compressWSQ(new byte[0], new File(tmp.getRoot(), "empty.wsq").getPath()));
    }
}
