// Stand-in for Firebase's event Subscriber (minified c8.d_2): handlers by event type; b()
// subscribes and a() unsubscribes.

package c8;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class d_2 {
    private final HashMap<Class<?>, Set<b_2>> handlers = new HashMap<>();

    public synchronized void b(Class<?> type, b_2 handler) {
        handlers.computeIfAbsent(type, key -> new HashSet<>()).add(handler);
    }

    public synchronized void a(Class<?> type, b_2 handler) {
        Set<b_2> typeHandlers = handlers.get(type);
        if (typeHandlers != null) {
            typeHandlers.remove(handler);
        }
    }
}
