package com.jalrador.DLM;

import java.util.ArrayList;
import java.util.List;

public class ShopList {
    final ContentManager manager;
    final List<ShopInformation> shops = new ArrayList<>();

    public ShopList(ContentManager manager) {
        this.manager = manager;
    }

    public int getCount() { return shops.size(); }

    public ShopInformation getItem(int index) { return shops.get(index); }
}
