/*
 * Shows the combined progress of the streaming download manager's items and refreshes itself by
 * polling rather than by callbacks. onCreate must run first, since it creates the main-looper
 * handler and fetches the manager that updateStatus and cancelQueue read. Each updateStatus
 * schedules another runnable 750 ms later on that handler. onResume starts the cycle, and onPause
 * removes every pending callback to stop it.
 */
package com.jalrador.ui.content;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jalrador.streaming.StreamingDownloadService;
import com.protectsoftware.player.R;

import tasks.UpdateStatusRunnable;

import java.util.List;
import java.util.Locale;

import app.streaming.StreamingPlayer;

import n5.k_2;

import activity.BaseActivity;

public class StreamingDownloadStatusActivity extends BaseActivity {

	public k_2 downloadManager;
	public Handler handler;

	@Override
	public void cancelQueue() {
		for (int i=0; i<downloadManager.n.size(); i++) {
			n5.c_2 download = downloadManager.n.get(i);
			String contentId = download.a.e;
			// One remove request per item goes to the download service, keyed by that item's
			// content id and sent with foreground set to false.
			Intent intent = new Intent(this, StreamingDownloadService.class)
					.setAction("com.google.android.exoplayer.downloadService.action.REMOVE_DOWNLOAD")
					.putExtra("foreground", false)
					.putExtra("content_id", contentId);
			startService(intent);
		}
	}

	/** Main-thread only. */
	public final void updateStatus() {
		List<n5.c_2> items = downloadManager.n;
		int downloading = 0, removing = 0; // states
		int nItems = 0, allPercentagesUnknown = 1, haveDownloadedBytes = 0;
		float totalPercent = 0;
		long percentBasis = 0, progressBasis = 0;
		// State 5 only raises the removing flag. States 7 and 2 count as downloading and feed the
		// totals, and any other state is ignored.
		for (int i=0; i<items.size(); i++) {
			n5.c_2 item = items.get(i);
			int state = item.b;
			if (state == 5) {
				removing = 1;
			} else if (state == 7 || state == 2) {
				float percent = item.h.b;
				// -1 marks an unknown percentage
				if (percent != -1.0F) {
					totalPercent += percent;
					allPercentagesUnknown = 0;
				}
				if (item.e != -1) {
					percentBasis += item.e;
					progressBasis += item.h.a;
				}
				haveDownloadedBytes |= item.h.a > 0 ? 1 : 0;
				nItems++;
				downloading = 1;
			}
		}

		int progressVisibility = View.GONE;
		int statusStringId = 0;
		if (downloading != 0) {
			statusStringId = R.string.exo_download_downloading;
		} else if (removing != 0) {
			statusStringId = R.string.exo_download_removing;
		} else if (downloadManager.i) {
			statusStringId = R.string.DownloadsSuspended;
		}
		if (downloading != 0) {
			// Items with an unknown percentage still count in nItems. Items at 50 and unknown give
			// 25, while items at 40 and 80 give 60.
			int progress = (int) (totalPercent / nItems);
			// The bar spins only when no counted item reported a percentage and yet some bytes
			// have arrived.
			boolean indeterminate = allPercentagesUnknown != 0 && haveDownloadedBytes != 0;
			progressBar.setProgress(progress);
			progressBar.setIndeterminate(indeterminate);

			if (percentBasis > 0) {
				// Integer division shows whole megabytes, so 5,767,168 of 10,485,760 bytes reads
				// as 5 of 10. Items whose e is -1 add to neither figure.
				progressTextView.setText(String.format(Locale.getDefault(),
						getString(R.string.DownloadProgressSize),
						progressBasis / 1024 / 1024,
						percentBasis / 1024 / 1024));
			}
			progressVisibility = View.VISIBLE;
		}

		titleView.setText(statusStringId == 0 ? null : getString(statusStringId));
		progressBar.setVisibility(progressVisibility);
		progressTextView.setVisibility(progressVisibility);

		boolean enabled = !items.isEmpty();
		// The buttons stay disabled while the manager lists no items.
		toggleButton.setText(downloadManager.i ? R.string.BtnResume : R.string.BtnSuspend);
		toggleButton.setEnabled(enabled);
		actionButton.setEnabled(enabled);

		handler.postDelayed(new UpdateStatusRunnable(this, 3), 750);
	}

	public void onResumeClick(View v) {
		if (downloadManager.i) {
			downloadManager.c(false);
		} else {
			downloadManager.c(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statusView.setVisibility(View.GONE);
		handler = new Handler(Looper.getMainLooper());
		downloadManager = StreamingPlayer.getDownloadManager(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateStatus();
	}
}
