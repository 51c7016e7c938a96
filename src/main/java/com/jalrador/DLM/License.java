package com.jalrador.DLM;

public class License {
    final String keyId;
    final long expires;
    final int restrictionLevel;
    final String actions;

    License(String keyId, long expires, int restrictionLevel, String actions) {
        this.keyId = keyId;
        this.expires = expires;
        this.restrictionLevel = restrictionLevel;
        this.actions = actions;
    }

    public static String getACTION_PLAY() { return "play"; }

    public String keyId() { return keyId; }

    public int getRestrictionLevel(String action, int defaultLevel) { return defaultLevel; }
}
