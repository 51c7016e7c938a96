// Stand-in for ExoPlayer's ExtractorsFactory (minified s4.k_2) and its empty factory (d); the
// player stand-in extracts no samples.

package s4;

public interface k_2 {
    k_2 d = new k_2() {
    };
}
