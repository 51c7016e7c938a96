/*
 * Loads one shop category's catalogue from the service and runs purchases, both on the manager's
 * background executor. update calls load, which parses the categories JSON into category, item and
 * licence-option objects and swaps them in as one list. It reports LOADING, then READY, ERROR or
 * UNAVAILABLE, to the delegate on that background thread. startPurchase reports the purchase steps
 * through ShopItemPurchase, then polls the order and asks the manager to refresh once the order is
 * paid. Set the range and delegate before calling update; fields read across threads are volatile.
 */
package com.jalrador.DLM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShopItems {
    public enum Status { STATUS_LOADING, STATUS_READY, STATUS_ERROR, STATUS_UNAVAILABLE }

    public enum MessageType { MESSAGE_INFO, MESSAGE_ERROR }

    /**
     * The number of one-second polls after the checkout URL is handed out, so an order is watched
     * for about ten minutes.
     */
    static final int PURCHASE_POLLS = 600;

    final ShopItemVendor vendor;
    final ContentManager manager;
    final int shopId;
    final int categoryId;
    /**
     * The item range is sent as the first and last query parameters. These fields are not
     * volatile, so set them before calling update.
     */
    int first = 0;
    int last = 1000;
    volatile ShopItemsDelegate delegate;
    /**
     * load replaces the list whole rather than changing it in place, so readers see either the old
     * list or the new one, never a half-filled one.
     */
    volatile List<ShopItemCategoryPtr> categories = new ArrayList<>();
    volatile String statusMessage = "";

    public ShopItems(ShopItemVendor vendor, ContentManager manager, int shopId, int categoryId, String filter) {
        this.vendor = vendor;
        this.manager = manager;
        this.shopId = shopId;
        this.categoryId = categoryId;
    }

    public void setRange(int first, int last) {
        this.first = first;
        this.last = last;
    }

    public void setDelegate(ShopItemsDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns at once; the status callbacks arrive later on the background thread, not the main
     * thread.
     */
    public void update() {
        manager.background.execute(() -> {
            report(Status.STATUS_LOADING);
            try {
                load();
                report(Status.STATUS_READY);
            } catch (ContentManager.ServiceException | JSONException e) {
                statusMessage = ContentManager.message(e);
                report(Status.STATUS_ERROR);
            } catch (IOException e) {
                statusMessage = ContentManager.message(e);
                report(Status.STATUS_UNAVAILABLE);
            }
        });
    }

    void report(Status status) {
        // The volatile delegate is read once, so a concurrent setDelegate(null) cannot clear it
        // between the null check and the call.
        ShopItemsDelegate target = delegate;
        if (target != null) {
            target.onStatusChanged(status);
        }
    }

    // Runs off the main thread: loads the categories and their items in the range.
    void load() throws IOException, JSONException {
        // For example, shop 3 and category 7 with the default range give
        // /shop?shop=3&category=7&first=0&last=1000.
        String query = "/shop?shop=" + shopId + "&category=" + categoryId + "&first=" + first + "&last=" + last;
        // A missing "categories" array makes getJSONArray throw JSONException, which update turns
        // into STATUS_ERROR.
        JSONArray list = manager.call("GET", query, null).getJSONArray("categories");
        List<ShopItemCategoryPtr> loaded = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            ShopItemCategoryPtr category = new ShopItemCategoryPtr(c.getInt("id"), c.getString("title"));
            JSONArray items = c.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                JSONObject it = items.getJSONObject(j);
                // projectID and title are required (getString throws if either is absent); price,
                // image and detail default to "", and rating defaults to 0.
                ShopItemPtr item = new ShopItemPtr(new ShopItem(it.getString("projectID"), it.getString("title"), it.optString("price"), it.optString("image"), it.optString("detail"), it.optDouble("rating", 0)));
                JSONArray licenses = it.optJSONArray("licenses");
                // The licenses array is optional; if it is missing, licenseInfos stays empty.
                for (int k = 0; licenses != null && k < licenses.length(); k++) {
                    JSONObject l = licenses.getJSONObject(k);
                    item.licenseInfos.add(new ShopItemInformationPtr(l.optString("id"), l.optString("description"), l.optString("price")));
                }
                category.items.add(item);
            }
            loaded.add(category);
        }
        // Assigned only after every category has parsed, so a failure partway through keeps the
        // previous categories.
        categories = loaded;
    }

    public String statusMessage() {
        return statusMessage;
    }

    public List<ShopItemCategoryPtr> categories() {
        return categories;
    }

    // Billing happens on the service's checkout page. PURCHASE_DISPLAY_URL is the last status the
    // delegate gets: the page takes over and ends with fpauth://purchase/complete or /dismiss. The
    // library is refreshed once the service reports the order as paid.
    public void startPurchase(ShopItemPurchase purchase) {
        manager.background.execute(() -> {
            JSONObject order;
            try {
                purchase.report(ShopItemPurchase.Status.PURCHASE_VENDOR_REQUEST, "");
                // Without credentials, the purchase ends at PURCHASE_FAILED and the service is
                // never contacted.
                if (!manager.hasUserCredentials()) {
                    purchase.report(ShopItemPurchase.Status.PURCHASE_FAILED, "Please sign in before purchasing.");
                    return;
                }
                purchase.report(ShopItemPurchase.Status.PURCHASE_CLOUD_AUTH, "");
                // Creates an order for the item's projectID and the chosen licence id. The
                // answer's url is the checkout page, and its id is what gets polled below.
                order = manager.call("POST", "/purchase", new JSONObject().put("projectID", purchase.item.projectID()).put("license", purchase.option.id));
                purchase.report(ShopItemPurchase.Status.PURCHASE_DISPLAY_URL, order.getString("url"));
            } catch (IOException | JSONException e) {
                purchase.report(ShopItemPurchase.Status.PURCHASE_FAILED, ContentManager.message(e));
                return;
            }
            // Polling errors, interruption, and running out of polls all end the task silently;
            // the delegate hears nothing more.
            try {
                for (int i = 0; i < PURCHASE_POLLS; i++) {
                    Thread.sleep(1000);
                    // Only the status "paid" ends the wait; any other status, or none, keeps the
                    // polling going.
                    if (manager.call("GET", "/purchase/" + order.getString("id"), null).optString("status").equals("paid")) {
                        // Hands the library refresh to the manager's worker executor; this task
                        // then returns.
                        manager.worker.execute(() -> manager.refresh(false));
                        return;
                    }
                }
            } catch (IOException | JSONException | InterruptedException ignored) {
            }
        });
    }
}
