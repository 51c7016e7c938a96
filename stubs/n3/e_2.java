// Stand-in for Glide's Executors (minified n3.e_2): the real main-thread executor (a).

package n3;

import com.bumptech.glide.util.Executors;

import java.util.concurrent.Executor;

public final class e_2 {
    public static final Executor a = Executors.mainThreadExecutor();
}
