// Stand-in for Firebase's EventHandler (minified c8.b_2).

package c8;

public interface b_2 {
    void a(Object event);
}
