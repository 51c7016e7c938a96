// Stand-in for ExoPlayer's AsynchronousMediaCodecCallback (minified e5.g_2): lock (a), shutdown
// flag (l), pending flushes (k), flush (a()) and the error it keeps (c()).

package e5;

public final class g_2 {
    public final Object a = new Object();
    public boolean l;
    public long k;
    public IllegalStateException internalException;

    public void a() {
    }

    public void c(IllegalStateException e) {
        internalException = e;
    }
}
