// Stand-in for ExoPlayer's MediaLoadData (minified p5.n_2).

package p5;

public final class n_2 {
}
