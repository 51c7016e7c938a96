package com.jalrador.DLM;

public class Preferences {
    Preferences() {
    }

    public void write(String key, int value) {}
}
