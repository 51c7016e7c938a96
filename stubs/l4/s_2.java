// Stand-in for ExoPlayer's player-released analytics event (minified l4.s_2).

package l4;

public final class s_2 implements k6.j_2.a_2<b0_2> {
    private final b0_2.a_2 eventTime;

    public s_2(b0_2.a_2 eventTime, int kind) {
        this.eventTime = eventTime;
    }

    @Override
    public void b(b0_2 listener) {
        listener.a(eventTime);
    }
}
