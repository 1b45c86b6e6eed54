package com.ralnevio.documentreader.api.errors;

/**
 * Error reported to the completions. Codes: 0 image too big, 1 a state or core failure, 2 a null
 * argument. Only the Throwable constructor sets a cause, so initCause stays usable after the others.
 */
public class DocumentReaderException extends Exception {
    private final int errorCode;

    public DocumentReaderException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public DocumentReaderException(int errorCode) {
        // Leaves the message null.
        super();
        this.errorCode = errorCode;
    }

    public DocumentReaderException(String message) {
        // A message without a code counts as code 1.
        this(1, message);
    }

    public DocumentReaderException(Throwable cause) {
        // Always code 1; the message becomes the cause's toString().
        super(cause);
        this.errorCode = 1;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
