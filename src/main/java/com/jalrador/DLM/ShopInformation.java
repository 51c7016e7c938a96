/*
 * Describes one shop: its numeric id, title, description and icon bytes. ShopList copies a
 * manager's list of these, and iconData returns the stored vector itself, not a copy.
 */
package com.jalrador.DLM;

public class ShopInformation {
    final int id;
    final String title;
    final String description;
    final UnsignedCharVector iconData;

    ShopInformation(int id, String title, String description, UnsignedCharVector iconData) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.iconData = iconData;
    }

    public int id() { return id; }
    public String title() { return title; }
    public String description() { return description; }
    public UnsignedCharVector iconData() { return iconData; }
}
