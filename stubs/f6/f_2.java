// Stand-in for ExoPlayer's MappingTrackSelector (minified f6.f_2) and its MappedTrackInfo (a_2):
// a renderer count (a) and each renderer's track groups (c).

package f6;

public class f_2 {
    public static final class a_2 {
        public final int a;
        public final p5.h0_2[] c;

        public a_2(p5.h0_2[] rendererTrackGroups) {
            a = rendererTrackGroups.length;
            c = rendererTrackGroups;
        }
    }
}
