package common;

import android.content.DialogInterface;

import com.jalrador.content.VideoPlaybackActivity;

/**
 * Jumps to the chosen chapter. List positions are 0-based and chapters 1-based, so position 2 plays
 * chapter 3.
 */
public class ChapterClickListener implements DialogInterface.OnClickListener {
    public final VideoPlaybackActivity activity;

    public ChapterClickListener(VideoPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.videoView.setCurrentChapter(which + 1);
        activity.mediaControlFragment.show(3000);
        dialog.dismiss();
    }
}
