// Stand-in for ExoPlayer's NoOpCacheEvictor (minified j6.p_2): cached content is kept until removed.

package j6;

public final class p_2 {
}
