/*
 * Parses one JSON document into a flat "settings" map plus two further string maps, stored under
 * the types "new" and "existing". Lookups then go through getSetting and getValue.
 */
package com.appnext.core.settings;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsStore {
    /**
     * Starts empty, so lookups work even if the constructor fails before replacing it.
     */
    private HashMap<String, String> settings = new HashMap();
    /**
     * Only ever holds the keys "new" and "existing", each present only if its section parsed.
     */
    private HashMap<String, HashMap<String, String>> valuesByType = new HashMap();

    /**
     * All three sections are required. A missing or malformed one stops parsing there and leaves
     * later maps unset. If "settings" fails, getSetting returns null.
     */
    public SettingsStore(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            this.settings = parseMap(obj.getJSONObject("settings"));
            this.valuesByType.put("new", parseMap(obj.getJSONObject("new")));
            this.valuesByType.put("existing", parseMap(obj.getJSONObject("existing")));
        } catch (Throwable th) {
        }
    }

    /**
     * Any key whose value getString cannot read throws JSONException, which discards the whole map
     * being built.
     */
    private static HashMap<String, String> parseMap(JSONObject obj) throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            String key = it.next();
            map.put(key, obj.getString(key));
        }
        return map;
    }

    public final String getSetting(String key) {
        return this.settings.get(key);
    }

    /**
     * Returns null both for an unknown type and for a missing key. For example, if "new" failed to
     * parse, getValue("new", "x") finds no such type and returns null.
     */
    public final String getValue(String type, String key) {
        if (this.valuesByType.containsKey(type)) {
            return this.valuesByType.get(type).get(key);
        }
        return null;
    }
}
