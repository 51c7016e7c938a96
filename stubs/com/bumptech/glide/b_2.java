// Stand-in for Glide (minified com.bumptech.glide.b_2) handing on to the real Glide 4.12: d(context)
// gives a request manager for the context.

package com.bumptech.glide;

import android.content.Context;

public final class b_2 {
    private static b_2 instance;

    public final d_2 b = new d_2();

    public static h d(Context context) {
        synchronized (b_2.class) {
            if (instance == null) {
                instance = new b_2();
            }
        }
        return new h(instance, context);
    }
}
