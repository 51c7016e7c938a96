/*
 * An immutable pair of a string and a content item, used as one entry of a
 * SectionedContentItemList.
 */
package com.jalrador.DLM;

public class ManagedSectionedContentItemListEntry {
    final String first;
    final ContentItem second;

    ManagedSectionedContentItemListEntry(String first, ContentItem second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() { return first; }

    public ContentItem getSecond() { return second; }
}
