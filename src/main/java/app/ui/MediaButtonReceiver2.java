/*
 * Maps noisy-audio broadcasts and media button key events to action intents for AudioPlayService
 * and starts the service with them. Any broadcast or key that has no mapping starts nothing.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.jalrador.player.AudioPlayService;

public class MediaButtonReceiver2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = null;

        // Audio becoming noisy, such as headphones being unplugged, pauses playback.
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            serviceIntent = new Intent("com.jalrador.audioplay.action.PAUSE", null, context, AudioPlayService.class);
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            // The key event is read from the extras, and a missing extra would fail on the next
            // line.
            final KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Only key-down events are handled, so one press sends one action instead of two.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;

            switch (event.getKeyCode()) {
                // The headset hook and the play/pause key both toggle playback.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    serviceIntent = new Intent("com.jalrador.audioplay.action.TOGGLE_PLAYBACK", null,
                            context, AudioPlayService.class);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    serviceIntent = new Intent("com.jalrador.audioplay.action.PLAY", null,
                            context, AudioPlayService.class);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    serviceIntent = new Intent("com.jalrador.audioplay.action.PAUSE", null,
                            context, AudioPlayService.class);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    serviceIntent = new Intent("com.jalrador.audioplay.action.STOP", null,
                            context, AudioPlayService.class);
                    break;
                // Next maps to SKIP, and previous maps to REWIND.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    serviceIntent = new Intent("com.jalrador.audioplay.action.SKIP", null,
                            context, AudioPlayService.class);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    serviceIntent = new Intent("com.jalrador.audioplay.action.REWIND", null,
                            context, AudioPlayService.class);
                    break;
            }
            // Keys without a mapping, such as volume keys, leave serviceIntent null and are
            // ignored.
            if (serviceIntent == null)
                return;

        } else {
            // Any other broadcast action is ignored.
            return;
        }
        context.startService(serviceIntent);
    }
}
