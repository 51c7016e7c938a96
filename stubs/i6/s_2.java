// Stand-in for ExoPlayer's DefaultLoadErrorHandlingPolicy (minified i6.s_2); loads are not retried.

package i6;

public final class s_2 {
}
