/*
 * Builds the glue on an adapter that holds on to streamingPlayer.player as it is at construction.
 * The adapter gets the host's surface callbacks when it attaches and then posts itself on a
 * Handler, which polls the player every 16 ms and passes state changes to the glue's callback.
 * Play, pause and seek go straight to the player, and detaching stops the polling and releases the
 * surface callback.
 */
package app.tvui;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import androidx.leanback.media.PlaybackGlueHost;
import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.media.PlayerAdapter;
import androidx.leanback.media.SurfaceHolderGlueHost;

import app.streaming.StreamingPlayer;

import k4.b1_2;

/**
 * Leanback transport controls (play/pause, seek bar, title and subtitle) over the player that the
 * StreamingPlayer has started.
 */
public class VideoPlayerGlue extends PlaybackTransportControlGlue<VideoPlayerGlue.StreamPlayerAdapter> {

    public VideoPlayerGlue(Context context, StreamingPlayer streamingPlayer) {
        // If the streaming player later swaps in a new player, this glue still points at the old
        // one, and its polling stops.
        super(context, new StreamPlayerAdapter(streamingPlayer));
    }

    /**
     * Hands the host's video surface to the player and polls the player, reporting preparation,
     * play state, duration and position changes to the glue. Polling ends when the streaming player
     * releases or replaces this player. Player states: 1 idle, 2 buffering, 3 ready, 4 ended.
     */
    public static class StreamPlayerAdapter extends PlayerAdapter implements SurfaceHolder.Callback, Runnable {
        public final StreamingPlayer streamingPlayer;
        public final b1_2 player;
        /**
         * new Handler() binds to the Looper of the thread that creates it, so the glue must be
         * built on a thread that has one, usually the main thread, where every poll then runs.
         */
        public final Handler handler = new Handler();
        public SurfaceHolderGlueHost surfaceHost;
        public boolean playWhenReady = false;
        public boolean prepared = false;
        public boolean playing = false;
        public boolean ended = false;
        /**
         * -1 marks an unknown length. Starting here means the first poll reports a duration change
         * only if the player already knows the length.
         */
        public long duration = -1;

        public StreamPlayerAdapter(StreamingPlayer streamingPlayer) {
            this.streamingPlayer = streamingPlayer;
            player = streamingPlayer.player;
        }

        @Override
        public void onAttachedToHost(PlaybackGlueHost host) {
            if (host instanceof SurfaceHolderGlueHost) {
                surfaceHost = (SurfaceHolderGlueHost) host;
                surfaceHost.setSurfaceHolderCallback(this);
            }
            // Starts polling at once; without this post no state change would ever reach the glue.
            handler.post(this);
        }

        @Override
        public void onDetachedFromHost() {
            // Removing the pending post stops the poll loop while no host is attached.
            handler.removeCallbacks(this);
            if (surfaceHost != null) {
                surfaceHost.setSurfaceHolderCallback(null);
                surfaceHost = null;
            }
        }

        @Override
        public void run() {
            // Returning before postDelayed is what ends the loop; nothing posts this runnable
            // again afterwards.
            if (streamingPlayer.player != player) {
                return;
            }
            Callback callback = getCallback();
            int state = player.a();
            // prepared follows whether the state is 3 or 4. Each callback fires only on a change,
            // so a steady state costs one comparison per poll.
            if (prepared != (state == 3 || state == 4)) {
                prepared = state == 3 || state == 4;
                callback.onPreparedStateChanged(this);
            }
            if (playing != isPlaying()) {
                playing = isPlaying();
                callback.onPlayStateChanged(this);
            }
            if (duration != getDuration()) {
                duration = getDuration();
                callback.onDurationChanged(this);
            }
            // The position is reported on every poll without a change check, about 62 times a
            // second at 16 ms.
            callback.onCurrentPositionChanged(this);
            // onPlayCompleted fires once for each move into state 4, and leaving state 4 clears
            // ended so that a later end is reported again.
            if (ended != (state == 4)) {
                ended = state == 4;
                if (ended) {
                    callback.onPlayCompleted(this);
                }
            }
            // 16 ms is roughly one frame at 60 Hz.
            handler.postDelayed(this, 16);
        }

        /**
         * The local flag feeds isPlaying(), and the next poll reports any resulting play-state
         * change to the glue.
         */
        public void setPlayWhenReady(boolean play) {
            playWhenReady = play;
            player.a0();
            int command = player.l.d(play, player.a());
            player.Z(play, command, b1_2.P(play, command));
        }

        @Override
        public void play() {
            setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            setPlayWhenReady(false);
        }

        @Override
        public boolean isPrepared() {
            return prepared;
        }

        @Override
        public boolean isPlaying() {
            // Both the requested flag and state 3 are needed, so a player in state 2 while play is
            // requested counts as not playing.
            return playWhenReady && player.a() == 3;
        }

        @Override
        public long getDuration() {
            long ms = player.getDuration();
            // Any negative length becomes -1, the same unknown marker that duration starts with.
            return ms < 0 ? -1 : ms;
        }

        @Override
        public long getCurrentPosition() {
            return player.getCurrentPosition();
        }

        @Override
        public void seekTo(long positionMs) {
            // The first argument comes from player.G(); only the position comes from the caller.
            player.o(player.G(), positionMs);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The holder's surface is passed to player.U when it is created.
            player.U(holder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // null is passed to player.U once the surface is destroyed.
            player.U(null);
        }
    }
}
