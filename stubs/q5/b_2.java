// Stand-in for ExoPlayer's AdsMediaSource (minified q5.b_2): the period id of its child source (j).

package q5;

public final class b_2 {
    public static final p5.q_2.a_2 j = new p5.q_2.a_2(new Object());
}
