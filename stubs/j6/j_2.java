// Stand-in for ExoPlayer's CacheWriter (minified j6.j_2) and its ProgressListener (a_2).

package j6;

public final class j_2 {
    public interface a_2 {
        void b(long requestLength, long bytesCached, long newBytesCached);
    }
}
