/*
 * A read-only view over a list of strings. reserve only grows the list's capacity and adds no
 * elements, so size stays the same.
 */
package com.jalrador.DLM;

import java.util.ArrayList;

public class StringVector {
    final ArrayList<String> strings = new ArrayList<>();

    StringVector() {
    }

    public boolean isEmpty() { return strings.isEmpty(); }

    public void reserve(int capacity) { strings.ensureCapacity(capacity); }

    public int size() { return strings.size(); }

    public String get(int index) { return strings.get(index); }
}
