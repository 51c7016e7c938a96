/*
 * An immutable navigation target: a URL, whether a toolbar is shown, and one of the three NavType
 * kinds.
 */
package com.jalrador.DLM;

public class NavigationInformation {
    public enum NavType { NAV_INTERNAL, NAV_EXTERNAL, NAV_PDF }

    final String targetURL;
    final boolean hasToolbar;
    final NavType type;

    NavigationInformation(String targetURL, boolean hasToolbar, NavType type) {
        this.targetURL = targetURL;
        this.hasToolbar = hasToolbar;
        this.type = type;
    }

    public String getTargetURL() { return targetURL; }
    public boolean getHasToolbar() { return hasToolbar; }
    public NavType getType() { return type; }
}
