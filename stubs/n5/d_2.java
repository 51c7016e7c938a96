// Stand-in for ExoPlayer's DownloadCursor (minified n5.d_2).

package n5;

public interface d_2 {
    boolean moveToNext();

    c_2 c();
}
