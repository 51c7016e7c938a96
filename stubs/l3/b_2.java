// Stand-in for Glide's Transition (minified l3.b_2), holding the real one (a).

package l3;

import com.bumptech.glide.request.transition.Transition;

public final class b_2 {
    public final Transition<?> a;

    public b_2(Transition<?> transition) {
        a = transition;
    }
}
