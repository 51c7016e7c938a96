package androidx.fragment.app;

// Stands in for the minified name of FragmentStatePagerAdapter.
public abstract class e0_2 extends FragmentStatePagerAdapter {
    public e0_2(FragmentManager fm) {
        super(fm);
    }
}
