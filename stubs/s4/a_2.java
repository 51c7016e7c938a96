// Stand-in for ExoPlayer's BinarySearchSeeker (minified s4.a_2) with its SeekTimestampConverter (d_2).

package s4;

public abstract class a_2 {
    public interface d_2 {
        long a(long timeUs);
    }
}
