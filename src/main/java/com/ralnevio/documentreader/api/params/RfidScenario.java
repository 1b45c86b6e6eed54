/*
 * Bundles one data-group settings object per chip application and nests their JSON under fixed
 * keys.
 */
package com.ralnevio.documentreader.api.params;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.params.rfid.dg.EDLDataGroups;
import com.ralnevio.documentreader.api.params.rfid.dg.EIDDataGroups;
import com.ralnevio.documentreader.api.params.rfid.dg.EPassportDataGroups;

import org.json.JSONObject;

/**
 * The data groups to read from each chip application. The getters give the held objects, so groups
 * are switched on and off through them.
 */
public class RfidScenario {
    /**
     * Created once with default settings and never replaced; callers change these instances in
     * place, and later toJson calls reflect that.
     */
    private final EPassportDataGroups mEPassportDataGroups = EPassportDataGroups.defaultSettingsInstance();
    private final EIDDataGroups mEIDDataGroups = EIDDataGroups.defaultSettingsInstance();
    private final EDLDataGroups mEDLDataGroups = EDLDataGroups.defaultSettingsInstance();

    /**
     * Returns the held object itself, not a copy.
     */
    @NonNull
    public EPassportDataGroups getEPassportDataGroups() {
        return mEPassportDataGroups;
    }

    @NonNull
    public EIDDataGroups getEIDDataGroups() {
        return mEIDDataGroups;
    }

    @NonNull
    public EDLDataGroups getEDLDataGroups() {
        return mEDLDataGroups;
    }

    @Nullable
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            // Each group's JSON text is reparsed so it nests as an object rather than an escaped
            // string.
            json.put("ePassportDataGroups", new JSONObject(mEPassportDataGroups.toJson()));
            json.put("eIDDataGroups", new JSONObject(mEIDDataGroups.toJson()));
            json.put("eDLDataGroups", new JSONObject(mEDLDataGroups.toJson()));
            return json.toString();
        } catch (Exception e) {
            // Any exception, such as unparseable group text, discards the whole result rather than
            // returning a partial one.
            RegulaLog.d(e);
            return null;
        }
    }
}
