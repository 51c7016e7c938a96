// Stand-in for ExoPlayer's TransferListener, as named by the DASH chunk source interface.

package upstream;

public interface TransferCallback {
}
