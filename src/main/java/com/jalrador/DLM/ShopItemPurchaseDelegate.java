package com.jalrador.DLM;

public class ShopItemPurchaseDelegate {
    public ShopItemPurchaseDelegate() {
    }

    public void onPurchaseStatusChanged(ShopItemPurchase.Status status, String message) {
    }
}
