// Stand-in for ExoPlayer's LoaderErrorThrower, as named by the DASH chunk source interface.

package upstream;

public interface ErrorThrower {
}
