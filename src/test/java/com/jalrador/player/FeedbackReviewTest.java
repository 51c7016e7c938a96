/*
 * Checks what the home shows at startup when a title has a resume bookmark that makes it due for
 * feedback. Without the store package it starts a market intent and shows itemFeedbackDialog; with
 * the store installed, appReviewRequestDialog comes first until it is turned off. Each case starts
 * a service and signs in demo first, then checks the dialog's views, the DLMCore and AppReview
 * preferences, the started intents and the toasts.
 */
package com.jalrador.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalrador.DLM.Bookmark;
import com.jalrador.DLM.ContentItem;
import com.protectsoftware.player.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import contentservice.ContentService;
import start.AppHost;

/** P9: an item due for feedback brings the store review request or the feedback dialog. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackReviewTest {
    ContentService service;

    @Before
    public void startService() throws Exception {
        service = AppHost.start();
        AppHost.signIn(service, "demo");
    }

    @After
    public void stopService() {
        service.stop();
    }

    /**
     * The bookmark Bookmark(120, 0) is set before the home is built, so the home finds the title
     * due when it starts; AppHost then idles 100 ms.
     */
    static ContentManagerActivity resumeWithItemDue(String contentID) {
        AppHost.contentManager().findItemByID(contentID).setResumeBookmark(new Bookmark(120, 0));
        ContentManagerActivity home = Robolectric.buildActivity(ContentManagerActivity.class).setup().get();
        AppHost.idle(100);
        return home;
    }

    static AlertDialog dialog(ContentManagerActivity home, String tag) {
        // No pending transactions are flushed here; null means no fragment has this tag.
        DialogFragment fragment = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(50);
    }

    @Test
    public void withoutAStoreTheFeedbackDialogRatesIgnoresAndShares() throws Exception {
        ContentManagerActivity home = resumeWithItemDue("v1");
        ContentItem item = AppHost.contentManager().findItemByID("v1");
        // Even with no store installed, the first started intent has the market scheme.
        assertEquals("market", shadowOf(home).getNextStartedActivity().getData().getScheme());
        assertNull(dialog(home, "appReviewRequestDialog"));
        AlertDialog dialog = dialog(home, "itemFeedbackDialog");
        assertEquals("Harbour Lights", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        RatingBar rating = dialog.findViewById(R.id.itemRatingBar);
        // The listener is called directly with fromUser true; a rating of 4 is stored on the item
        // at once.
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4, true);
        assertEquals(4f, item.getUserRating(), 0);
        ((CheckBox) dialog.findViewById(R.id.dismissCheckBox)).setChecked(true);
        // Ticking the box writes feedbackIgnore true into the JSON held under "local" in DLMCore,
        // keyed by the item id v1.
        assertTrue(new JSONObject(home.getSharedPreferences("DLMCore", 0).getString("local", "")).getJSONObject("v1").getBoolean("feedbackIgnore"));

        press(dialog);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("I am watching Harbour Lights.\n\n" + service.url() + "/title/v1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Harbour Lights", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void withTheStoreTheReviewRequestComesFirstUntilTurnedOff() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing a PackageInfo with the store's package name in the shadow package manager
        // makes the store count as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        ContentManagerActivity home = resumeWithItemDue("a1");
        assertNull(dialog(home, "itemFeedbackDialog"));
        press(dialog(home, "appReviewRequestDialog"));
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        // Pressing the review request opens the store's details page for this app and sets
        // DontShowReview.
        assertTrue(home.getSharedPreferences("AppReview", 0).getBoolean("DontShowReview", false));

        // turned off, the next item due (a week later) gets the feedback dialog; it has nothing to share
        home.getSharedPreferences("DLMCore", 0).edit().remove("lastFeedback").commit();
        home = resumeWithItemDue("m1");
        assertNull(dialog(home, "appReviewRequestDialog"));
        assertNull(shadowOf(home).getNextStartedActivity());
        press(dialog(home, "itemFeedbackDialog"));
        assertNull(shadowOf(home).getNextStartedActivity());
        // For m1, pressing starts nothing and the could_not_get_sharing_information toast is
        // shown.
        assertEquals(home.getString(R.string.could_not_get_sharing_information), ShadowToast.getTextOfLatestToast());
    }
}
