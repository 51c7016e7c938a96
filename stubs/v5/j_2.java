// Stand-in for ExoPlayer's SubtitleOutputBuffer (minified v5.j_2).

package v5;

public abstract class j_2 extends o4.h {
    public Object g;

    public void l() {
        e = 0;
        g = null;
    }
}
