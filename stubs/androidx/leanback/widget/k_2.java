package androidx.leanback.widget;

// Stands in for the minified name of the final ClassPresenterSelector: hands each call on to one.
public class k_2 extends PresenterSelector {
    public final ClassPresenterSelector selector = new ClassPresenterSelector();

    public k_2 c(Class<?> cls, Presenter presenter) {
        selector.addClassPresenter(cls, presenter);
        return this;
    }

    @Override
    public Presenter getPresenter(Object item) {
        return selector.getPresenter(item);
    }

    @Override
    public Presenter[] getPresenters() {
        return selector.getPresenters();
    }
}
