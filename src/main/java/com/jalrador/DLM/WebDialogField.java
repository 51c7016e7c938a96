/*
 * One field of a form described by the server, parsed from JSON by fromJSON. It holds an id, a
 * type, a display name, an editable value, and a list of label-value pairs for choices.
 */
package com.jalrador.DLM;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebDialogField {
    public enum FieldType { TYPE_Unknown, TYPE_EMail, TYPE_Password, TYPE_Text, TYPE_CheckBox, TYPE_ComboBox, TYPE_Label, TYPE_Link }

    final String id;
    final FieldType type;
    final String name;
    /**
     * Not final, because setValues replaces the value after construction.
     */
    String value;
    final EnvironmentList values;

    WebDialogField(String id, FieldType type, String name, String value, EnvironmentList values) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.value = value;
        this.values = values;
    }

    /**
     * The copy shares the other field's EnvironmentList rather than duplicating it; afterwards
     * only the value is independent.
     */
    public WebDialogField(WebDialogField other) {
        this(other.id, other.type, other.name, other.value, other.values);
    }

    static WebDialogField fromJSON(JSONObject json) {
        FieldType type = FieldType.TYPE_Unknown;
        // The JSON type is compared case-sensitively with the enum name minus its TYPE_ prefix:
        // "EMail" gives TYPE_EMail, while "email" or a missing type gives TYPE_Unknown.
        for (FieldType t : FieldType.values()) {
            if (t.name().equals("TYPE_" + json.optString("type"))) {
                type = t;
            }
        }
        EnvironmentList values = new EnvironmentList();
        JSONArray pairs = json.optJSONArray("values");
        for (int i = 0; pairs != null && i < pairs.length(); i++) {
            // Each entry is a two-element array of label and value; a missing element becomes "".
            JSONArray pair = pairs.optJSONArray(i);
            values.add(pair.optString(0), pair.optString(1));
        }
        // A missing id, name or value becomes "".
        return new WebDialogField(json.optString("id"), type, json.optString("name"), json.optString("value"), values);
    }

    public FieldType type() {
        return type;
    }

    public String name() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValues(String value) {
        this.value = value;
    }

    public EnvironmentList getUnsortedValues() {
        return values;
    }
}
