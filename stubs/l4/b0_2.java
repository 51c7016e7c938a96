// Stand-in for ExoPlayer's AnalyticsListener (minified l4.b0_2) and its EventTime (a_2).

package l4;

public interface b0_2 {
    final class a_2 {
        public final long a;

        public a_2(long realtimeMs) {
            a = realtimeMs;
        }
    }

    default void a(a_2 eventTime) {
    }
}
