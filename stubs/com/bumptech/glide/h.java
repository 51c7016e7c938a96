// Stand-in for Glide's RequestManager (minified com.bumptech.glide.h) handing on to the real one for
// its context (f); i() starts a bitmap request.

package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;

public final class h {
    public final b_2 e;
    public final Context f;
    final RequestManager requestManager;

    h(b_2 glide, Context context) {
        e = glide;
        f = context;
        requestManager = Glide.with(context);
    }

    public g_2<Bitmap> i() {
        return new g_2<>(e, this, Bitmap.class, f);
    }
}
