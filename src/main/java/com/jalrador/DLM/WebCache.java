package com.jalrador.DLM;

public class WebCache {
    WebCache() {
    }

    public void reset() {}
}
