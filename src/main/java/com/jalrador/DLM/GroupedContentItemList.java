/*
 * Holds one fixed string, "#unknown#", returned by a static getter as the group key.
 */
package com.jalrador.DLM;

public class GroupedContentItemList {
    public static String getGROUP_UNKNOWN() { return "#unknown#"; }
}
