package com.jalrador.DLM;

public class SupportReportCreator {
    final String zipPath;

    SupportReportCreator(String zipPath) {
        this.zipPath = zipPath;
    }

    public static SupportReportCreator createInstance(String zipPath) { return new SupportReportCreator(zipPath); }

    public void add(String filePath, String nameInZip) {}

    public void add(String filePath) {}
}
