package playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.List;

/**
 * Plays the chapters of one prepared content item with a MediaPlayer. Chapter n (1-based) is the
 * n-th slice of the item's content file, cut by the chapters' play lengths in the same way the
 * core exports them as one file per chapter. state is 1 while a chapter is being prepared, 3 while
 * playing, 4 while paused and 0 when stopped.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface StateListener {
        void onStateChanged(AudioPlayer player, int state);
    }

    public interface ChapterListener {
        void onChapterChanged(AudioPlayer player, int chapter);
    }

    public interface EventListener {
    }

    public final ContentItem contentItem;
    public final File contentFile;
    public MediaPlayer mediaPlayer;
    public int currentChapter = 0;
    public int state = 0;
    public EventListener eventListener;
    public ChapterListener chapterListener;
    public StateListener stateListener;

    public boolean prepared = false;
    public boolean startWhenPrepared = false;
    public int pendingSeek = 0;

    public AudioPlayer(Context context, ContentItemData contentItemData) {
        contentItem = contentItemData.contentItem();
        contentFile = new File(URI.create(contentItemData.contentURL()));
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * Opens the chapter and keeps playing if the player was playing; otherwise it stays paused at
     * the chapter's start once prepared.
     */
    public void playChapter(int chapter) {
        if (mediaPlayer == null) {
            return;
        }
        startWhenPrepared = state == 3 || startWhenPrepared;
        prepared = false;
        pendingSeek = 0;
        currentChapter = chapter;
        mediaPlayer.reset();
        try (FileInputStream in = new FileInputStream(contentFile)) {
            long total = contentFile.length();
            long before = 0, upTo = 0, all = 0;
            List<ContentItem.Chapter> chapters = contentItem.chapters();
            for (int i = 0; i < chapters.size(); i++) {
                int seconds = Math.max(chapters.get(i).playLength(), 1);
                all += seconds;
                if (i < chapter - 1) {
                    before += seconds;
                }
                if (i < chapter) {
                    upTo += seconds;
                }
            }
            long offset = total * before / Math.max(all, 1);
            long end = chapter >= chapters.size() ? total : total * upTo / all;
            mediaPlayer.setDataSource(in.getFD(), offset, end - offset);
        } catch (IOException e) {
            startWhenPrepared = false;
            setState(0);
            return;
        }
        setState(1);
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (pendingSeek > 0) {
            mp.seekTo(pendingSeek);
        }
        if (startWhenPrepared) {
            startWhenPrepared = false;
            mp.start();
            setState(3);
        } else {
            setState(4);
        }
        if (chapterListener != null) {
            chapterListener.onChapterChanged(this, currentChapter);
        }
    }

    /**
     * Goes on with the chapter the item's playback order picks next (shuffle and repeat are item
     * settings), or stops after the last one.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        int next = contentItem.getNextPlaybackChapter(currentChapter - 1);
        if (next >= 0) {
            playChapter(next + 1);
        } else {
            setState(0);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        startWhenPrepared = false;
        setState(0);
        return true;
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
            setState(3);
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (state == 3) {
            mediaPlayer.pause();
            setState(4);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        startWhenPrepared = false;
        setState(0);
    }

    public boolean isPlaying() {
        return state == 3;
    }

    /**
     * Milliseconds into the current chapter.
     */
    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingSeek;
    }

    /**
     * Milliseconds of the current chapter, 0 until it is prepared.
     */
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void seekTo(int ms) {
        if (prepared) {
            mediaPlayer.seekTo(ms);
        } else {
            pendingSeek = ms;
        }
    }

    public void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (stateListener != null) {
                stateListener.onStateChanged(this, newState);
            }
        }
    }
}
