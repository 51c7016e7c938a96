// Stand-in for ExoPlayer's ProgressiveMediaSource (minified p5.z_2): the source information its
// period reports (v).

package p5;

public final class z_2 implements y.b_2 {
    public long durationUs;
    public boolean isSeekable;
    public boolean isLive;

    @Override
    public void v(long durationUs, boolean isSeekable, boolean isLive) {
        this.durationUs = durationUs;
        this.isSeekable = isSeekable;
        this.isLive = isLive;
    }
}
