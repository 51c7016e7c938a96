package com.jalrador.DLM;

public class ShopItemPurchaseDelegate {
    // One written inside a screen gets its statuses when that screen is resumed.
    public ShopItemPurchaseDelegate() {
        ContentManager.endWithScreen(this, () -> {});
    }

    public void onPurchaseStatusChanged(ShopItemPurchase.Status status, String message) {
    }
}
