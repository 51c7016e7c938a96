package audio;

import app.ui.AudioServiceCallback;

/**
 * The audio-focus callback contract under the name AudioPlayService implements.
 */
public interface AudioFocusClient extends AudioServiceCallback {
}
