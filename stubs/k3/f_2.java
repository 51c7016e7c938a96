// Stand-in for Glide's SimpleTarget (minified k3.f_2) on the real one: a loaded resource goes to c().

package k3;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public abstract class f_2 extends SimpleTarget<Object> {
    protected f_2() {
    }

    protected f_2(int width, int height) {
        super(width, height);
    }

    public abstract void c(Object resource, l3.b_2 transition);

    @Override
    public void onResourceReady(Object resource, Transition<? super Object> transition) {
        c(resource, new l3.b_2(transition));
    }
}
