/*
 * Supplies the EDL variant of the DG flag set, with DG1 to DG6 and DG11 to DG14 on by default and
 * DG7 to DG10 left false. It builds instances from JSON text or objects and falls back to those
 * defaults when the input is null, empty or unparseable.
 */
package com.ralnevio.documentreader.api.params.rfid.dg;

import androidx.annotation.NonNull;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class EDLDataGroups extends DataGroups {

    public static EDLDataGroups defaultSettingsInstance() {
        EDLDataGroups instance = new EDLDataGroups();
        instance.setDG1(true);
        instance.setDG2(true);
        instance.setDG3(true);
        instance.setDG4(true);
        instance.setDG5(true);
        instance.setDG6(true);
        instance.setDG11(true);
        instance.setDG12(true);
        instance.setDG13(true);
        instance.setDG14(true);
        return instance;
    }

    @Override
    protected void updateDGsFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        super.updateDGsFromJson(jsonObject);
    }

    /**
     * The two fallbacks differ: an empty string gives the defaults, but "{}" parses and gives
     * every flag false, because the object path reads absent keys as false.
     */
    @NonNull
    public static EDLDataGroups fromJson(String json) {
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
    public static EDLDataGroups fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return defaultSettingsInstance();
        }

        EDLDataGroups edlDataGroups = new EDLDataGroups();
        edlDataGroups.updateDGsFromJson(jsonObject);
        return edlDataGroups;
    }

}
