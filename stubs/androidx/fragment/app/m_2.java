package androidx.fragment.app;

// Stands in for the minified name of FragmentActivity.
public class m_2 extends FragmentActivity {
}
