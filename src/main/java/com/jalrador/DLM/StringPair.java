/*
 * An immutable pair of two strings, read through getFirst and getSecond.
 */
package com.jalrador.DLM;

public class StringPair {
    final String first;
    final String second;

    StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() { return first; }

    public String getSecond() { return second; }
}
