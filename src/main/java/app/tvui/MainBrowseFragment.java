package app.tvui;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.b1_2;
import androidx.leanback.widget.g1_2;
import androidx.leanback.widget.n0_2;
import androidx.leanback.widget.p0_2;
import androidx.leanback.widget.q1_2;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.x0;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.y0_2;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemChange;
import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.ContentManagerDelegate;
import com.jalrador.DLM.SectionedContentItemList;
import com.jalrador.tv.ContactSupportActivity;
import com.jalrador.tv.ItemDetailsActivity;
import com.jalrador.tv.WebDialogActivity;
import com.protectsoftware.player.R;

import util.DeviceUtils;

/**
 * Browse screen with two rows, recent items followed by settings. The rows are rebuilt on every
 * resume.
 */
public class MainBrowseFragment extends androidx.leanback.app.BrowseSupportFragment {
    public static final int DEFAULT_VALUE = 0;
    public androidx.leanback.widget.d_2 rowsAdapter;
    public Handler handler;
    public ContentDelegate contentDelegate;

    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, and posted
     * runnables run there.
     */
    public MainBrowseFragment() {
        this.handler = new Handler();
        this.contentDelegate = null;
    }

    /**
     * Needs rowsAdapter, which onViewCreated assigns before onResume calls this. The whole list is
     * rebuilt, so repeated calls never duplicate rows.
     */
    public final void populateRows() {
        // Clear rows
        this.rowsAdapter.clear();

        new SectionedContentItemList().setSectionType(SectionedContentItemList.SectionType.SECTION_NONE);
        final n0_2 recentHeader = new n0_2(this.getString(R.string.category_recent));
        // The recent list is read once, in the adapter's constructor, so only a rebuild here picks
        // up new items.
        final RecentItemsAdapter recentItems = new RecentItemsAdapter(new ContentCardPresenter(), this.getContext(), "/recent");
        recentItems.e();
        this.rowsAdapter.f(new x0(recentHeader, recentItems));

        final ContentManager contentManager = DeviceUtils.get(this.getContext()).contentManager;

        final n0_2 settingsHeader = new n0_2(this.getString(R.string.MenuSettings));
        final GridItemPresenter gridPresenter = new GridItemPresenter();
        final androidx.leanback.widget.d_2 settingsAdapter = new androidx.leanback.widget.d_2(gridPresenter);
        // The ids 1, 2 and 3 must match the switch in ItemClickListener.
        GridItemPresenter.GridItem deAuthItem = new GridItemPresenter.GridItem(1, R.string.pref_title_deauthorize_device, R.drawable.tv_remove);
        // The deauthorize card shows the current user credentials as its secondary text.
        deAuthItem.contentText = contentManager.getDisplayUserCredentials();
        settingsAdapter.f(deAuthItem);
        settingsAdapter.f(new GridItemPresenter.GridItem(2, R.string.contact_support, R.drawable.tv_contact));
        settingsAdapter.f(new GridItemPresenter.GridItem(3, R.string.MenuAbout, R.drawable.tv_about));
        final x0 settingsRow = new x0(settingsHeader, settingsAdapter);
        this.rowsAdapter.f(settingsRow);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The delegate lives from attach to detach. onResume relies on it being non-null in
        // between.
        final ContentManager contentManager = DeviceUtils.get(this.getActivity()).contentManager;
        this.contentDelegate = new ContentDelegate(contentManager);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.populateRows();
        // Pushes the current status at once, so the network indicator is right before any callback
        // arrives.
        this.contentDelegate.onStatusChanged(DeviceUtils.get(this.getActivity()).contentManager.status());
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.setTitle(this.getString(R.string.app_name));

        this.setBadgeDrawable(b0.e_2.a(this.getResources(), R.drawable.banner, null));
        this.setHeadersState(HEADERS_HIDDEN);
        final int color = this.getResources().getColor(R.color.leanback_background_dark);
        setBrandColor(color);

        setOnItemViewClickedListener(new ItemClickListener());

        // populateRows clears and fills this adapter, so it must exist before onResume.
        this.rowsAdapter = new androidx.leanback.widget.d_2(new y0_2());
        setAdapter(this.rowsAdapter);
        // With the headers hidden, only a selection creates the rows fragment.
        setSelectedPosition(0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, contentDelegate is null until the next onAttach.
        this.contentDelegate.delete();
        this.contentDelegate = null;
        // Work the delegate posted needs the fragment attached.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Adapter over the recent list. Position p returns the second element of the list's pair at p,
     * and e() returns the list size.
     */
    public static class RecentItemsAdapter extends b1_2 {
        public SectionedContentItemList items;

        public RecentItemsAdapter(q1_2 presenter, Context context, String recentPath) {
            super(presenter);
            ContentManager contentManager = DeviceUtils.get(context).contentManager;
            this.items = new SectionedContentItemList();
            // Only streamable items are listed in this row
            contentManager.getItemList("", recentPath, ContentManager.ItemListOptions.LIST_OPTION_ONLY_STREAMING.swigValue(), this.items.getBase());
        }

        @Override
        public Object get(int position) {
            return this.items.get(position).getSecond();
        }

        @Override
        public int size() {
            return this.items.size();
        }
    }

    public class ContentDelegate extends ContentManagerDelegate {
        public Runnable refreshRunnable;
        public ContentManager contentManager;

        public ContentDelegate(final ContentManager contentManager) {
            super(contentManager, true, false);
            // Reads the status when it runs, not when it was posted. The initializing and updating
            // statuses show the network indicator, and all others hide it.
            this.refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    switch(ContentDelegate.this.contentManager.status()) {
                        case STATUS_INITIALIZING:
                        case STATUS_UPDATING:

                            NetworkActivityFragment.showNetworkActivity(getParentFragmentManager());
                            break;
                        default:
                            NetworkActivityFragment.hideNetworkActivity(getParentFragmentManager());
                            break;
                    }
                }
            };
            this.contentManager = contentManager;
        }

        @Override
        public void onContentItemChanged(ContentItemChange contentItemChange) {
            if (contentItemChange.isListUpdateRequired()) {
                // List updates are posted to the handler's thread and not run inside the callback.
                handler.post(new j1.r_2(MainBrowseFragment.this, 2));
            }
        }

        @Override
        public void onStatusChanged(ContentManager.Status status) {
            // Dropping any pending refresh before posting collapses a burst of status changes into
            // one run.
            handler.removeCallbacks(this.refreshRunnable);
            handler.post(this.refreshRunnable);
        }
    }

