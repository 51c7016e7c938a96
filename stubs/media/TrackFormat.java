// Stand-in for ExoPlayer's Format, as named by the DASH chunk source interface.

package media;

public interface TrackFormat {
}
