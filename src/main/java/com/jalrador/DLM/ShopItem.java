/*
 * An immutable catalogue entry built by ShopItems.load from the shop JSON; ShopItemPtr wraps it
 * and reads its fields directly.
 */
package com.jalrador.DLM;

public class ShopItem {
    final String projectID;
    final String title;
    final String displayPrice;
    final String imageURL;
    final String detailURL;
    final double rating;

    ShopItem(String projectID, String title, String displayPrice, String imageURL, String detailURL, double rating) {
        this.projectID = projectID;
        this.title = title;
        this.displayPrice = displayPrice;
        this.imageURL = imageURL;
        this.detailURL = detailURL;
        this.rating = rating;
    }

    public String title() { return title; }
    public String displayPrice() { return displayPrice; }
    public String imageURL() { return imageURL; }
    /**
     * Appends a size parameter, using ? or & as the URL needs. For example, "a.png" with 200 gives
     * "a.png?size=200", and "a.png?v=2" gives "a.png?v=2&size=200"; an empty URL stays empty.
     */
    public String getImageURLForSize(int size) { return imageURL.isEmpty() ? "" : imageURL + (imageURL.contains("?") ? "&" : "?") + "size=" + size; }
    public double rating() { return rating; }
}
