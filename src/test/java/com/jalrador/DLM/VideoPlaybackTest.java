/*
 * Tests VideoPlaybackActivity with a downloaded v1 registered in the content store. Most tests set
 * a bookmark at 95 seconds, so the activity opens with a resume prompt. The dialog helper returns
 * the latest dialog shown, which the tests read for the prompt, the chapter list and the
 * subpicture list. Together they check the prompt's three answers, chapter seeking, Back and Up,
 * and the usage state and bookmark that pause and stop leave behind.
 */
package com.jalrador.DLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrador.content.VideoPlaybackActivity;
import com.protectsoftware.player.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppHost;

public class VideoPlaybackTest extends PlayerTestBase {

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    ActivityController<VideoPlaybackActivity> start(ContentItemData data) {
        return Robolectric.buildActivity(VideoPlaybackActivity.class, register(VideoPlaybackActivity.class, data)).setup();
    }

    @Test
    public void withoutAnItemThePlayerSaysSoAndCloses() {
        // Only create is run. The activity has already toasted and started finishing at that
        // point, and is then destroyed.
        ActivityController<VideoPlaybackActivity> controller = Robolectric.buildActivity(VideoPlaybackActivity.class, new Intent(app, VideoPlaybackActivity.class)).create();
        assertEquals("No content item was specified", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void resumePromptChaptersBackAndBookmark() {
        ContentItemData data = ready("v1");
        // The 95 seconds are shown as 1:35 in the prompt, and the positive button resumes there.
        // Positions are read in milliseconds and divided by 1000.
        data.contentItem().setResumeBookmark(new Bookmark(95, 0));
        ActivityController<VideoPlaybackActivity> controller = start(data);
        VideoPlaybackActivity activity = controller.get();
        assertEquals("Resume playback at 1:35?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(50);
        assertTrue(activity.videoView.isPlaying());
        assertEquals(95, activity.videoView.getCurrentPosition() / 1000);
        assertEquals(ContentItemData.UsageState.USAGE_ACTIVE, data.usage);

        // The chapter list starts with row 0 checked. Picking Storm at row 1 seeks to 620 s, which
        // is also the bookmark saved at stop.
        shadowOf(activity).clickMenuItem(R.id.MENU_ITEM_CHAPTERS);
        ListView chapters = dialog().getListView();
        assertEquals("Storm", chapters.getItemAtPosition(1));
        assertEquals(0, chapters.getCheckedItemPosition());
        shadowOf(chapters).performItemClick(1);
        AppHost.idle(50);
        assertEquals(620, activity.videoView.getCurrentPosition() / 1000);

        shadowOf(activity).clickMenuItem(R.id.MENU_ITEM_SUBPICTURE);
        assertEquals("Off", dialog().getListView().getItemAtPosition(0));

        assertEquals(View.VISIBLE, activity.mediaControlFragment.getView().getVisibility());
        // While the controls are showing, the first Back only hides them and the activity stays
        // open.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.mediaControlFragment.getView().getVisibility());
        assertFalse(activity.isFinishing());

        // Pause sets USAGE_PAUSED and stop sets USAGE_INACTIVE, saving 620 as the resume bookmark.
        controller.pause();
        assertEquals(ContentItemData.UsageState.USAGE_PAUSED, data.usage);
        controller.stop();
        assertEquals(ContentItemData.UsageState.USAGE_INACTIVE, data.usage);
        assertEquals(620, data.contentItem().getResumeBookmark().getPosition());
        // Up is taken: it leads back to the library
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        // Once Up has been handled, Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // Restart plays from the start, and a stop under 2 % keeps no resume point; cancelling the
    // prompt closes the player and leaves the stored bookmark alone.
    @Test
    public void restartAndCancelOfTheResumePrompt() {
        ContentItemData data = ready("v1");
        data.contentItem().setResumeBookmark(new Bookmark(95, 0));
        ActivityController<VideoPlaybackActivity> controller = start(data);
        // The negative button restarts from 0. 2 % of the 3600 s that MediaPlayer reports is 72 s,
        // so stopping at 0 s leaves the bookmark empty.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(50);
        assertTrue(controller.get().videoView.isPlaying());
        assertEquals(0, controller.get().videoView.getCurrentPosition() / 1000);
        controller.pause().stop();
        assertTrue(data.contentItem().getResumeBookmark().empty());

        // The bookmark is set again because the first run cleared it. Cancelling the prompt
        // finishes the activity and leaves the 95 stored.
        data.contentItem().setResumeBookmark(new Bookmark(95, 0));
        controller = start(data);
        dialog().cancel();
        AppHost.idle(50);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop();
        assertEquals(95, data.contentItem().getResumeBookmark().getPosition());
    }
}
