/*
 * Extends the DG flag set with DG15 to DG21 for the EID variant, adding them to the JSON writer
 * and reader after the base class handles DG1 to DG14. The static fromJson overloads chain from a
 * string to a JSONObject to a fresh instance filled by updateDGsFromJson. Whenever the input is
 * null, empty or fails to parse, they return defaultSettingsInstance instead.
 */
package com.ralnevio.documentreader.api.params.rfid.dg;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EIDDataGroups extends DataGroups {

    /**
     * These extra flags go beyond the base fourteen and are private, so only this class's
     * accessors and JSON methods touch them.
     */
    private boolean mDG15;
    private boolean mDG16;
    private boolean mDG17;
    private boolean mDG18;
    private boolean mDG19;
    private boolean mDG20;
    private boolean mDG21;

    /**
     * Sets all twenty-one flags explicitly: DG1 to DG12 and DG17 to DG21 on, DG13 to DG16 off.
     */
    public static EIDDataGroups defaultSettingsInstance() {
        EIDDataGroups instance = new EIDDataGroups();
        instance.setDG1(true);
        instance.setDG2(true);
        instance.setDG3(true);
        instance.setDG4(true);
        instance.setDG5(true);
        instance.setDG6(true);
        instance.setDG7(true);
        instance.setDG8(true);
        instance.setDG9(true);
        instance.setDG10(true);
        instance.setDG11(true);
        instance.setDG12(true);
        instance.setDG13(false);
        instance.setDG14(false);
        instance.setDG15(false);
        instance.setDG16(false);
        instance.setDG17(true);
        instance.setDG18(true);
        instance.setDG19(true);
        instance.setDG20(true);
        instance.setDG21(true);
        return instance;
    }

    /**
     * Starts from the base object so that DG1 to DG21 end up in one object. If the base returned
     * null, a new object is used and only the seven extra keys are written, so unlike the base
     * this never returns null.
     */
    @Override
    protected JSONObject toJsonObject() {
        JSONObject dgJson = super.toJsonObject();
        if (dgJson == null) {
            dgJson = new JSONObject();
        }
        try {
            dgJson.put("DG15", isDG15());
            dgJson.put("DG16", isDG16());
            dgJson.put("DG17", isDG17());
            dgJson.put("DG18", isDG18());
            dgJson.put("DG19", isDG19());
            dgJson.put("DG20", isDG20());
            dgJson.put("DG21", isDG21());
        } catch (JSONException e) {
            RegulaLog.d(e);
        }
        return dgJson;
    }

    @Nullable
    @Override
    public String toJson() {
        JSONObject jsonObject = toJsonObject();
        return jsonObject != null ? jsonObject.toString() : null;
    }

    /**
     * Calls the base first so that DG1 to DG14 are set, then overwrites DG15 to DG21; a missing
     * key becomes false, not its default value.
     */
    @Override
    protected void updateDGsFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        super.updateDGsFromJson(jsonObject);
        mDG15 = jsonObject.optBoolean("DG15");
        mDG16 = jsonObject.optBoolean("DG16");
        mDG17 = jsonObject.optBoolean("DG17");
        mDG18 = jsonObject.optBoolean("DG18");
        mDG19 = jsonObject.optBoolean("DG19");
        mDG20 = jsonObject.optBoolean("DG20");
        mDG21 = jsonObject.optBoolean("DG21");
    }

    /**
     * A string that parses to {} yields all flags false, whereas null or "" yields the defaults. A
     * parse error is logged and also yields the defaults.
     */
    @NonNull
    public static EIDDataGroups fromJson(String json) {
        if (json == null || json.isEmpty()) {
            return defaultSettingsInstance();
        }
        try {
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return defaultSettingsInstance();
    }

    @NonNull
    public static EIDDataGroups fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return defaultSettingsInstance();
        }

        EIDDataGroups eidDataGroups = new EIDDataGroups();
        eidDataGroups.updateDGsFromJson(jsonObject);
        return eidDataGroups;
    }


    public boolean isDG15() {
        return mDG15;
    }

    public void setDG15(boolean DG15) {
        mDG15 = DG15;
    }

    public boolean isDG16() {
        return mDG16;
    }

    public void setDG16(boolean DG16) {
        mDG16 = DG16;
    }

    public boolean isDG17() {
        return mDG17;
    }

    public void setDG17(boolean DG17) {
        mDG17 = DG17;
    }

    public boolean isDG18() {
        return mDG18;
    }

    public void setDG18(boolean DG18) {
        mDG18 = DG18;
    }

    public boolean isDG19() {
        return mDG19;
    }

    public void setDG19(boolean DG19) {
        mDG19 = DG19;
    }

    public boolean isDG20() {
        return mDG20;
    }

    public void setDG20(boolean DG20) {
        mDG20 = DG20;
    }

    public boolean isDG21() {
        return mDG21;
    }

    public void setDG21(boolean DG21) {
        mDG21 = DG21;
    }
}
