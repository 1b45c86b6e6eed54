/*
 * Holds fourteen boolean flags, DG1 to DG14, and converts them to and from a flat JSON object
 * keyed by the flag names. toJson builds on toJsonObject, which subclasses override to append
 * their own keys. updateDGsFromJson is the read side, and subclasses extend it after calling this
 * version. Any failure while building or reading is logged through RegulaLog and swallowed rather
 * than thrown.
 */
package com.ralnevio.documentreader.api.params.rfid.dg;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public abstract class DataGroups {

    /**
     * Flags start false. The subclasses' default factories turn on the ones they want, and
     * updateDGsFromJson overwrites all fourteen at once.
     */
    protected boolean mDG1;
    protected boolean mDG2;
    protected boolean mDG3;
    protected boolean mDG4;
    protected boolean mDG5;
    protected boolean mDG6;
    protected boolean mDG7;
    protected boolean mDG8;
    protected boolean mDG9;
    protected boolean mDG10;
    protected boolean mDG11;
    protected boolean mDG12;
    protected boolean mDG13;
    protected boolean mDG14;

    /**
     * Writes every flag under its own name, so with only DG1 set the result has DG1 true and the
     * other thirteen keys false. If any put fails it returns null rather than a partial object, so
     * callers must check for null.
     */
    @Nullable
    protected JSONObject toJsonObject() {
        try {
            JSONObject dgJson = new JSONObject();
            dgJson.put("DG1", isDG1());
            dgJson.put("DG2", isDG2());
            dgJson.put("DG3", isDG3());
            dgJson.put("DG4", isDG4());
            dgJson.put("DG5", isDG5());
            dgJson.put("DG6", isDG6());
            dgJson.put("DG7", isDG7());
            dgJson.put("DG8", isDG8());
            dgJson.put("DG9", isDG9());
            dgJson.put("DG10", isDG10());
            dgJson.put("DG11", isDG11());
            dgJson.put("DG12", isDG12());
            dgJson.put("DG13", isDG13());
            dgJson.put("DG14", isDG14());
            return dgJson;

        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }

    /**
     * Serialises through toJsonObject, so a subclass override of that method is used here too;
     * null is passed on when the object could not be built.
     */
    @Nullable
    public String toJson() {
        JSONObject jsonObject = toJsonObject();
        return jsonObject != null ? jsonObject.toString() : null;
    }

    /**
     * Replaces all fourteen flags, not only those present in the object, because optBoolean gives
     * false for a missing key. For example, {"DG2":true} leaves DG1 false even if it was true
     * before. A null object leaves the instance untouched.
     */
    protected void updateDGsFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            mDG1 = jsonObject.optBoolean("DG1");
            mDG2 = jsonObject.optBoolean("DG2");
            mDG3 = jsonObject.optBoolean("DG3");
            mDG4 = jsonObject.optBoolean("DG4");
            mDG5 = jsonObject.optBoolean("DG5");
            mDG6 = jsonObject.optBoolean("DG6");
            mDG7 = jsonObject.optBoolean("DG7");
            mDG8 = jsonObject.optBoolean("DG8");
            mDG9 = jsonObject.optBoolean("DG9");
            mDG10 = jsonObject.optBoolean("DG10");
            mDG11 = jsonObject.optBoolean("DG11");
            mDG12 = jsonObject.optBoolean("DG12");
            mDG13 = jsonObject.optBoolean("DG13");
            mDG14 = jsonObject.optBoolean("DG14");
        } catch (Exception e) {
            RegulaLog.d(e);
        }
    }

    /**
     * toJsonObject reads the flags through these getters, so a subclass that overrides one changes
     * what gets serialised.
     */
    public boolean isDG1() {
        return mDG1;
    }

    public void setDG1(boolean DG1) {
        mDG1 = DG1;
    }

    public boolean isDG2() {
        return mDG2;
    }

    public void setDG2(boolean DG2) {
        mDG2 = DG2;
    }

    public boolean isDG3() {
        return mDG3;
    }

    public void setDG3(boolean DG3) {
        mDG3 = DG3;
    }

    public boolean isDG4() {
        return mDG4;
    }

    public void setDG4(boolean DG4) {
        mDG4 = DG4;
    }

    public boolean isDG5() {
        return mDG5;
    }

    public void setDG5(boolean DG5) {
        mDG5 = DG5;
    }

    public boolean isDG6() {
        return mDG6;
    }

    public void setDG6(boolean DG6) {
        mDG6 = DG6;
    }

    public boolean isDG7() {
        return mDG7;
    }

    public void setDG7(boolean DG7) {
        mDG7 = DG7;
    }

    public boolean isDG8() {
        return mDG8;
    }

    public void setDG8(boolean DG8) {
        mDG8 = DG8;
    }

    public boolean isDG9() {
        return mDG9;
    }

    public void setDG9(boolean DG9) {
        mDG9 = DG9;
    }

    public boolean isDG10() {
        return mDG10;
    }

    public void setDG10(boolean DG10) {
        mDG10 = DG10;
    }

    public boolean isDG11() {
        return mDG11;
    }

    public void setDG11(boolean DG11) {
        mDG11 = DG11;
    }

    public boolean isDG12() {
        return mDG12;
    }

    public void setDG12(boolean DG12) {
        mDG12 = DG12;
    }

    public boolean isDG13() {
        return mDG13;
    }

    public void setDG13(boolean DG13) {
        mDG13 = DG13;
    }

    public boolean isDG14() {
        return mDG14;
    }

    public void setDG14(boolean DG14) {
        mDG14 = DG14;
    }
}
