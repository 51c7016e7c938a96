// Stand-in for ExoPlayer's DrmSessionManagerProvider (minified q4.k_2).

package q4;

public interface k_2 {
    j_2 b(k4.h0_2 mediaItem);
}
