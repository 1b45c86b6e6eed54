/*
 * Picks the multi-page or the single-image reader.process overload, depending on which constructor
 * built the task. The core's reply is parsed with DocReaderResultsJsonParser, and any exception
 * becomes a map with action 3 and the wrapped error. Parsed results replace
 * reader.documentReaderResults on the background thread. onPostExecute then gives the action,
 * results and error to the completion on the main thread.
 */
package com.ralnevio.documentreader.api;

import android.os.AsyncTask;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.params.ImageInputParam;
import com.ralnevio.documentreader.api.parser.DocReaderResultsJsonParser;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one image, or a set of pages, to the core in the background and reports the parsed reply
 * to its own completion. The result map always holds an Integer "action".
 */
class RecognitionTask extends AsyncTask<Void, Object, Map<String, Object>> {
    private final byte[] image;
    private final CoreImageData[] images;
    private final ImageInputParam params;
    private final int coreFunctionality;
    private final IDocumentReaderCompletion completion;
    /**
     * volatile because it is set on the main thread and isFinished may be called from other
     * threads.
     */
    private volatile boolean finished;

    RecognitionTask(byte[] image, ImageInputParam params, int coreFunctionality, IDocumentReaderCompletion completion) {
        this.image = image;
        // Exactly one of image and images is non-null. doInBackground chooses the overload by
        // testing images.
        this.images = null;
        this.params = params;
        this.coreFunctionality = coreFunctionality;
        this.completion = completion;
    }

    RecognitionTask(CoreImageData[] images, ImageInputParam params, int coreFunctionality, IDocumentReaderCompletion completion) {
        this.image = null;
        this.images = images;
        this.params = params;
        this.coreFunctionality = coreFunctionality;
        this.completion = completion;
    }

    /**
     * True once the completion has been called.
     */
    boolean isFinished() {
        return finished;
    }

    @Override
    protected Map<String, Object> doInBackground(Void... voids) {
        DocumentReader reader = DocumentReader.Instance();
        Map<String, Object> result;
        try {
            String reply = images != null
                    ? reader.process(images, params, coreFunctionality)
                    : reader.process(image, params, coreFunctionality);
            // The keys read below and in onPostExecute are "action", "docReaderResults" and
            // "error".
            result = DocReaderResultsJsonParser.parseCoreResults(reply);
        } catch (Exception e) {
            RegulaLog.d(e);
            result = new HashMap<>();
            // 3 is among the actions (1, 2, 3) that callers such as the crop and chip screens
            // treat as ending a recognition.
            result.put("action", 3);
            result.put("error", new DocumentReaderException(e));
        }
        DocumentReaderResults results = (DocumentReaderResults) result.get("docReaderResults");
        if (results != null) {
            // The session id given at startNewSession stays with the session's results.
            if (reader.documentReaderResults != null) {
                results.videoCaptureSessionId = reader.documentReaderResults.videoCaptureSessionId;
            }
            // The reader's results are replaced before the completion runs, so inside onCompleted
            // reader.documentReaderResults already holds these results.
            reader.documentReaderResults = results;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        // Set before the callback, so isFinished returns true inside the completion.
        finished = true;
        // A task without a completion still stores its results on the reader.
        if (completion != null) {
            // action is unboxed to int, so every map that reaches here must hold it.
            completion.onCompleted((Integer) result.get("action"),
                    (DocumentReaderResults) result.get("docReaderResults"),
                    (DocumentReaderException) result.get("error"));
        }
    }
}
