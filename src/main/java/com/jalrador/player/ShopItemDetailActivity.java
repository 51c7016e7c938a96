/*
 * Shows one shop item's detail screen and handles purchasing its licenses. onCreate looks up the
 * item and its ShopItems in pendingItems by the ItemID extra. It then fills in the title, rating,
 * image, a web page of details and one row per license with a buy button. Tapping a buy button
 * shows a progress dialog and starts a ShopItemPurchase whose delegate reports status changes.
 * Each change is handled on the UI thread, where it updates or removes the progress dialog and
 * shows the web purchase screen, the completion dialog or an error.
 */
package com.jalrador.player;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.jalrador.DLM.ShopItemInformationPtr;
import com.jalrador.DLM.ShopItemPtr;
import com.jalrador.DLM.ShopItemPurchase;
import com.jalrador.DLM.ShopItemPurchaseDelegate;
import com.protectsoftware.player.R;

import util.DeviceUtils;
import util.ImageLoader;
import util.ImageViewTarget;

import app.ui.AlertDialogFragment;
import app.ui.PageFinishedFlipClient;
import app.ui.ProgressDialogFragment;

public class ShopItemDetailActivity extends ShopDetailActivity {

    /**
     * Set in onCreate from the pending record; a purchase pairs it with the tapped license.
     */
    public ShopItemPtr item;
    /**
     * Shared between the buy click and the purchase delegate; the delegate sets it to null when it
     * commits the dialog's removal.
     */
    public ProgressDialogFragment progressDialog;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_item);

        Toolbar toolbar = (Toolbar)findViewById(R.id.Toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String itemID = getIntent().getStringExtra("ItemID");
        shopId = getIntent().getIntExtra("ShopID", 0);

        // pendingItems must already hold a record under this ItemID. Both the item and the
        // ShopItems it belongs to come from that record, so the purchase later runs through the
        // same ShopItems.
        ShopItemRecord pendingItem = pendingItems.get(itemID);
        item = pendingItem.itemPtr;
        shopItems = pendingItem.items;

        TextView titleView = (TextView)findViewById(R.id.titleTextView);
        ImageView itemImageView = (ImageView)findViewById(R.id.itemImageView);

        RatingBar ratingBar = (RatingBar)findViewById(R.id.ratingBar);
        bindRating(ratingBar, item.get());

        WebView detailWebView = (WebView)findViewById(R.id.itemDetailWebView);
        detailWebView.setWebViewClient(new PageFinishedFlipClient());
        if (detailWebView.getSettings() != null) {
            detailWebView.getSettings().setJavaScriptEnabled(true);
        }

        titleView.setText(pendingItem.itemPtr.title());
        String detailUrl = pendingItem.itemPtr.detailURL();

        // When the web view sits in a ViewFlipper, the flipper's child at index 1 is shown before
        // the page starts loading.
        ViewParent parent = detailWebView.getParent();
        if (parent instanceof ViewFlipper) {
            ViewFlipper flipper = (ViewFlipper)parent;
            flipper.setDisplayedChild(1);
        }
        detailWebView.loadUrl(detailUrl);

        int thumbSize = DeviceUtils.getInstance(this).contentManager.getThumbSize();

        ImageLoader imageLoader = ImageLoader.getInstance(this);
        String imageURL = pendingItem.itemPtr.getImageURLForSize(thumbSize);
        // The image is loaded only when the layout has an image view, and its URL is requested at
        // the content manager's thumbnail size.
        if (itemImageView != null) {
            imageLoader.load(imageURL, new ImageViewTarget(imageLoader, itemImageView));
        }

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout licenseLayout = (LinearLayout)findViewById(R.id.licenseOptions);

        // One license row is inflated and appended for each license info, in list order.
        for (int i = 0; i < pendingItem.itemPtr.licenseInfos().size(); i += 1) {
            ShopItemInformationPtr info = pendingItem.itemPtr.licenseInfos().get(i);
            String itemPrice = info.purchaseInfo().displayPrice();
            String itemDescription = info.description();

            // An empty display price is shown as the localized free label.
            if (itemPrice.length() == 0) {
                itemPrice = getString(R.string.price_free);
            }

            ViewGroup itemLayout = (ViewGroup)inflater.inflate(R.layout.shop_license_item, null);
            licenseLayout.addView(itemLayout);

            TextView titleTextView = itemLayout.findViewById(R.id.licenseTitleTextView);
            titleTextView.setText(itemDescription);
            titleTextView.setMaxLines(1);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);

            TextView buyButtonView = itemLayout.findViewById(R.id.licenseBuyButton);
            buyButtonView.setText(itemPrice);
            // The tag carries the license info to purchaseClickListener.
            buyButtonView.setTag(info);
            buyButtonView.setOnClickListener(purchaseClickListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId();

        // Up finishes this screen only when shopId is 0; every other case, and every other menu
        // item, is passed to the superclass.
        if (id == android.R.id.home) {
            // respond to menu item
            if (shopId == 0) {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public View.OnClickListener purchaseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The dialog is kept in the field so the delegate can later change its message or
            // remove it.
            progressDialog = ProgressDialogFragment.newInstance(getString(R.string.purchasing));
            progressDialog.show(getSupportFragmentManager(), "purchaseProgress");
            ShopItemInformationPtr info = (ShopItemInformationPtr)v.getTag();
            // The tapped button's license info is paired with this item, and purchaseDelegate
            // receives the status updates.
            shopItems.startPurchase(new ShopItemPurchase(item, info, purchaseDelegate));
        }
    };

    public ShopItemPurchaseDelegate purchaseDelegate = new ShopItemPurchaseDelegate() {

        @Override
        public void onPurchaseStatusChanged(final ShopItemPurchase.Status status, final String message) {
            // Status callbacks are posted to the UI thread, so the fragment transaction and dialog
            // changes below run there.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    boolean dismissProgress = true;

                    FragmentManager fm = getSupportFragmentManager();
                    // The transaction removes the progress dialog, but it is committed only for
                    // statuses that end the wait. For the other statuses it is left uncommitted
                    // and the dialog stays.
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(progressDialog);

                    switch (status) {
                        case PURCHASE_DISPLAY_URL:
                            startPurchaseWebActivity(message);
                            break;
                        case PURCHASE_COMPLETE:
                            showCompleteDialog();
                            break;
                        case PURCHASE_FAILED:
                            // DialogFragment.show with a transaction commits that transaction,
                            // which also carries the progress dialog's removal. dismissProgress is
                            // cleared so the same transaction is not committed a second time.
                            AlertDialogFragment.newInstance(message, getString(R.string.error)).show(ft, "errorAlert");
                            dismissProgress = false;
                            break;
                        case PURCHASE_VENDOR_REQUEST:
                            // The vendor-request and cloud-auth stages keep the dialog and change
                            // only its text.
                            progressDialog.updateMessage(R.string.starting_purchase);
                            dismissProgress = false;
                            break;
                        case PURCHASE_CLOUD_AUTH:
                            progressDialog.updateMessage(R.string.authenticating_purchase);
                            dismissProgress = false;
                            break;
                        default:
                            break;
                    }

                    // Display-URL, complete and unlisted statuses commit the removal and clear the
                    // field.
                    if (dismissProgress) {
                        ft.commit();
                        progressDialog = null;
                    }
                }
            });
        }
    };

    private void startPurchaseWebActivity (String url) {
        Intent intent = new Intent(this, ShopPurchaseWebActivity.class);
        // ShopPurchaseWebActivity loads the page given in the URL extra.
        intent.putExtra("ShopID", shopId);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

}
