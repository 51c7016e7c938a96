// Stand-in for ExoPlayer's DatabaseProvider (minified n4.b_2).

package n4;

public interface b_2 {
}
