/*
 * Robolectric tests of the TV screens in a landscape television configuration, each with a content
 * service started in setUp and stopped in tearDown. The signIn helper signs in and waits until the
 * library has item v1 and the core is active. launch builds a screen and idles 300 ms. shown finds
 * a fragment by tag, card climbs from a matching text to its ImageCardView, and click climbs from
 * the last matching text to the first ancestor with a click listener and presses it. Blocks
 * synchronized on the service hold its answer so a screen can be stopped before the reply arrives.
 * Several tests check what shows after the return and that the network overlay is gone once an
 * error screen or a form shows.
 */
package com.jalrador.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppHost.texts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.ErrorSupportFragment;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemData;
import com.jalrador.DLM.ContentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.tvui.ContentCardPresenter;
import app.tvui.MainBrowseFragment;
import app.tvui.SignInFragment;
import contentservice.ContentService;
import start.AppHost;

/** The TV jobs, started as the app starts them, on the content-service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TvJobsTest {
    /**
     * Tag of the network-activity fragment; tests assert it is gone once an error screen or a form
     * is showing.
     */
    static final String OVERLAY = "TAG_NETWORK_ACTIVITY";
    ContentService service;

    @Before
    public void startService() throws Exception {
        service = AppHost.start();
    }

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void startShowsCodeSignInSignedOutThenBrowseRowsOnceSignedIn() throws Exception {
        FragmentActivity activity = launch(ContentBrowseActivity.class, new Intent());
        // Signed out, the start screen is the code sign-in, and the overlay is gone once the code
        // is shown.
        AppHost.waitFor(() -> shown(activity, "SignInFragment") != null && shown(activity, OVERLAY) == null);

        signIn();
        // Signing in while the screen is up replaces the sign-in fragment with the browse
        // fragment.
        AppHost.waitFor(() -> shown(activity, "ContentBrowseFragment") != null && texts(activity).contains("Harbour Lights"));
        assertNull(shown(activity, "SignInFragment"));
        assertTrue(texts(activity), texts(activity).contains("Recent|City Run|2021|Harbour Lights|2019, Ana Ruiz|Settings|Deauthorize device|demo|Contact support|About"));
    }

    @Test
    public void belowApi25TheStartShowsTheOsErrorWhoseOkCloses() {
        // SDK_INT is a static field; it is put back in the finally block, also when an assertion
        // fails.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            FragmentActivity activity = launch(ContentBrowseActivity.class, new Intent());
            // Below API 25 only the message and its OK show, with no overlay.
            assertEquals("This app requires Android TV 7.1 or later.|OK|", texts(activity));
            assertNull(shown(activity, OVERLAY));
            click(activity, "OK");
            assertTrue(activity.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void codeSignInShowsTheCoreCodeAndConfirmingItOnThePageOpensBrowse() throws Exception {
        FragmentActivity activity = launch(ContentBrowseActivity.class, new Intent());
        AppHost.waitFor(() -> texts(activity).contains("Enter this code:|" + AppHost.contentManager().getCodeSigninCode()));
        String url = AppHost.contentManager().getCodeSigninURL();
        assertTrue(texts(activity), texts(activity).contains("go to:|" + url + "|"));

        // the phone's camera reads the address with the code, and the page signs in with it
        Bitmap qr = ((BitmapDrawable) ((SignInFragment) shown(activity, "SignInFragment")).binding.scanImageView.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The QR code holds the sign-in URL with the code as a query parameter.
        assertEquals(url + "?code=" + AppHost.contentManager().getCodeSigninCode(), scanned);
        // The phone page's submit path is built from the scanned address: for example url?code=C
        // becomes url/submit?code=C&account=demo.
        String page = AppHost.get(scanned.replace("?", "/submit?") + "&account=demo");
        assertTrue(page, page.contains("signed in"));
        AppHost.waitFor(() -> shown(activity, "ContentBrowseFragment") != null);
        assertEquals("demo", AppHost.contentManager().getDisplayUserCredentials());
    }

    @Test
    public void aFailedCodeSignInReplacesTheOverlayWithTheErrorScreenWhoseOkStartsItAgain() throws Exception {
        // With the service stopped before launch, the code request fails and an error screen
        // ending in OK shows.
        service.stop();
        FragmentActivity activity = launch(ContentBrowseActivity.class, new Intent());
        AppHost.waitFor(() -> texts(activity).endsWith("|OK|"));
        assertNull(shown(activity, OVERLAY));
        // The service is back before OK, so the retry gets a code; the wait also needs a code that
        // is not empty.
        service = AppHost.start();
        click(activity, "OK");
        AppHost.waitFor(() -> !AppHost.contentManager().getCodeSigninCode().isEmpty() && texts(activity).contains("Enter this code:|" + AppHost.contentManager().getCodeSigninCode()));
        assertTrue(texts(activity), texts(activity).startsWith("Sign in|"));

        // The network drops while the screen is stopped; after a return, once more in the foreground
        ActivityController<ContentBrowseActivity> tv = Robolectric.buildActivity(ContentBrowseActivity.class).setup();
        AppHost.idle(300);
        // The first pass drops the network while the screen is stopped, the second after it has
        // resumed; each time exactly one error screen must be present afterwards.
        for (boolean stopped : new boolean[] {true, false}) {
            tv.pause().stop();
            if (stopped) service.stop();
            AppHost.idle(1500);
            tv.restart().resume();
            if (!stopped) service.stop();
            AppHost.idle(1500);
            assertEquals(1, tv.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ErrorSupportFragment).count());
            service = AppHost.start();
            // A DPAD_CENTER press and release presses OK on the error screen, which restarts the
            // code sign-in.
            tv.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            tv.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
            AppHost.waitFor(() -> texts(tv.get()).contains("Enter this code:|" + AppHost.contentManager().getCodeSigninCode()));
        }
        // The network is back before the return: the new code signs in
        tv.pause().stop();
        service.stop();
        AppHost.idle(1500);
        service = AppHost.start();
        tv.restart().resume();
        // A poll for the sign-in result shows the screen is polling again, so the submit below
        // finds the current code.
        AppHost.waitFor(() -> service.requests().stream().anyMatch(r -> r.startsWith("GET /codesignin/result")));
        // The code is read after the return, since the service restart led to a new code.
        AppHost.get(service.url() + "/activate/submit?code=" + AppHost.contentManager().getCodeSigninCode() + "&account=demo");
        AppHost.waitFor(() -> shown(tv.get(), "ContentBrowseFragment") != null);
    }

    @Test
    public void homeListsStreamableRecentItemsWithThumbnailsAndIsRebuiltOnListChanges() throws Exception {
        signIn();
        FragmentActivity activity = launch(ContentBrowseActivity.class, new Intent());
        MainBrowseFragment home = (MainBrowseFragment) shown(activity, "ContentBrowseFragment");
        // Row 0 is the recent row; it holds only the two streamable items.
        ObjectAdapter recent = ((ListRow) home.rowsAdapter.get(0)).getAdapter();
        assertEquals(2, recent.size());
        assertEquals("City Run", ((ContentItem) recent.get(0)).title());
        assertEquals("Harbour Lights", ((ContentItem) recent.get(1)).title());
        ImageCardView card = card(activity, "Harbour Lights");
        ContentCardPresenter presenter = (ContentCardPresenter) recent.getPresenter(recent.get(1));
        // Waits until the thumbnail has loaded and replaced the presenter's placeholder image.
        AppHost.waitFor(() -> card.getMainImage() != null && card.getMainImage() != presenter.placeholderImage);

        card.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("v1", details.getStringExtra("contentID"));
        // The settings cards start screens too; each intent is read right after its click.
        card(activity, "Deauthorize device").performClick();
        assertEquals("DeauthorizeDevice", shadowOf(activity).getNextStartedActivity().getStringExtra("dialogType"));
        card(activity, "Contact support").performClick();
        assertEquals(ContactSupportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The redeemed title is an audio book: the row is rebuilt, still with the streamable items only.
        AppHost.contentManager().redeemCode("WELCOME-2024");
        // A changed list replaces the row's adapter rather than updating it, so a new adapter
        // object shows the rebuild.
        AppHost.waitFor(() -> ((ListRow) home.rowsAdapter.get(0)).getAdapter() != recent);
        // The row still has two items, as the redeemed title is not streamable.
        assertEquals(2, ((ListRow) home.rowsAdapter.get(0)).getAdapter().size());
    }

    @Test
    public void aboutShowsTheNameAndVersionAndOkClosesIt() throws Exception {
        signIn();
        FragmentActivity activity = launch(ContentBrowseActivity.class, new Intent());
        card(activity, "About").performClick();
        AppHost.idle(100);
        // The About screen shows the app name and version followed by OK.
        assertTrue(texts(activity), texts(activity).endsWith("|Player\n\n1.0 (1)|OK|"));
        click(activity, "OK");
        AppHost.idle(100);
        // After OK only the home screen texts remain, ending with the About card.
        assertTrue(texts(activity), texts(activity).endsWith("|About|"));
    }

    @Test
    public void detailsShowTheItemAndPlayEndsAtTheLicenceGateOrStartsPlaybackBehindIt() throws Exception {
        signIn();
        ActivityController<ItemDetailsActivity> screen = Robolectric.buildActivity(ItemDetailsActivity.class, new Intent().putExtra("contentID", "v1")).setup();
        FragmentActivity activity = screen.get();
        ItemDetailsFragment details = (ItemDetailsFragment) shown(activity, "details");
        // Both the background and the overview image load asynchronously; the text check waits for
        // them.
        AppHost.waitFor(() -> details.backgroundManager.getDrawable() != null && ((DetailsOverviewRow) details.rowsAdapter.get(0)).getImageDrawable() != null);
        assertEquals("Play|Harbour Lights|2019, Ana Ruiz|A lighthouse keeper's last winter on the coast.|", texts(activity));

        // Play, then Home before the service answers: the refusal's error screen shows on return
        synchronized (service) {
            click(activity, "Play");
            // The stop happens before the answer is released, so the refusal arrives while the
            // screen is stopped.
            screen.pause().stop();
        }
        AppHost.idle(300);
        screen.restart().resume();
        AppHost.waitFor(() -> texts(activity).endsWith("|This is not allowed for this account or device.|OK|"));
        assertNull(shown(activity, OVERLAY));

        // Behind the gate: the token the gate would have got, then DATA_READY as the core reports it.
        ReflectionHelpers.setField(details.itemData, "playbackToken", service.issuePlaybackToken("v1"));
        ReflectionHelpers.callInstanceMethod(details.itemData, "report", ReflectionHelpers.ClassParameter.from(ContentItemData.Status.class, ContentItemData.Status.DATA_READY));
        AppHost.idle(100);
        // DATA_READY with a token starts playback with the item's title, subtitle and token as
        // extras.
        Intent playback = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("Harbour Lights", playback.getStringExtra("itemTitle"));
        assertEquals("2019, Ana Ruiz", playback.getStringExtra("itemSubtitle"));
        assertTrue(playback.getStringExtra("playbackToken").startsWith("pt-"));
    }

    @Test
    public void playbackShowsTheTitleOverTheStreamAndTheWidevineRefusal() throws Exception {
        signIn();
        // The token is issued by the service, so the playback screen accepts it.
        Intent intent = new Intent().putExtra("playbackToken", service.issuePlaybackToken("v1"))
                .putExtra("itemTitle", "Harbour Lights").putExtra("itemSubtitle", "2019, Ana Ruiz");
        FragmentActivity activity = launch(PlaybackActivity.class, intent);
        PlaybackFragment playback = (PlaybackFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Harbour Lights", playback.playerGlue.getTitle());
        // The player glue reports the stream's duration, here 620000 ms.
        assertEquals(620000, playback.playerGlue.getDuration());
        // The Widevine licence request is refused; the error names the licence URL and is followed
        // by OK.
        AppHost.waitFor(() -> texts(activity).contains("/license/widevine|OK"));
        assertTrue(texts(activity), texts(activity).startsWith("Harbour Lights|2019, Ana Ruiz|"));
    }

    @Test
    public void playbackWithARefusedTokenShowsTheErrorScreen() throws Exception {
        signIn();
        FragmentActivity activity = launch(PlaybackActivity.class, new Intent().putExtra("playbackToken", "pt-expired"));
        // A token the service does not accept gives the licence error screen and nothing else.
        AppHost.waitFor(() -> texts(activity).equals("No valid license is available for this action.|OK|"));
    }

    @Test
    public void deauthorizeSubmitsTheServerFieldsAndTakesARetryAfterARefusal() throws Exception {
        signIn();
        FragmentActivity activity = launch(WebDialogActivity.class, new Intent().putExtra("dialogType", "DeauthorizeDevice"));
        // The form fields come from the service; the overlay is gone once they show.
        AppHost.waitFor(() -> texts(activity).equals("Deauthorize this device|Remove this device from the account|Deauthorize|"));
        assertNull(shown(activity, OVERLAY));

        // Submitting without the confirmation option gives "Please confirm."; after OK the option
        // is chosen and the second submit succeeds and removes the credentials.
        click(activity, "Deauthorize");
        AppHost.waitFor(() -> texts(activity).endsWith("|Please confirm.|OK|"));
        click(activity, "OK");
        click(activity, "Remove this device from the account");
        click(activity, "Deauthorize");
        AppHost.waitFor(activity::isFinishing);
        assertFalse(AppHost.contentManager().hasUserCredentials());
    }

    // Home before the refusal's answer, or after the error: on return the error screen has the focus, and OK only takes it down
    @Test
    public void errorScreensHaveTheFocusOnReturn() throws Exception {
        signIn();
        // The deauthorize answer is held and the screen is stopped, so the refusal arrives while
        // it is stopped.
        ActivityController<WebDialogActivity> deauthorize = Robolectric.buildActivity(WebDialogActivity.class, new Intent().putExtra("dialogType", "DeauthorizeDevice")).setup();
        AppHost.waitFor(() -> texts(deauthorize.get()).endsWith("|Deauthorize|"));
        synchronized (service) {
            click(deauthorize.get(), "Deauthorize");
            deauthorize.pause().stop();
        }
        AppHost.idle(300);
        // The support send runs with the service stopped, so it fails while that screen is also
        // stopped.
        service.stop();
        ActivityController<ContactSupportActivity> support = Robolectric.buildActivity(ContactSupportActivity.class).setup();
        ((ContactSupportActivity.ContactSupportFragment) support.get().getSupportFragmentManager().getFragments().get(0)).findActionById(1L).setDescription("The sound stops.");
        click(support.get(), "Send");
        support.pause().stop();
        service = AppHost.start();
        for (ActivityController<? extends FragmentActivity> screen : List.of(deauthorize, support)) {
            FragmentActivity activity = screen.restart().resume().get();
            AppHost.waitFor(() -> texts(activity).endsWith("|OK|"));
            // Removes the last message and its OK from the text: for example "A|B|Error|OK|"
            // becomes "A|B|", the form as it should look once the error is closed.
            String form = texts(activity).replaceAll("[^|]*\\|OK\\|$", "");
            // The key press goes to the focused view; the form text matching afterwards shows that
            // OK only closed the error screen.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
            AppHost.idle(300);
            assertEquals(form, texts(activity));
        }
        // Neither form's submit ever reached the service as a POST.
        assertTrue(service.requests().stream().noneMatch(r -> r.matches("POST /(dialog|support).*")));
    }

    @Test
    public void deauthorizingFromTheCoveredHomeReturnsToCodeSignIn() throws Exception {
        signIn();
        ActivityController<ContentBrowseActivity> home = Robolectric.buildActivity(ContentBrowseActivity.class).setup();
        AppHost.idle(300);
        card(home.get(), "Deauthorize device").performClick();
        // The home screen is stopped while the dialog covers it, as it would be in the app.
        home.pause().stop();
        FragmentActivity dialog = launch(WebDialogActivity.class, shadowOf(home.get()).getNextStartedActivity());
        click(dialog, "Remove this device from the account");
        click(dialog, "Deauthorize");
        AppHost.waitFor(dialog::isFinishing);
        AppHost.idle(300);
        home.restart().resume();
        // On return the covered home screen shows code sign-in instead of browse.
        AppHost.waitFor(() -> shown(home.get(), "SignInFragment") != null);
        assertNull(shown(home.get(), "ContentBrowseFragment"));
    }

    @Test
    public void contactSupportNeedsAMessageThenSendsItAndCloses() throws Exception {
        signIn();
        FragmentActivity activity = launch(ContactSupportActivity.class, new Intent());
        assertEquals("Contact support|Please describe your issue|Message|Send|", texts(activity));

        // An empty message gives an error screen on top of the form; after OK only the form
        // fragment is left and nothing was sent.
        click(activity, "Send");
        AppHost.idle(100);
        assertTrue(texts(activity), texts(activity).endsWith("|Please describe your issue|OK|"));
        click(activity, "OK");
        AppHost.idle(100);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(service.supportRequests().isEmpty());

        ContactSupportActivity.ContactSupportFragment form = (ContactSupportActivity.ContactSupportFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Action id 1 is the message field; its description is the message text that is sent.
        form.findActionById(1L).setDescription("The sound stops.");
        click(activity, "Send");
        AppHost.waitFor(activity::isFinishing);
        assertEquals("The sound stops.", service.supportRequests().get(0).optString("text"));
        assertEquals("demo", service.supportRequests().get(0).optString("account"));
    }

    @Test
    public void finishedScreensGetNoCallbacks() throws Exception {
        signIn();
        // Each round sends, waits for the finish, then destroys the screen; both requests reach
        // the service.
        for (int i = 0; i < 2; i++) {
            ActivityController<ContactSupportActivity> support = Robolectric.buildActivity(ContactSupportActivity.class).setup();
            ((ContactSupportActivity.ContactSupportFragment) support.get().getSupportFragmentManager().getFragments().get(0)).findActionById(1L).setDescription("Message " + i);
            click(support.get(), "Send");
            AppHost.waitFor(support.get()::isFinishing);
            support.pause().stop().destroy();
        }
        assertEquals(2, service.supportRequests().size());

        ActivityController<ItemDetailsActivity> details = Robolectric.buildActivity(ItemDetailsActivity.class, new Intent().putExtra("contentID", "v1")).setup();
        ArrayList<View> play = new ArrayList<>();
        details.get().getWindow().getDecorView().findViewsWithText(play, "Play", View.FIND_VIEWS_WITH_TEXT);
        // Play is pressed and the screen destroyed before the answer; the idle lets the answer
        // arrive, and the test passes only if no callback throws.
        play.get(0).performClick();
        details.pause().stop().destroy();
        AppHost.idle(500);
    }

    /** AppHost.signIn can return before the library has come: the token is set while the status is still ACTIVE. */
    void signIn() throws Exception {
        AppHost.signIn(service, "demo");
        // Waits for both the library item and the active status before the test goes on.
        AppHost.waitFor(() -> AppHost.contentManager().findItemByID("v1") != null && AppHost.contentManager().status() == ContentManager.Status.STATUS_ACTIVE);
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The fixed idle lets posted loading work run before the test reads the screen.
        AppHost.idle(300);
        return activity;
    }

    static Fragment shown(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static ImageCardView card(Activity activity, String title) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match; an empty result throws, and a text with no ImageCardView above it
        // fails the cast once the climb passes the root view.
        View view = found.get(0);
        while (!(view instanceof ImageCardView)) view = (View) view.getParent();
        return (ImageCardView) view;
    }

    /** Clicks the topmost view showing the text, as a press on it would. */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The last match in tree order is taken as the topmost one; the climb goes up to the first
        // view that has a click listener.
        View view = found.get(found.size() - 1);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // The short idle lets the click's posted work run before the caller reads the screen.
        AppHost.idle(50);
    }
}
