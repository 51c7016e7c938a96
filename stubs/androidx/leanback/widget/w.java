package androidx.leanback.widget;

// Stands in for the minified name of FullWidthDetailsOverviewRowPresenter.
public class w extends FullWidthDetailsOverviewRowPresenter {
    public w(Presenter detailsPresenter, DetailsOverviewLogoPresenter logoPresenter) {
        super(detailsPresenter, logoPresenter);
    }
}
