// Stand-in for ExoPlayer's ChunkSource, as named by the DASH chunk source interface.

package chunk;

public interface ChunkProvider {
}
