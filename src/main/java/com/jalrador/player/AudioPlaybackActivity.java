/*
 * Shows the player screen for one content item and drives playback through AudioPlayService, which
 * it both starts with action intents and binds to for direct access to its player. Work that needs
 * the service goes through runWhenConnected, which runs it at once or stores it until
 * onServiceConnected runs it. onPause unbinds and hands the display back to the service
 * notification, and onResume binds again and refreshes cover, title and details. While bound, the
 * service reports chapter and state changes to two listener fields, and progressUpdater polls the
 * position every half second while playing to move the seek bar and time text. A chapter list
 * dialog lets the user jump to any chapter.
 */
package com.jalrador.player;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.Download;
import com.protectsoftware.player.R;

import util.DeviceUtils;
import playback.ImageCache;
import util.ImageLoader;

public class AudioPlaybackActivity extends common.ContentItemActivity
{
    public static final int DEFAULT_INDEX = 0;
    
    /**
     * Bound service instance. It is null until onServiceConnected and again after onPause or a
     * disconnect, so every use either checks it or goes through runWhenConnected.
     */
    public AudioPlayService service;
    /**
     * Action waiting for the bind to complete. Only one is held, so a second runWhenConnected call
     * before connection replaces the first.
     */
    public PendingServiceAction pendingAction = null;
    /**
     * Main-thread handler that schedules progressUpdater.
     */
    public Handler handler = new Handler();
    public TextView titleText, authorText, chapterText;
    public TextView currentTimeText, durationText;
    public SeekBar seekBar;
    public ImageButton playButton;
    public ToggleButton shuffleButton;
    public ToggleButton repeatButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.audio_view);

        currentTimeText = (TextView) findViewById(R.id.time_current);
        durationText = (TextView) findViewById(R.id.time);
        seekBar = (SeekBar) findViewById(R.id.mediacontroller_progress);
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        ImageButton nextButton = (ImageButton) findViewById(R.id.btnNext);
        ImageButton prevButton = (ImageButton) findViewById(R.id.btnPrev);
        shuffleButton = (ToggleButton) findViewById(R.id.btnShuffle);
        repeatButton = (ToggleButton) findViewById(R.id.btnRepeat);
        titleText = (TextView) findViewById(R.id.titleText);
        authorText = (TextView) findViewById(R.id.authorText);
        chapterText = (TextView) findViewById(R.id.chapterText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_playback_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home finishes the activity. The chapter list waits for the service so the dialog's click
        // handler can use the bound player.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.MENU_ITEM_CHAPTER_LIST:
                runWhenConnected(new PendingServiceAction() {
                    @Override
                    public void execute(AudioPlayService service) {
                        // Id 0 is the only dialog that onCreateDialog builds.
                        showDialog(0);
                    }
                });
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id) {
            case 0:
                // With no item data the method returns null and no dialog is built.
                if (mContentItemData != null)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Music items title the list as tracks, and anything else as chapters.
                    builder.setTitle(mContentItemData.contentItem().contentDescription() == ContentItem.ContentDescription.CONTENT_DESCRIPTION_MUSIC ? R.string.TrackListTitle : R.string.ChapterListTitle);
                    final ChapterListAdapter adapter = new ChapterListAdapter(this);
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Adapter rows are zero-based while chapter numbers start at 1, so row
                            // 0 plays chapter 1.
                            service.player.playChapter(which + 1);
                        }
                    });
                    dialog = builder.create();
                }
                break;
        }
        return dialog;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Stops polling while the screen is hidden.
        handler.removeCallbacks(progressUpdater);

        if (service != null)
        {
            // Hands the playback display back to the notification while the screen is hidden;
            // onResume turns it off again.
            service.notificationEnabled = true;
            service.updateNotification(service.player.currentChapter);

            unbindService(serviceConnection);
            service = null;
        }
        else if (pendingAction != null)
        {
            // A bind that has not connected yet is dropped with its action; onResume binds again.
            unbindService(serviceConnection);
            pendingAction = null;
        }
    }

    /**
     * Builds the text for a 1-based chapter number. With titleOnly it gives the chapter's own
     * title, or a numbered track or chapter string if that is blank. Otherwise it gives a progress
     * string formatted with the number and the total count, with ": title" added when a title
     * exists. For example, chapter 2 of 5 titled Intro gives the progress text followed by ":
     * Intro".
     */
    public static String chapterLabel(AudioPlaybackActivity activity, int chapterNo, boolean titleOnly)
    {
        String title = activity.mContentItemData.contentItem().chapters().get(chapterNo - 1).title();
        // Empty and null titles are treated alike.
        if (title == null || title.length() == 0)
        {
            title = null;
        }

        if (titleOnly)
        {
            if (title == null)
            {
                title = activity.getString(activity.mContentItemData.contentItem().contentDescription() == ContentItem.ContentDescription.CONTENT_DESCRIPTION_MUSIC ? R.string.TrackTitle : R.string.ChapterTitle, chapterNo);
            }
        }
        else
        {
            String format = activity.getString(activity.mContentItemData.contentItem().contentDescription() == ContentItem.ContentDescription.CONTENT_DESCRIPTION_MUSIC ? R.string.TrackProgress : R.string.ChapterProgress, chapterNo, activity.mContentItemData.contentItem().chapters().size());
            if (title != null)
            {
                format = format + ": " + title;
            }
            title = format;
        }

        return title;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Everything below needs the connected service, so it runs now or after the bind
        // completes.
        runWhenConnected(new PendingServiceAction() {
            @Override
            public void execute(AudioPlayService service) {
                // The screen shows playback itself, so the service notification is switched off
                // while it is visible.
                service.notificationEnabled = false;

                service.updateNotification(service.player.currentChapter);

                final ImageView view = (ImageView) findViewById(R.id.coverImageView);
                String imageURL = mContentItemData.contentItem().getImageURL(ContentItem.ImageType.IMAGE_TYPE_COVER);
                // A cached cover is used at once; otherwise the placeholder icon is shown centered
                // until the loader delivers the image.
                Bitmap image = ImageCache.getInstance(AudioPlaybackActivity.this).getBitmap(imageURL);
                if (image != null)
                {
                    view.setImageBitmap(image);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                else
                {
                    view.setImageResource(R.drawable.item_music);
                    view.setScaleType(ImageView.ScaleType.CENTER);
                    // A cover still being fetched shows once it is in.
                    ImageLoader.getInstance(AudioPlaybackActivity.this).load(imageURL, bitmap -> {
                        view.setImageBitmap(bitmap);
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    });
                }

                titleText.setText(mContentItemData.contentItem().title());

                // Details join the year (if positive) and the director (if non-empty) with a
                // comma, so 1999 and director X give "1999, X". With neither, the line is hidden.
                String details = "";
                if (mContentItemData.contentItem().year() > 0)
                {
                    details += String.format("%d", mContentItemData.contentItem().year());
                }
                if (mContentItemData.contentItem().director().length() > 0)
                {
                    if (details.length() > 0)
                    {
                        details += ", ";
                    }
                    details += mContentItemData.contentItem().director();
                }
                authorText.setVisibility(details.length() > 0 ? View.VISIBLE : View.GONE);
                authorText.setText(details);

                // Shuffle and repeat apply only to music items. They are hidden otherwise but are
                // still set from the stored flags.
                final int visible = mContentItemData.contentItem().contentDescription() == ContentItem.ContentDescription.CONTENT_DESCRIPTION_MUSIC ? View.VISIBLE : View.GONE;

                shuffleButton.setVisibility(visible);
                repeatButton.setVisibility(visible);

                shuffleButton.setChecked(mContentItemData.getPlaybackShuffle());
                repeatButton.setChecked(mContentItemData.getPlaybackRepeat());

                // Fills the time and the bar once right away; the updater reschedules itself only
                // while playing.
                progressUpdater.run();
            }
        });
    }

    /**
     * Polls the player position into the seek bar. The bar is in milliseconds, because
     * onChapterChanged sets its max to the duration.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (service == null)
            {
                return;
            }

            int milli = service.player.getCurrentPosition();
            // Whole seconds for display, so 61500 ms shows as 61 seconds.
            int sec = milli / 1000;

            currentTimeText.setText(DeviceUtils.formatTime(sec));

            seekBar.setProgress(milli);

            int secondaryProgress = 0;
            // While the item is still downloading, the secondary bar shows the downloaded share.
            // With max 200000 and progress 40 it is round(200000 * 0.4) = 80000.
            if (mContentItemData != null && mContentItemData.contentItem().download() != null && mContentItemData.contentItem().download().status() == Download.Status.DOWNLOAD_ACTIVE)
            {
                secondaryProgress = Math.round((float)seekBar.getMax() * ((float)mContentItemData.contentItem().download().progress() / 100.0f));
            }
            seekBar.setSecondaryProgress(secondaryProgress);

            // Ends the loop when paused; onStateChanged and the seek listener start it again.
            if (service.isPlaying())
            {
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public void onDestroy() {

        // Sends the stop command as a started-service intent, because onPause has already unbound
        // by the time the activity is destroyed.
        startService(new Intent("com.jalrador.audioplay.action.STOP", null, this, AudioPlayService.class));

        mContentItemRegistrationID = null;

        super.onDestroy();
    }

    /**
     * Runs the action now if bound. Otherwise it starts the service with an OPEN intent carrying
     * the item's registration id, binds, and leaves the action for onServiceConnected. The bind
     * uses flag 0, which does not create the service, so the preceding startService is what brings
     * it up.
     */
    public final void runWhenConnected(PendingServiceAction action)
    {
        if (service != null)
        {
            action.execute(service);
        }
        else
        {
            pendingAction = action;
            Intent intent = new Intent("com.jalrador.audioplay.action.OPEN", null, this, AudioPlayService.class);
            intent.putExtra("contentItemDataId", mContentItemRegistrationID);
            startService(intent);
            bindService(new Intent(this, AudioPlayService.class), serviceConnection, 0);
        }
    }

    /**
     * Sends a playback command as a started-service intent tagged with the item id, so it reaches
     * the service even when unbound. It also binds when needed so the listeners get attached.
     */
    public final void startPlaybackService(Intent intent)
    {
        intent.putExtra("contentItemDataId", mContentItemRegistrationID);

        startService(intent);

        if (service == null)
        {
            bindService(new Intent(this, AudioPlayService.class), serviceConnection, 0);
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceObj)
        {
            AudioPlayService.LocalBinder binder = (AudioPlayService.LocalBinder) serviceObj;
            // Attaches the listeners so that chapter and state changes reach this screen.
            service = binder.service;
            service.chapterListener = playbackListener;
            service.playerListener = stateListener;
            // Refreshes the chapter display and the play state now, since a change may have happened while unbound.
            playbackListener.onChapterChanged(null, service.player.currentChapter);
            stateListener.onStateChanged(service.player, service.player.state);

            // The pending action runs after the listeners and the display refresh, so it sees a
            // populated screen.
            if (pendingAction != null)
            {
                pendingAction.execute(service);
                pendingAction = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes later work rebind through runWhenConnected.
            service = null;
        }
    };

    /**
     * Each transport button sends one action to the service through startPlaybackService.
     */
    public void playClick(View ignore)
    {
        startPlaybackService(new Intent("com.jalrador.audioplay.action.TOGGLE_PLAYBACK", null, this, AudioPlayService.class));
    }

    public void nextClick(View ignore)
    {
        startPlaybackService(new Intent("com.jalrador.audioplay.action.SKIP", null, this, AudioPlayService.class));
    }

    public void prevClick(View ignore)
    {
        startPlaybackService(new Intent("com.jalrador.audioplay.action.REWIND", null, this, AudioPlayService.class));
    }

    public void shuffleClick(View ignore)
    {
        // Shuffle and repeat are stored on the item data from the toggle's new state; the service
        // is not contacted here.
        mContentItemData.setPlaybackShuffle(shuffleButton.isChecked());
    }

    public void repeatClick(View ignore)
    {
        mContentItemData.setPlaybackRepeat(repeatButton.isChecked());
    }

    /**
     * On a chapter change, sets the seek bar max to the new duration in milliseconds, zeroes the
     * elapsed time and shows the progress label, such as chapter 3 of 10.
     */
    public playback.AudioPlayer.ChapterListener playbackListener = new playback.AudioPlayer.ChapterListener() {

        @Override
        public void onChapterChanged(playback.AudioPlayer player, int chapterNo) {
            if (service == null)
            {
                return;
            }

            seekBar.setMax(service.player.getDuration());
            seekBar.setProgress(0);
            durationText.setText(DeviceUtils.formatTime(service.player.getDuration() / 1000));
            currentTimeText.setText(DeviceUtils.formatTime(0));
            // The seek listener is attached only here, so the bar takes no seeks before a chapter
            // has set its max.
            seekBar.setOnSeekBarChangeListener(seekListener);

            chapterText.setText(chapterLabel(AudioPlaybackActivity.this, chapterNo, false));
        }
    };

    public playback.AudioPlayer.StateListener stateListener = new playback.AudioPlayer.StateListener() {

        @Override
        public void onStateChanged(playback.AudioPlayer player, int state) {
            // State 3 means playing, so the button offers pause
            playButton.setImageResource(state == 3 ? R.drawable.ic_av_pause : R.drawable.ic_av_play);
            // Restarts polling on every state change; progressUpdater then keeps itself going only
            // while playing.
            handler.postDelayed(progressUpdater, 500);
        }
    };

    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        // Position in milliseconds chosen by the current drag, or -1 when the thumb has not moved
        // since the touch began.
        int pendingSeek = -1;

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                pendingSeek = progress;
                // The time text follows the drag, so progress 125000 shows 125 seconds.
                currentTimeText.setText(DeviceUtils.formatTime(progress / 1000));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            pendingSeek = -1;
            // Polling is paused during the drag so it does not pull the thumb back to the playing
            // position.
            handler.removeCallbacks(progressUpdater);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Seeks only when the user actually moved the thumb. When paused, polling stays off
            // after the seek; a touch without a move restarts it while playing.
            if (pendingSeek >= 0) {

                runWhenConnected(new PendingServiceAction()
                {
                    @Override
                    public void execute(AudioPlayService service)
                    {
                        service.player.seekTo(pendingSeek);
                        if (service.isPlaying()) {
                            handler.postDelayed(progressUpdater, 500);
                        }
                    }
                });
            } else if (service != null && service.isPlaying()) {
                handler.postDelayed(progressUpdater, 500);
            }
        }
    };

    /**
     * Work that needs the bound service; it receives the service once the service is available.
     */
    public static abstract class PendingServiceAction {

        public abstract void execute(AudioPlayService service);
    };

    /**
     * Lists every chapter of the item with its title and play length for the chapter dialog.
     * getItem returns null, so callers use the row index, and the index plus one is the chapter
     * number.
     */
    public class ChapterListAdapter extends BaseAdapter {

        public LayoutInflater inflater = null;

        public ChapterListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return mContentItemData.contentItem().chapters().size();
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                // Falls back to the parent's context if no inflater was set.
                if (inflater == null)
                {
                    inflater = LayoutInflater.from(parent.getContext());
                }

                // Rows are reused through the holder tag, so findViewById runs only once per
                // inflated row.
                convertView = inflater.inflate(R.layout.audio_chapter, parent, false);

                holder = new ViewHolder();

                holder.titleText = (TextView) convertView.findViewById(R.id.Title);
                holder.lengthText = (TextView) convertView.findViewById(R.id.Length);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleText.setText(chapterLabel(AudioPlaybackActivity.this, index + 1, true));

            int length = mContentItemData.contentItem().chapters().get(index).playLength();
            // The play length is passed to formatTime, which takes seconds elsewhere in this
            // class. Zero or less leaves the cell empty.
            if (length > 0)
            {
                holder.lengthText.setText(DeviceUtils.formatTime(length));
            }
            else
            {
                holder.lengthText.setText("");
            }

            return convertView;
        }

        public class ViewHolder {

            public TextView titleText;
            public TextView lengthText;
        }
    }
}
