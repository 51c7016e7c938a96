/*
 * Plays a stream for the token passed in the launching intent, using a StreamingPlayer and a
 * VideoPlayerGlue hosted by this leanback video fragment. onCreate builds the player manager; when
 * it has no playlist entries, the listener's f callback is posted to show an error. Playback
 * starts and stops on either the pause/resume pair or the start/stop pair, chosen by comparing
 * d0_2.a with Build.VERSION_CODES.M. startPlayback sets up the glue and titles only after a player
 * exists, and stopPlayback releases the manager and drops the glue.
 */
package com.jalrador.tv;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.a_2;

import androidx.leanback.app.VideoSupportFragment;
import androidx.leanback.app.VideoSupportFragmentGlueHost;

import app.streaming.StreamingPlayer;
import app.tvui.NetworkActivityFragment;
import app.tvui.VideoPlayerGlue;

import com.protectsoftware.player.R;

import java.util.List;

import k4.d1_2;
import k4.h0_2;
import k4.n_2;
import k4.r0_2;
import k4.t0_2;

import k6.d0_2;

public class PlaybackFragment extends VideoSupportFragment {

    public StreamingPlayer playerManager;
    public VideoPlayerGlue playerGlue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must exist and hold "playbackToken"; missing extras throw NullPointerException
        // here.
        Bundle bundle = getActivity().getIntent().getExtras();
        String token = bundle.getString("playbackToken");
        // The empty-playlist error below is posted, so it runs after onCreate has returned rather
        // than inside it.
        playerManager = new StreamingPlayer(getActivity(), token);
        // A refused or expired token gives no stream, so no player: the error screen says so.
        if (playerManager.mediaInfo.getPlaylistCount() == 0) new Handler().post(() -> playerListener.f(new n_2(getString(R.string.no_valid_license_is_available_for_this_action_), null)));
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onPause() {
        super.onPause();

        // At or below M, playback stops on pause, pairing with the start in onResume; above M the
        // onStop branch stops it instead.
        if (d0_2.a <= Build.VERSION_CODES.M) {
            stopPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Above M, onStart has already called startPlayback, so this branch only retries when that
        // call left no player; when it did create one, no second start happens here.
        if (d0_2.a <= Build.VERSION_CODES.M || playerManager.player == null) {
            startPlayback();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (d0_2.a > Build.VERSION_CODES.M) {
            startPlayback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (d0_2.a > Build.VERSION_CODES.M) {
            stopPlayback();
        }
    }

    public final void startPlayback() {
        playerManager.startPlayback(null, null);
        // Without a player nothing else is set up: no listener, no glue and no titles, and
        // playerGlue keeps whatever value it had.
        if (playerManager.player == null) return;
        playerManager.player.u(playerListener);

        playerGlue = new VideoPlayerGlue(getActivity(), playerManager);
        // Binding the host lets the glue drive this fragment's playback controls.
        playerGlue.setHost(new VideoSupportFragmentGlueHost(this));
        // Play right away if the glue is ready, otherwise queue a listener that starts it later.
        playerGlue.playWhenPrepared();

        Bundle bundle = getActivity().getIntent().getExtras();

        // Missing title or subtitle extras show as empty strings.
        String title = bundle.getString("itemTitle", "");
        playerGlue.setTitle(title);
        String subtitle = bundle.getString("itemSubtitle", "");
        playerGlue.setSubtitle(subtitle);
    }

    public final void stopPlayback() {
        // Only a live player is released. playerListener is passed to player.c.k before the
        // release, and playerGlue is cleared so the next startPlayback builds a new one.
        if (playerManager.player != null) {
            playerManager.player.c.k(playerListener);
            playerManager.release();
            playerGlue = null;
        }
    }

    public t0_2.a_2 playerListener = new t0_2.a_2() {
        @Override
        public void I(boolean isLoading) {

        }

        @Override
        public void T(boolean playWhenReady) {

        }

        @Override
        public void c(int playbackState) {

        }

        @Override
        public void W(boolean shuffleModeEnabled) {

        }

        @Override
        public void O(r0_2 error) {

        }

        @Override
        public void q() {

        }

        @Override
        public void d(boolean playWhenReady, int playbackState) {

        }

        @Override
        public void Q(h0_2 mediaItem, int reason) {

        }

        @Override
        public void j(List metadata) {

        }

        @Override
        public void u(d1_2 timeline, Object manifest, int reason) {

        }

        @Override
        public void i(p5.h0_2 trackGroups, f6.h trackSelections) {

        }

        @Override
        public void m(int repeatMode) {

        }

        @Override
        public void B(int playbackState) {

        }

        @Override
        public void M(boolean isPlaying) {

        }

        @Override
        public void p(boolean isLoading) {

        }

        @Override
        public void C(boolean playWhenReady, int playbackState) {

        }

        @Override
        public void f(n_2 error) {
            // Passes the error's localized message to NetworkActivityFragment for display;
            // onCreate also reaches this for the empty-playlist case.
            NetworkActivityFragment.showErrorMessage(getContext(), getFragmentManager(), error.getLocalizedMessage());
        }

        @Override
        public void k(t0_2 player, t0_2.b_2 events) {

        }

        @Override
        public void g(int reason) {

        }

        @Override
        public void V(d1_2 timeline, int reason) {
            a_2.a(this, timeline, reason);
        }
    };
}
