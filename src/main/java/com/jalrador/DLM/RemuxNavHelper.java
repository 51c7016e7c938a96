package com.jalrador.DLM;

// Stand-in for the DVD navigation and remux engine, which no served package provides: it plays
// nothing and only keeps its running state.
public class RemuxNavHelper {
    boolean running;

    public RemuxNavHelper() {
    }

    public void stop() { running = false; }
}
