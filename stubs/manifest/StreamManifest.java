// Stand-in for ExoPlayer's DashManifest, as named by the DASH chunk source interface.

package manifest;

public interface StreamManifest {
}
