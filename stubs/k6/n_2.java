// Stand-in for ExoPlayer's MutableFlags (minified k6.n_2): the set of events of one listener pass.

package k6;

public class n_2 {
}
