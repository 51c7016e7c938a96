// Stand-in for ExoPlayer's DefaultTrackSelector (minified f6.c_2) with its Parameters (d_2) and
// ParametersBuilder (e_2): which renderers are disabled; there are no selection overrides here.

package f6;

import android.util.SparseBooleanArray;

/**
 * Keeps per-renderer disabled flags: d() returns the current parameters, a() copies them into a
 * builder, and i() stores a fresh copy of the builder's flags.
 */
public class c_2 extends f_2 {
    public static final class d_2 {
        final SparseBooleanArray rendererDisabledFlags;

        d_2(SparseBooleanArray rendererDisabledFlags) {
            this.rendererDisabledFlags = rendererDisabledFlags;
        }

        public e_2 a() {
            return new e_2(rendererDisabledFlags.clone());
        }
    }

    public static final class e_2 {
        final SparseBooleanArray rendererDisabledFlags;

        e_2(SparseBooleanArray rendererDisabledFlags) {
            this.rendererDisabledFlags = rendererDisabledFlags;
        }

        public e_2 c(int rendererIndex) {
            return this;
        }

        public e_2 e(int rendererIndex, boolean disabled) {
            rendererDisabledFlags.put(rendererIndex, disabled);
            return this;
        }
    }

    private d_2 parameters = new d_2(new SparseBooleanArray());

    public d_2 d() {
        return parameters;
    }

    public void i(e_2 parametersBuilder) {
        parameters = new d_2(parametersBuilder.rendererDisabledFlags.clone());
    }
}
