/*
 * Adds DG15 and DG16 to the base DG flag set for the EPassport variant and extends the JSON writer
 * and reader with those two keys. Instances come from defaultSettingsInstance or from the fromJson
 * overloads, which fall back to the defaults on null, empty or unparseable input.
 */
package com.ralnevio.documentreader.api.params.rfid.dg;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EPassportDataGroups extends DataGroups {

    private boolean mDG15;
    private boolean mDG16;

    /**
     * Turns on DG1, DG2, DG5, DG7 and DG11 to DG15; every other flag, including DG16, keeps its
     * false field default.
     */
    public static EPassportDataGroups defaultSettingsInstance() {
        EPassportDataGroups instance = new EPassportDataGroups();
        instance.setDG1(true);
        instance.setDG2(true);
        instance.setDG5(true);
        instance.setDG7(true);
        instance.setDG11(true);
        instance.setDG12(true);
        instance.setDG13(true);
        instance.setDG14(true);
        instance.setDG15(true);
        return instance;
    }

    /**
     * Appends DG15 and DG16 to the base object. If the base returned null, only those two keys are
     * written, so the result is never null.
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
     * Base flags are read first, then DG15 and DG16, each false when absent.
     */
    @Override
    protected void updateDGsFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        super.updateDGsFromJson(jsonObject);
        mDG15 = jsonObject.optBoolean("DG15");
        mDG16 = jsonObject.optBoolean("DG16");
    }

    @NonNull
    public static EPassportDataGroups fromJson(String json) {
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

    /**
     * A non-null object is read as it is, so absent keys become false rather than taking the
     * defaults.
     */
    public static EPassportDataGroups fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return defaultSettingsInstance();
        }

        EPassportDataGroups ePassportDataGroups = new EPassportDataGroups();
        ePassportDataGroups.updateDGsFromJson(jsonObject);
        return ePassportDataGroups;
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
}
