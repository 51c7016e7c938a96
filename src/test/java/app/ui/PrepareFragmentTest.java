/*
 * Robolectric tests of the PrepareFragment dialogs opened from ContentManagerActivity, against a
 * local ContentService that each test starts, signed in as "demo", and stops afterwards. Most
 * tests open the prepare dialog, replace its delegate with one built around a Held object, and
 * push statuses straight into that delegate through status(). Held records each prepare, resume
 * and cancel call, so a test can check what every dialog answer asked for. dialog() and message()
 * wait for a tagged DialogFragment and read its text; the export test reuses them. Two tests press
 * the list's play button instead, where the real licence server refuses.
 */
package app.ui;

import static com.jalrador.DLM.ContentItemData.AccessType.*;
import static com.jalrador.DLM.ContentItemData.Status.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppHost.find;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemData;
import com.jalrador.DLM.NetworkSettings;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Status;
import com.jalrador.cast.ExpandedControlsActivity;
import com.jalrador.content.VideoPlaybackActivity;
import com.jalrador.player.AudioPlaybackActivity;
import com.jalrador.player.ContentBrowserActivity;
import com.jalrador.player.ContentManagerActivity;
import com.jalrador.ui.content.StreamingVideoActivity;
import com.jalrador.ui.content.DownloadStatusActivity;
import com.protectsoftware.player.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import contentservice.ContentService;
import playback.ContentStore;
import start.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PrepareFragmentTest {
    ContentService service;
    ContentManagerActivity activity;

    /** Preparation data that the test holds: it records what the dialogs ask of it. */
    static class Held extends ContentItemData {
        /**
         * Calls are appended in the order the dialogs make them and compared as a whole list, for
         * example "[prepare, cancel]".
         */
        final List<String> calls = new ArrayList<>();
        final AccessType access;
        /**
         * Stays empty unless a test sets it; only the streamed item m1 gets a real token from the
         * service.
         */
        String token = "";
        Held(ContentItem item, AccessType access) {
            super(item, access);
            this.access = access;
        }
        @Override public void prepare() { calls.add("prepare"); }
        @Override public void resumePrepare() { calls.add("resume"); }
        @Override public void cancelPrepare() { calls.add("cancel"); }
        @Override public String playbackToken() { return token; }
        /**
         * The fixed error text and progress value are what the network error message and the
         * progress bar assertions expect.
         */
        @Override public String errorDesc() { return "Connection refused"; }
        @Override public int statusProgress() { return 40; }
    }

    @Before
    public void start() throws Exception {
        service = AppHost.start();
        AppHost.signIn(service, "demo");
        activity = Robolectric.buildActivity(ContentManagerActivity.class).setup().get();
    }

    @After
    public void stop() {
        service.stop();
    }

    static Dialog dialog(FragmentActivity activity, String tag) {
        // The fragment is added asynchronously, and getDialog() is null until the fragment builds
        // its dialog. The test therefore waits for the tag and then runs queued work before
        // reading the dialog.
        AppHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        AppHost.idle(100);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static String message(Dialog dialog) {
        // AlertDialog and ProgressDialog both show their message text in the view with
        // android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the prepare dialog as the library does, then hands it the test's data in place of the core's. */
    static PrepareFragment open(FragmentActivity activity, Held data) {
        PrepareFragment.newInstance(data.contentItem(), data.access).show(activity.getSupportFragmentManager(), "prepareActionDialog");
        // show() only schedules the transaction, so it is executed now so that findFragmentByTag
        // returns the new fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        PrepareFragment prepare = (PrepareFragment) activity.getSupportFragmentManager().findFragmentByTag("prepareActionDialog");
        // The fragment's own delegate is deleted and replaced by one around the test's data;
        // status() then feeds that replacement.
        prepare.prepareDelegate.delete();
        prepare.prepareDelegate = prepare.new PrepareDelegate(data);
        return prepare;
    }

    static Held held(String id, ContentItemData.AccessType access) {
        return new Held(AppHost.contentManager().findItemByID(id), access);
    }

    static void status(PrepareFragment prepare, ContentItemData.Status status) {
        // Hands the status to the delegate just as the content manager's report would, then runs
        // the work it queued.
        prepare.prepareDelegate.onStatusChanged(status);
        AppHost.idle(100);
    }

    // The list row's play button
    void play(String title) {
        AppHost.waitFor(() -> find(activity.getWindow().getDecorView(), title) != null);
        View row = find(activity.getWindow().getDecorView(), title);
        // Climbs from the title's view to the row containing the context menu button; that button
        // is the row's play button.
        while (row.findViewById(R.id.contextMenuButton) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.contextMenuButton).performClick();
    }

    @Test
    public void playFromTheListEndsAtTheLicenceGate() {
        // Harbour Lights is refused by the licence server: the error has no positive button, so
        // neither retry nor sign-in is offered, and the prepare dialog is gone.
        play("Harbour Lights");
        AlertDialog alert = (AlertDialog) dialog(activity, "errorAlert");
        assertEquals(activity.getString(R.string.no_valid_license_is_available_for_this_action_), message(alert));
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("prepareActionDialog"));
    }

    // The account holds City Run on as many devices as it may: a device is freed, and the licence server
    // then refuses as always. A session the service forgot signs out, and the refusal offers Sign in.
    @Test
    public void titleAtItsDeviceLimitAsksToFreeOneAndOtherAnswersAreErrors() throws Exception {
        play("City Run");
        AlertDialog web = (AlertDialog) dialog(activity, "webDisplayDialog");
        WebDialogFragment.WebDialog form = (WebDialogFragment.WebDialog) activity.getSupportFragmentManager().findFragmentByTag("webDisplayDialog");
        // The form's second child is a spinner, whose selection names the device to free for this
        // title.
        assertEquals("City Run: Living room TV", ((android.widget.Spinner) ((ViewGroup) form.dialogView).getChildAt(1)).getSelectedItem());
        // Confirming frees that device; the next licence request is still refused.
        web.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.no_valid_license_is_available_for_this_action_), message(dialog(activity, "errorAlert")));
        dialog(activity, "errorAlert").dismiss();

        com.jalrador.player.LibraryHomeTest.drain();
        // Clearing the service's private session map by reflection makes the service forget the
        // sign-in, so the next request fails as signed out.
        java.lang.reflect.Field sessions = ContentService.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        ((java.util.Map<?, ?>) sessions.get(service)).clear();
        play("City Run");
        AlertDialog alert = (AlertDialog) dialog(activity, "errorAlert");
        assertEquals(activity.getString(R.string.no_valid_license_is_available_for_this_action_), message(alert));
        // The refusal now offers Sign in, and the manager has dropped the credentials.
        assertEquals(activity.getString(R.string.sign_in), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(AppHost.contentManager().hasUserCredentials());
    }

    @Test
    public void progressFollowsTheStatusesAndErrorsOfferRetryOrSignIn() {
        Held data = held("v1", ACCESS_PLAY);
        PrepareFragment prepare = open(activity, data);
        ProgressDialog progress = (ProgressDialog) prepare.getDialog();
        // Back does not close the progress dialog; only a status or an answer does.
        progress.onBackPressed();
        AppHost.idle(100);
        assertTrue(progress.isShowing());
        // Each row pairs a status ordinal with the message string it should show;
        // values()[ordinal] turns the ordinal back into the status.
        int[][] messages = {{DATA_LICENSE_CHECK.ordinal(), R.string.validating_license_},
                {DATA_LICENSE_ACQUISITION.ordinal(), R.string.acquiring_license_},
                {DATA_LICENSE_READY.ordinal(), R.string.license_is_valid},
                {DATA_INITIALIZING_DOWNLOAD.ordinal(), R.string.initializing_download_},
                {DATA_PREPARING.ordinal(), R.string.preparing_data_}};
        for (int[] pair : messages) {
            status(prepare, ContentItemData.Status.values()[pair[0]]);
            assertEquals(activity.getString(pair[1]), message(progress));
        }
        // After the main looper runs 800 ms further, the dialog has turned determinate and shows
        // Held's progress value of 40.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(progress.isIndeterminate());
        assertEquals(40, progress.getProgress());

        status(prepare, DATA_ERROR_NET);
        AlertDialog alert = (AlertDialog) dialog(activity, "errorAlert");
        // The network error message embeds errorDesc followed by two line breaks. Retry then calls
        // prepare exactly once.
        assertEquals(activity.getString(R.string.prepare_network_error, "Connection refused\n\n"), message(alert));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertEquals("[prepare]", data.calls.toString());

        status(prepare, DATA_CHECKING_DISC);
        // This status shows a fixed USB authorization error and cancels the preparation, so cancel
        // follows prepare.
        assertEquals("USB device could not be authorized (Not Found).", message(dialog(activity, "errorAlert")));
        assertEquals("[prepare, cancel]", data.calls.toString());

        prepare = open(activity, held("v1", ACCESS_PLAY));
        // Pointing the manager at the service URL clears the stored credentials; the test waits
        // for that before reporting the refusal.
        AppHost.contentManager().setServiceURL(service.url());
        AppHost.waitFor(() -> !AppHost.contentManager().hasUserCredentials());
        status(prepare, DATA_LICENSE_NOT_ALLOWED);
        alert = (AlertDialog) dialog(activity, "errorAlert");
        assertEquals(activity.getString(R.string.sign_in), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Sign in on the refusal opens the sign-in dialog.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog(activity, "signInDialog");
    }

    @Test
    public void questionsResumeOrCancelThePreparation() {
        Held data = held("v1", ACCESS_PLAY);
        PrepareFragment prepare = open(activity, data);
        // The Wi-Fi-only setting is switched on so that the mobile download question has something
        // to change; confirming it clears the setting and allows mobile downloads.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("download_restrict_to_wifi", true).commit();
        status(prepare, DATA_CONFIRM_MOBILE_DOWNLOAD);
        ((AlertDialog) dialog(activity, "alertView")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("download_restrict_to_wifi", true));
        assertTrue(NetworkSettings.defaultSettings().getAllowMobileDownloads());

        status(prepare, DATA_SLOW_DOWNLOAD);
        ((AlertDialog) dialog(activity, "slowDownloadDialog")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(100);
        assertNull(shadowOf(activity).getNextStartedActivity());
        status(prepare, DATA_SLOW_DOWNLOAD);
        ((AlertDialog) dialog(activity, "slowDownloadDialog")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertEquals(DownloadStatusActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        status(prepare, DATA_DEAUTHORIZE_CONTENT_REQUIRED);
        AlertDialog web = (AlertDialog) dialog(activity, "webDisplayDialog");
        web.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> data.calls.size() == 4);
        status(prepare, DATA_DEAUTHORIZE_CONTENT_REQUIRED);
        // Both web forms share one tag, so the test waits for a different dialog instance before
        // cancelling the second form.
        AppHost.waitFor(() -> dialog(activity, "webDisplayDialog") != web);
        dialog(activity, "webDisplayDialog").cancel();
        AppHost.idle(100);
        // The calls follow the answers in order: confirming mobile download, keeping the slow
        // download, opening its status, freeing a device, then cancelling the second form.
        assertEquals("[resume, resume, cancel, resume, cancel]", data.calls.toString());

        // Starting from 2, one run shows 1 second left. One more second of looper time brings the
        // countdown to zero, which resumes the preparation.
        prepare.prepareDelegate.countdownSeconds = 2;
        prepare.prepareDelegate.countdownRunnable.run();
        assertEquals(activity.getString(R.string.usb_demo_countdown, 1), message(prepare.getDialog()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("[resume, resume, cancel, resume, cancel, resume]", data.calls.toString());
        status(prepare, DATA_CANCELED);
        // DATA_CANCELED closes the prepare dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("prepareActionDialog"));
    }

    // The licence gate never lets the core report DATA_READY; the test's data does.
    @Test
    public void readyStartsWhatTheAccessAndTargetNeed() throws Exception {
        // Each item is paired with the screen that DATA_READY should open for play access.
        String[][] screens = {{"v1", VideoPlaybackActivity.class.getName()}, {"a1", AudioPlaybackActivity.class.getName()},
                {"b1", ContentBrowserActivity.class.getName()}, {"m1", StreamingVideoActivity.class.getName()}};
        for (String[] screen : screens) {
            Held data = held(screen[0], ACCESS_PLAY);
            if (screen[0].equals("m1")) {
                // The streamed item needs a token issued by the service. Its intent carries that
                // token and the content id in place of the registered data.
                data.token = service.issuePlaybackToken("m1");
            }
            status(open(activity, data), DATA_READY);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screen[1], started.getComponent().getClassName());
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("prepareActionDialog"));
            if (screen[0].equals("m1")) {
                assertEquals(data.token, started.getStringExtra("playbackToken"));
                assertEquals("m1", started.getStringExtra("contentId"));
            } else {
                // The other screens get the same Held object through its ContentStore registration
                // id, and only b1 asks for the native PDF viewer.
                assertSame(data, ContentStore.getInstance(activity).items.get(started.getStringExtra("contentItemDataId")));
                assertEquals(screen[0].equals("b1"), started.getBooleanExtra("useNativePDF", false));
            }
        }

        PrepareFragment prepare = open(activity, held("b1", ACCESS_EXPORT));
        status(prepare, DATA_READY);
        // Export access for b1 without a downloaded file ends with a message naming the title.
        assertEquals("\"The Quiet Atlas\" has not been downloaded to this device.", message(dialog(activity, "alertDialog")));

        // CastSession has no public constructor, so reflection builds one around a CastDevice.
        // Loading to it fails with status 7, which is shown as an error, and no activity starts.
        Constructor<CastSession> session = CastSession.class.getDeclaredConstructor(CastDevice.class);
        session.setAccessible(true);
        prepare = open(activity, held("a1", ACCESS_PLAY));
        prepare.castSession = session.newInstance(new CastDevice(0));
        status(prepare, DATA_READY);
        assertEquals(activity.getString(R.string.cast_load_error, "Status: 7"), message(dialog(activity, "errorAlert")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resultsThatArriveInTheBackgroundShowOnReturn() {
        // A separate controller lets the test pause and stop this home page while results arrive.
        ActivityController<ContentManagerActivity> home = Robolectric.buildActivity(ContentManagerActivity.class).setup();
        PrepareFragment prepare = open(home.get(), held("v1", ACCESS_PLAY));
        home.pause().stop();
        // A result that arrives while the page is stopped is shown only after restart and resume.
        status(prepare, DATA_READY);
        home.restart().resume();
        assertEquals(VideoPlaybackActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());

        prepare = open(home.get(), held("v1", ACCESS_PLAY));
        home.pause().stop();
        status(prepare, DATA_LICENSE_NOT_ALLOWED);
        home.restart().resume();
        assertEquals(activity.getString(R.string.no_valid_license_is_available_for_this_action_), message(dialog(home.get(), "errorAlert")));

        prepare = open(home.get(), held("b1", ACCESS_EXPORT));
        home.pause().stop();
        status(prepare, DATA_READY);
        home.restart().resume();
        assertEquals("\"The Quiet Atlas\" has not been downloaded to this device.", message(dialog(home.get(), "alertDialog")));

        // the questions, too
        prepare = open(home.get(), held("v1", ACCESS_PLAY));
        home.pause().stop();
        status(prepare, DATA_DEAUTHORIZE_CONTENT_REQUIRED);
        status(prepare, DATA_SLOW_DOWNLOAD);
        status(prepare, DATA_CONFIRM_MOBILE_DOWNLOAD);
        // All three questions that arrived in the background are showing after the return.
        home.restart().resume();
        for (String tag : new String[] {"webDisplayDialog", "slowDownloadDialog", "alertView"}) {
            assertTrue(tag, dialog(home.get(), tag).isShowing());
        }
    }

    /**
     * Builds a cast load result with the given status and custom data, to hand to CastLoadCallback
     * directly.
     */
    static RemoteMediaClient.MediaChannelResult loaded(Status status, JSONObject customData) {
        return new RemoteMediaClient.MediaChannelResult() {
            @Override public Status getStatus() { return status; }
            @Override public JSONObject getCustomData() { return customData; }
        };
    }

    @Test
    public void castWithoutDevicesHidesTheButtonAndALoadOpensTheControlsOrShowsItsError() throws Exception {
        AppHost.idle(500);
        // With no cast devices found, the route button is hidden and no intro overlay is created.
        assertFalse(activity.mediaRouteMenuItem.isVisible());
        assertNull(activity.introOverlay);
        assertNull(find(activity.getWindow().getDecorView(), activity.getString(R.string.cast_intro_message)));

        PrepareFragment prepare = open(activity, held("a1", ACCESS_PLAY));
        // A successful load opens the expanded controls. A failure shows its errorMessage with
        // errorCode in brackets, as in "Busy (3)".
        new CastLoadCallback(prepare, activity.getSupportFragmentManager().beginTransaction().remove(prepare)).onResult(loaded(Status.RESULT_SUCCESS, null));
        assertEquals(ExpandedControlsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        prepare = open(activity, held("a1", ACCESS_PLAY));
        new CastLoadCallback(prepare, activity.getSupportFragmentManager().beginTransaction().remove(prepare))
                .onResult(loaded(new Status(2100), new JSONObject().put("errorMessage", "Busy").put("errorCode", 3)));
        assertEquals(activity.getString(R.string.cast_load_error, "Busy (3)"), message(dialog(activity, "errorAlert")));
    }
}
