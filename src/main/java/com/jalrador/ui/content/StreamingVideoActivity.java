/*
 * Plays the stream described by the intent's playbackToken, contentId and itemTitle extras.
 * onCreate builds the StreamingPlayer from the token and wires up gestures and controller
 * visibility. initializePlayer then starts downloads for playlist entries that have none and
 * begins playback, passing the content id only when every entry's download has finished. Setup and
 * release follow the platform version: up to API 23 they happen in onResume and onPause, above it
 * in onStart and onStop. Pinch gestures switch the resize mode, a hidden controller puts the
 * window into immersive mode, and leaving the app enters picture-in-picture where the device
 * supports it.
 */
package com.jalrador.ui.content;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.view.ViewCompat;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.protectsoftware.player.R;

import app.streaming.LicenseDownloadHandler;
import app.streaming.StreamingPlayer;

import app.ui.AlertDialogFragment;

import f6.h;

import h6.f_2;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import k4.b1_2;
import k4.d1_2;
import k4.h0_2;
import k4.n_2;
import k4.r0_2;
import k4.t0_2;

import n5.k_2;

import activity.ControllerInsetsListener;

public class StreamingVideoActivity extends AppCompatActivity {

    public StyledPlayerView playerView;
    public StreamingPlayer playbackHelper;
    public ScaleGestureDetector scaleDetector;

