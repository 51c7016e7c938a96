// Stand-in for Guava's RegularImmutableList (minified s7.m0_2): a list over a fixed array.

package s7;

public final class m0_2<E> extends s_2<E> {
    private final Object[] array;

    m0_2(Object[] array) {
        this.array = array;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) array[index];
    }

    @Override
    public int size() {
        return array.length;
    }
}
