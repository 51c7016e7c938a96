// Stand-in for ExoPlayer's ChunkSource.

package com.google.android.exoplayer2.source.chunk;

public interface ChunkSource {
}
