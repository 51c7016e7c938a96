// Stand-in for ExoPlayer's SimpleDecoder (minified o4.i_2): its lock (b) and free output buffers (f, h).

package o4;

public abstract class i_2 {
    public final Object b = new Object();
    public final h[] f;
    public int h;

    protected i_2(h[] outputBuffers) {
        f = outputBuffers;
    }

    public void g() {
        synchronized (b) {
            b.notifyAll();
        }
    }
}
