/*
 * Robolectric tests that walk the shop screens the way a user would, against a content service
 * that setUp starts and tearDown stops. The open helper builds a screen from an intent and waits
 * for its loading to end. The next helper takes the intent that screen started, and that intent is
 * passed to the following open, so data flows from shop chooser to shop, category, item detail and
 * checkout page. One test buys while signed in and sees the order stay unpaid until the service
 * marks it paid. The other runs signed out and checks the refusal alert and the two load-failure
 * texts.
 */
package com.jalrador.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppHost.texts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.protectsoftware.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import contentservice.ContentService;
import start.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Set fresh in setUp for each test; the signed-out test also stops it itself before tearDown
     * calls stop again.
     */
    ContentService service;

    @Before
    public void setUp() throws Exception {
        service = AppHost.start();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /**
     * setup() drives the screen through create, start and resume. When the screen has a loading
     * switcher, the wait ends either when it shows child 1 or when the progress bar is hidden, so
     * a failed load that leaves an error text also ends the wait.
     */
    static <T extends ShopDetailActivity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        if (activity.loadingViewSwitcher != null) {
            AppHost.waitFor(() -> activity.loadingViewSwitcher.getDisplayedChild() == 1 || activity.loadingProgressBar.getVisibility() != View.VISIBLE);
        }
        return activity;
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call returns the
     * next started screen, and null once none is left.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void browseAndBuyEndsUnpaid() throws Exception {
        AppHost.signIn(service, "demo");
        // Without a ShopID extra the shop screen opens the chooser dialog, found here by its
        // fragment tag.
        ShopActivity front = open(ShopActivity.class, new Intent());
        AlertDialog chooser = (AlertDialog) ((DialogFragment) front.getSupportFragmentManager().findFragmentByTag("shopListDialog")).getDialog();
        ListView shops = chooser.getListView();
        // Row 1 is rendered directly through the adapter; texts gives each shown string followed
        // by "|", as the expected values show.
        assertEquals("Music Store|Albums to buy|", texts(shops.getAdapter().getView(1, null, shops)));
        shadowOf(shops).performItemClick(1);
        // Choosing the second shop starts a new shop screen for ShopID 2, while this screen keeps
        // showing child 1 of its switcher.
        assertEquals(2, next(front).getIntExtra("ShopID", 0));
        assertEquals(1, front.loadingViewSwitcher.getDisplayedChild());

        front = open(ShopActivity.class, new Intent().putExtra("ShopID", 1));
        ListView rows = front.listView;
        // A ListView has no child views until it is measured and laid out; a 1000 by 2000 exact
        // size leaves room for both section rows.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);
        assertEquals(2, rows.getChildCount());
        assertTrue(texts(rows.getChildAt(0)).startsWith("New releases|Show all|Mountain Echoes|9.99 EUR|Deep Blue|"));
        // Clicking row 0, the "New releases" section, starts the category screen whose intent the
        // next line opens.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ShopCategoryActivity category = open(ShopCategoryActivity.class, next(front));
        AppHost.idle(100);
        assertEquals("New releases", category.getTitle());
        assertEquals("New releases|Mountain Echoes|9.99 EUR|Deep Blue|", texts(category.recyclerView));
        // The third child of the category list is the "Deep Blue" entry, which starts the item
        // screen for s2.
        category.recyclerView.getChildAt(2).performClick();
        assertEquals("s2", next(category).getStringExtra("ItemID"));

        ((LinearLayout) rows.getChildAt(0).findViewById(R.id.itemsLayout)).getChildAt(0).performClick();
        // The click on the first item in the shop row started this detail screen; the category
        // intent was already taken, so next returns this one.
        ShopItemDetailActivity detail = open(ShopItemDetailActivity.class, next(front));
        LinearLayout options = detail.findViewById(R.id.licenseOptions);
        assertEquals("Buy|9.99 EUR|Rent for 48 hours|2.99 EUR|", texts(options));
        // Child 1 of the options is the 48-hour rental, so the purchase started here is for that
        // licence.
        options.getChildAt(1).findViewById(R.id.licenseBuyButton).performClick();
        // The progress fragment is committed asynchronously; running pending transactions makes
        // the lookup below see it.
        detail.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("purchaseProgress"));
        // The checkout screen is started once the order answer arrives off the main thread, hence
        // the wait rather than a direct read.
        AppHost.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent checkout = next(detail);
        // While the order is unpaid, the page body offers only the dismiss link.
        assertTrue(AppHost.get(checkout.getStringExtra("URL")).contains("this order stays unpaid.</p><a href=\"fpauth://purchase/dismiss\">"));

        // The checkout page finishes while the screen is stopped: the dialog shows on return
        ActivityController<ShopPurchaseWebActivity> checkoutScreen = Robolectric.buildActivity(ShopPurchaseWebActivity.class, checkout).setup();
        ShopPurchaseWebActivity web = checkoutScreen.get();
        WebView page = web.findViewById(R.id.webView);
        assertEquals(checkout.getStringExtra("URL"), shadowOf(page).getLastLoadedUrl());
        // The client is kept so the test can feed it fpauth navigations as the page would.
        WebViewClient client = shadowOf(page).getWebViewClient();
        checkoutScreen.pause().stop();
        // Returning true means the web view does not load the fpauth URL itself and the screen
        // handles it.
        assertTrue(client.shouldOverrideUrlLoading(page, "fpauth://purchase/complete"));
        checkoutScreen.restart().resume();
        AppHost.idle(100);
        AlertDialog complete = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(complete.getWindow().getDecorView()).startsWith("Purchase|Purchase complete."));
        assertEquals("Library", complete.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The negative button, not "Library", starts a shop screen for ShopID 1 from the checkout
        // screen.
        complete.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(50);
        assertEquals(1, next(web).getIntExtra("ShopID", 0));
        // The dismiss link finishes the checkout screen; the detail screen still shows its options
        // and no longer has its progress fragment.
        client.shouldOverrideUrlLoading(page, "fpauth://purchase/dismiss");
        assertTrue(web.isFinishing());
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Rent for 48 hours"));
        assertEquals(null, detail.getSupportFragmentManager().findFragmentByTag("purchaseProgress"));

        // Once the order is marked paid, the same URL returns a page whose redirect points at the
        // complete link.
        service.markPaid(checkout.getStringExtra("URL"));
        assertTrue(AppHost.get(checkout.getStringExtra("URL")).contains("url=fpauth://purchase/complete"));
        // The bought item s1 appears in the library after the payment, with no navigation by the
        // test.
        AppHost.waitFor(() -> AppHost.contentManager().findItemByID("s1") != null);
        AppHost.idle(1200);
        // Even after the library update and a long idle, the detail screen shows no completion
        // dialog of its own.
        assertEquals(null, detail.getSupportFragmentManager().findFragmentByTag("completeDialog"));
    }

    @Test
    public void signedOutPurchaseFailsAndShopErrorsShow() throws Exception {
        // No sign-in here, so the purchase below is refused by the service.
        ShopActivity front = open(ShopActivity.class, new Intent().putExtra("ShopID", 1));
        // The row view is built by the adapter without a layout pass, unlike in the signed-in
        // test.
        View cell = front.adapter.getView(0, null, front.listView).findViewById(R.id.itemsLayout);
        ((LinearLayout) cell).getChildAt(1).performClick();
        ActivityController<ShopItemDetailActivity> screen = Robolectric.buildActivity(ShopItemDetailActivity.class, next(front)).setup();
        ShopItemDetailActivity detail = screen.get();
        LinearLayout options = detail.findViewById(R.id.licenseOptions);
        assertEquals("Add to library|Free|", texts(options));
        // Home before the answer: the alert shows on return
        options.getChildAt(0).findViewById(R.id.licenseBuyButton).performClick();
        // The 300 ms idle lets the refusal arrive while the screen is stopped; the wait after
        // resume then finds the alert.
        screen.pause().stop();
        AppHost.idle(300);
        screen.restart().resume();
        AppHost.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("errorAlert") != null);
        AlertDialog alert = (AlertDialog) ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("errorAlert")).getDialog();
        assertTrue(texts(alert.getWindow().getDecorView()).contains("Please sign in before purchasing."));
        // The refusal also removes the progress fragment.
        assertEquals(null, detail.getSupportFragmentManager().findFragmentByTag("purchaseProgress"));
        // Back before the answer: it comes to no screen
        ((LinearLayout) cell).getChildAt(1).performClick();
        // A second detail screen for the same free item is built from the new click's intent.
        screen = Robolectric.buildActivity(ShopItemDetailActivity.class, next(front)).setup();
        ((LinearLayout) screen.get().findViewById(R.id.licenseOptions)).getChildAt(0).findViewById(R.id.licenseBuyButton).performClick();
        // The screen is destroyed before the answer, and the idle lets the answer arrive with no
        // screen; the test only requires that nothing throws.
        screen.pause().stop().destroy();
        AppHost.idle(300);

        // An unknown shop ends loading with the not-found text, which ends open's wait because the
        // progress bar is hidden.
        assertEquals("Not found.", open(ShopActivity.class, new Intent().putExtra("ShopID", 99)).loadingTextView.getText());
        service.stop();
        // With the service stopped, loading ends with the unavailable text instead.
        assertEquals("The shop is currently unavailable.", open(ShopActivity.class, new Intent().putExtra("ShopID", 1)).loadingTextView.getText());
    }
}
