// Stand-in for ExoPlayer's SphericalGLSurfaceView (minified h6.f_2): a view holding the surface
// texture (k), surface (l) and video component (m); the player stand-in draws no 360 video.

package h6;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.View;

public final class f_2 extends View {
    public SurfaceTexture k;
    public Surface l;
    public k4.t0_2.d_2 m;

    public f_2(Context context) {
        super(context);
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
