// Stand-in for Glide's RequestBuilder (minified com.bumptech.glide.g_2) handing on to the real one:
// the model (J, set when L), options (a()), a copy (b_5()) and loading into a target (u(), or v()
// with a listener, options and the executor the result is delivered on).

package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.concurrent.Executor;

public final class g_2<R> extends j3.a_2<g_2<R>> implements Cloneable {
    public Object J;
    public boolean L;
    public final d_2 H;
    public final Class<R> G;

    public g_2(b_2 glide, h requestManager, Class<R> transcodeClass, Context context) {
        super(requestManager.requestManager.as(transcodeClass));
        H = glide.b;
        G = transcodeClass;
    }

    public g_2<R> a(j3.a_2<?> options) {
        base = base.apply(options.base);
        e |= options.e;
        return this;
    }

    @SuppressWarnings("unchecked")
    public g_2<R> b_5() {
        try {
            g_2<R> copy = (g_2<R>) clone();
            copy.base = base.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public <Y extends Target<R>> Y u(Y target) {
        return v(target, null, this, n3.e_2.a);
    }

    @SuppressWarnings("unchecked")
    public <Y extends Target<R>> Y v(Y target, RequestListener<R> listener, j3.a_2<?> options, Executor executor) {
        RequestBuilder<R> request = ((RequestBuilder<R>) base).clone().apply(options.base);
        if (L) {
            request = request.load(J);
        }
        return request.into(target, listener, executor);
    }
}
