package androidx.fragment.app;

// Stands in for the minified BackStackRecord: hands each call on to a transaction from FragmentManager.beginTransaction().
public class a_2 {
    public final FragmentTransaction transaction;

    public a_2(FragmentManager fragmentManager) {
        transaction = fragmentManager.beginTransaction();
    }

    public void d(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
    }

    public void f(String name) {
        transaction.addToBackStack(name);
    }

    public int g() {
        return transaction.commit();
    }

    public int h() {
        return transaction.commitAllowingStateLoss();
    }

    public void j(int containerViewId, Fragment fragment, String tag, int opcmd) {
        transaction.add(containerViewId, fragment, tag);
    }

    public void k(Fragment fragment) {
        transaction.remove(fragment);
    }
}
