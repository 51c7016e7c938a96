/*
 * Ordered list of string pairs, filled only through the package-private add and read by index.
 */
package com.jalrador.DLM;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentList {
    final List<StringPair> pairs = new ArrayList<>();

    EnvironmentList() {
    }

    void add(String first, String second) { pairs.add(new StringPair(first, second)); }

    public int size() { return pairs.size(); }

    public StringPair get(int index) { return pairs.get(index); }
}
