package com.jalrador.DLM;

// Stand-in for the DVD remux engine's HTTP output: it serves nothing.
public class RemuxNavHelperHTTP extends RemuxNavHelper {
    public void setPlaybackServer(Object server) {}
}
