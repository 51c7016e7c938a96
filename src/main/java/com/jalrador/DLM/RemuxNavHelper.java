package com.jalrador.DLM;

// Stand-in for the DVD navigation and remux engine, which no served package provides: it plays
// nothing.
public class RemuxNavHelper {
    public void stop() {}
}
