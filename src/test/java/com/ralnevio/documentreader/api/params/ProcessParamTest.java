/*
 * Tests ProcessParam's JSON handling. It checks a full round trip through toJson and fromJson, and
 * fromJson with partial, null and malformed input. It also checks the two reduced forms sent to
 * the core, getCoreJson and getRfidCoreJson. Those forms turn second-based timeouts into whole
 * milliseconds and leave out settings that the core does not use.
 */
package com.ralnevio.documentreader.api.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProcessParamTest {

    @Test
    public void jsonRoundTripAndPartialInput() throws Exception {
        ProcessParam param = new ProcessParam();
        param.scenario = "Mrz";
        param.uvTorchEnabled = true;
        param.multipageProcessing = true;
        param.documentIDList = new int[]{1, 2};
        param.doBarcodes = new String[]{"pdf417"};
        param.fieldTypesFilter = new int[]{5};
        param.customParams = new JSONObject("{\"k\":1}");
        param.captureButtonScenario = "Locate";
        param.sessionLogFolder = "/logs";
        param.minDPI = 300;
        // The angle is set to -1 so the round trip can show it reads back as null rather than as
        // the number.
        param.perspectiveAngle = -1;
        // timeout is a Double in seconds, and the round trip keeps the fraction.
        param.timeout = 2.5;
        param.barcodeParserType = 3;
        param.checkHologram = true;
        param.logs = true;

        String json = param.toJson();
        // The logs flag is written under the key "log", not "logs".
        assertTrue(new JSONObject(json).getBoolean("log"));
        ProcessParam back = new ProcessParam().fromJson(json);
        // Comparing the whole JSON strings proves every field set above survives the round trip.
        assertEquals(json, back.toJson());
        assertEquals(Double.valueOf(2.5), back.timeout);
        assertNull(back.perspectiveAngle);

        // a partial object resets the flags but keeps the arrays and folders already set
        back.fromJson("{\"scenario\":\"Ocr\"}");
        assertEquals("Ocr", back.getScenario());
        assertFalse(back.uvTorchEnabled);
        assertNull(back.timeout);
        assertEquals(2, back.documentIDList.length);
        assertEquals("/logs", back.sessionLogFolder);
        String before = back.toJson();
        // A null argument and a truncated object both leave the object unchanged, and fromJson
        // returns the same instance so the calls chain.
        assertEquals(before, back.fromJson(null).fromJson("{bad").toJson());
    }

    @Test
    public void coreJsonConvertsTimeoutsAndDropsLocalSettings() throws Exception {
        ProcessParam param = new ProcessParam();
        param.timeout = 2.5;
        param.timeoutFromFirstDetect = 1.25;
        // A negative timeout is set so the core JSON can be shown to leave it out.
        param.timeoutFromFirstDocType = -1.0;
        param.captureButtonScenario = "Locate";
        param.manualCrop = true;
        param.debugSaveRFIDSession = true;

        JSONObject core = new JSONObject(param.getCoreJson());
        // Seconds become milliseconds: 2.5 gives 2500 and 1.25 gives 1250.
        assertEquals(2500, core.getInt("timeout"));
        assertEquals(1250, core.getInt("timeoutFromFirstDetect"));
        assertFalse(core.has("timeoutFromFirstDocType"));
        // The capture button scenario is a local setting and is not sent to the core.
        assertFalse(core.has("captureButtonScenario"));
        // no known scenario allows manual crop, so the core is not asked for it
        assertFalse(core.has("manualCrop"));
        // The full JSON still keeps manualCrop, so only the core form drops it.
        assertTrue(param.toJSONObject().getBoolean("manualCrop"));

        JSONObject rfid = new JSONObject(param.getRfidCoreJson());
        // The RFID form has doLex true without the test setting it, carries the debug session
        // flag, and uses the same millisecond timeout as the core form.
        assertTrue(rfid.getBoolean("doLex"));
        assertTrue(rfid.getBoolean("debugSaveRFIDSession"));
        assertEquals(2500, rfid.getInt("timeout"));
    }
}
