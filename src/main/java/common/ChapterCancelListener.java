package common;

import android.content.DialogInterface;

import com.jalrador.content.VideoPlaybackActivity;

/**
 * Cancelling the chapter dialog brings the media controls back for three seconds.
 */
public class ChapterCancelListener implements DialogInterface.OnCancelListener {
    public final VideoPlaybackActivity activity;

    public ChapterCancelListener(VideoPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.mediaControlFragment.show(3000);
    }
}
