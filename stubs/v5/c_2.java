// Stand-in for ExoPlayer's SimpleSubtitleDecoder (minified v5.c_2).

package v5;

public abstract class c_2 extends o4.i_2 {
    protected c_2(j_2[] outputBuffers) {
        super(outputBuffers);
    }
}
