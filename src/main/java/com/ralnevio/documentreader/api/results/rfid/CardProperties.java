/*
 * Holds the properties of an RFID card as flat ints, strings and two booleans, each mapped one to
 * one onto a JSON key, and converts them in both directions. There is no nesting, so fromJson and
 * toJson are plain key-by-key copies that must name the same keys for a round trip to hold. Errors
 * are caught and give null.
 */
package com.ralnevio.documentreader.api.results.rfid;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class CardProperties {
    public int aTQA;
    @Nullable
    public String aTQB;
    @Nullable
    public String aTR;
    @Nullable
    public String baudrate1;
    @Nullable
    public String baudrate2;
    public int bitRateR;
    public int bitRateS;
    public int chipTypeA;
    public int mifareMemory;
    public int rfidType;
    public int sAK;
    public boolean support4;
    public boolean supportMifare;
    @Nullable
    public String uID;

    @Nullable
    public static CardProperties fromJson(String serialized)
    {
        if (serialized == null || serialized.isEmpty())
            return null;

        CardProperties props = null;
        try {
            // Any exception while parsing the text is caught and the method returns null.
            props = fromJson(new JSONObject(serialized));
        }
        catch (Exception ex) {
            RegulaLog.d(ex);
        }

        return props;
    }

    @Nullable
    public static CardProperties fromJson(JSONObject obj)
    {
        if (obj == null)
            return null;

        CardProperties props = new CardProperties();
        // JSON keys differ in spelling from the fields, e.g. "ATQ_A" fills aTQA and "RFID_Type"
        // fills rfidType; missing ints read as 0, missing booleans as false and missing strings as
        // "".
        props.aTQA = obj.optInt("ATQ_A");
        props.aTQB = obj.optString("ATQ_B");
        props.aTR = obj.optString("ATR");
        props.baudrate1 = obj.optString("Baudrate1");
        props.baudrate2 = obj.optString("Baudrate2");
        props.bitRateR = obj.optInt("BitRateR");
        props.bitRateS = obj.optInt("BitRateS");
        props.chipTypeA = obj.optInt("ChipType_A");
        props.mifareMemory = obj.optInt("MifareMemory");
        props.rfidType = obj.optInt("RFID_Type");
        props.sAK = obj.optInt("SAK");
        props.support4 = obj.optBoolean("Support_4");
        props.supportMifare = obj.optBoolean("Support_Mifare");
        props.uID = obj.optString("UID");

        return props;
    }

    @Nullable
    public String toJson()
    {
        try {
            JSONObject obj = new JSONObject();
            // Writes the same fourteen keys that fromJson reads; string fields that are null are
            // left out, because org.json drops null values on put.
            obj.put("ATQ_A", aTQA);
            obj.put("ATQ_B", aTQB);
            obj.put("ATR", aTR);
            obj.put("Baudrate1", baudrate1);
            obj.put("Baudrate2", baudrate2);
            obj.put("BitRateR", bitRateR);
            obj.put("BitRateS", bitRateS);
            obj.put("ChipType_A", chipTypeA);
            obj.put("MifareMemory", mifareMemory);
            obj.put("RFID_Type", rfidType);
            obj.put("SAK", sAK);
            obj.put("Support_4", support4);
            obj.put("Support_Mifare", supportMifare);
            obj.put("UID", uID);
            return obj.toString();
        }
        catch (Exception ex) {
            RegulaLog.d(ex);
        }

        return null;
    }
}
