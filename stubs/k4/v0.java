// Stand-in for ExoPlayer's PlaylistTimeline (minified k4.v0): the timelines of the playlist's items.

package k4;

public final class v0 extends d1_2 {
    public final d1_2[] i;

    public v0(d1_2[] timelines) {
        super(timelines.length);
        i = timelines;
    }
}
