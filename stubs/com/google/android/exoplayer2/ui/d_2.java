// Stand-in for ExoPlayer's StyledPlayerControlView (minified d_2): a play/pause button for the
// player, shown or hidden with its visibility listener (m_2) told. It has no track selector (x0),
// settings (s0, u0) or full-screen listener (a()); b_2 and j_2 are its track adapters.

package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.List;

import k4.b1_2;
import k4.s0;
import k4.t0_2;

public class d_2 extends LinearLayout {
    public interface m_2 {
        void h(int visibility);
    }

    public static final class b_2 {
        public d_2 this$0$;
        public List<Integer> a;
    }

    public static final class j_2 {
        public d_2 this$0$;
        public List<Integer> a;
    }

    public static final class i_2 {
        public String[] b;
    }

    public f6.c_2 x0;
    public i_2 s0;
    public PopupWindow u0;
    private final Button playPauseButton;
    private final t0_2.a_2 playerListener = new t0_2.a_2() {
        @Override
        public void C(boolean playWhenReady, int playbackState) {
            updatePlayPauseButton();
        }
    };
    private b1_2 player;
    private s0 playbackPreparer;
    private m_2 visibilityListener;

    public d_2(Context context) {
        super(context);
        playPauseButton = new Button(context);
        playPauseButton.setOnClickListener(view -> togglePlayWhenReady());
        addView(playPauseButton);
        updatePlayPauseButton();
    }

    public static void a(d_2 controlView, View fullScreenButton) {
    }

    void setPlayer(b1_2 player) {
        if (this.player != null) {
            this.player.c.k(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.u(playerListener);
        }
        updatePlayPauseButton();
    }

    void setPlaybackPreparer(s0 playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
    }

    void setVisibilityListener(m_2 listener) {
        visibilityListener = listener;
    }

    /**
     * This has no auto-hide, unlike ExoPlayer's control view, which hides itself after its show
     * timeout.
     */
    void show() {
        setVisibilityAndTell(VISIBLE);
    }

    void hide() {
        setVisibilityAndTell(GONE);
    }

    boolean isPlaying() {
        return player != null && player.getPlayWhenReady() && player.a() == 3;
    }

    private void setVisibilityAndTell(int visibility) {
        if (getVisibility() != visibility) {
            setVisibility(visibility);
            if (visibilityListener != null) {
                visibilityListener.h(visibility);
            }
        }
    }

    private void togglePlayWhenReady() {
        if (player == null) {
            return;
        }
        if (player.a() == 1 && playbackPreparer != null) {
            playbackPreparer.d();
        } else if (player.a() == 4) {
            player.o(player.G(), 0);
        }
        player.setPlayWhenReady(!player.getPlayWhenReady());
    }

    private void updatePlayPauseButton() {
        boolean showPause = player != null && player.getPlayWhenReady() && player.a() != 4 && player.a() != 1;
        playPauseButton.setText(showPause ? "\u275a\u275a" : "\u25b6");
    }
}
