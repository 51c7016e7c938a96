/*
 * Plays a content item's file in a SurfaceView through a single MediaPlayer and offers the track,
 * subtitle and chapter controls that a player screen needs. setContentItem builds and prepares a
 * fresh player. Because start, pause and seekTo only act on the player once it is prepared,
 * earlier calls just record targetState or seekWhenPrepared; onPrepared then applies those. The
 * surface callbacks attach or detach the display whenever both a surface and a player exist, and
 * size changes feed onMeasure. Touches toggle the media controller, which setMediaController links
 * back to this view.
 */
package com.jalrador.content;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.RemuxNavHelperHTTP;
import com.protectsoftware.player.R;

import common.ContentItemActivity;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A VideoView for the app's content: a MediaPlayer on this surface plays the prepared item's
 * content file. Disc content (CONTENT_JALRADOR) also gets the core's navigation and remux helper,
 * whose output file is removed when playback is torn down. States follow VideoView: 0 idle,
 * 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed, -1 error. Chapters are consecutive
 * stretches of the chapters' play lengths; subpictures are the timed-text tracks, shown in the
 * SubpictureView, with entry 0 of the list meaning none.
 */
public class FluxVideoView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnTimedTextListener {

    public interface OnVideoContentChangedListener {
    }

    public interface OnVideoContentChangingListener {
    }

    public MediaPlayer mediaPlayer;
    /**
     * When set, start rebuilds the player for the same item before playing.
     */
    public boolean stopRequested = false;
    public Uri playbackTarget;
    public File playbackSource;
    public RemuxNavHelperHTTP navHelper;
    public File remuxOutput;
    /**
     * currentState is the state the player is in, and targetState is the state the caller last
     * asked for; onPrepared uses targetState to start playback that was requested late in
     * preparation.
     */
    public int currentState = 0;
    public int targetState = 0;
    /**
     * A position in milliseconds to seek to once preparation finishes; 0 means no seek.
     */
    public int seekWhenPrepared = 0;
    /**
     * An index into getSubpictureLanguages: 0 means none, and n means the nth timed-text track.
     */
    public int selectedSubpicture = 0;
    public int videoWidth = 0;
    public int videoHeight = 0;
    public ContentItem contentItem;
    public SurfaceHolder surfaceHolder;
    public SubpictureView subpictureView;
    public VideoMediaControlFragment mediaController;
    public MediaPlayer.OnCompletionListener onCompletionListener;
    public OnVideoContentChangedListener onVideoContentChangedListener;
    public OnVideoContentChangingListener onVideoContentChangingListener;

    public FluxVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers for surface callbacks, so the player gets a display once the surface exists.
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setContentItem(ContentItem item) throws IOException {
        contentItem = item;
        // The path comes from the hosting ContentItemActivity's item data, not from item, so the
        // view needs that activity as its context. A URL that is not a file URI makes new File
        // throw IllegalArgumentException.
        playbackSource = new File(URI.create(((ContentItemActivity) getContext()).mContentItemData.contentURL()));
        playbackTarget = Uri.fromFile(playbackSource);
        // Named after the content ID in the cache directory; for example, ID abc gives abc.remux
        // there.
        remuxOutput = new File(getContext().getCacheDir(), item.contentID() + ".remux");
        navHelper = item.contentType() == ContentItem.ContentType.CONTENT_JALRADOR ? new RemuxNavHelperHTTP() : null;
        stopRequested = false;
        selectedSubpicture = 0;
        // Releases the old player before creating the new one, so the old player's resources are
        // freed first. The new player reports every event back to this view.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnTimedTextListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        // An IOException here propagates before currentState is set to 1.
        mediaPlayer.setDataSource(getContext(), playbackTarget);
        // If there is no surface yet, surfaceCreated attaches the display later.
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        currentState = 1;
        // prepareAsync returns at once; onPrepared later moves the state to 2.
        mediaPlayer.prepareAsync();
    }

    public void setSubpictureView(SubpictureView view) {
        subpictureView = view;
    }

    public void setMediaController(VideoMediaControlFragment controller) {
        mediaController = controller;
        controller.videoView = this;
    }

    public void setOnVideoContentChangedListener(OnVideoContentChangedListener listener) {
        onVideoContentChangedListener = listener;
    }

