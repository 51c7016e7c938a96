package app.ui;

/**
 * The service that AudioFocusHandler reports audio focus changes to.
 */
public interface AudioServiceCallback {
}
