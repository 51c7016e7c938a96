/*
 * Routes a click to one of four actions chosen by an int set at construction, and each action
 * casts the stored target to its own type. Type 0 finishes a ContentBrowseActivity. Type 1 passes
 * the target and the clicked view to static method a of the target's class. Type 2 and any other
 * value read x0 through the target's this$0$ reference, rebuild its parameters over the target's
 * list a, and dismiss u0.
 */
package app.tvui;

import android.view.View;

import com.jalrador.tv.ContentBrowseActivity;
import com.protectsoftware.player.R;

import java.util.Objects;

/**
 * One click handler for several targets. `type` picks the branch, and `target` must be an
 * instance of the class that branch casts to, or the cast throws ClassCastException.
 */
public final class DispatchClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public DispatchClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch(this.type) {
            case 0:
                ContentBrowseActivity activity = (ContentBrowseActivity)this.target;
                activity.finish();
                break;
            case 1:
                com.google.android.exoplayer2.ui.d_2.a((com.google.android.exoplayer2.ui.d_2)this.target, v);
                break;
            case 2:
                com.google.android.exoplayer2.ui.d_2.b_2 audioAdapter = (com.google.android.exoplayer2.ui.d_2.b_2)this.target;
                // x0 may be null. In that case the parameter update is skipped, but the auto label
                // is still written to s0.b[1] and u0 is still dismissed.
                f6.c_2 trackSelector = audioAdapter.this$0$.x0;
                if (trackSelector != null) {
                    f6.c_2.e_2 parametersBuilder = trackSelector.d().a();
                    // Each int in a is passed to c on the builder taken from x0.d().a(), and the
                    // whole builder goes back through i only after the loop ends.
                    for(int i = 0; i < audioAdapter.a.size(); ++i) {
                        parametersBuilder.c(audioAdapter.a.get(i));
                    }

                    trackSelector = audioAdapter.this$0$.x0;
                    Objects.requireNonNull(trackSelector);
                    trackSelector.i(parametersBuilder);
                }

                audioAdapter.this$0$.s0.b[1] = audioAdapter.this$0$.getResources().getString(R.string.exo_track_selection_auto);
                audioAdapter.this$0$.u0.dismiss();
                break;
            default:
                // Unlike type 2, this branch also calls e(type, true) for each entry, and it
                // dismisses u0 only when x0 is non-null.
                com.google.android.exoplayer2.ui.d_2.j_2 textAdapter = (com.google.android.exoplayer2.ui.d_2.j_2)this.target;
                f6.c_2 textTrackSelector = textAdapter.this$0$.x0;
                if (textTrackSelector != null) {
                    f6.c_2.e_2 textParametersBuilder = textTrackSelector.d().a();

                    for(int i = 0; i < textAdapter.a.size(); ++i) {
                        int exoTrackType = textAdapter.a.get(i);
                        textParametersBuilder.c(exoTrackType);
                        textParametersBuilder.e(exoTrackType, true);
                    }

                    textTrackSelector = textAdapter.this$0$.x0;
                    Objects.requireNonNull(textTrackSelector);
                    textTrackSelector.i(textParametersBuilder);
                    textAdapter.this$0$.u0.dismiss();
                }
                break;
        }

    }
}
