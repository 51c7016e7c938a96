package com.jalrador.DLM;

public class ShopItemPurchaseDelegate {
    boolean ended;

    // One written inside a screen gets its statuses when that screen is resumed, and none once it is destroyed.
    public ShopItemPurchaseDelegate() {
        ContentManager.endWithScreen(this, () -> ended = true);
    }

    public void onPurchaseStatusChanged(ShopItemPurchase.Status status, String message) {
    }
}
