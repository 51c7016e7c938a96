package com.jalrador.DLM;

// Stand-in for the DVD remux engine's HTTP output: it only keeps the playback server it is given.
public class RemuxNavHelperHTTP extends RemuxNavHelper {
    Object playbackServer;

    public RemuxNavHelperHTTP() {
    }

    public void setPlaybackServer(Object server) { playbackServer = server; }
}
