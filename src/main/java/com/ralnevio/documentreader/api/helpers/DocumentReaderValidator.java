/*
 * Every public check returns true only when the reader call may go ahead. The overloads differ
 * just in what counts as present input, and they funnel into checkProcessing or the activity-start
 * check, optionally followed by checkRfid. Checks stop at the first failure, so the completion
 * hears only about the earliest problem.
 */
package com.ralnevio.documentreader.api.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.CoreImageData;
import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;

/**
 * Input checks before a reader call. A failed check is reported once to the completion as action
 * 3, with code 2 for a null argument and 1 for a state error, and the caller then returns.
 */
public final class DocumentReaderValidator {

    private DocumentReaderValidator() {
    }

    public static boolean performProcessingInputCheck(IDocumentReaderCompletion completion, Bitmap bitmap) {
        return checkProcessing(completion, bitmap != null, "Bitmap");
    }

    public static boolean performProcessingInputCheck(IDocumentReaderCompletion completion, Bitmap[] bitmaps) {
        // An empty array fails like a null one or one with a null element; {bmp, null} reports
        // "Bitmaps cannot be null or empty".
        return checkProcessing(completion, hasNoNulls(bitmaps), "Bitmaps");
    }

    public static boolean performProcessingInputCheck(IDocumentReaderCompletion completion, CoreImageData[] images) {
        return checkProcessing(completion, hasNoNulls(images), "Images");
    }

    public static boolean performProcessingInputCheck(IDocumentReaderCompletion completion, byte[] image) {
        // A zero-length array also counts as missing.
        return checkProcessing(completion, image != null && image.length > 0, "Image");
    }

    public static boolean performProcessingInputCheck(IDocumentReaderCompletion completion, IUniversalNfcTag tag, boolean rfid) {
        // The && chain runs checkRfid only when rfid is true and the tag check passed, so no call
        // reports two failures.
        return checkProcessing(completion, tag != null, "Tag") && (!rfid || checkRfid(completion));
    }

    public static boolean performActivityStartInputCheck(Context context, IDocumentReaderCompletion completion, boolean alreadyShowing) {
        // With no completion there is nowhere to report, so it only logs and returns false.
        if (completion == null) {
            RegulaLog.d("Completion is null, ignore");
            return false;
        }
        // Context is tested before readiness, whereas checkProcessing tests readiness before the
        // input.
        if (context == null) {
            return fail(completion, 2, "Context cannot be null");
        }
        if (!DocumentReader.Instance().getDocumentReaderIsReady()) {
            return fail(completion, 1, "Document Reader is not initialized");
        }
        // The caller supplies this flag; the class keeps no state of its own.
        if (alreadyShowing) {
            return fail(completion, 1, "Document Reader screen is already showing");
        }
        return true;
    }

    public static boolean performActivityStartInputCheck(Context context, IDocumentReaderCompletion completion, boolean alreadyReading, boolean rfid) {
        // The third argument is passed on as alreadyShowing.
        return performActivityStartInputCheck(context, completion, alreadyReading) && (!rfid || checkRfid(completion));
    }

    private static boolean checkProcessing(IDocumentReaderCompletion completion, boolean inputPresent, String inputName) {
        if (completion == null) {
            RegulaLog.d("Completion is null, ignore");
            return false;
        }
        // Readiness comes first, so an uninitialized reader given null input reports code 1, not
        // 2.
        if (!DocumentReader.Instance().getDocumentReaderIsReady()) {
            return fail(completion, 1, "Document Reader is not initialized");
        }
        if (!inputPresent) {
            return fail(completion, 2, inputName + " cannot be null or empty");
        }
        return true;
    }

    private static boolean checkRfid(IDocumentReaderCompletion completion) {
        if (!DocumentReader.Instance().isRFIDAvailableForUse()) {
            return fail(completion, 1, "RFID is not available for use");
        }
        return true;
    }

    private static boolean hasNoNulls(Object[] items) {
        // Null and empty arrays are rejected before the element scan.
        if (items == null || items.length == 0) {
            return false;
        }
        for (Object item : items) {
            if (item == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Always returns false so callers can return this result directly.
     */
    private static boolean fail(IDocumentReaderCompletion completion, int code, String message) {
        RegulaLog.d(message);
        completion.onCompleted(3, null, new DocumentReaderException(code, message));
        return false;
    }
}
