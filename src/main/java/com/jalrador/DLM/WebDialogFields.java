/*
 * An ordered collection of form fields with a type, a title and button text; the title and button
 * text start as "".
 */
package com.jalrador.DLM;

import java.util.ArrayList;
import java.util.List;

public class WebDialogFields {
    final String type;
    String title = "";
    String buttonText = "";
    final List<WebDialogField> fields = new ArrayList<>();

    public WebDialogFields(String type) {
        this.type = type;
    }

    public String type() { return type; }
    public int size() { return fields.size(); }
    public WebDialogField get(int index) { return fields.get(index); }
    public void add(WebDialogField field) { fields.add(field); }
    public String buttonText() { return buttonText; }
    public String title() { return title; }
}
