/*
 * Shows the state of the content manager's download queue and lets the user toggle or cancel it.
 * updateStatus fills every view from ContentManager queries. onResume runs it once in full, and
 * while the activity is resumed the observing delegate's change callbacks post further updates to
 * the main thread. onPause clears pendingUpdate so callbacks stop posting, and the pause/resume
 * pair keeps ActivityTracker.activeCount balanced.
 */
package com.jalrador.ui.content;

import android.app.Activity;
import android.view.View;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemChange;
import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.Download;

import common.ActivityTracker;
import app.ui.ObservingDelegate;

import util.DeviceUtils;

import activity.BaseActivity;

public class DownloadStatusActivity extends BaseActivity {

	public ObservingDelegate changeListener = new ObservingDelegate(DeviceUtils.getInstance(this).contentManager, true, false) {
		@Override
		public void onContentItemChanged(final ContentItemChange change) {
			if (pendingUpdate) {
				// The change is copied before posting, so the runnable works from the item, type
				// and message the callback saw. It runs later on the UI thread, which updateStatus
				// requires.
				final ContentItemChange copiedChange = (change == null ? null :
						new ContentItemChange(change.item(), change.type(), change.message()));
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateStatus(copiedChange);
					}
				});
			}
		}

		@Override public Activity getActivity() { return DownloadStatusActivity.this; }
	};

	@Override
	public void cancelQueue() {
		DeviceUtils.getInstance(this).contentManager.cancelDownloadQueue();
	}

	/** Main-thread only. */
	public final void updateStatus(ContentItemChange change) {
		ContentManager cm = DeviceUtils.getInstance(this).contentManager;
		statusView.setText(
				cm.queueStatusDescriptionText());
		detailView.setText(
				cm.queueStatusDetailText());

		int progressVisibility = View.GONE;
		ContentItem contentItem = change.item();
		ContentManager.QueueStatus queueStatus = cm.queueStatus();
		// The title stays empty and the progress views stay hidden unless the queue is active and
		// the change names an item. A download on that item also replaces the queue-level status
		// text with its own text.
		if (queueStatus != ContentManager.QueueStatus.QUEUE_ACTIVE || contentItem == null) {
			titleView.setText(null);
		} else {
			titleView.setText(contentItem.title());
			Download download = contentItem.download();
			if (download != null) {
				statusView.setText(download.statusText());
				progressTextView.setText(download.progressText());
				progressBar.setProgress(download.progress());
				progressVisibility = View.VISIBLE;
			}
		}

		progressBar.setVisibility(progressVisibility);
		progressTextView.setVisibility(progressVisibility);

		boolean enabled = cm.queueCanBeToggled();
		toggleButton.setText(cm.queueToggleText());
		detailView.setText(cm.queueStatusDetailText());
		toggleButton.setEnabled(enabled);
		actionButton.setEnabled(enabled);
	}

	@Override
	public void onPause() {
		super.onPause();
		changeListener.pendingUpdate = false;
		ActivityTracker.activeCount--;
		ActivityTracker.updateTracking(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A TYPE_ALL change with no item refreshes every view and leaves the title empty.
		updateStatus(new ContentItemChange(null, ContentItemChange.ChangeType.TYPE_ALL));
		changeListener.markDirty();
		ActivityTracker.activeCount++;
		ActivityTracker.updateTracking(this);
	}

	public void onResumeClick(View v) {
		DeviceUtils.getInstance(this).contentManager.toggleDownloadQueue();
	}
}
