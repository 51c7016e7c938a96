// Stand-in for ExoPlayer's ExoTrackSelection, as named by the DASH chunk source interface.

package selection;

public interface TrackChoice {
}
