/*
 * Covers how SettingsStore reads a JSON string with "settings", "new" and "existing" sections.
 * getSetting reads from "settings", getValue reads from the section it names, and a missing type,
 * key or section yields null.
 */
package com.appnext.core.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SettingsStoreTest {

    @Test
    public void readsSettingsAndValuesByType() {
        SettingsStore store = new SettingsStore("{\"settings\":{\"interval\":30},"
                + "\"new\":{\"banner\":\"on\"},\"existing\":{\"banner\":\"off\"}}");

        // The numeric JSON value 30 comes back as the string "30".
        assertEquals("30", store.getSetting("interval"));
        assertEquals("on", store.getValue("new", "banner"));
        assertEquals("off", store.getValue("existing", "banner"));
    }

    @Test
    public void unknownTypeOrKeyGivesNull() {
        SettingsStore store = new SettingsStore("{\"settings\":{},\"new\":{\"banner\":\"on\"},\"existing\":{}}");

        assertNull(store.getValue("other", "banner"));
        assertNull(store.getValue("new", "video"));
        assertNull(store.getSetting("interval"));
    }

    @Test
    public void missingSectionStopsParsingThere() {
        // The "new" section is missing here, so, as the test name says, reading stops before
        // "existing".
        SettingsStore store = new SettingsStore("{\"settings\":{\"interval\":30},\"existing\":{\"banner\":\"off\"}}");

        assertEquals("30", store.getSetting("interval"));
        // The banner value in "existing" reads as null even though it is present in the JSON.
        assertNull(store.getValue("existing", "banner"));
    }

    @Test
    public void missingSettingsSectionGivesNullSetting() {
        // getSetting gives null when the whole "settings" section is absent.
        assertNull(new SettingsStore("{\"new\":{},\"existing\":{}}").getSetting("interval"));
    }
}
