/*
 * Builds a bottom bar in code, hidden at first, holding a play button, elapsed time, seek bar and
 * duration for the FluxVideoView that the host stores in videoView. show() makes the bar and the
 * action bar visible, can arm hideRunnable, and restarts progressUpdater, which refreshes the bar
 * every 500 ms while it is visible. hide() hides both again and cancels both runnables. All timers
 * share one handler, which onDestroyView empties. videoView must be set before the play button or
 * seek bar is used, since their listeners call it without a null check.
 */
package com.jalrador.content;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.protectsoftware.player.R;

/**
 * Play/pause button, position and seek bar over the video. Like a MediaController, show(timeout)
 * hides the controls again after timeout milliseconds, and show(0) keeps them up. The action bar,
 * with the audio, subpicture and chapter menu, is shown and hidden together with the controls.
 */
public class VideoMediaControlFragment extends Fragment {
    public FluxVideoView videoView;
    public ImageButton playButton;
    public TextView positionText;
    public TextView durationText;
    public SeekBar seekBar;
    public Handler handler = new Handler();

    /**
     * Posted by show() with its timeout; show() removes any pending copy first, so each call
     * restarts the countdown instead of adding to it.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Reposts itself only while isShowing(), so the loop stops by itself once the bar is hidden;
     * show() removes a pending copy before running it, so at most one loop runs.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isShowing()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        // ARGB colour: black with alpha 0x99, so the video stays partly visible behind the bar.
        controls.setBackgroundColor(0x99000000);
        // Starts GONE, so nothing shows until the first show().
        controls.setVisibility(View.GONE);

        playButton = new ImageButton(context);
        playButton.setImageResource(R.drawable.ic_av_play);
        playButton.setBackground(null);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                // Restarts the 3 s hide timer, and through updateProgress swaps the icon to match
                // the new play state.
                show(3000);
            }
        });
        positionText = new TextView(context);
        positionText.setTextColor(Color.WHITE);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Programmatic changes from updateProgress already set the text; only drags update
                // it here. progress is in milliseconds, e.g. 90500 / 1000 = 90 s, shown as
                // "01:30".
                if (fromUser) {
                    positionText.setText(DateUtils.formatElapsedTime(progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // show(0) keeps the bar up with no hide timer while dragging. It also starts the
                // progress loop, so the loop is cancelled after it, which keeps it from moving the
                // thumb under the finger.
                show(0);
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeks only on release, then show(3000) restarts both the hide timer and the
                // progress loop.
                videoView.seekTo(bar.getProgress());
                show(3000);
            }
        });
        durationText = new TextView(context);
        durationText.setTextColor(Color.WHITE);

        controls.addView(playButton);
        controls.addView(positionText);
        // Width 0 with weight 1 gives the seek bar all width left over by the button and the two
        // texts.
        controls.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        controls.addView(durationText);
        return controls;
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback, so neither runnable calls requireView()
        // after the view is gone, where it would throw.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public void show(int timeout) {
        requireView().setVisibility(View.VISIBLE);
        ((AppCompatActivity) requireActivity()).getSupportActionBar().show();
        // timeout 0 or below leaves no hide timer, so the bar stays up until hide() is called.
        handler.removeCallbacks(hideRunnable);
        if (timeout > 0) {
            handler.postDelayed(hideRunnable, timeout);
        }
        handler.removeCallbacks(progressUpdater);
        // Runs at once rather than after 500 ms; the view is already visible, so the run also
        // schedules the next tick.
        progressUpdater.run();
    }

    public void hide() {
        requireView().setVisibility(View.GONE);
        ((AppCompatActivity) requireActivity()).getSupportActionBar().hide();
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressUpdater);
    }

    public boolean isShowing() {
        return requireView().getVisibility() == View.VISIBLE;
    }

    public void updateProgress() {
        // Lets show() run before the host has set videoView.
        if (videoView == null) {
            return;
        }
        // A negative duration (e.g. before it is known) is clamped to 0, so setMax gets a valid
        // range.
        int duration = Math.max(videoView.getDuration(), 0);
        int position = videoView.getCurrentPosition();
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        // formatElapsedTime takes seconds, hence the division of the millisecond values.
        positionText.setText(DateUtils.formatElapsedTime(position / 1000));
        durationText.setText(DateUtils.formatElapsedTime(duration / 1000));
        playButton.setImageResource(videoView.isPlaying() ? R.drawable.ic_av_pause : R.drawable.ic_av_play);
    }
}
