/*
 * One licence option for a shop item: an id, a description, and a price wrapped in a PurchaseInfo
 * built by the constructor. The id is what startPurchase sends as the chosen licence when it
 * creates an order.
 */
package com.jalrador.DLM;

public class ShopItemInformationPtr {
    public static class PurchaseInfo {
        final String displayPrice;

        PurchaseInfo(String displayPrice) {
            this.displayPrice = displayPrice;
        }

        public String displayPrice() { return displayPrice; }
    }

    final String id;
    final String description;
    final PurchaseInfo purchaseInfo;

    ShopItemInformationPtr(String id, String description, String displayPrice) {
        this.id = id;
        this.description = description;
        this.purchaseInfo = new PurchaseInfo(displayPrice);
    }

    public String description() { return description; }
    public PurchaseInfo purchaseInfo() { return purchaseInfo; }
}
