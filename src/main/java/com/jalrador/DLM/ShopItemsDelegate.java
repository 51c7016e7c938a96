/*
 * A callback base with empty defaults; subclasses override only the shop status and message
 * callbacks they need.
 */
package com.jalrador.DLM;

public class ShopItemsDelegate {
    public ShopItemsDelegate() {
    }

    public void onMessage(ShopItems.MessageType type, String message) {
    }

    public void onStatusChanged(ShopItems.Status status) {
    }
}
