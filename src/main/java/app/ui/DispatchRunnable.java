/*
 * Runs one of several deferred actions, chosen by caseId, on a target object with a payload
 * object. The branches cover running JavaScript in a web view, adding a web dialog fragment as the
 * root of an activity, delivering a player message, reporting an IOException to a listener,
 * applying a new seek map to a media period, swapping a SurfaceTexture and its Surface, and
 * passing a Surface to a listener. Each branch casts target and payload to the types it expects,
 * so a mismatched pair throws ClassCastException.
 */
package app.ui;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;

import androidx.leanback.app.GuidedStepSupportFragment;

import com.jalrador.player.ItemDetailActivity;
import com.jalrador.tv.WebDialogActivity;
import app.tvui.NetworkActivityFragment;
import app.tvui.WebDialogFragment;

import java.io.IOException;
import java.util.Objects;

import k4.b0_2;
import k4.b1_2;
import k4.n_2;
import k4.t0_2;
import k4.u0_2;

public final class DispatchRunnable implements Runnable {
    public final int caseId;
    public final Object target;
    public final Object payload;

    /**
     * The parameter order (target, payload, caseId) differs from the order in which the fields are
     * assigned.
     */
    public DispatchRunnable(Object target, Object payload, int caseId) {
        this.caseId = caseId;
        this.target = target;
        this.payload = payload;
    }

    public final void run() {
        switch (caseId) {
            case 0: {
                ItemDetailActivity.ItemDetailListener listener = (ItemDetailActivity.ItemDetailListener) this.target;
                String script = (String) this.payload;
                // The null callback discards the script's result.
                listener.activity.webView.evaluateJavascript(script, null);
                return;
            }
            case 1: {
                WebDialogActivity.DialogManagerDelegate owner = (WebDialogActivity.DialogManagerDelegate) this.target;
                String dialogId = (String) this.payload;
                WebDialogActivity ownerActivity = owner.activity;

                // The network activity indicator is hidden before the web dialog is added.
                NetworkActivityFragment.hideNetworkActivity(ownerActivity.getSupportFragmentManager());
                WebDialogFragment fragment = new WebDialogFragment();
                Bundle bundle = new Bundle();
                // dialogType is copied from the activity's launching intent, and dialogId comes
                // from the payload.
                bundle.putString("dialogType", ownerActivity.getIntent().getStringExtra("dialogType"));
                bundle.putString("dialogId", dialogId);
                fragment.setArguments(bundle);
                GuidedStepSupportFragment.addAsRoot(
                        ownerActivity,
                        fragment,
                        android.R.id.content);
                return;
            }
            case 2: {
                b0_2 internalPlayer = (b0_2) this.target;
                u0_2 messageHolder = (u0_2) this.payload;
                // Fails fast with NullPointerException when the target is null.
                Objects.requireNonNull(internalPlayer);
                try {
                    internalPlayer.d(messageHolder);
                    return;
                } catch (n_2 e) {
                    k6.a_2.i("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    // The checked exception is logged and rethrown unchecked because run() cannot
                    // declare it.
                    throw new RuntimeException(e);
                }
            }
            case 3: {
                ((n5.h.a_2) Objects.requireNonNull(((n5.h) this.target).h)).b(((n5.h) this.target), (IOException) this.payload);
                return;
            }
            case 4: {
                n5.p_2.b_2 holder = (n5.p_2.b_2) this.target;
                n5.p_2.a((n5.p_2) this.payload, holder.b.n);
                return;
            }
            case 5: {
                p5.y mediaPeriod = (p5.y) this.target;
                s4.s_2 seekMap = (s4.s_2) this.payload;
                // C gets the new seek map itself only while v is null; otherwise a fresh
                // s4.s_2.b_2 is built.
                s4.s_2 appliedSeekMap = mediaPeriod.v == null ? seekMap : new s4.s_2.b_2(-9223372036854775807L, 0L);
                mediaPeriod.C = appliedSeekMap;
                mediaPeriod.D = seekMap.h();
                // E is true only when J is -1 and h() of the new seek map returns the same
                // sentinel value used above. F is then 7, otherwise 1.
                mediaPeriod.E = mediaPeriod.J == -1 && seekMap.h() == -9223372036854775807L;
                mediaPeriod.F = mediaPeriod.E ? 7 : 1;
                ((p5.z_2) mediaPeriod.k).v(mediaPeriod.D, seekMap.f(), mediaPeriod.E);
                // z() is called only while the flag z is false.
                if (!mediaPeriod.z) {
                    mediaPeriod.z();
                }
                return;
            }
            case 6: {
                h6.f_2 texturePlayer = (h6.f_2) this.target;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.payload;
                // The old texture and surface are kept so they can be released after the new
                // Surface has been handed to the video component.
                SurfaceTexture oldSurfaceTexture = texturePlayer.k;
                Surface oldSurface = texturePlayer.l;

                texturePlayer.k = surfaceTexture;
                texturePlayer.l = new Surface(surfaceTexture);

                t0_2.d_2 videoComponent = texturePlayer.m;
                if (videoComponent != null) {
                    ((b1_2) videoComponent).U(texturePlayer.l);
                }

                if (oldSurfaceTexture != null) {
                    oldSurfaceTexture.release();
                }
                if (oldSurface != null) {
                    oldSurface.release();
                }
                return;
            }
            // The default branch handles every caseId other than 0 to 6, including negative
            // values.
            default: {
                l6.r_2.a_2 dispatcher = (l6.r_2.a_2) this.target;
                Surface surface = (Surface) this.payload;
                l6.r_2 listener = dispatcher.b;
                listener.E(surface);
                return;
            }
        }
    }

}
