/*
 * Robolectric tests of exporting from ItemDetailActivity against a local ContentService that each
 * test starts, signed in as "demo", and stops afterwards. The helpers place a content file, open
 * the item page, press Export and answer the storage permission request. The first test walks from
 * the missing-download warning, through a denied and then a granted permission, to the licence
 * refusal. It then drives the test's own data to DATA_READY and checks the exported chapter files.
 * The second test exports an ebook and checks the reader intent and the message shown when no
 * reader app exists.
 */
package app.ui;

import static app.ui.PrepareFragmentTest.dialog;
import static app.ui.PrepareFragmentTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.jalrador.DLM.ContentItemData;
import com.jalrador.DLM.PlayerTestBase;
import com.jalrador.player.ItemDetailActivity;
import com.protectsoftware.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import contentservice.ContentService;
import start.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ExportDialogFragmentTest {
    ContentService service;

    @Before
    public void start() throws Exception {
        service = AppHost.start();
        AppHost.signIn(service, "demo");
    }

    @After
    public void stop() {
        service.stop();
    }

    // The download that the licence gate would start: the test puts the content file in place.
    static void downloaded(String id, int size) throws Exception {
        // The content path may not exist yet in a fresh test environment.
        new File(AppHost.contentManager().getContentPath()).mkdirs();
        // setLength makes a file of the given size with no real content; the test checks only
        // sizes.
        try (RandomAccessFile file = new RandomAccessFile(new File(AppHost.contentManager().getContentPath(), id + ".flx"), "rw")) {
            file.setLength(size);
        }
    }

    static ActivityController<ItemDetailActivity> page(String id) {
        // setup() takes the activity through create, start and resume, so its buttons can be
        // clicked. The extra names the item to show.
        return Robolectric.buildActivity(ItemDetailActivity.class, new Intent().putExtra("contentItemId", id)).setup();
    }

    static void export(ItemDetailActivity activity) {
        // Finds the button by its visible label, then runs queued work so that any dialog appears.
        AppHost.find(activity.getWindow().getDecorView(), activity.getString(R.string.BtnExport)).performClick();
        AppHost.idle(100);
    }

    static void answerPermission(ActivityController<ItemDetailActivity> page, int result) {
        // The page must already have requested storage permission with request code 1.
        assertEquals(1, shadowOf(page.get()).getLastRequestedPermission().requestCode);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // A denial leaves the permission ungranted, so the page's later checks still fail.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Pausing before delivering the result and resuming afterwards follows what happens while
        // the system permission prompt covers the page.
        page.pause();
        page.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{result});
        page.resume();
    }

    @Test
    public void exportFromTheItemPageAsksForStorageThenMeetsTheGate() throws Exception {
        ActivityController<ItemDetailActivity> page = page("a1");
        ItemDetailActivity activity = page.get();
        export(activity);
        // With no .flx file in place, export stops at the download warning.
        assertEquals(activity.getString(R.string.export_download_warning), message(dialog(activity, "exportNeedsDownloadDialog")));
        dialog(activity, "exportNeedsDownloadDialog").dismiss();

        // The four exported chapter files must add up to these 131072 bytes.
        downloaded("a1", 131072);
        export(activity);
        answerPermission(page, PackageManager.PERMISSION_DENIED);
        assertEquals(activity.getString(R.string.external_storage_required_error), message(dialog(activity, "alertDialog")));
        dialog(activity, "alertDialog").dismiss();

        export(activity);
        answerPermission(page, PackageManager.PERMISSION_GRANTED);
        assertEquals(activity.getString(R.string.no_valid_license_is_available_for_this_action_), message(dialog(activity, "errorAlert")));

        // Behind the gate: the test's own data reaches DATA_READY.
        PrepareFragmentTest.status(PrepareFragmentTest.open(activity, PrepareFragmentTest.held("a1", ContentItemData.AccessType.ACCESS_EXPORT)), ContentItemData.Status.DATA_READY);
        // The data the test holds reaching DATA_READY in the call above lets the export run and
        // report success.
        assertEquals(activity.getString(R.string.export_success), message(dialog(activity, "alertDialog")));
        // The export folder is named after the item's title, inside the public Music directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Night Songs");
        String[] files = folder.list();
        Arrays.sort(files);
        // Each name is a two-digit chapter number and a title. The fourth chapter is expected as
        // "Track 4".
        assertEquals("[01 Opening.m4a, 02 Low Tide.m4a, 03 Window.m4a, 04 Track 4.m4a]", Arrays.toString(files));
        // Each exported file is passed to the media scanner once.
        assertEquals(4, ShadowMediaScannerConnection.getSavedPaths().size());
        long total = 0;
        for (String name : files) {
            total += new File(folder, name).length();
        }
        // The chapter slices cover the whole content file with no gap or overlap, so their sizes
        // sum to its length.
        assertEquals(131072, total);
    }

    @Test
    public void anEbookOpensInAReaderAppOrSaysNoneIsThere() throws Exception {
        ItemDetailActivity activity = page("b1").get();
        // The expected size is read from b1's content file before the export copies it.
        long size = new File(AppHost.contentManager().getContentPath(), PlayerTestBase.download("b1").contentID() + ".flx").length();
        PrepareFragmentTest.status(PrepareFragmentTest.open(activity, PrepareFragmentTest.held("b1", ContentItemData.AccessType.ACCESS_EXPORT)), ContentItemData.Status.DATA_READY);
        // The reader intent is started after the copy, so the test waits until a start is
        // recorded.
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        File book = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "The Quiet Atlas.epub");
        // The epub is a full copy of the content file.
        assertEquals(size, book.length());
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reader.getAction());
        assertEquals(Uri.fromFile(book), reader.getData());

        // With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
        // when no activity resolves the intent, so the view intent finds no reader.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PrepareFragmentTest.status(PrepareFragmentTest.open(activity, PrepareFragmentTest.held("b1", ContentItemData.AccessType.ACCESS_EXPORT)), ContentItemData.Status.DATA_READY);
        assertEquals(activity.getString(R.string.missing_reader_app), message(dialog(activity, "alertDialog")));
        // The copied book stays in Downloads even when no reader could open it.
        assertTrue(book.isFile());
    }
}
