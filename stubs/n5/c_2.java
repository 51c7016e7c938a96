// Stand-in for ExoPlayer's Download (minified n5.c_2): request (a), state (b: 0 queued, 1 stopped,
// 2 downloading, 3 completed, 4 failed, 5 removing), content length (e, -1 if unknown), progress (h).

package n5;

public final class c_2 {
    public o_2 a;
    public int b;
    public long e = -1;
    public final r_2 h = new r_2();

    public c_2(o_2 request) {
        a = request;
    }
}
