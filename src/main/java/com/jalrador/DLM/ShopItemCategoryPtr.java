/*
 * A shop category with an id and a title. items returns the live, mutable list that ShopItems.load
 * fills while parsing.
 */
package com.jalrador.DLM;

import java.util.ArrayList;
import java.util.List;

public class ShopItemCategoryPtr {
    final int id;
    final String title;
    final List<ShopItemPtr> items = new ArrayList<>();

    ShopItemCategoryPtr(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int id() { return id; }
    public String title() { return title; }
    public List<ShopItemPtr> items() { return items; }
}
