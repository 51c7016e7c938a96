package com.jalrador.DLM;

public class Download {
    public enum Status { DOWNLOAD_QUEUED, DOWNLOAD_ACTIVE, DOWNLOAD_SUSPENDED, DOWNLOAD_FINISHED, DOWNLOAD_FAILED }

    volatile Status status = Status.DOWNLOAD_QUEUED;
    volatile int progress;

    public Status status() { return status; }
    public int progress() { return progress; }
    public String statusText() { return ""; }
    public String progressText() { return ""; }
}
