/*
 * A public subclass that lets code outside the package create a vendor; it adds nothing else.
 */
package com.jalrador.DLM;

public class ShopItemVendorWeb extends ShopItemVendor {
    public ShopItemVendorWeb() {
    }
}
