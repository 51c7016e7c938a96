/*
 * Exercises the audio player under Robolectric: the playback screen, the playback service, its
 * notification, media-button broadcasts and audio focus. Robolectric here neither delivers started
 * commands nor binds, so deliver feeds each pending startService intent into one AudioPlayService
 * built on first use. The first test connects the screen to that service by hand. Items come ready
 * from the base class's ready and register. Two tests hold the content service's monitor on
 * purpose, to time the cover's arrival and to check that the main thread never waits on it.
 */
package com.jalrador.DLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrador.player.AudioPlayService;
import com.jalrador.player.AudioPlaybackActivity;
import com.protectsoftware.player.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import contentservice.ContentService;
import playback.ImageCache;
import start.AppHost;

public class AudioPlaybackTest extends PlayerTestBase {
    /**
     * Has the same name as the base class's ContentService field and so hides it; the tests reach
     * that one as super.service. Null until the first deliver.
     */
    AudioPlayService service;

    /**
     * What the system does: each started command reaches the one service, and the session service
     * hands a session's metadata on to its controller (Robolectric's controllers keep none).
     */
    void deliver() {
        // Built once and reused, so every later command and check hits the same instance.
        if (service == null) {
            service = Robolectric.buildService(AudioPlayService.class).create().get();
        }
        // Drains the started-service queue in order, handing each intent over as a fresh start
        // with flags and start id 0.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 0);
        }
        // Lets work posted by the commands run for 50 ms of looper time before the session is
        // read.
        AppHost.idle(50);
        if (service.mediaSession != null) {
            // Gives the platform controller a non-null, empty metadata object after each round,
            // since Robolectric's controller holds none of its own.
            shadowOf((MediaController) service.mediaSession.getController().getMediaController()).setMetadata(new MediaMetadata.Builder().build());
        }
    }

    String text(AudioPlaybackActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playerScreenDrivesTheService() {
        ContentItemData data = ready("a1");
        ComponentName component = new ComponentName(app, AudioPlayService.class);
        // Makes binding to the player service fail, so the screen gets its connection only from
        // the onServiceConnected call the test makes below.
        shadowOf(app).declareComponentUnbindable(component);
        ActivityController<AudioPlaybackActivity> controller = Robolectric.buildActivity(AudioPlaybackActivity.class, register(AudioPlaybackActivity.class, data)).setup();
        AudioPlaybackActivity activity = controller.get();
        // The cover comes in after the player has bound: then the player shows it and the session carries it
        ImageCache.getInstance(app).bitmaps.evictAll();
        // While the test holds the content service's monitor, any code that locks it waits until
        // the start commands have run and the screen has been connected.
        synchronized (super.service) {
            deliver();
            activity.serviceConnection.onServiceConnected(component, service.onBind(null));
        }
        // Waits for both ends: the cover as a bitmap in the view, and the art bitmap in the
        // session's metadata, read by reflection from MediaSessionCompat's inner implementation.
        AppHost.waitFor(() -> ((ImageView) activity.findViewById(R.id.coverImageView)).getDrawable() instanceof BitmapDrawable
                && ((MediaMetadataCompat) ReflectionHelpers.getField(ReflectionHelpers.getField(service.mediaSession, "mImpl"), "mMetadata")).getBitmap(MediaMetadataCompat.METADATA_KEY_ART) != null);
        // The pause icon shows that opening the screen started playback.
        assertEquals(R.drawable.ic_av_pause, shadowOf(activity.playButton.getDrawable()).getCreatedFromResId());
        assertEquals("Night Songs", text(activity, R.id.titleText));
        assertEquals("2017, The Lanterns", text(activity, R.id.authorText));
        assertEquals("Track 1 of 4: Opening", text(activity, R.id.chapterText));
        assertTrue(service.isPlaying());
        // The bar counts milliseconds, so 3,600,000 is one hour; later, a quarter-downloaded item
        // shows 900,000 as secondary progress.
        assertEquals(3600000, activity.seekBar.getMax());
        // a touch on the seek bar without a move: the time goes on
        activity.seekListener.onStartTrackingTouch(activity.seekBar);
        activity.seekListener.onStopTrackingTouch(activity.seekBar);
        // After the empty touch the player itself is moved to 5 s; 600 ms of looper time later the
        // bar has followed it.
        service.player.seekTo(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.seekBar.getProgress() >= 5000);

        activity.findViewById(R.id.btnNext).performClick();
        deliver();
        assertEquals("Track 2 of 4: Low Tide", text(activity, R.id.chapterText));
        // Play toggles: while playing it pauses, giving player state 4 and the play icon. State 4
        // is also what Pause, focus loss and noisy audio produce in the next test.
        activity.findViewById(R.id.btnPlay).performClick();
        deliver();
        assertEquals(4, service.player.state);
        assertEquals(R.drawable.ic_av_play, shadowOf(activity.playButton.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.btnShuffle).performClick();
        assertTrue(data.getPlaybackShuffle());

        // A dragged move to 61,000 ms is applied on release: 61000 / 1000 = 61 s.
        activity.seekListener.onStartTrackingTouch(activity.seekBar);
        activity.seekListener.onProgressChanged(activity.seekBar, 61000, true);
        activity.seekListener.onStopTrackingTouch(activity.seekBar);
        AppHost.idle(50);
        assertEquals(61, service.player.getCurrentPosition() / 1000);
        // Previous at 61 s restarts the current track rather than going back: the chapter stays 2
        // and the position drops to 0.
        activity.findViewById(R.id.btnPrev).performClick();
        deliver();
        assertEquals(2, service.player.currentChapter);
        assertEquals(0, service.player.getCurrentPosition() / 1000);
        // A fake active download at a quarter of its total; running the updater once by hand maps
        // it onto the bar: 3,600,000 / 4 = 900,000.
        Download download = new Download(data.contentItem());
        download.status = Download.Status.DOWNLOAD_ACTIVE;
        download.bytes = download.total / 4;
        data.contentItem().download = download;
        activity.progressUpdater.run();
        assertEquals(900000, activity.seekBar.getSecondaryProgress());
        // Cleared so the fake download doesn't leak into later steps.
        data.contentItem().download = null;

        // The track list has four entries; clicking position 2 picks the third track.
        shadowOf(activity).clickMenuItem(R.id.MENU_ITEM_CHAPTER_LIST);
        ListView tracks = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, tracks.getCount());
        shadowOf(tracks).performItemClick(2);
        deliver();
        assertEquals("Track 3 of 4: Window", text(activity, R.id.chapterText));

        // Pausing the screen leaves the service in the foreground with a notification; stopping
        // and destroying the screen then lets the service stop itself, with chapter 3 kept as the
        // resume bookmark.
        controller.pause();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        controller.stop().destroy();
        deliver();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(3, data.contentItem().getResumeBookmark().getChapter());
    }

    void press(int keyCode) {
        // Sends a key-down media-button broadcast to this package only, then delivers whatever
        // start commands the receiver queued.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName()).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        AppHost.idle(50);
        deliver();
    }

    @Test
    public void serviceNotificationMediaButtonsAndFocus() throws Exception {
        ContentItemData data = ready("a1");
        data.contentItem().setResumeBookmark(new Bookmark(0, 3));
        String id = register(AudioPlaybackActivity.class, data).getStringExtra("contentItemDataId");
        // Opens the item through a started OPEN command, with no screen involved.
        app.startService(new Intent("com.jalrador.audioplay.action.OPEN", null, app, AudioPlayService.class).putExtra("contentItemDataId", id));
        // The content service answers nothing until released: the main thread neither fetches the cover nor waits for it
        ImageCache.getInstance(app).bitmaps.evictAll();
        ContentService slow = super.service;
        // A second thread takes the content service's monitor and keeps it until it is released or
        // 30 s pass; held makes sure the lock is taken before deliver runs.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch released = new CountDownLatch(1);
        Thread busy = new Thread(() -> {
            synchronized (slow) {
                held.countDown();
                try {
                    released.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        });
        busy.start();
        held.await();
        AppHost.withNetworkCheck(this::deliver);
        // The thread still being alive means deliver returned while the monitor was held, so
        // nothing on the main thread waited for it.
        assertTrue(busy.isAlive());
        released.countDown();
        assertTrue(service.isPlaying());
        // an id the store doesn't hold leaves the playing item alone
        service.onStartCommand(new Intent("com.jalrador.audioplay.action.OPEN", null, app, AudioPlayService.class).putExtra("contentItemDataId", "gone"), 0, 0);
        assertTrue(service.isPlaying());
        // Notifications are switched on only now, and the cover is awaited in the cache so that
        // the next notification can carry it as the large icon.
        service.notificationEnabled = true;
        AppHost.waitFor(() -> ImageCache.getInstance(app).getBitmap(data.contentItem().getImageURL()) != null);
        // NEXT moves from track 3 to 4 and rebuilds the notification with the title, Track 4 and
        // three actions; its content intent names the open item.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(4, service.player.currentChapter);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification.getLargeIcon());
        assertEquals("Night Songs", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Track 4", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Previous Pause Next", notification.actions[0].title + " " + notification.actions[1].title + " " + notification.actions[2].title);
        assertEquals(id, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("contentItemDataId"));

        // actions[1] is Pause; sending it pauses the player, and the session reports STATE_PAUSED.
        notification.actions[1].actionIntent.send();
        AppHost.idle(50);
        deliver();
        assertEquals(4, service.player.state);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, service.mediaSession.getController().getPlaybackState().getState());
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(service.isPlaying());

        // Focus changes go straight to the listener from the service's last focus request.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // Ducking keeps playing at 0.1 volume, regaining focus restores 1.0, and a full loss
        // pauses.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(service.isPlaying());
        assertEquals(0.1f, shadowOf(service.player.mediaPlayer).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(service.player.mediaPlayer).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(4, service.player.state);

        // PREVIOUS goes back from 4 to 3; PLAY_PAUSE then resumes, the noisy broadcast pauses
        // again, and STOP ends the service with chapter 3 saved.
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(3, service.player.currentChapter);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(service.isPlaying());
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY).setPackage(app.getPackageName()));
        AppHost.idle(50);
        deliver();
        assertEquals(4, service.player.state);
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(3, data.contentItem().getResumeBookmark().getChapter());
    }

    @Test
    public void theNotificationOpensTheItemPlayingNow() {
        manager.redeemCode("WELCOME-2024");
        // Opens a1 and then a2 in the same service; each round checks that the notification points
        // at the item just opened, not the first one.
        for (String item : new String[] {"a1", "a2"}) {
            String id = register(AudioPlaybackActivity.class, ready(item)).getStringExtra("contentItemDataId");
            app.startService(new Intent("com.jalrador.audioplay.action.OPEN", null, app, AudioPlayService.class).putExtra("contentItemDataId", id));
            deliver();
            service.notificationEnabled = true;
            press(KeyEvent.KEYCODE_MEDIA_NEXT);
            // The notification is looked up under the id R.layout.audio_view, and the service must
            // still be in the foreground after the switch.
            Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.layout.audio_view);
            assertEquals(id, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("contentItemDataId"));
            assertFalse(shadowOf(service).isForegroundStopped());
        }
    }
}
