/*
 * Callback that receives the outcome of a reading call.
 */
package com.ralnevio.documentreader.api.completions;

import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

/**
 * Action codes: 0 in progress, 1 finished, 2 cancelled, 3 error.
 */
public interface IDocumentReaderCompletion {
    /**
     * The validator passes action 3, null results and an exception here.
     */
    void onCompleted(int action, DocumentReaderResults results, DocumentReaderException error);
}
