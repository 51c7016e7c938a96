// Stand-in for ExoPlayer's TrackSelectionArray (minified f6.h).

package f6;

public final class h {
}
