/*
 * One purchase request: the item, the chosen licence option and an optional delegate.
 * ShopItems.startPurchase calls report from a background thread as each purchase step passes.
 */
package com.jalrador.DLM;

import android.os.Handler;
import android.os.Looper;

public class ShopItemPurchase {
    public enum Status { PURCHASE_VENDOR_REQUEST, PURCHASE_CLOUD_AUTH, PURCHASE_DISPLAY_URL, PURCHASE_COMPLETE, PURCHASE_FAILED }

    final ShopItemPtr item;
    final ShopItemInformationPtr option;
    final ShopItemPurchaseDelegate delegate;

    public ShopItemPurchase(ShopItemPtr item, ShopItemInformationPtr option, ShopItemPurchaseDelegate delegate) {
        this.item = item;
        this.option = option;
        this.delegate = delegate;
    }

    /**
     * Posts the status to the main looper so the delegate is called on the UI thread, and routes
     * it through ContentManager.whenResumed. The status is dropped if the delegate's ended flag is
     * set by then.
     */
    void report(Status status, String message) {
        if (delegate != null) {
            new Handler(Looper.getMainLooper()).post(() -> ContentManager.whenResumed(delegate, () -> {
                if (!delegate.ended) delegate.onPurchaseStatusChanged(status, message);
            }));
        }
    }
}
