package com.jalrador.DLM;

import java.util.ArrayList;
import java.util.List;

public class ShopItems {
    public enum Status { STATUS_LOADING, STATUS_READY, STATUS_ERROR, STATUS_UNAVAILABLE }

    public enum MessageType { MESSAGE_INFO, MESSAGE_ERROR }

    final ShopItemVendor vendor;
    final ContentManager manager;
    final int shopId;
    final int categoryId;
    final String filter;
    int first = 0;
    int last = 1000;
    volatile ShopItemsDelegate delegate;
    volatile List<ShopItemCategoryPtr> categories = new ArrayList<>();
    volatile String statusMessage = "";

    public ShopItems(ShopItemVendor vendor, ContentManager manager, int shopId, int categoryId, String filter) {
        this.vendor = vendor;
        this.manager = manager;
        this.shopId = shopId;
        this.categoryId = categoryId;
        this.filter = filter;
    }

    public void setRange(int first, int last) {
        this.first = first;
        this.last = last;
    }

    public void setDelegate(ShopItemsDelegate delegate) { this.delegate = delegate; }

    public void update() {}

    public String statusMessage() { return statusMessage; }

    public List<ShopItemCategoryPtr> categories() { return categories; }

    public void startPurchase(ShopItemPurchase purchase) {}
}