    public void setOnVideoContentChangingListener(OnVideoContentChangingListener listener) {
        onVideoContentChangingListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public boolean isInPlaybackState() {
        // States 2 to 5 (prepared, playing, paused, completed) allow player calls; idle, preparing
        // and error do not.
        return mediaPlayer != null && currentState >= 2;
    }

    /**
     * After the player was torn down on stop, starting opens the same content again.
     */
    public void start() {
        if (stopRequested && contentItem != null) {
            try {
                setContentItem(contentItem);
            } catch (IOException e) {
                // A failed reopen leaves the state at -1, so the check below skips starting.
                currentState = -1;
            }
        }
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = 3;
        }
        // Recorded even before preparation, so that onPrepared starts playback once the player is
        // ready.
        targetState = 3;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = 4;
        }
        // Also recorded while preparing, so that onPrepared does not start a player that was
        // paused before it was ready.
        targetState = 4;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        // -1 while the player is not prepared.
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Before preparation, the position is stored and onPrepared seeks to it. An early seek to 0
     * stores 0, which onPrepared treats as no seek.
     */
    public void seekTo(int ms) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(ms);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = ms;
        }
    }

    /**
     * Back first closes the media controls when they are showing.
     */
    public boolean consumeBackPress() {
        // Requires setMediaController to have been called first.
        if (mediaController.isShowing()) {
            mediaController.hide();
            return true;
        }
        return false;
    }

    /**
     * Returns the player's track indices of the given type, in player order; for example, tracks
     * [video, audio, text, audio] with type audio give [1, 3]. The list is empty when the player
     * is not prepared.
     */
    public List<Integer> tracks(int type) {
        List<Integer> list = new ArrayList<>();
        if (isInPlaybackState()) {
            MediaPlayer.TrackInfo[] info = mediaPlayer.getTrackInfo();
            for (int i = 0; i < info.length; i++) {
                if (info[i].getTrackType() == type) {
                    list.add(i);
                }
            }
        }
        return list;
    }

    /**
     * Names are filled from index first onward, leaving the earlier slots null for the caller;
     * first 1 reserves slot 0 for none. An empty or "und" language becomes a numbered title, and
     * any other code becomes its Locale display name, for example "de" gives German in an English
     * locale.
     */
    public CharSequence[] languages(List<Integer> tracks, int first) {
        CharSequence[] names = new CharSequence[first + tracks.size()];
        // getTrackInfo is called only when there are tracks, and tracks is empty whenever the
        // player is not prepared.
        MediaPlayer.TrackInfo[] info = tracks.isEmpty() ? null : mediaPlayer.getTrackInfo();
        for (int i = 0; i < tracks.size(); i++) {
            String language = info[tracks.get(i)].getLanguage();
            names[first + i] = language.isEmpty() || language.equals("und") ? getContext().getString(R.string.TrackTitle, i + 1) : new Locale(language).getDisplayLanguage();
        }
        return names;
    }

    public CharSequence[] getAudioLanguages() {
        return languages(tracks(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO), 0);
    }

    public int getSelectedAudio() {
        // indexOf turns the player's selected track index back into a position in the audio list;
        // -1 when the player is not prepared or the selected track is not in that list.
        return isInPlaybackState() ? tracks(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO).indexOf(mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)) : -1;
    }

    public void setSelectedAudio(int index) {
        // index is a position from getAudioLanguages, mapped here to the player's own track index.
        mediaPlayer.selectTrack(tracks(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO).get(index));
    }

    public CharSequence[] getSubpictureLanguages() {
        return languages(tracks(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT), 1);
    }

    public int getSelectedSubpicture() {
        return selectedSubpicture;
    }

    public void setSelectedSubpicture(int index) {
        List<Integer> subpictures = tracks(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
        // The old track is deselected before the new one is selected, so at most one timed-text
        // track is active; index 0 only deselects.
        if (selectedSubpicture > 0) {
            mediaPlayer.deselectTrack(subpictures.get(selectedSubpicture - 1));
        }
        if (index > 0) {
            mediaPlayer.selectTrack(subpictures.get(index - 1));
        }
        selectedSubpicture = index;
        // Clears the text still on screen from the previous track.
        subpictureView.setText(null);
    }

    public CharSequence[] getChapters() {
        List<ContentItem.Chapter> chapters = contentItem.chapters();
        CharSequence[] titles = new CharSequence[chapters.size()];
        for (int i = 0; i < titles.length; i++) {
            String title = chapters.get(i).title();
            // An untitled chapter gets a numbered title from a string resource, counting from 1.
            titles[i] = title == null ? getContext().getString(R.string.ChapterTitle, i + 1) : title;
        }
        return titles;
    }

    /**
     * The 1-based chapter playing now, 0 for content without chapters.
     */
    public int getCurrentChapter() {
        List<ContentItem.Chapter> chapters = contentItem.chapters();
        // For example, chapters of 60 s and 90 s end at 60000 and 150000 ms, so position 70000
        // gives chapter 2. A position past the last end gives the last chapter.
        long position = getCurrentPosition();
        long end = 0;
        for (int i = 0; i < chapters.size(); i++) {
            // The play length is multiplied by 1000 so it compares with the player's millisecond
            // position.
            end += chapters.get(i).playLength() * 1000L;
            if (position < end) {
                return i + 1;
            }
        }
        return chapters.size();
    }

    public void setCurrentChapter(int chapter) {
        List<ContentItem.Chapter> chapters = contentItem.chapters();
        int start = 0;
        // chapter is 1-based, and its start is the sum of the earlier chapters' lengths. For
        // example, lengths 60, 90 and 30 with chapter 3 seek to 150000 ms; chapter 1 or below
        // seeks to 0.
        for (int i = 0; i < chapter - 1; i++) {
            start += chapters.get(i).playLength() * 1000;
        }
        seekTo(start);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        currentState = 2;
        // Seeks first so that playback begins at the saved position. start runs only if it was
        // requested while the player was preparing.
        if (seekWhenPrepared != 0) {
            seekTo(seekWhenPrepared);
        }
        if (targetState == 3) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Marks both the state and the target as completed before passing the event to the
        // listener set through setOnCompletionListener.
        currentState = 5;
        targetState = 5;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        currentState = -1;
        targetState = -1;
        // Returning false makes MediaPlayer call onCompletion next, which sets both states to 5.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Stores the new size and re-measures, so onMeasure can fit the new aspect ratio.
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        // A null TimedText clears the subtitle view; subpictureView must have been set first.
        subpictureView.setText(text == null ? null : text.getText());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept, so a player created later in setContentItem can attach to it.
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            // Detaching keeps the player from rendering to a surface that no longer exists.
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * Keeps the video's aspect ratio inside the space the layout offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until the video size is known, both sizes are 0 and the aspect step below is skipped.
        // Worked example: a 1920x1080 video in a 1000x1000 space gives 1920*1000 > 1000*1080, so
        // height becomes 1000*1080/1920 = 562 and width stays 1000.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplying compares the aspect ratios without division; the test is true when
            // the video is wider than the space.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts when the finger lifts, toggling the controller and showing it for 3000 ms.
        // Returning true for every event keeps the down and move events of a gesture arriving, so
        // the up event is received.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show(3000);
            }
        }
        return true;
    }
}