    /**
     * Among these callbacks, f shows the error's message in a dialog tagged "errorMsg", and
     * onCreate also calls it directly when the token yields no playlist. All the others except V
     * are left empty.
     */
    public t0_2.a_2 playerListener = new t0_2.a_2() {
        @Override public void W(boolean value) {}
        @Override public void T(boolean value) {}

        @Override public void I(boolean isLoading) {

        }

        @Override public void C(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void j(List list) {

        }

        @Override
        public void Q(h0_2 mediaItem, int reason) {

        }

        @Override
        public void c(int reason) {
        }

        @Override
        public void M(boolean isPlaying) {

        }

        @Override
        public void f(n_2 error) {
            AlertDialogFragment.newInstance(error.getLocalizedMessage(), getString(R.string.error))
                    .show(getSupportFragmentManager(), "errorMsg");
        }

        @Override public void V(d1_2 timeline, int reason) {
            android.support.v4.media.a_2.a(this, timeline, reason);
        }

        @Override
        public void i(p5.h0_2 groups, h trackSelectionArray) {

        }

        @Override
        public void u(d1_2 timeline, Object manifest, int reason) {

        }

        @Override
        public void B(int playbackState) {

        }

        @Override
        public void p(boolean isLoading) {

        }

        @Override
        public void m(int repeatMode) {

        }

        @Override
        public void g(int reason) {

        }

        @Override
        public void d(boolean playWhenReady, int reason) {
        }

        @Override public void O(r0_2 parameters) {

        }

        @Override
        public void q() {

        }

        @Override
        public void k(t0_2 player, t0_2.b_2 events) {

        }
    };

    public final void initializePlayer() {
        // getExtras() must not be null, so the activity has to be started with extras. A missing
        // contentId makes every download id begin with "null".
        String contentId = getIntent().getExtras().getString("contentId");
        k_2 downloadManager = StreamingPlayer.getDownloadManager(this);
        boolean allDone = true;
        // With an empty playlist the loop never runs, allDone stays true and playback receives the
        // content id.
        int n = playbackHelper.mediaInfo.getPlaylistCount();
        for (int i=0; i<n; i++) {
            // Each playlist entry has its own download id: content "abc", entry 2 gives "abc/2".
            String downloadId = String.format(Locale.getDefault(), "%s/%d", contentId, i);
            try {
                n5.c_2 download = ((n5.a_2) downloadManager.b).e(downloadId);
                // An entry without a download starts one: the helper reads its manifest, and the
                // handler fetches its offline licence, then adds the download.
                if (download == null) {
                    n5.h helper = new n5.h(playbackHelper.buildMediaSources(null).get(i), StreamingPlayer.createHttpDataSourceFactory());
                    helper.c(new LicenseDownloadHandler(playbackHelper, helper, downloadId));
                }
                // state 3: download finished
                if (download == null || download.b != 3) {
                    allDone = false;
                }
            } catch (IOException e) {
                // A failed lookup stops checking the remaining entries and makes playback receive
                // null.
                allDone = false;
                break;
            }
        }
        // startPlayback gets the content id only when every entry reports state 3. Any entry that
        // is missing or unfinished makes it receive null.
        if (allDone) {
            playbackHelper.startPlayback(playerView, contentId);
        } else {
            playbackHelper.startPlayback(playerView, null);
        }
        b1_2 player = playbackHelper.player;
        // The listener goes to player.u only when playbackHelper holds a player after
        // startPlayback.
        if (player != null) {
            player.u(playerListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Up to API 23 the player is torn down here, pairing with setup in onResume. Later
        // versions release in onStop instead, so a paused but still visible activity, such as one
        // in picture-in-picture, keeps its player.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (playerView != null) {
                View v = playerView.h;
                if (v instanceof f_2) {
                    ((f_2) v).onPause();
                }
            }
            playbackHelper.release();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        if (isInPictureInPictureMode) {
            playerView.d();
        } else {
            playerView.i(playerView.h());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Above API 23, onStart has already run initializePlayer, so it runs again here only when
        // playbackHelper holds no player.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || playbackHelper.player == null) {
            initializePlayer();
            if (playerView != null) {
                View v = playerView.h;
                if (v instanceof f_2) {
                    ((f_2) v).onResume();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 setup happens on start, matching the release in onStop.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
            if (playerView != null) {
                View v = playerView.h;
                if (v instanceof f_2) {
                    ((f_2) v).onResume();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (playerView != null) {
                View v = playerView.h;
                if (v instanceof f_2) {
                    ((f_2) v).onPause();
                }
            }
            playbackHelper.release();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_streaming_video);

        ActionBar supportBar = getSupportActionBar();
        if (supportBar != null)
            supportBar.setDisplayHomeAsUpEnabled(true);

        scaleDetector = new ScaleGestureDetector(this,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Spreading the fingers sets resize mode 1 and pinching sets 0, judged
                        // from the span change of each scale event.
                        if (detector.getCurrentSpan() > detector.getPreviousSpan()) {
                            playerView.setResizeMode(1);
                        } else {
                            playerView.setResizeMode(0);
                        }
                        return true;
                    }
                });

        setTitle(getIntent().getExtras().getString("itemTitle", ""));

        // A missing playbackToken extra reaches the StreamingPlayer constructor as null.
        String token = getIntent().getExtras().getString("playbackToken");
        playbackHelper = new StreamingPlayer(this, token);
        // A refused or expired token gives no stream to play: the error says so.
        if (playbackHelper.mediaInfo.getPlaylistCount() == 0) playerListener.f(new n_2(getString(R.string.no_valid_license_is_available_for_this_action_), null));

        playerView = findViewById(R.id.player_view);
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                // Returning false lets the player view still handle the same touch after the scale
                // detector has seen it.
                return false;
            }
        });
        playerView.setControllerVisibilityListener(new com.google.android.exoplayer2.ui.d_2.m_2() {
            @SuppressLint("InlinedApi")
            @Override
            public void h(int visibility) {
                // When the controller hides, the system bars and action bar hide too, and sticky
                // immersive mode brings the bars back only briefly on a swipe. When the controller
                // shows, the action bar returns and the layout flags keep the video laid out
                // behind the system bars.
                if (visibility == View.GONE) {
                    playerView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LOW_PROFILE
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                    if (getSupportActionBar() != null)
                        getSupportActionBar().hide();
                } else {
                    playerView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    if (getSupportActionBar() != null)
                        getSupportActionBar().show();
                }
            }
        });

        ViewCompat.setOnApplyWindowInsetsListener((com.google.android.exoplayer2.ui.d_2) playerView.findViewById(R.id.exo_controller),
                ControllerInsetsListener.INSTANCE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation goes to the declared parent activity in this task.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUserLeaveHint() {
        // Android calls onUserLeaveHint when the user sends the activity to the background, for
        // example with the home button. Picture-in-picture needs API 24 and the device feature;
        // without them nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                enterPictureInPictureMode();
            }
        }
    }
}
