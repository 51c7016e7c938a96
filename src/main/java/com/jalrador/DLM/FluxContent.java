package com.jalrador.DLM;

public class FluxContent {
    final ContentItem item;
    int externalPrintType;

    public FluxContent(ContentItem item) {
        this.item = item;
    }

    public static String buildFileNameFromStr(String title) {
        String name = title.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_").trim();
        return name.isEmpty() ? "content" : name;
    }

    public void setExternalPrintType(int type) { externalPrintType = type; }

    public NavigationInformation getNavigationInformation(String url) { return new NavigationInformation("", false, NavigationInformation.NavType.NAV_INTERNAL); }

    public String getContainerFileNameFromURL(String url) { return ""; }
}
