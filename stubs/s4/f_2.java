// Stand-in for ExoPlayer's DefaultExtractorsFactory (minified s4.f_2).

package s4;

public final class f_2 implements k_2 {
}
