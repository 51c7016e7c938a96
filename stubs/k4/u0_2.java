// Stand-in for ExoPlayer's PlayerMessage (minified k4.u0_2): a payload for a target.

package k4;

public final class u0_2 {
    public interface b_2 {
        void t(int messageType, Object payload) throws n_2;
    }

    public final b_2 a;
    public final int b;
    public final Object c;

    public u0_2(b_2 target, int messageType, Object payload) {
        a = target;
        b = messageType;
        c = payload;
    }
}
