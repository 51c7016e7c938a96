/*
 * A snapshot of the manager's shops. The constructor copies the list while holding the manager's
 * lock, so later changes to the manager's list do not show here.
 */
package com.jalrador.DLM;

import java.util.ArrayList;
import java.util.List;

public class ShopList {
    final List<ShopInformation> shops;

    public ShopList(ContentManager manager) {
        synchronized (manager) {
            shops = new ArrayList<>(manager.shops);
        }
    }

    public int getCount() {
        return shops.size();
    }

    public ShopInformation getItem(int index) {
        return shops.get(index);
    }
}
