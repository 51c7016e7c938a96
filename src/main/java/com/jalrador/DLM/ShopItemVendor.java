/*
 * A base vendor type whose constructor is package-private, so it can only be constructed from
 * within this package.
 */
package com.jalrador.DLM;

public class ShopItemVendor {
    ShopItemVendor() {
    }
}
