/*
 * Relays content-manager callbacks to the content manager activity and posts every screen change
 * with runOnUiThread. List changes and user actions that arrive before markDirty are only
 * recorded, in pendingListUpdate, pendingAction and url, and markDirty replays them. markDirty
 * also sets pendingUpdate, after which those callbacks post their updates directly. Cloud
 * availability and register-device requests both start push registration, and its token result is
 * handled by MultiCallback.onComplete.
 */
package app.ui;

import android.app.Activity;
import android.database.DataSetObserver;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemChange;
import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.UserAction;
import com.jalrador.player.ContentManagerActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import app.streaming.StreamingPlayer;
import util.DeviceUtils;

import java.util.Objects;

public class ActivityContentDelegate extends ObservingDelegate {
    /**
     * Set when a list change arrives before the first markDirty; markDirty consumes it with a
     * single updateContentView call and clears it.
     */
    public boolean pendingListUpdate = false;
    /**
     * Last action type from onUserActionRequired; markDirty replays it without clearing it, so it
     * stays set until ActionClearClickListener or cloud availability resets it to ACTION_NONE.
     */
    public UserAction.ActionType pendingAction = UserAction.ActionType.ACTION_NONE;
    /**
     * Link from the last user action, read by OpenUrlClickListener.
     */
    public String url;
    public ContentManagerActivity activity;

    public ActivityContentDelegate(ContentManagerActivity activity) {
        super(DeviceUtils.getInstance(activity).contentManager, true, false);
        this.activity = activity;
    }

    public void markDirty() {
        // Replays the stored action before pendingUpdate is set; from then on,
        // onUserActionRequired posts new actions itself.
        activity.handleUserAction(pendingAction);
        pendingUpdate = true;

        if (pendingListUpdate) {
            activity.updateContentView();
            pendingListUpdate = false;
        }
    }

    public void registerDeviceForPush() {
        // Enables automatic messaging initialisation, then requests the instance ID; success or
        // failure is delivered to MultiCallback.onComplete.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new MultiCallback(this));
    }

    public void onCategoriesChanged(boolean showIncludedContent) {
        if (activity != null) {
            Runnable refresh = new Runnable() {
                @Override
                public void run() {
                    // Skips the rebuild when the header state already matches the request, except
                    // when usbState is 2, which forces a rebuild.
                    if (showIncludedContent == activity.adapter.hasCategoryHeader && activity.usbState != 2) {
                        return;
                    }

                    // The adapter is detached while categories reload and then reattached, so the
                    // pager and tab layout rebuild their pages from the new data.
                    activity.pager.setAdapter(null);
                    activity.adapter.loadCategories();
                    // notify the pager adapter's observers of the new data
                    activity.adapter.notifyDataSetChanged();
                    activity.pager.setAdapter(activity.adapter);
                    activity.tabLayout.setupWithViewPager(activity.pager);

                    // A header adds one page and usbState 2 adds another; with both, the pager
                    // opens page 2.
                    int index = activity.adapter.hasCategoryHeader ? 1 : 0;
                    if (activity.usbState == 2) {
                        index++;
                    }

                    activity.pager.setCurrentItem(index);
                }
            };
            getActivity().runOnUiThread(refresh);
        }
    }

    public void onCloudStatusChanged(ContentManager.CloudStatus cloudStatus) {
        if (cloudStatus == ContentManager.CloudStatus.CLOUD_AVAILABLE) {
            registerDeviceForPush();
        }
        if (activity != null) {
            Runnable refresh = new Runnable() {
                @Override
                public void run() {
                    // Clearing the pending action here keeps a later markDirty from replaying it.
                    if (cloudStatus == ContentManager.CloudStatus.CLOUD_AVAILABLE) {
                        ActivityContentDelegate controller = ActivityContentDelegate.this;
                        Objects.requireNonNull(controller);
                        controller.pendingAction = UserAction.ActionType.ACTION_NONE;
                    }
                    activity.updateContentView();
                }
            };
            getActivity().runOnUiThread(refresh);
        }
    }

    public void onContentItemChanged(ContentItemChange change) {
        // Only removals of externally stored items reach the download manager; every change still
        // goes on to the list check below.
        if (change.type() == ContentItemChange.ChangeType.TYPE_REMOVE && change.item().storageStatus() == ContentItem.StorageStatus.STORAGE_EXTERNAL) {
            ContentItem item = change.item();
            n5.k_2 mgr = StreamingPlayer.getDownloadManager(activity);
            // queue a removal request for each download of the removed item
            for (n5.c_2 download : StreamingPlayer.getDownloadsFor(activity, item)) {
                String id = download.a.e;
                mgr.f++;
                mgr.c.obtainMessage(7, id).sendToTarget();
            }
        }

        if (change.isListUpdateRequired()) {
            // Before the first markDirty, only a flag is set, and markDirty updates the view
            // later. The second check catches a markDirty that ran meanwhile.
            if (!pendingUpdate) {
                pendingListUpdate = true;
            }
            if (pendingUpdate) {
                Runnable refresh = new Runnable() {
                    @Override
                    public void run() {
                        activity.updateContentView();
                    }
                };
                getActivity().runOnUiThread(refresh);
            }
        }
    }

    public void onStatusChanged(ContentManager.Status status) {
        if (activity != null) {
            Runnable statusTask = new Runnable() {
                @Override
                public void run() {
                    activity.onTaskStatus(status);
                }
            };
            getActivity().runOnUiThread(statusTask);
        }
    }

    public void onUserActionRequired(UserAction action) {
        if (action.type() == UserAction.ActionType.ACTION_REGISTER_DEVICE) {
            registerDeviceForPush();
            // Register-device requests only start push registration and are not stored as
            // pendingAction.
            return;
        } else if (action.type() == UserAction.ActionType.ACTION_LOGIN) {
            if (DeviceUtils.getInstance(activity).contentManager.deviceStatus() == ContentManager.DeviceStatus.DEVICE_DEAUTHORIZED) {
                n5.k_2 mgr = StreamingPlayer.getDownloadManager(activity);
                // queue a request to remove all downloads
                mgr.f++;
                mgr.c.obtainMessage(8).sendToTarget();
            }
        }

        // Recorded even when nothing is posted below, so markDirty can replay the type and
        // OpenUrlClickListener can read the url.
        pendingAction = action.type();
        url = action.url();

        final UserAction.ActionType type = action.type();
        final Activity activity = this.activity;
        // Before the first markDirty, or while the screen is paused, nothing is posted, and
        // markDirty shows the action when the screen is active again.
        if (activity != null && pendingUpdate && active) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The local copy is typed Activity, so the field is used to reach
                    // handleUserAction.
                    ActivityContentDelegate.this.activity.handleUserAction(type);
                }
            });
        }
    }

    public Activity getActivity() {
        return activity;
    }
}
