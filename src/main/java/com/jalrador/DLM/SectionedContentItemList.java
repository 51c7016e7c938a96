/*
 * An ordered list of string-and-item entries with a section mode. getBase returns the list itself,
 * and entries are found by position or by content ID.
 */
package com.jalrador.DLM;

import java.util.ArrayList;
import java.util.List;

public class SectionedContentItemList {
    public enum SectionType { SECTION_NONE, SECTION_EXPANDED }

    SectionType sectionType = SectionType.SECTION_NONE;
    final List<ManagedSectionedContentItemListEntry> entries = new ArrayList<>();

    public SectionedContentItemList() {
    }

    public void setSectionType(SectionType type) { sectionType = type; }

    public SectionedContentItemList getBase() { return this; }

    public int size() { return entries.size(); }

    public ManagedSectionedContentItemListEntry get(int index) { return entries.get(index); }

    /**
     * A linear scan that compares content IDs, so a different object with the same ID also
     * matches. Returns the first matching index, or -1 when there is no match or item is null.
     */
    public int getPosition(ContentItem item) {
        for (int i = 0; i < entries.size(); i++) {
            ContentItem entry = entries.get(i).getSecond();
            if (entry != null && item != null && entry.contentID().equals(item.contentID())) {
                return i;
            }
        }
        return -1;
    }
}
