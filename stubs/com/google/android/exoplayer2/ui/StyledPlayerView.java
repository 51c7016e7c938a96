// Stand-in for ExoPlayer's StyledPlayerView: a view holding the player, a video surface (h) that
// stays empty (no renderer, so no resize either) and its controller (id exo_controller), which a
// tap shows or hides.

package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.protectsoftware.player.R;

import k4.b1_2;
import k4.s0;

public class StyledPlayerView extends FrameLayout {
    public final View h;
    private final d_2 controller;

    public StyledPlayerView(Context context) {
        this(context, null);
    }

    public StyledPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        h = new SurfaceView(context);
        addView(h, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new d_2(context);
        controller.setId(R.id.exo_controller);
        addView(controller, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setPlayer(b1_2 player) {
        controller.setPlayer(player);
    }

    public void setPlaybackPreparer(s0 playbackPreparer) {
        controller.setPlaybackPreparer(playbackPreparer);
    }

    public void setResizeMode(int resizeMode) {
    }

    public void setControllerVisibilityListener(d_2.m_2 listener) {
        controller.setVisibilityListener(listener);
    }

    public void d() {
        controller.hide();
    }

    /**
     * showIndefinitely is ignored: the controller stays up until hidden, whereas ExoPlayer's view
     * hides it after a timeout unless it is shown indefinitely.
     */
    public void i(boolean showIndefinitely) {
        controller.show();
    }

    public boolean h() {
        return !controller.isPlaying();
    }

    /**
     * This toggles the controller on every ACTION_UP even with no player set; ExoPlayer's view
     * ignores touches without a player.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (controller.getVisibility() == VISIBLE) {
            d();
        } else {
            i(h());
        }
        return performClick();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }
}
