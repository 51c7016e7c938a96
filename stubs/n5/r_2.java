// Stand-in for ExoPlayer's DownloadProgress (minified n5.r_2): bytes downloaded (a) and percent (b, -1 if unknown).

package n5;

public final class r_2 {
    public long a;
    public float b = -1;
}
