package com.ralnevio.documentreader.api.parser;

/**
 * Combines result statuses (0 failed, 1 ok, 2 not done): a failure wins, then a success; 2 and
 * any other code change nothing.
 */
public final class DocReaderStatusVerifier {

    private DocReaderStatusVerifier() {
    }

    public static int verifyResultStatus(int status, int current) {
        // Order matters: 0 is checked first, so (1, 0) gives 0 and (1, 2) gives 1.
        if (status == 0 || current == 0) {
            return 0;
        }
        if (status == 1 || current == 1) {
            return 1;
        }
        return 2;
    }
}
