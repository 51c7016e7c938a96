// Stand-in for ExoPlayer's ListenerSet (minified k6.j_2): listeners, queued events sent on a(),
// and message 1 on its handler sends one event and releases the set.

package k6;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArraySet;

public final class j_2<T> {
    public interface a_2<T> {
        void b(T listener);
    }

    public interface b_2<T> {
        void a(T listener, n_2 flags);
    }

    public final b0_2 b;
    private final CopyOnWriteArraySet<T> listeners = new CopyOnWriteArraySet<>();
    private final ArrayDeque<Runnable> queuedEvents = new ArrayDeque<>();
    private boolean released;

    @SuppressWarnings("unchecked")
    public j_2(Looper looper) {
        b = new b0_2(new Handler(looper, message -> {
            if (message.what == 1) {
                b(message.arg1, (a_2<T>) message.obj);
                a();
                c();
            }
            return true;
        }));
    }

    public void d(T listener) {
        if (!released) {
            listeners.add(listener);
        }
    }

    public void e(T listener) {
        // Events already queued for this listener still reach it; ExoPlayer's ListenerSet drops
        // them once a listener is removed.
        listeners.remove(listener);
    }

    public void b(int eventFlag, a_2<T> event) {
        for (T listener : listeners) {
            queuedEvents.add(() -> event.b(listener));
        }
    }

    public void a() {
        while (!queuedEvents.isEmpty()) {
            queuedEvents.poll().run();
        }
    }

    public void c() {
        listeners.clear();
        released = true;
    }
}
