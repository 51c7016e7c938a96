/*
 * Tracks USB storage and asks the user for USB device permissions, and reads files from Storage
 * Access Framework document trees. The constructor registers usbReceiver for attach, detach and
 * the app's permission action. A caller fills devices and calls requestNextPermission, which asks
 * for one device at a time. Each answer re-enters the receiver, which either asks for the next
 * device or, once permissionResponses reaches devices.size(), unregisters itself and passes the
 * devices to the permission callback. refreshState reports storage presence to stateListener, by
 * 500 ms polling on ChromeOS or by one mass-storage count elsewhere. copyDocuments and
 * UsbTreeFileSystem read children of a tree URI, and copying into a "License" folder sets the
 * static licensePath.
 */
package app.usb;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import androidx.appcompat.app.AlertDialog;

import app.ui.UsbAuthorizationCallback;

import com.jalrador.DLM.SWIGTYPE_p_std__istream;
import com.jalrador.DLM.VirtualFileSystem;
import com.jalrador.player.ContentManagerActivity;
import com.google.android.gms.common.util.IOUtils;
import com.protectsoftware.player.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class UsbDeviceMonitor {
    public Context context = null;
    public UsbPermissionCallback permissionCallback = null;
    public UsbStateListener stateListener = null;
    public Handler handler = null;
    /**
     * Counts permission broadcasts handled, granted or denied; the receiver compares it with
     * devices.size() to decide when every entry has been answered, and nothing here resets it.
     */
    public int permissionResponses = 0;
    /**
     * Entries are asked about in list order by requestNextPermission, and the receiver fills in
     * manufacturer and serial when permission is granted.
     */
    public List<UsbDeviceEntry> devices = new ArrayList<>();
    /**
     * Last removable-volume count seen by storagePoller; a rise is reported as attach and a drop
     * as detach.
     */
    public int storageCount = 0;
    /**
     * Last mass-storage device count from refreshState; the listener is told only when this
     * changes.
     */
    public int usbDeviceCount = 0;

    /**
     * Compares a fresh count with storageCount, so going from 1 to 2 reports attached, 2 to 1
     * reports detached, and an equal count reports nothing; it reposts itself every 500 ms and has
     * no stop condition of its own.
     */
    public Runnable storagePoller = new Runnable() {
        @Override
        public void run() {
            int newCount = countRemovableStorage();
            if (stateListener != null) {
                if (newCount > storageCount) {
                    ((ContentManagerActivity.UsbListener) stateListener).onUsbStateChanged(true);
                } else if (newCount < storageCount) {
                    ((ContentManagerActivity.UsbListener) stateListener).onUsbStateChanged(false);
                }
            }
            // Stored even with no listener, so a listener set later is compared against the
            // current count rather than an old one.
            storageCount = newCount;
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Attach and detach broadcasts reach usbReceiver from construction on; permission results
     * arrive under the custom action that requestNextPermission puts in its PendingIntent.
     */
    public UsbDeviceMonitor(Context context) {
        this.context = context;

        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("com.jalrador.mymovies.usb.USB_PERMISSION");
        this.context.registerReceiver(usbReceiver, filter);
    }

    /**
     * Returns 0 below API 24, where getStorageVolumes is not available.
     */
    public final int countRemovableStorage() {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        int count = 0;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<StorageVolume> storageVolumes = sm.getStorageVolumes();

            // Walks from the last volume down to index 1, so the volume at index 0 is not
            // examined; with [primary, removable card] the result is 1.
            for (int i = storageVolumes.size() - 1; i > 0; --i) {
                StorageVolume volume = storageVolumes.get(i);
                if (volume.isRemovable()) {
                    count++;
                }
            }
        }

        return count;
    }

    public static Writer logWriter = null;

    /**
     * Each message gets CRLF and a flush; with no logWriter the text is formatted and dropped, and
     * write errors are ignored.
     */
    public static void writeLog(String format, Object... args) {
        String text = String.format(format, args);

        if (logWriter != null) {
            try {
                logWriter.write(text);
                logWriter.write("\r\n");
                logWriter.flush();
            } catch (IOException e) {
            }
        }
    }

    /**
     * A null argument does nothing; runtime exceptions from close propagate, and checked ones are
     * ignored.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }

    public static boolean isChromeOs() {
        // Matches a "_cheets" suffix or a "cheets_" prefix, so "eve_cheets" matches while "cheets"
        // alone does not, because .+ needs at least one character.
        return Build.DEVICE != null && Build.DEVICE.matches(".+_cheets|cheets_.+");
    }

    public static boolean isBelowLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Copies only the direct non-directory children of the tree into basePath/dirName and
     * overwrites files of the same name; subfolders are not entered, and a copy failure propagates
     * as IOException.
     */
    public final void copyDocuments(Uri uri, File basePath, String dirName, String filter) throws IOException {
        File targetFolder = new File(basePath, dirName);
        targetFolder.mkdirs();
        ContentResolver resolver = context.getContentResolver();
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri,
                DocumentsContract.getDocumentId(uri));

        Cursor c = resolver.query(childrenUri, new String[]{Document.COLUMN_DISPLAY_NAME,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_DOCUMENT_ID}, null, null, null);

        try {
            while (c.moveToNext()) {
                String name = c.getString(0);
                String type = c.getString(1);
                String docId = c.getString(2);

                // An empty filter copies everything; otherwise String.matches needs the whole name
                // to match, so ".*\\.lic" takes "a.lic" but not "a.lic.bak".
                if (!type.equals(Document.MIME_TYPE_DIR) && (filter.isEmpty() || name.matches(filter))) {
                    File targetFile = new File(targetFolder, name);
                    // Display names come from the provider, so a name such as "../x" would resolve
                    // outside targetFolder; such entries are skipped.
                    if (!isInsideFolder(targetFolder, targetFile))
                        continue;

                    Uri fileUri = DocumentsContract.buildDocumentUriUsingTree(uri, docId);

                    try (InputStream inputStream = resolver.openInputStream(fileUri)) {
                        try (FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                            IOUtils.copyStream(inputStream, outputStream);
                        }
                        // With several matching files, licensePath ends up as the last one copied.
                        if (dirName.equals("License"))
                            licensePath = targetFile.getAbsolutePath();
                    }
                }
            }
        } finally {
            // Runs even when a copy throws, so the cursor is released before the exception reaches
            // the caller.
            closeQuietly(c);
        }
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // The trailing separator keeps a sibling such as ".../License2" from passing the prefix
        // test for ".../License".
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Returns the URI of the first directory child of parentId whose name equals name ignoring
     * case; files with that name are skipped, and null means no such folder.
     */
    public final Uri findChildDocument(Uri uri, String parentId, String name) {
        ContentResolver resolver = context.getContentResolver();
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri,
                parentId);

        Cursor c = resolver.query(childrenUri, new String[]{Document.COLUMN_DISPLAY_NAME,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_DOCUMENT_ID}, null, null, null);

        try {
            while (c.moveToNext()) {
                String childName = c.getString(0);
                String childType = c.getString(1);
                String childId = c.getString(2);

                if (childType.equals(Document.MIME_TYPE_DIR)) {
                    if (childName.equalsIgnoreCase(name))
                        return DocumentsContract.buildDocumentUriUsingTree(uri, childId);
                }
            }
        } finally {
            closeQuietly(c);
        }

        return null;
    }

    public static class ItemInfo {
        public Uri uri;
        public String[] paths;
        public long timestamp;
        public long size;
        public String displayName;
        public String mimeType;
        public int flags;
        public String contentPath;
        public String tempPath;
    }

    public static ItemInfo pendingInfo;

    /**
     * requested marks entries already asked about, so requestNextPermission asks about each entry
     * once; manufacturer and serial stay null until a grant, and are set to "NONE" if the device
     * reports nothing.
     */
    public static class UsbDeviceEntry {
        public UsbDevice device;
        public String manufacturer;
        public String serial;
        public boolean requested;
    }

    /**
     * The host activity must implement ExplainDialogListener, since both buttons cast
     * getActivity() to it; closing the dialog with back calls neither listener method.
     */
    public static class UsbExplainDialog extends androidx.fragment.app.DialogFragment {
        public interface ExplainDialogListener {
            void onConfirm();
            void onCancel();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setIcon(R.drawable.ic_usb);
            builder.setTitle(getActivity().getString(R.string.usb_device_explain_title));
            builder.setMessage(getActivity().getString(R.string.usb_device_explain_desc));
            builder.setCancelable(true);

            builder.setNegativeButton(R.string.BtnCancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((ExplainDialogListener) getActivity()).onCancel();
                        }
                    });

            builder.setPositiveButton(getActivity().getString(R.string.usb_device_select),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((ExplainDialogListener) getActivity()).onConfirm();
                        }
                    });

            return builder.create();
        }
    }

    /**
     * Gives the native VirtualFileSystem read access to files directly under a document tree,
     * found by display name.
     */
    public static class UsbTreeFileSystem extends VirtualFileSystem {
        public Context context;
        public Uri treeUri;

        public UsbTreeFileSystem(Context context, Uri treeUri) {
            this.context = context;
            this.treeUri = treeUri;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public SWIGTYPE_p_std__istream createReadStream(String path) {
            // The first character of the relative path is dropped before matching, so "/movie.mp4"
            // becomes "movie.mp4".
            String name = extractRelativePath(path);
            name = name.substring(1);
            ContentResolver resolver = context.getContentResolver();
            Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri,
                    DocumentsContract.getDocumentId(treeUri));
            String itemDocId = null;
            Cursor c = resolver.query(childrenUri, new String[]{Document.COLUMN_DISPLAY_NAME,
                    Document.COLUMN_DOCUMENT_ID}, null, null, null);
            try {
                while (c.moveToNext()) {
                    String docId = c.getString(1);
                    String displayName = c.getString(0);

                    // Only top-level children are searched, ignoring case, and the first match
                    // wins, so a nested path like "a/b.mp4" is not found.
                    if (displayName.equalsIgnoreCase(name)) {
                        itemDocId = docId;
                        break;
                    }
                }
            } finally {
                closeQuietly(c);
            }

            // Null tells the caller that no child has this name.
            if (itemDocId == null)
                return null;

            try {
                ParcelFileDescriptor fd = resolver.openFileDescriptor(
                        DocumentsContract.buildDocumentUriUsingTree(treeUri, itemDocId), "r");

                // detachFd hands the raw descriptor to the native stream, which from then on owns
                // it; the ParcelFileDescriptor no longer closes it.
                return VirtualFileSystem.createFDReadStream(fd.detachFd());
            } catch (FileNotFoundException ex) {
                return null;
            }
        }
    }

    public final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalrador.mymovies.usb.USB_PERMISSION")) {
                // Counted before the grant check, so denials also move the chain toward
                // completion.
                permissionResponses++;
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    writeLog("User gave permission");
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Serial numbers are only readable once permission is granted, which this
                    // branch guarantees.
                    String manufacturer = device.getManufacturerName();
                    String serial = device.getSerialNumber();
                    if (manufacturer == null)
                        manufacturer = "NONE";
                    if (serial == null)
                        serial = "NONE";

                    writeLog("Found USB Device: \"%s\" (%s)", manufacturer, serial);

                    // Matched with UsbDevice.equals; a device not in the list still counts as a
                    // response but updates no entry.
                    for (UsbDeviceEntry entry : devices) {
                        if (entry.device.equals(device)) {
                            entry.manufacturer = manufacturer;
                            entry.serial = serial;
                            break;
                        }
                    }
                } else {
                    writeLog("User denied permission");
                }

                // With two entries, the first answer makes 1 < 2 and asks for the next device, and
                // the second makes 2 and completes; unregistering also stops attach and detach
                // events, because they share this receiver.
                if (permissionResponses >= devices.size() && permissionCallback != null) {
                    // everything has been processed, what can we do with the devices?
                    UsbDeviceMonitor.this.context.unregisterReceiver(this);
                    // An empty list reaches this point on its first response, since 1 >= 0.
                    if (devices.isEmpty()) {
                        ((UsbAuthorizationCallback) permissionCallback).delegate.data.cancelPrepare();
                        ((UsbAuthorizationCallback) permissionCallback).delegate.outer.showError("USB device could not be authorized (Not Found).", false, false);
                    } else {
                        ((UsbAuthorizationCallback) permissionCallback).delegate.onDevicesAuthorized(devices);
                    }
                } else {
                    // request permission for the next device, if any
                    requestNextPermission();
                }
            } else if (stateListener != null) {
                // The only other registered actions are attach and detach, so anything not attach
                // is reported as detached.
                boolean attached = intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED);

                ((ContentManagerActivity.UsbListener) stateListener).onUsbStateChanged(attached);
            }
        }
    };

    /**
     * Asks about at most one device per call, the first not yet requested; with none left it does
     * nothing. The receiver calls back here after each answer, which continues the chain.
     */
    public final void requestNextPermission() {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        for (UsbDeviceEntry entry : devices) {
            if (!entry.requested) {
                entry.requested = true;

                // setPackage limits the broadcast to this app, and the receiver recognises it by
                // this action.
                Intent intent = new Intent("com.jalrador.mymovies.usb.USB_PERMISSION").setPackage(context.getPackageName());

                // A device already permitted gets a granted intent delivered straight to the
                // receiver, which may call this method again before the current call returns.
                if (usbManager.hasPermission(entry.device)) {
                    intent.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
                    intent.putExtra(UsbManager.EXTRA_DEVICE, entry.device);
                    usbReceiver.onReceive(context, intent);
                } else {
                    // FLAG_MUTABLE lets the system add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED
                    // to the broadcast.
                    PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);

                    usbManager.requestPermission(entry.device, permissionIntent);
                }
                // Stops after one request so only one permission dialog is pending at a time.
                break;
            }
        }
    }

    /**
     * The Handler is created on the first call with the calling thread's Looper, so that thread
     * needs a Looper.
     */
    public void refreshState() {
        if (handler == null)
            handler = new Handler();
        if (isChromeOs()) {
            // Counts volumes before posting the poller, so already-present storage is not reported
            // as newly attached.
            storageCount = countRemovableStorage();
            handler.postDelayed(storagePoller, 500);
        } else {
            int newCount = 0;

            // Below API 21 the count stays 0.
            if (isBelowLollipop()) {
                // not supported
            } else {
                UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);

                if (usbManager != null) {
                    HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
                    Collection<UsbDevice> values = devices.values();

                    for (UsbDevice device : values) {
                        // class 8 is USB mass storage, either on the device or on one of its interfaces
                        boolean massStorage = device.getDeviceClass() == UsbConstants.USB_CLASS_MASS_STORAGE;
                        // Per-interface class means the class lives on the interfaces, so any
                        // mass-storage interface marks the device.
                        if (!massStorage && device.getDeviceClass() == UsbConstants.USB_CLASS_PER_INTERFACE) {
                            int interfaceCount = device.getInterfaceCount();

                            for (int j = 0; j < interfaceCount; j++) {
                                if (device.getInterface(j).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                                    massStorage = true;
                                    break;
                                }
                            }
                        }

                        if (massStorage) {
                            newCount++;
                        }
                    }
                }
            }

            // Reports whether at least one device is present: going 0 to 2 reports true, 2 to 1
            // reports true again, 1 to 0 reports false, and no change reports nothing.
            if (newCount != usbDeviceCount) {
                usbDeviceCount = newCount;
                ((ContentManagerActivity.UsbListener) stateListener).onUsbStateChanged(newCount > 0);
            }
        }
    }

    /**
     * Set by copyDocuments when it copies into a folder named "License".
     */
    public static String licensePath = null;
    public static String cachePath = null;

    /**
     * Notified with true on attach and false on detach or when the device count reaches zero.
     */
    public interface UsbStateListener {
        void onStateChanged(boolean connected);
    }

    public interface UsbPermissionCallback {
    }
}
