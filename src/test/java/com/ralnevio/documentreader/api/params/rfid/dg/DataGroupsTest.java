/*
 * Tests the three data-group setting classes for passport, ID and driving licence. Each group
 * toggled through a setter must survive toJson and fromJson. JSON that is missing, empty or
 * unparseable must give the class's default settings, while a valid object with no keys must turn
 * every group off.
 */
package com.ralnevio.documentreader.api.params.rfid.dg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataGroupsTest {

    @Test
    public void jsonRoundTripKeepsEveryGroup() throws Exception {
        EPassportDataGroups passport = EPassportDataGroups.defaultSettingsInstance();
        passport.setDG16(true);
        passport.setDG1(false);
        // Turning DG16 on and DG1 off makes the round trip prove that both a changed true and a
        // changed false survive.
        EPassportDataGroups passportBack = EPassportDataGroups.fromJson(passport.toJson());
        assertEquals(passport.toJson(), passportBack.toJson());
        assertTrue(passportBack.isDG16());
        assertFalse(passportBack.isDG1());

        EIDDataGroups id = EIDDataGroups.defaultSettingsInstance();
        id.setDG21(false);
        id.setDG13(true);
        JSONObject idJson = new JSONObject(id.toJson());
        // The ID form writes all 21 groups, false ones included, because DG21 was just turned off
        // and is still counted.
        assertEquals(21, idJson.length());
        assertEquals(id.toJson(), EIDDataGroups.fromJson(idJson).toJson());

        EDLDataGroups licence = EDLDataGroups.defaultSettingsInstance();
        licence.setDG7(true);
        JSONObject licenceJson = new JSONObject(licence.toJson());
        // The licence form writes 14 keys, one per group.
        assertEquals(14, licenceJson.length());
        assertTrue(EDLDataGroups.fromJson(licenceJson).isDG7());
    }

    @Test
    public void missingOrBadJsonGivesDefaultsButEmptyObjectClearsAll() {
        String defaults = EIDDataGroups.defaultSettingsInstance().toJson();
        // A null string, a malformed object and an empty string each fall back to the defaults
        // rather than throwing.
        assertEquals(defaults, EIDDataGroups.fromJson((String) null).toJson());
        assertEquals(defaults, EIDDataGroups.fromJson("{bad").toJson());
        assertEquals(EPassportDataGroups.defaultSettingsInstance().toJson(), EPassportDataGroups.fromJson("").toJson());
        assertEquals(EDLDataGroups.defaultSettingsInstance().toJson(), EDLDataGroups.fromJson((JSONObject) null).toJson());

        // A valid empty object is not treated as missing input, so each absent group reads as
        // false instead of its default.
        EIDDataGroups cleared = EIDDataGroups.fromJson("{}");
        assertFalse(cleared.isDG1());
        assertFalse(cleared.isDG21());
    }
}
