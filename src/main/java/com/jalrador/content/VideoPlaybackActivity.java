/*
 * Plays a content item in a video view and saves a resume bookmark when playback stops. onCreate
 * connects the video view to the control fragment and subpicture view, and applies any external
 * license from the intent. If the stored bookmark is not empty, it asks whether to resume or
 * restart, and startPlayback runs only once that prompt is answered; otherwise playback starts at
 * once. The options menu opens audio, subpicture and chapter dialogs. onPause and onResume keep a
 * position in seconds across pauses, and onStop writes the bookmark, releases the video view's
 * player and marks the content item data inactive.
 */
package com.jalrador.content;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.jalrador.DLM.AESDecryptor;
import com.jalrador.DLM.Bookmark;
import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemData;
import com.jalrador.DLM.License;
import com.jalrador.DLM.LicenseManager;
import com.jalrador.DLM.RemuxNavHelper;
import com.jalrador.DLM.RemuxNavHelperHTTP;
import com.protectsoftware.player.R;

import common.ContentItemActivity;
import common.ChapterCancelListener;
import common.ChapterClickListener;
import util.DeviceUtils;

public class VideoPlaybackActivity extends ContentItemActivity {

  public ContentItem contentItem;
  public MenuItem audioMenuItem;
  public MenuItem subpictureMenuItem;
  public MenuItem chaptersMenuItem;
  /**
   * Set only when the resume prompt is cancelled. onPause then keeps no position and onStop writes
   * no bookmark for a session that never played.
   */
  public boolean exitedFromResume = false;
  /**
   * Read from the intent's standaloneUI extra. When true, the up button and the activity title are
   * left unset.
   */
  public boolean standaloneUI = false;
  public License license;
  public VideoMediaControlFragment mediaControlFragment;
  public FluxVideoView videoView;
  public ProgressBar navigationProgress;

