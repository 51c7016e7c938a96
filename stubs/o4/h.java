// Stand-in for ExoPlayer's decoder OutputBuffer (minified o4.h) with its flags (e) and Owner (a_2).

package o4;

public abstract class h {
    public interface a_2 {
        void c(h outputBuffer);
    }

    public int e;
}
