package com.jalrador.DLM;

public class FluxMetaFile {
    String action = "";
    String contentID = "";
    String title = "";

    public FluxMetaFile() {
    }

    public String action() { return action; }
}
