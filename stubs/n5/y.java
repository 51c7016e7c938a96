// Stand-in for ExoPlayer's WritableDownloadIndex (minified n5.y).

package n5;

public interface y {
}
