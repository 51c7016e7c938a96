// Stand-in for Guava's ImmutableList (minified s7.s_2): copyOf (l) and its Builder (a_2, built by c()).

package s7;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

public abstract class s_2<E> extends AbstractList<E> {
    public static final class a_2<E> {
        private final ArrayList<Object> elements = new ArrayList<>();

        public s_2<E> c() {
            return new m0_2<>(elements.toArray());
        }
    }

    public static <E> s_2<E> l(Collection<? extends E> elements) {
        return new m0_2<>(elements.toArray());
    }
}