    public final class ItemClickListener implements g1_2 {
        @Override
        public void onItemClicked(Presenter.ViewHolder viewHolder, Object obj, RowPresenter.ViewHolder rowViewHolder, Row rowObj) {
            if (obj instanceof ContentItem) {
                final ContentItem contentItem = (ContentItem)obj;
                Intent detailsIntent = new Intent(getActivity(), ItemDetailsActivity.class);
                // The details screen receives the item id under the key "contentID".
                detailsIntent.putExtra("contentID", contentItem.contentID());
                androidx.fragment.app.FragmentActivity activity = MainBrowseFragment.this.getActivity();
                ImageView mainImageView = ((p0_2)viewHolder.view).getMainImageView();
                // The card's image is shared under the name "hero".
                Bundle options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, mainImageView, "hero").toBundle();

                getActivity().startActivity(detailsIntent, options);
                return;
            }

            // Unknown grid ids fall through and do nothing.
            if (obj instanceof GridItemPresenter.GridItem) {
                final int itemId = ((GridItemPresenter.GridItem) obj).itemId;
                Intent intent = null;
                    switch (itemId) {
                        case 1:
                            intent = new Intent(MainBrowseFragment.this.getContext(), WebDialogActivity.class);
                            intent.putExtra("dialogType", "DeauthorizeDevice");
                            MainBrowseFragment.this.startActivity(intent);
                            return;
                        case 2:
                            intent = new Intent(MainBrowseFragment.this.getContext(), ContactSupportActivity.class);
                            MainBrowseFragment.this.startActivity(intent);
                            return;
                        case 3:
                            MainBrowseFragment mainBrowseFragment = MainBrowseFragment.this;
                            final String appName = mainBrowseFragment.getString(R.string.app_name) + "\n\n";

                            String aboutText = appName;
                            // If the package lookup fails, the text stays as the app name plus two
                            // newlines. Otherwise it reads name, "1.4 (12)" for versionName 1.4
                            // and versionCode 12, then " DEBUG" when flagged.
                            try {
                                final PackageInfo packageInfo = mainBrowseFragment.requireActivity().getPackageManager().getPackageInfo(mainBrowseFragment.requireActivity().getPackageName(), PackageManager.GET_META_DATA);
                                aboutText = appName;
                                final String versionText = aboutText = appName + String.format("%s (%d)", packageInfo.versionName, packageInfo.versionCode);
                                // Mark debuggable builds
                                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                                    aboutText = versionText + " DEBUG";
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                            }

                            androidx.leanback.app.o_2 aboutDialog = new androidx.leanback.app.o_2();
                            aboutDialog.p = b0.e_2.a(mainBrowseFragment.getResources(), R.drawable.tv_about, null);
                            aboutDialog.j();
                            aboutDialog.q = aboutText;
                            aboutDialog.k();
                            aboutDialog.r = mainBrowseFragment.requireContext().getString(R.string.BtnOK);
                            aboutDialog.i();
                            // The OK button removes this dialog through BackStackClickListener.
                            aboutDialog.s = new BackStackClickListener(mainBrowseFragment, aboutDialog);
                            aboutDialog.i();
                            FragmentManager fragmentManager = mainBrowseFragment.getParentFragmentManager();
                            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
                            // The dialog is shown over android.R.id.content, and f(null) runs
                            // before the commit.
                            transaction.d(android.R.id.content, aboutDialog);
                            transaction.f(null);
                            transaction.g();
                            return;
                        default:
                            break;
                    }

            }
        }

    }
}
