// Stand-in for ExoPlayer's DrmSessionManager (minified q4.j_2).

package q4;

public interface j_2 {
}
