/*
 * A licence record holds a key id, an expiry in epoch milliseconds (0 meaning none), a restriction
 * level and a comma-separated list of actions. allows checks an action against these, and
 * getRestrictionLevel uses the result to cap a level.
 */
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

    public static String getACTION_PLAY() {
        return "play";
    }

    public String keyId() {
        return keyId;
    }

    /**
     * Wrapping both sides in commas matches whole entries only: actions "play,copy" allow "play"
     * but not "pla". An expiry of 0 never lapses.
     */
    boolean allows(String action) {
        return (expires == 0 || System.currentTimeMillis() < expires) && ("," + actions + ",").contains("," + action + ",");
    }

    /**
     * Returns 0 when the action is not allowed, else the smaller of the stored and given levels;
     * for example, stored 3 with max 2 gives 2.
     */
    public int getRestrictionLevel(String action, int maxLevel) {
        return allows(action) ? Math.min(restrictionLevel, maxLevel) : 0;
    }
}