  /**
   * Shared by both buttons of the resume prompt. Every choice ends in startPlayback, so playback
   * waits until the prompt is answered.
   */
  public DialogInterface.OnClickListener resumeDialogClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // The negative button is Restart. A fresh Bookmark replaces the stored one,
      // so playback starts from the beginning.
      if (which == DialogInterface.BUTTON_NEGATIVE) {
        VideoPlaybackActivity.this.contentItem.setResumeBookmark(new Bookmark());
      } else if (which == DialogInterface.BUTTON_POSITIVE && VideoPlaybackActivity.this.contentItem.contentType() != ContentItem.ContentType.CONTENT_JALRADOR) {
        Bookmark bookmark = VideoPlaybackActivity.this.contentItem.getResumeBookmark();
        // Bookmarks hold seconds because onStop divides by 1000, so the position is scaled back to
        // milliseconds; a stored 75 seeks to 75000. JalraDor content gets no seek here, which
        // matches its prompt showing no position.
        VideoPlaybackActivity.this.videoView.seekTo(bookmark.getPosition() * 1000);
      }
      VideoPlaybackActivity.this.startPlayback();
      VideoPlaybackActivity.this.mediaControlFragment.show(3000);
    }
  };

  /**
   * Builds a single-choice dialog over the video view's audio or subpicture tracks, with the
   * current track checked. Picking an item applies it and dismisses the dialog, and cancelling
   * only brings the control fragment back.
   */
  public void showTrackSelectionDialog(boolean audio) {
    AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlaybackActivity.this);
    builder.setCancelable(true);
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        VideoPlaybackActivity.this.mediaControlFragment.show(3000);
      }
    });
    if (audio) {
      builder.setTitle(R.string.SelectAudioTitle);
      builder.setSingleChoiceItems(VideoPlaybackActivity.this.videoView.getAudioLanguages(), VideoPlaybackActivity.this.videoView.getSelectedAudio(), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          VideoPlaybackActivity.this.videoView.setSelectedAudio(which);
          VideoPlaybackActivity.this.mediaControlFragment.show(3000);
          dialog.dismiss();
        }
      });
    } else {
      builder.setTitle(R.string.SelectSubpictureTitle);
      CharSequence[] subtitles = VideoPlaybackActivity.this.videoView.getSubpictureLanguages();
      // The first entry of the subpicture list is relabelled as the disabled choice, so selecting
      // index 0 passes 0 to setSelectedSubpicture.
      subtitles[0] = VideoPlaybackActivity.this.getString(R.string.SubpictureDisabled);
      int oldSelectedItem = VideoPlaybackActivity.this.videoView.getSelectedSubpicture();
      DialogInterface.OnClickListener subtitleListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          VideoPlaybackActivity.this.videoView.setSelectedSubpicture(which);
          VideoPlaybackActivity.this.mediaControlFragment.show(3000);
          dialog.dismiss();
        }
      };
      builder.setSingleChoiceItems(subtitles, oldSelectedItem, subtitleListener);
    }
    // The control fragment is shown with 0 before the dialog opens, and each way out of the dialog
    // shows it again with 3000.
    VideoPlaybackActivity.this.mediaControlFragment.show(0);
    builder.show();
  }

  public Handler progressHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Only message code 1 is handled, and it only makes the navigation progress bar visible;
      // nothing in this class hides it again.
      if (msg.what == 1) {
        VideoPlaybackActivity.this.navigationProgress.setVisibility(View.VISIBLE);
      }
    }
  };
  /**
   * Playback position in whole seconds, saved by onPause. The initial -1 and a value of 0 both
   * make onResume skip the seek.
   */
  public int lastPosition = -1;
  public FluxVideoView.OnVideoContentChangedListener onVideoContentChangedListener = new FluxVideoView.OnVideoContentChangedListener() {};
  public FluxVideoView.OnVideoContentChangingListener onVideoContentChangingListener = new FluxVideoView.OnVideoContentChangingListener() {};

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    this.standaloneUI = intent.getBooleanExtra("standaloneUI", false);
    setContentView(R.layout.video_view);
    FluxVideoView fluxVideoView = findViewById(R.id.videoView);
    this.videoView = fluxVideoView;
    fluxVideoView.setSubpictureView(findViewById(R.id.subpictureView));
    VideoMediaControlFragment videoMediaControlFragment = (VideoMediaControlFragment) getSupportFragmentManager().findFragmentById(R.id.mediaControl);
    this.mediaControlFragment = videoMediaControlFragment;
    this.videoView.setMediaController(videoMediaControlFragment);
    this.navigationProgress = findViewById(R.id.navigationProgressBar);
    if (!this.standaloneUI) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    getSupportActionBar().hide();
    // The content item comes from the inherited content item data. Without it the activity shows a
    // toast and finishes before any playback is set up.
    if (this.mContentItemData != null) {
      this.contentItem = this.mContentItemData.contentItem();
    }
    if (this.contentItem == null) {
      Toast.makeText(this, "No content item was specified", Toast.LENGTH_LONG).show();
      finish();
    } else {
      if (!this.standaloneUI) {
        setTitle(this.contentItem.title());
      }
      if (intent.hasExtra("externalLicense")) {
        // A license passed in the externalLicense extra is parsed as AES-128-CBC and attached to
        // the content item before playback can start.
        this.license = LicenseManager.defaultManager().getLicenseFromResponse(intent.getStringExtra("externalLicense"), AESDecryptor.DecryptionType.AES_128_CBC);
        this.contentItem.setLicense(this.license);
      }
      this.videoView.requestFocus();
      this.videoView.setOnVideoContentChangedListener(this.onVideoContentChangedListener);
      this.videoView.setOnVideoContentChangingListener(this.onVideoContentChangingListener);
      this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          VideoPlaybackActivity.this.finish();
        }
      });
      // A non-empty bookmark leads to the resume prompt. JalraDor content gets the prompt without
      // a time, and other content shows the position formatted by DeviceUtils.
      Bookmark resumeBookmark = this.contentItem.getResumeBookmark();
      if (!resumeBookmark.empty()) {
        String msg = this.contentItem.contentType() == ContentItem.ContentType.CONTENT_JALRADOR ? getString(R.string.PlaybackResumePromptNoPos) : getString(R.string.PlaybackResumePrompt, new Object[]{DeviceUtils.formatTime(resumeBookmark.getPosition())});
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton(R.string.BtnResume, this.resumeDialogClickListener).setNegativeButton(R.string.BtnRestart, this.resumeDialogClickListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            // Cancelling the prompt closes the activity without playing, and the flag keeps the
            // lifecycle methods from saving a position.
            VideoPlaybackActivity.this.exitedFromResume = true;
            VideoPlaybackActivity.this.finish();
          }
        });
        builder.show();
        // Returning here leaves startPlayback to the prompt's button listener.
        return;
      }
      startPlayback();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.MENU_ITEM_AUDIO) {
      showTrackSelectionDialog(true);
      return true;
    }
    if (id == R.id.MENU_ITEM_SUBPICTURE) {
      showTrackSelectionDialog(false);
      return true;
    }
    if (id == R.id.MENU_ITEM_CHAPTERS) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setCancelable(true);
      builder.setOnCancelListener(new ChapterCancelListener(this));
      builder.setTitle(R.string.MenuChapters);
      // Chapter numbers from the video view start at 1, while the checked item of the list is
      // 0-based, hence the minus one.
      builder.setSingleChoiceItems(this.videoView.getChapters(), this.videoView.getCurrentChapter() - 1, new ChapterClickListener(this));
      this.mediaControlFragment.show(0);
      builder.show();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onStop() {
    super.onStop();
    // No bookmark is written after the resume prompt was cancelled, without a content item, or for
    // JalraDor content.
    if (!this.exitedFromResume && this.contentItem != null && this.contentItem.contentType() != ContentItem.ContentType.CONTENT_JALRADOR) {
      // The bookmark keeps a position only between 2% and 98% of the duration. With a duration of
      // 100000 ms, position 50000 gives 0.5 and is stored as 50 seconds, while position 99000
      // gives 0.99 and is stored as -1. A duration of 0 yields NaN or Infinity, which fails both
      // tests and also stores -1.
      int duration = this.videoView.getDuration();
      int position = this.videoView.getCurrentPosition();
      double progress = (double) position / (double) duration;
      if (progress < 0.98d && progress > 0.02d) {
        position /= 1000;
      } else {
        position = -1;
      }
      this.contentItem.setResumeBookmark(new Bookmark(position, 0));
    }
    // Release the media player and the navigation helper of the video view
    FluxVideoView fluxVideoView = this.videoView;
    // The release steps run only while a media player exists, so a second onStop does nothing
    // here.
    if (fluxVideoView.mediaPlayer != null) {
      // Playback targets are cleared and the navigation helper is stopped before the player itself
      // is stopped.
      fluxVideoView.stopRequested = true;
      fluxVideoView.playbackTarget = null;
      fluxVideoView.playbackSource = null;
      RemuxNavHelper navHelper = fluxVideoView.navHelper;
      if (navHelper != null) {
        navHelper.stop();
      }
      // The error listener is removed before stop and release, so their errors reach no handler.
      fluxVideoView.mediaPlayer.setOnErrorListener(null);
      fluxVideoView.mediaPlayer.stop();
      fluxVideoView.mediaPlayer.release();
      fluxVideoView.mediaPlayer = null;
      RemuxNavHelperHTTP httpNavHelper = fluxVideoView.navHelper;
      if (httpNavHelper != null) {
        httpNavHelper.setPlaybackServer(null);
      }
      // The remux output is deleted, and both states are reset to 0 once the player is gone.
      fluxVideoView.remuxOutput.delete();
      fluxVideoView.currentState = 0;
      fluxVideoView.targetState = 0;
    }
    this.mContentItemData.setUsageState(ContentItemData.UsageState.USAGE_INACTIVE);
  }

  /**
   * Hands the content item to the video view and starts it. Any exception is shown as a toast and
   * the activity finishes, and the usage state becomes active only on success.
   */
  public final void startPlayback() {
    try {
      this.videoView.setContentItem(this.contentItem);
      this.videoView.start();
      this.mContentItemData.setUsageState(ContentItemData.UsageState.USAGE_ACTIVE);
    } catch (Exception e) {
      Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    // The video view may take the back press for itself; only when it declines does the activity
    // go back.
    if (!this.videoView.consumeBackPress()) {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.video_play_options, menu);
    this.audioMenuItem = menu.findItem(R.id.MENU_ITEM_AUDIO);
    this.subpictureMenuItem = menu.findItem(R.id.MENU_ITEM_SUBPICTURE);
    this.chaptersMenuItem = menu.findItem(R.id.MENU_ITEM_CHAPTERS);
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
    if (!this.exitedFromResume) {
      // Stored in seconds, because onResume multiplies by 1000 before seeking.
      this.lastPosition = this.videoView.getCurrentPosition() / 1000;
    }
    this.videoView.pause();
    this.mContentItemData.setUsageState(ContentItemData.UsageState.USAGE_PAUSED);
  }

  @Override
  public void onResume() {
    // The hardware volume keys adjust media volume.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    super.onResume();
    // Seeks back to the position saved by onPause, then restarts the video and marks usage active
    // again, the counterpart of onPause marking it paused.
    if (this.lastPosition > 0) {
      this.videoView.seekTo(this.lastPosition * 1000);
    }
    this.videoView.start();
    this.mContentItemData.setUsageState(ContentItemData.UsageState.USAGE_ACTIVE);
  }
}
