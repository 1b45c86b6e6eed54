/*
 * Runs core initialisation off the main thread by passing the licence bytes and an {"initParam":
 * ...} JSON built from the reader's storagePath and applicationPath to coreWrapper.Process, and
 * keeps the raw reply. onPostExecute hands that reply to onCoreReply on the main thread. That
 * method either records a failure status, or fills the reader's version, scenarios, licence, init
 * response, NFC flag and transceiver and then marks the reader ready. Each path through
 * onCoreReply ends in a single onInitCompleted call on whichever completion is set at that time.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.completions.IDocumentReaderInitCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.params.InitParam;
import com.ralnevio.documentreader.api.results.DocReaderVersion;
import com.ralnevio.documentreader.api.results.DocumentReaderScenario;
import com.ralnevio.documentreader.api.results.DocumentReaderScenarioFull;
import com.ralnevio.documentreader.api.utils.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hands the licence and the paths to the core, then applies its reply to the reader.
 */
class InitTask extends AsyncTask<Void, Object, Void> {
    /**
     * The operation code that coreWrapper.Process receives for initialisation.
     */
    static final int CORE_INIT = 12100;

    private final Context context;
    private final byte[] license;
    private IDocumentReaderInitCompletion completion;
    /**
     * Written in doInBackground and read in onPostExecute. It stays null when Process throws.
     */
    private String coreReply;

    InitTask(Context context, byte[] license, IDocumentReaderInitCompletion completion) {
        // Keeps the application context rather than the caller's, so the task does not hold an
        // activity alive.
        this.context = context.getApplicationContext();
        this.license = license;
        this.completion = completion;
    }

    void setNewCompletion(IDocumentReaderInitCompletion completion) {
        this.completion = completion;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        DocumentReader reader = DocumentReader.Instance();
        JSONObject params = new JSONObject();
        Common.safePutKeyValue(params, "initParam", new InitParam(reader.storagePath, reader.applicationPath).toJson());
        try {
            // A failure is only logged here. The null reply then makes onCoreReply report failure.
            coreReply = reader.coreWrapper.Process(context, CORE_INIT, license, params.toString());
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onCoreReply(coreReply);
    }

    /**
     * A reply with an "error" refuses init with the core's message; any other reply readies the
     * reader with the version, scenarios and capabilities it holds.
     */
    void onCoreReply(String reply) {
        DocumentReader reader = DocumentReader.Instance();
        JSONObject json = null;
        try {
            json = new JSONObject(reply);
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        // A null reply or one that is not JSON leaves json null. Any reply carrying an "error" key
        // also fails, whatever its value.
        if (json == null || json.has("error")) {
            String message = json == null ? "Core initialization failed" : json.optString("error");
            RegulaLog.d("Document Reader init failed: " + message);
            // The failure message stays readable as the reader's status after the callback.
            reader.documentReaderStatus = message;
            completion.onInitCompleted(false, new DocumentReaderException(1, message));
            return;
        }
        reader.version = DocReaderVersion.fromJson(json.optJSONObject("version"));
        List<DocumentReaderScenario> scenarios = new ArrayList<>();
        List<DocumentReaderScenarioFull> scenariosFull = new ArrayList<>();
        JSONArray scenariosJson = json.optJSONArray("scenarios");
        // A missing "scenarios" array ends the loop at once and leaves both lists empty.
        for (int i = 0; scenariosJson != null && i < scenariosJson.length(); i++) {
            String scenarioJson = scenariosJson.optString(i);
            DocumentReaderScenario scenario = DocumentReaderScenario.fromJson(scenarioJson);
            DocumentReaderScenarioFull scenarioFull = DocumentReaderScenarioFull.fromJson(scenarioJson);
            // An element is kept only if both parsers accept it, so the two lists always have the
            // same length and stay aligned index by index.
            if (scenario != null && scenarioFull != null) {
                scenarios.add(scenario);
                scenariosFull.add(scenarioFull);
            }
        }
        reader.availableScenarios = scenarios;
        reader.availableScenariosFull = scenariosFull;
        reader.license = License.fromJson(json.optJSONObject("license"));
        reader.initializationResponse = InitializationResponse.fromJson(json);
        // This flag reflects whether the device has an NFC adapter, independent of what the
        // licence reports.
        reader.isNativeNfcAvailable = NfcAdapter.getDefaultAdapter(context) != null;
        reader.universalDataTransceiver = new UniversalDataTransceiver();
        // The transceiver is registered with the core before the ready flag is set.
        reader.coreWrapper.SetSender(reader.universalDataTransceiver);
        reader.documentReaderStatus = "Ready";
        // Ready is set last, so anything that sees the reader ready also sees every field above.
        reader.setDocumentReaderIsReady(true);
        RegulaLog.d("===Document Reader init finished===");
        completion.onInitCompleted(true, null);
    }
}
