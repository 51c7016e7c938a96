/*
 * Wraps a ShopItem, forwards its fields, and carries the item's licence options. load appends to
 * licenseInfos, and the getter returns that same mutable list.
 */
package com.jalrador.DLM;

import java.util.ArrayList;
import java.util.List;

public class ShopItemPtr {
    final ShopItem item;
    final List<ShopItemInformationPtr> licenseInfos = new ArrayList<>();

    ShopItemPtr(ShopItem item) {
        this.item = item;
    }

    public ShopItem get() { return item; }
    public String projectID() { return item.projectID; }
    public String title() { return item.title; }
    public String detailURL() { return item.detailURL; }
    public String getImageURLForSize(int size) { return item.getImageURLForSize(size); }
    public List<ShopItemInformationPtr> licenseInfos() { return licenseInfos; }
}
