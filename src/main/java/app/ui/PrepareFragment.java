/*
 * Prepares one content item for an action behind a non-cancelable horizontal progress dialog.
 * onAttach looks up the item and action from the arguments, wraps them in a ContentItemData with
 * auto-pause statuses and streaming types, targets a connected cast device when suitable, and
 * starts prepare(). PrepareDelegate receives that object's status callbacks and, mostly through
 * the shared Handler, updates the message, polls progress, runs USB disc checks or opens follow-up
 * dialogs and errors. Those dialogs find this fragment by the tag "prepareActionDialog" and resume
 * or cancel the same data object.
 */
package app.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.runnables.FragmentRunnable;
import app.streaming.DownloadService;
import app.usb.UsbDeviceMonitor;
import util.DeviceUtils;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemData;
import com.jalrador.DLM.ContentItemDataDelegate;
import com.jalrador.DLM.NetworkSettings;
import com.jalrador.DLM.ProtectDiscSupport;
import com.jalrador.DLM.ProtectDiscSupportImpl;
import com.jalrador.ui.content.DownloadStatusActivity;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.protectsoftware.player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Content Preparation
public class PrepareFragment extends ProgressDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Set in onAttach and released in onDestroy; it owns the ContentItemData whose callbacks drive
     * this dialog.
     */
    public PrepareDelegate prepareDelegate;
    public CastSession castSession;
    /**
     * Created with no looper argument, so it runs posted work on the looper of the thread that
     * creates the fragment; dialog and fragment changes from status callbacks go through it.
     */
    public Handler handler = new Handler();
    public static final int NONE = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both arguments are written by newInstance; the action is stored as its swig int and
        // converted back to the enum here.
        ContentItem contentItem = DeviceUtils.getInstance(context).contentManager.findItemByID(getArguments().getString("itemId"));
        ContentItemData.AccessType action = ContentItemData.AccessType.swigToEnum(getArguments().getInt("action"));
        ContentItemData prepareData = new ContentItemData(contentItem, action);
        // Each of these three statuses is handled in onStatusChanged by a step that ends in
        // resumePrepare or cancelPrepare.
        prepareData.addAutoPauseStatus(ContentItemData.Status.DATA_SLOW_DOWNLOAD);
        prepareData.addAutoPauseStatus(ContentItemData.Status.DATA_DEAUTHORIZE_CONTENT_REQUIRED);
        prepareData.addAutoPauseStatus(ContentItemData.Status.DATA_CHECKING_DISC);
        // Streaming content types are added per condition: one on API level 25 (N_MR1) and above,
        // another when the "streaming_forced" preference is on or the device runs Chrome OS.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1)
            prepareData.addStreamingContentType(ContentItem.ContentType.CONTENT_FLUXMOBILE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean("streaming_forced", false) || UsbDeviceMonitor.isChromeOs())
            prepareData.addStreamingContentType(ContentItem.ContentType.CONTENT_JALRADOR);
        prepareDelegate = new PrepareDelegate(prepareData);

        // Cast is optional: if the shared CastContext can't be obtained, castSession stays null
        // and no cast target is set.
        try {
            CastContext castContext = CastContext.getSharedInstance(context);
            castSession = castContext.getSessionManager().getCurrentCastSession();
        } catch (RuntimeException ex) {
            Log.w("ACE", "Chromecast initialization failed");
        }

        // Sticking to local download for already cached items
        boolean castDownload = false;
        // The cast target is chosen only for items not in STORAGE_MEDIA and only with a connected
        // session: audio content always, other content only when the cast device reports
        // capability 1.
        if (contentItem.storageStatus() != ContentItem.StorageStatus.STORAGE_MEDIA) {
            if (castSession != null) {
                if (!castDownload && castSession.isConnected()) {
                    if (contentItem.contentType() == ContentItem.ContentType.CONTENT_FLUXAUDIO)
                        castDownload = true;
                    else if (castSession.getCastDevice().hasCapability(1))
                        castDownload = true;

                    if (castDownload) prepareData.setTargetDevice(ContentItemData.TargetDevice.TARGET_DEVICE_CAST);
                }
            }
        }
        // Start preparation
        prepareDelegate.data.prepare();
    }

    /**
     * Button listener: positive starts preparation again on the same data object; any other button
     * cancels it and dismisses this dialog through showError(null).
     */
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            prepareDelegate.data.prepare();
        } else {
            prepareDelegate.data.cancelPrepare();
            showError(null, false, false);
        }
    }

    /**
     * Only the item ID and the action's swig value are stored, so onAttach must find the item
     * again through the content manager.
     */
    public static PrepareFragment newInstance(ContentItem contentItem, ContentItemData.AccessType action) {
        PrepareFragment frag = new PrepareFragment();
        // As in ProgressDialogFragment.newInstance: DialogFragment applies its own flag to the dialog.
        frag.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("itemId", contentItem.contentID());
        args.putInt("action", action.swigValue());
        frag.setArguments(args);
        return frag;
    }

    /**
     * A null message only dismisses. Otherwise, on the handler, an error alert tagged "errorAlert"
     * is added; with retry it gets the action tag "prepareActionDialog" and this fragment stays,
     * without retry this fragment is removed in the same transaction. commitAllowingStateLoss lets
     * this run after the activity has saved its state, at the cost of the change not being
     * restored.
     */
    public final void showError(final String message, final boolean retry, final boolean showSignInButton) {
        if (message == null) {
            dismiss();
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                String actionTag = null;
                if (retry) {
                    actionTag = "prepareActionDialog";
                } else {
                    ft.remove(PrepareFragment.this);
                }
                String title = getActivity().getString(R.string.error);
                AlertDialogFragment alert = AlertDialogFragment.newInstanceWithOptions(message, title, actionTag, showSignInButton);
                ft.add(alert, "errorAlert").commitAllowingStateLoss();
            }
        });
    }

    /**
     * Configures the dialog from the superclass as a ProgressDialog: not cancelable by back or
     * outside touch, a 0 to 100 scale, and percent and number labels hidden so only the bar and
     * message show.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        ProgressDialog progressBar = (ProgressDialog) dialog;
        progressBar.setCancelable(false);
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.setMax(100);
        progressBar.setMessage(getActivity().getString(R.string.preparing_data_));
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgressPercentFormat(null);
        progressBar.setProgressNumberFormat(null);
        return dialog;
    }

    @Override
    public void onDestroy() {
        // The delegate is released before the superclass teardown; prepareDelegate is only set in
        // onAttach, so the fragment must have been attached.
        prepareDelegate.delete();
        super.onDestroy();
    }

    // ContentItemData delegate
    public class PrepareDelegate extends ContentItemDataDelegate {
        /**
         * The same object handed to the superclass constructor; every resume and cancel call in
         * this file goes through it.
         */
        public ContentItemData data;
        public final PrepareFragment outer = PrepareFragment.this;
        public PrepareDelegate(ContentItemData contentItemData) {
            super(contentItemData);
            data = contentItemData;
        }

        /**
         * Tries each entry with a non-null serial and manufacturer, building a ProtectDiscSupport
         * for the license key ID, and keeps the first whose checkDisc passes for the pending MIME
         * type. No match cancels with an error, a demo medium starts a 30-second countdown before
         * resuming, and any other match resumes at once.
         */
        public void checkProtectDisc(List<UsbDeviceMonitor.UsbDeviceEntry> authenticated) {
            // pendingInfo is static state on UsbDeviceMonitor; it must be set before any entry
            // passes the null check, because its MIME type is read for every such entry.
            UsbDeviceMonitor.ItemInfo info = UsbDeviceMonitor.pendingInfo;
            ProtectDiscSupportImpl activeDisc = null;
            for (UsbDeviceMonitor.UsbDeviceEntry entry : authenticated) {
                if (entry.serial == null || entry.manufacturer == null)
                    continue;
                ProtectDiscSupport discSupport = new ProtectDiscSupport(data.license().keyId());
                discSupport.initializeUSBInfo(entry.serial, entry.manufacturer);

                // On Chrome OS the disc is checked through the file system against capacity, date
                // and each volume label from pendingInfo.
                if (UsbDeviceMonitor.isChromeOs()) {
                    discSupport.setUseFileSystemAuth(true);
                    discSupport.setCheckCapacity(info.size);
                    discSupport.setCheckDate(info.timestamp);
                    for (String path : info.paths)
                        discSupport.addCheckVolumeLabel(path);
                }

                if (discSupport.checkDisc(info.mimeType)) {
                    activeDisc = discSupport;
                    break;
                }
            }

            if (activeDisc == null) {
                showError("USB device could not be authorized.", false, false);
                data.cancelPrepare();
            } else if (activeDisc.isDemoMedium()) {
                // The runnable decrements before showing, so from 30 the first run shows 29 at
                // once and the run reaching 0 comes after 29 one-second delays.
                countdownSeconds = 30;
                countdownRunnable.run();
            } else {
                data.resumePrepare();
            }
        }

        public void onDevicesAuthorized(List<UsbDeviceMonitor.UsbDeviceEntry> authenticated) {
            checkProtectDisc(authenticated);
        }

        /**
         * Statuses that only change the dialog text set message, and the text update is posted
         * once at the end; other statuses start or stop polling, open dialogs or go to showError.
         */
        public void onStatusChanged(ContentItemData.Status status) {
            int message = 0;

            switch (status) {
                case DATA_PREPARING:
                    message = R.string.preparing_data_;
                    if (!data.contentItem().isComplete()) {
                        // Polling starts 750 ms later only while the item is incomplete;
                        // pollProgressRunnable then reschedules itself.
                        handler.postDelayed(pollProgressRunnable, 750);
                    }
                    break;
                case DATA_READY:
                    // Polling stops before the ready step is handed to FragmentRunnable on the UI
                    // thread.
                    handler.removeCallbacks(pollProgressRunnable);
                    requireActivity().runOnUiThread(new FragmentRunnable(PrepareFragment.this, 1));
                    break;
                case DATA_ERROR:
                    showError(data.errorDesc(), false, false);
                    break;
                case DATA_ERROR_NET: {
                    String errorDesc = data.errorDesc();
                    // A separator is added only to a non-empty description, so an empty one leaves
                    // no blank lines in the formatted message.
                    if (errorDesc.length() > 0) {
                        errorDesc += "\n\n";
                    }
                    String messageText = String.format(getString(R.string.prepare_network_error), errorDesc);
                    // Retry is true, so this fragment stays in place and the alert carries the
                    // "prepareActionDialog" action tag.
                    showError(messageText, true, false);
                    break;
                }
                case DATA_CANCELED:
                    showError(null, false, false);
                    break;

                case DATA_LICENSE_NOT_ALLOWED:
                    // The sign-in button is offered only when the content manager holds no user
                    // credentials.
                    boolean showSignIn = !DeviceUtils.getInstance(getActivity()).contentManager.hasUserCredentials();
                    showError(getString(R.string.no_valid_license_is_available_for_this_action_), false, showSignIn);
                    break;

                case DATA_LICENSE_CHECK:
                    message = R.string.validating_license_;
                    break;
                case DATA_LICENSE_ACQUISITION:
                    message = R.string.acquiring_license_;
                    break;
                case DATA_LICENSE_READY:
                    message = R.string.license_is_valid;
                    break;

                case DATA_CHECKING_DISC: {
                    message = R.string.authorizing_usb;
                    // On Chrome OS no USB devices are listed: one entry with empty, non-null
                    // serial and manufacturer passes the null check, so checkProtectDisc runs one
                    // file-system check.
                    if (UsbDeviceMonitor.isChromeOs()) {
                        List<UsbDeviceMonitor.UsbDeviceEntry> entries = new ArrayList<>();
                        UsbDeviceMonitor.UsbDeviceEntry entry = new UsbDeviceMonitor.UsbDeviceEntry();
                        entry.manufacturer = "";
                        entry.serial = "";
                        entries.add(entry);
                        checkProtectDisc(entries);
                    } else {
                        // Elsewhere a new monitor gets a callback holding this delegate; below
                        // Lollipop the case ends here without listing devices.
                        UsbDeviceMonitor monitor = new UsbDeviceMonitor(getActivity());
                        monitor.permissionCallback = new UsbAuthorizationCallback(this);
                        if (UsbDeviceMonitor.isBelowLollipop())
                            break;

                        UsbManager manager = (UsbManager) monitor.context.getSystemService(Context.USB_SERVICE);
                        if (manager != null) {
                            HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
                            UsbDeviceMonitor.writeLog("%d USB devices connected", deviceList.size());
                            ArrayList<UsbDevice> usbDevices = new ArrayList<>();

                            // A device counts as storage if its class is mass storage, or if its
                            // class is per-interface and any of its interfaces is mass storage.
                            for (UsbDevice device : deviceList.values()) {
                                UsbDeviceMonitor.writeLog("USB Device: %s %s", device.getManufacturerName(), device.getProductName());
                                boolean isStorage = false;
                                switch (device.getDeviceClass()) {
                                    case UsbConstants.USB_CLASS_MASS_STORAGE:
                                        isStorage = true;
                                        break;
                                    case UsbConstants.USB_CLASS_PER_INTERFACE:
                                        // check for signifying interface
                                        for (int i = 0; i < device.getInterfaceCount(); ++i) {
                                            UsbInterface iface = device.getInterface(i);
                                            if (iface.getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                                                isStorage = true;
                                                break;
                                            }
                                        }
                                    default:
                                        break;
                                }

                                if (isStorage)
                                    usbDevices.add(device);
                            }

                            // The monitor's list is reset before it is filled, so requestNextPermission
                            // starts from the first storage device.
                            monitor.permissionResponses = 0;
                            monitor.devices.clear();
                            for (UsbDevice device : usbDevices) {
                                UsbDeviceMonitor.UsbDeviceEntry entry = new UsbDeviceMonitor.UsbDeviceEntry();
                                entry.device = device;
                                entry.requested = false;
                                monitor.devices.add(entry);
                            }
                            // requestNextPermission is called even with no devices; for an empty
                            // list the monitor's receiver is then unregistered, preparation is
                            // cancelled through the callback's delegate and a not-found error is
                            // shown.
                            monitor.requestNextPermission();
                            if (usbDevices.isEmpty()) {
                                monitor.context.unregisterReceiver(monitor.usbReceiver);
                                if (monitor.permissionCallback != null) {
                                    UsbAuthorizationCallback callback = (UsbAuthorizationCallback) monitor.permissionCallback;
                                    callback.delegate.data.cancelPrepare();
                                    showError("USB device could not be authorized (Not Found).", false, false);
                                }
                            }
                        }
                    }
                    break;
                }
                case DATA_DEAUTHORIZE_CONTENT_REQUIRED: {
                    // The web dialog is added from the handler; its PrepareListener resumes or
                    // cancels this same data object.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            WebDialogFragment webDialog = WebDialogFragment.newInstance("DeauthorizeContent");
                            webDialog.listener = new WebDialogFragment.PrepareListener() {
                                @Override
                                public void resumePrepare() {
                                    data.resumePrepare();
                                }

                                @Override
                                public void cancelPrepare() {
                                    data.cancelPrepare();
                                }
                            };
                            getFragmentManager().beginTransaction().add(webDialog, "deauthContentDialog").commitAllowingStateLoss();
                        }
                    });

                    break;
                }
                case DATA_INITIALIZING_DOWNLOAD: {
                    message = R.string.initializing_download_;
                    break;
                }
                case DATA_SLOW_DOWNLOAD: {
                    // Both this dialog and the mobile download one find this fragment again by the
                    // "prepareActionDialog" tag to resume or cancel.
                    DialogFragment dialog = new SlowDownloadDialogFragment();
                    getFragmentManager().beginTransaction().add(dialog, "slowDownloadDialog").commitAllowingStateLoss();
                    break;
                }
                case DATA_CONFIRM_MOBILE_DOWNLOAD: {
                    DialogFragment dialog = new WifiWarningDialogFragment();
                    getFragmentManager().beginTransaction().add(dialog, "alertView").commitAllowingStateLoss();
                    break;
                }
                default:
                    break;
            }

            // The text change is posted so it runs on the handler's looper thread, after any work
            // already queued there.
            if (message != 0) {
                final int messageRes = message;
                handler.post(new Runnable() {
                    public void run() {
                        PrepareFragment.this.updateMessage(messageRes);
                    }
                });
            }
        }

        // TODO: abort countdown if activity is terminated.
        public Runnable countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: from 30 the first run shows 29 with progress (30 - 29) / 30 * 100 = 3,
                // the run at 15 shows 50, and the run reaching 0 makes the bar indeterminate and
                // resumes.
                countdownSeconds--;
                ProgressDialog progressDialog = (ProgressDialog) getDialog();
                // If the dialog is gone the countdown stops here without resuming or rescheduling.
                if (progressDialog == null) {
                    return;
                }
                // Don't update until 0 because onStatusChanged() will take over.
                if (countdownSeconds == 0) {
                    progressDialog.setIndeterminate(true);
                    data.resumePrepare();
                } else {
                    PrepareFragment frag = getOuter();
                    Activity activity = frag.getActivity();
                    String strFormat = activity.getString(R.string.usb_demo_countdown);
                    String message = String.format(strFormat, countdownSeconds);
                    // The formatted text is also stored in the arguments under "message" as well
                    // as being set on the dialog.
                    Bundle args = frag.getArguments();
                    args.putString("message", message);
                    ProgressDialog pbDialog = (ProgressDialog) frag.getDialog();
                    if (pbDialog != null) {
                        pbDialog.setMessage(message);
                    }
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgress((int) (((30 - countdownSeconds) / 30.0f) * 100));
                    handler.postDelayed(this, 1000);
                }
            }
        };

        public Runnable pollProgressRunnable = new Runnable() {
            public void run() {
                ProgressDialog progressBar = getDialog();
                if (progressBar != null) {
                    int progress = data.statusProgress();
                    // A non-negative progress is shown and polled again after 500 ms; a negative
                    // value makes the bar indeterminate and stops polling until a later
                    // DATA_PREPARING status schedules it again.
                    if (progress >= 0) {
                        progressBar.setIndeterminate(false);
                        progressBar.setProgress(progress);
                        handler.postDelayed(this, 500);
                    } else {
                        progressBar.setIndeterminate(true);
                    }
                }
            }
        };
        /**
         * Seconds left in the demo countdown; checkProtectDisc sets it to 30.
         */
        public int countdownSeconds = 0;
        private PrepareFragment getOuter() { return PrepareFragment.this; }
    }

    /**
     * Asks whether to download over mobile data. No cancels preparation; Yes turns off the
     * "download_restrict_to_wifi" preference, allows mobile downloads on the default network
     * settings, has DownloadService apply settings, then resumes preparation.
     */
    public static class WifiWarningDialogFragment extends DialogFragment {

        public DialogInterface.OnClickListener wifiWarningListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // extract info from original fragment
                FragmentManager fm = getFragmentManager();
                // The preparing fragment must still be registered under this tag in the same
                // fragment manager, or parent is null.
                PrepareFragment parent = (PrepareFragment) fm.findFragmentByTag("prepareActionDialog");
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    parent.prepareDelegate.data.cancelPrepare();
                    dialogInterface.cancel();
                } else {
                    Activity activity = getActivity();
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("download_restrict_to_wifi", false);
                    editor.apply();

                    // Both setting changes are made before the service applies settings and before
                    // preparation resumes.
                    NetworkSettings defaultSettings = NetworkSettings.defaultSettings();
                    defaultSettings.setAllowMobileDownloads(true);
                    DownloadService service = DownloadService.getInstance();
                    service.applyNetworkSettings(getContext());
                    parent.prepareDelegate.data.resumePrepare();
                    dialogInterface.dismiss();
                }
            }
        };

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Activity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.DownloadWifiWarningTitle);
            builder.setMessage(R.string.DownloadWifiWarning);
            builder.setIcon(R.drawable.ic_alert_warning);
            builder.setPositiveButton(R.string.BtnYes, wifiWarningListener);
            builder.setNegativeButton(R.string.BtnNo, wifiWarningListener);
            return builder.create();
        }
    }

    /**
     * Warns about a slow connection. The negative button (No) resumes preparation; the positive
     * one (Yes) cancels it and opens DownloadStatusActivity.
     */
    public static class SlowDownloadDialogFragment extends DialogFragment {
        public DialogInterface.OnClickListener slowDownloadListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                FragmentManager fm = getFragmentManager();
                PrepareFragment preparer = (PrepareFragment) fm.findFragmentByTag("prepareActionDialog");
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    preparer.prepareDelegate.data.resumePrepare();
                    dialogInterface.dismiss();
                } else {
                    preparer.prepareDelegate.data.cancelPrepare();
                    dialogInterface.dismiss();
                    // Show optional download management page
                    Activity activity = getActivity();
                    Intent intent = new Intent(activity, DownloadStatusActivity.class);
                    startActivity(intent);
                }
            }
        };

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.connection_speed);
            builder.setMessage(R.string.connection_speed_warning);
            builder.setIcon(R.drawable.ic_alert_warning);

            builder.setPositiveButton(R.string.BtnYes, slowDownloadListener);
            builder.setNegativeButton(R.string.BtnNo, slowDownloadListener);

            return builder.create();
        }
    }
}
