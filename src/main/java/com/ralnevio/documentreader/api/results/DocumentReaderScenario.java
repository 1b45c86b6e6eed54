package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

/**
 * Name, caption and description of a scenario, read from the same JSON object as
 * DocumentReaderScenarioFull.
 */
public class DocumentReaderScenario {
    public String name;
    public String caption;
    public String description;

    /**
     * Returns null on null or malformed input.
     */
    public static DocumentReaderScenario fromJson(String string) {
        try {
            JSONObject json = new JSONObject(string);
            DocumentReaderScenario scenario = new DocumentReaderScenario();
            scenario.name = json.optString("name");
            scenario.caption = json.optString("caption");
            // The description sits under the short key "desc". Any missing key reads as an empty
            // string, never null.
            scenario.description = json.optString("desc");
            return scenario;
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }
}
