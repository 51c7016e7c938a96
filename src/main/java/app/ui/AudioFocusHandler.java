/*
 * Turns audio focus changes into calls on the playback service, which must be an AudioPlayService
 * because every branch casts it to that type.
 */
package app.ui;

import android.content.Context;
import android.media.AudioManager;

import com.jalrador.player.AudioPlayService;

public class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

    public AudioManager audioManager;

    public AudioServiceCallback service;

    public AudioFocusHandler(Context context, AudioServiceCallback service) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.service = service;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus events are ignored while no service is attached.
        if (service == null) {
            return;
        }

        switch (focusChange) {
            // Gain
            case AudioManager.AUDIOFOCUS_GAIN:
                ((AudioPlayService) service).focusState = 3;
                // Regaining focus sets focusState to 3, and the volume is reapplied only while
                // playback is running.
                if (((AudioPlayService) service).isPlaying()) ((AudioPlayService) service).updateVolume();
                break;

            // Loss
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                ((AudioPlayService) service).setDucked(true);
                break;

            // Both full and transient loss call setDucked(false), while a duckable loss calls
            // setDucked(true).
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                ((AudioPlayService) service).setDucked(false);
                break;
        }

    }
}
