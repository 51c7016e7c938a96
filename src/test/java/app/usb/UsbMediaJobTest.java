/*
 * Drives the app's USB flow end to end under Robolectric against a fake removable drive. A
 * temporary folder is published through a document provider, and a shadow of Os answers the
 * file-system queries made on its descriptors. The test plugs the drive in by adding a removable
 * storage volume, then walks the connect and explanation dialogs and the folder picker. It checks
 * what the host read off the drive, then removes the volumes to check that the host undoes it.
 * Timed steps advance the main looper's clock through after.
 */
package app.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.widget.TextView;
import android.system.Os;
import android.system.StructStat;
import android.system.StructStatVfs;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalrador.DLM.ContentManager;
import com.jalrador.player.ContentManagerActivity;
import com.protectsoftware.player.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;

import contentservice.ContentService;
import start.AppHost;

/**
 * DriveOs replaces Os for every test in the class, so every fstatvfs and fstat call in the process
 * sees the fixed drive values, not only the host's calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbMediaJobTest.DriveOs.class)
public class UsbMediaJobTest {
    /**
     * A fresh temporary root for each test; it holds both the drive and the internal volume's
     * folder and is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // The drive as the system's document provider shows it: document ids are paths under the drive's parent.
    public static class UsbDrive extends ContentProvider {
        /**
         * Static because Robolectric, not the test, creates the provider instance; the test sets
         * it to the temporary root before registering the provider, and every document id is
         * resolved against it.
         */
        static File parent;

        static File file(Uri uri) {
            return new File(parent, uri.getPathSegments().get(3));
        }

        /**
         * Lists the children of the document's folder as rows, filling only the columns the caller
         * asked for.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File child : file(uri).listFiles()) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Display name and MIME type get real values; every other requested column
                    // gets the child's document id, which is the parent id plus a slash and the
                    // child's name. For example, drive/zdata and content give drive/zdata/content,
                    // which file turns back into the folder's path.
                    row[i] = projection[i].equals(Document.COLUMN_DISPLAY_NAME) ? child.getName()
                            : projection[i].equals(Document.COLUMN_MIME_TYPE) ? (child.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                            : uri.getPathSegments().get(3) + "/" + child.getName();
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The host opens no directory; DriveOs answers for the drive whatever the descriptor.
            File file = file(uri);
            // A directory is swapped for /dev/null, so a read-only descriptor still comes back for
            // it.
            return ParcelFileDescriptor.open(file.isDirectory() ? new File("/dev/null") : file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Only query and openFile do anything; these callbacks return neutral values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // The drive's file system as the kernel reports it: 15,000,000 blocks of 4096 bytes, made at 1,000,000,000 s.
    @Implements(Os.class)
    public static class DriveOs {
        @Implementation
        protected static StructStatVfs fstatvfs(FileDescriptor fd) {
            // In StructStatVfs order: block and fragment size 4096, 15,000,000 blocks, none free,
            // names up to 255 characters. 15,000,000 × 4096 = 61,440,000,000 is the size the test
            // later expects.
            return new StructStatVfs(4096, 4096, 15_000_000, 0, 0, 0, 0, 0, 0, 0, 255);
        }

        @Implementation
        protected static StructStat fstat(FileDescriptor fd) {
            // In StructStat's argument order the only non-zero time is st_ctime, 1,000,000,000,
            // and the test expects exactly that as the drive's timestamp.
            return new StructStat(0, 0, 0, 1, 0, 0, 0, 3, 0, 0, 1_000_000_000, 4096, 1);
        }
    }

    static void write(File file, String text) throws Exception {
        // Creates missing folders first so that nested paths such as zdata/content/movie.flx can
        // be written in one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    static void after(long millis) {
        // Advances the main looper's fake clock by millis and runs every task that falls due; the
        // paired calls of 500 and 750 ms place checks before and after the connect dialog goes
        // away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static DialogFragment dialog(ContentManagerActivity home, String tag) {
        // Returns null when no fragment has the tag, which the assertNull checks rely on.
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void driveIsAnnouncedChosenReadAndEjected() throws Exception {
        // Drive layout: a key under license/, and under zdata/content one item with a description,
        // a video and a licence file, plus a second description for a digital copy.
        File drive = new File(folder.getRoot(), "drive");
        write(new File(drive, "license/disc.key"), "key");
        // no "file=" line: the host can't hand a file's descriptor on (ParcelFileDescriptor.detachFd)
        write(new File(drive, "zdata/content/movie.flxi"), "id=usb1\ntitle=Castle Tour\naction=play\n");
        write(new File(drive, "zdata/content/movie.flx"), "video");
        write(new File(drive, "zdata/content/movie.LIC"), "licence");
        write(new File(drive, "zdata/content/extra.flxi"), "id=d1\naction=digitalcopy\n");
        // Must be set before the provider answers: with the temporary root as parent, the tree id
        // drive resolves to this drive folder.
        UsbDrive.parent = folder.getRoot();
        Robolectric.setupContentProvider(UsbDrive.class, "usb.drive");
        // The device name is set before the host, service and activity start, so all of them read
        // it.
        ShadowBuild.setDevice("eve_cheets");
        ContentService service = AppHost.start();
        AppHost.signIn(service, "demo");
        ContentManager cm = AppHost.contentManager();
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // Only the internal primary volume exists when the activity starts, so the drive shows up
        // later as a change rather than at startup.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", folder.newFolder("internal"), "Internal", UserHandle.getUserHandleForUid(0), "mounted").setIsPrimary(true).build());
        ContentManagerActivity home = Robolectric.buildActivity(ContentManagerActivity.class).setup().get();
        AppHost.idle(300);

        // Adding a removable, mounted volume for the drive folder is the plug-in event; its label
        // is what info.paths later reports.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb", drive, "CASTLE TOUR", UserHandle.getUserHandleForUid(0), "mounted").setIsRemovable(true).build());
        after(500);
        // After 500 ms the connect dialog shows the connected message; after 750 ms more it is
        // gone and the explanation dialog has taken its place.
        assertEquals(home.getString(R.string.usb_device_connected), dialog(home, "usbConnectDialog").getArguments().getString("message"));
        after(750);
        assertNull(dialog(home, "usbConnectDialog"));
        AlertDialog explain = (AlertDialog) dialog(home, "usbSelectionExplainDialog").getDialog();
        assertEquals(home.getString(R.string.usb_device_explain_desc), ((TextView) explain.findViewById(android.R.id.message)).getText().toString());
        // Accepting the explanation leads to the system folder picker, whose result the test
        // supplies by hand with the drive's tree URI.
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(50);
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildTreeDocumentUri("usb.drive", "drive")));
        AppHost.idle(300);

        UsbDeviceMonitor.ItemInfo info = UsbDeviceMonitor.pendingInfo;
        assertArrayEquals(new String[]{"CASTLE TOUR"}, info.paths);
        // Size and timestamp come from DriveOs, not from the files written: 15,000,000 blocks ×
        // 4096 bytes, and the stat's change time.
        assertEquals(61_440_000_000L, info.size);
        assertEquals(1_000_000_000L, info.timestamp);
        // The key is expected in tempPath under License/, spelled differently from the drive's
        // license/; the licence file is copied into contentPath but the video is not.
        assertTrue(new File(info.tempPath, "License/disc.key").exists());
        assertTrue(new File(info.contentPath, "movie.LIC").exists());
        assertFalse(new File(info.contentPath, "movie.flx").exists());
        // State 2 and a /disc category while the drive is in use; both revert after removal.
        assertEquals(2, home.usbState);
        assertTrue(home.adapter.categoryPaths.contains("/disc"));
        assertEquals("Castle Tour", cm.findItemByID("usb1").title());
        // "play" prepared the item, which the licence gate refuses
        assertNotNull(dialog(home, "errorAlert"));
        assertNotNull(dialog(home, "redeemCodeDialog"));
        // d1 is registered from extra.flxi alongside usb1.
        assertNotNull(cm.findItemByID("d1"));

        // Clearing the whole volume list, the internal one included, is the unplug event; the same
        // 500 and 750 ms steps then show the disconnected message and the cleared state.
        shadowOf(storage).resetStorageVolumeList();
        after(500);
        assertEquals(home.getString(R.string.usb_device_disconnected), dialog(home, "usbConnectDialog").getArguments().getString("message"));
        after(750);
        assertEquals(0, home.usbState);
        assertNull(cm.findItemByID("usb1"));
        assertFalse(home.adapter.categoryPaths.contains("/disc"));
        // Stops the content service that AppHost.start returned.
        service.stop();
    }
}
