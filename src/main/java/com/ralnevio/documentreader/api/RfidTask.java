package com.ralnevio.documentreader.api;

import android.os.AsyncTask;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.completions.IRfidReaderRequest;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.parser.DocReaderResultsJsonParser;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.utils.Common;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads the chip through the core in the background and reports to the RFID completion. The core
 * reaches the chip through the reader's transceiver, which holds the real tag, so the tag given
 * here is not used. The session data joins the reader's current results; a reply without session
 * data ends with action 3.
 */
class RfidTask extends AsyncTask<Void, Object, Map<String, Object>> {

    RfidTask(IUniversalNfcTag tag) {
    }

    @Override
    protected Map<String, Object> doInBackground(Void... voids) {
        DocumentReader reader = DocumentReader.Instance();
        Map<String, Object> result = new HashMap<>();
        try {
            // Asked off the main thread, so the answer may wait for the user.
            IRfidReaderRequest request = reader.rfidRequestCompletion;
            // With no request set, reading goes ahead without asking. A false answer ends with
            // action 2, no results, and no call to the core.
            if (request != null && !request.onRequestReceived()) {
                result.put("action", 2);
                return result;
            }
            JSONObject json = new JSONObject();
            Common.safePutKeyValue(json, DocumentReader.PROCESS_PARAM, reader.processParams().getRfidCoreJson());
            Common.safePutKeyValue(json, "rfidScenario", reader.rfidScenario().toJson());
            String reply = reader.coreWrapper.ReadRFID(json.toString());
            result = DocReaderResultsJsonParser.parseCoreResults(reply);
            DocumentReaderResults parsed = (DocumentReaderResults) result.get("docReaderResults");
            if (parsed == null || parsed.rfidSessionData == null) {
                result.clear();
                result.put("action", 3);
                result.put("error", new DocumentReaderException(1, "No RFID session data in the core reply: " + reply));
                return result;
            }
            // With no current results this throws, and the catch reports action 3.
            reader.documentReaderResults.rfidSessionData = parsed.rfidSessionData;
            // The parser's action is kept, but the results reported are the reader's own results
            // with the new session data.
            result.put("docReaderResults", reader.documentReaderResults);
        } catch (Exception e) {
            RegulaLog.d(e);
            result.clear();
            result.put("action", 3);
            result.put("error", new DocumentReaderException(e));
        }
        return result;
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        // Runs on the main thread, after doInBackground has updated the reader's results.
        DocumentReader.Instance().notifyRfidClient((Integer) result.get("action"),
                (DocumentReaderResults) result.get("docReaderResults"),
                (DocumentReaderException) result.get("error"));
    }
}
