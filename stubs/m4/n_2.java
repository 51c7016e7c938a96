// Stand-in for ExoPlayer's AudioRendererEventListener (minified m4.n_2) and its EventDispatcher (a_2).

package m4;

public interface n_2 {
    void G(String decoderName);

    void s(Exception audioSinkError);

    final class a_2 {
        public final n_2 b;

        public a_2(n_2 listener) {
            b = listener;
        }
    }
}
