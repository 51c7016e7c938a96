/*
 * Builds the leanback home screen from two rows, recent streamable items and settings tiles, and
 * reacts to clicks on them. onViewCreated sets up branding and an empty rows adapter, and onResume
 * fills the rows and pushes the current content status. An inner delegate created in onAttach
 * turns content-manager callbacks into work posted on the fragment's handler. onDetach deletes the
 * delegate and drops everything still queued on that handler. Clicks on content cards open a
 * details screen; clicks on settings tiles open deauthorize, contact support or an About dialog.
 */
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

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.ErrorSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemChange;
import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.ContentManagerDelegate;
import com.jalrador.DLM.SectionedContentItemList;
import com.jalrador.tv.ContactSupportActivity;
import com.jalrador.tv.ItemDetailsActivity;
import com.jalrador.tv.WebDialogActivity;
import com.protectsoftware.player.R;

import app.runnables.PopulateRowsRunnable;
import util.DeviceUtils;

public class MainBrowseFragment extends androidx.leanback.app.BrowseSupportFragment {
    public static final int DEFAULT_VALUE = 0;
    public ArrayObjectAdapter rowsAdapter;
    /**
     * Created in the constructor without a Looper, so it posts to the looper of the thread that
     * constructed the fragment; onDetach empties it.
     */
    public Handler handler;
    /**
     * Set in onAttach and nulled in onDetach, so it is null before the first attach and after each
     * detach.
     */
    public ContentDelegate contentDelegate;

    public MainBrowseFragment() {
        this.handler = new Handler();
        this.contentDelegate = null;
    }

    /**
     * Rebuilds both rows from scratch on each call, and needs rowsAdapter, which exists only after
     * onViewCreated. A new RecentItemsAdapter is made on every call, so the recent list is queried
     * again rather than updated in place.
     */
    public final void populateRows() {
        // Clear rows
        this.rowsAdapter.clear();

        new SectionedContentItemList().setSectionType(SectionedContentItemList.SectionType.SECTION_NONE);
        final HeaderItem recentHeader = new HeaderItem(this.getString(R.string.category_recent));
        final RecentItemsAdapter recentItems = new RecentItemsAdapter(new ContentCardPresenter(), this.getContext(), "/recent");
        recentItems.size();
        this.rowsAdapter.add(new ListRow(recentHeader, recentItems));

        final ContentManager contentManager = DeviceUtils.getInstance(this.getContext()).contentManager;

        final HeaderItem settingsHeader = new HeaderItem(this.getString(R.string.MenuSettings));
        final GridItemPresenter gridPresenter = new GridItemPresenter();
        final ArrayObjectAdapter settingsAdapter = new ArrayObjectAdapter(gridPresenter);
        // Item ids 1, 2 and 3 are the ids ItemClickListener switches on, so changing one needs the
        // matching case changed too. The deauthorize tile also shows the content manager's display
        // credentials as its content text.
        GridItemPresenter.GridItem deAuthItem = new GridItemPresenter.GridItem(1, R.string.pref_title_deauthorize_device, R.drawable.tv_remove);
        deAuthItem.contentText = contentManager.getDisplayUserCredentials();
        settingsAdapter.add(deAuthItem);
        settingsAdapter.add(new GridItemPresenter.GridItem(2, R.string.contact_support, R.drawable.tv_contact));
        settingsAdapter.add(new GridItemPresenter.GridItem(3, R.string.MenuAbout, R.drawable.tv_about));
        final ListRow settingsRow = new ListRow(settingsHeader, settingsAdapter);
        this.rowsAdapter.add(settingsRow);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final ContentManager contentManager = DeviceUtils.getInstance(this.getActivity()).contentManager;
        this.contentDelegate = new ContentDelegate(contentManager);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.populateRows();
        // Called directly so the network-activity indicator matches the current status on every
        // resume, not only after the content manager reports a change.
        this.contentDelegate.onStatusChanged(DeviceUtils.getInstance(this.getActivity()).contentManager.status());
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.setTitle(this.getString(R.string.app_name));

        this.setBadgeDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.banner, null));
        this.setHeadersState(HEADERS_HIDDEN);
        final int color = this.getResources().getColor(R.color.leanback_background_dark);
        setBrandColor(color);

        setOnItemViewClickedListener(new ItemClickListener());

        // The rows adapter is created here with a ListRowPresenter and stays empty until onResume
        // calls populateRows.
        this.rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(this.rowsAdapter);
        // With the headers hidden, only a selection creates the rows fragment.
        setSelectedPosition(0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
     * and size() returns the list size.
     */
    public static class RecentItemsAdapter extends ObjectAdapter {
        public SectionedContentItemList items;

        /**
         * The list is filled once here from the content manager for recentPath; later changes
         * reach the screen only when populateRows builds a new adapter.
         */
        public RecentItemsAdapter(Presenter presenter, Context context, String recentPath) {
            super(presenter);
            ContentManager contentManager = DeviceUtils.getInstance(context).contentManager;
            this.items = new SectionedContentItemList();
            // Only streamable items are listed in this row
            contentManager.getItemList("", recentPath, ContentManager.ItemListOptions.LIST_OPTION_ONLY_STREAMING.swigValue(), this.items.getBase());
        }

        @Override
        public Object get(int position) {
            // Each entry is a pair. Only its second element goes to the presenter, and
            // ContentCardPresenter casts it to ContentItem.
            return this.items.get(position).getSecond();
        }

        @Override
        public int size() {
            return this.items.size();
        }
    }

    /**
     * Bridges content-manager callbacks to the fragment's handler; both callbacks only post work,
     * so the UI changes run on the handler's thread.
     */
    public class ContentDelegate extends ContentManagerDelegate {
        public Runnable refreshRunnable;
        public ContentManager contentManager;

        public ContentDelegate(final ContentManager contentManager) {
            super(contentManager, true, false);
            // The runnable reads status() when it runs rather than using the status passed to
            // onStatusChanged, so a late run reflects the newest state. Initializing and updating
            // show the network-activity indicator through the parent fragment manager; any other
            // status hides it.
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
                // Only changes that require a list update post a repopulate; other item changes
                // leave the rows as they are.
                handler.post(new PopulateRowsRunnable(MainBrowseFragment.this, 2));
            }
        }

        @Override
        public void onStatusChanged(ContentManager.Status status) {
            // Removing before posting keeps at most one refresh queued: three status changes that
            // arrive before the handler runs leave a single pending run.
            handler.removeCallbacks(this.refreshRunnable);
            handler.post(this.refreshRunnable);
        }
    }

    public final class ItemClickListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder viewHolder, Object obj, RowPresenter.ViewHolder rowViewHolder, Row rowObj) {
            // Content cards carry ContentItem objects from RecentItemsAdapter, while settings
            // tiles carry GridItem objects, so the two instanceof checks tell the rows apart.
            if (obj instanceof ContentItem) {
                final ContentItem contentItem = (ContentItem)obj;
                // The details screen gets only the item's id, under the key contentID, and the
                // card's main image becomes the shared element for the scene transition.
                Intent detailsIntent = new Intent(getActivity(), ItemDetailsActivity.class);
                detailsIntent.putExtra("contentID", contentItem.contentID());
                androidx.fragment.app.FragmentActivity activity = MainBrowseFragment.this.getActivity();
                ImageView mainImageView = ((ImageCardView)viewHolder.view).getMainImageView();
                // The card's image is shared under the name "hero".
                Bundle options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, mainImageView, "hero").toBundle();

                getActivity().startActivity(detailsIntent, options);
                return;
            }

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
                            // The About text is the app name, a blank line, then versionName and
                            // versionCode. For versionName 2.1 and versionCode 57 it reads the
                            // name, two newlines and 2.1 (57), with DEBUG appended on a debuggable
                            // build.
                            final String appName = mainBrowseFragment.getString(R.string.app_name) + "\n\n";

                            String aboutText = appName;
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

                            // If the package lookup throws NameNotFoundException, the text is only
                            // the app name and two newlines. The dialog is an ErrorSupportFragment
                            // whose one button runs BackStackClickListener, which removes it and
                            // pops the back stack.
                            ErrorSupportFragment aboutDialog = new ErrorSupportFragment();
                            aboutDialog.setImageDrawable(ResourcesCompat.getDrawable(mainBrowseFragment.getResources(), R.drawable.tv_about, null));
                            aboutDialog.setMessage(aboutText);
                            aboutDialog.setButtonText(mainBrowseFragment.requireContext().getString(R.string.BtnOK));
                            aboutDialog.setButtonClickListener(new BackStackClickListener(mainBrowseFragment, aboutDialog));
                            // The transaction goes through the parent fragment manager, the same
                            // one BackStackClickListener uses to remove the dialog and pop this
                            // entry.
                            FragmentManager fragmentManager = mainBrowseFragment.getParentFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            // The dialog is shown over android.R.id.content, and addToBackStack(null)
                            // runs before the commit.
                            transaction.add(android.R.id.content, aboutDialog);
                            transaction.addToBackStack(null);
                            transaction.commit();
                            return;
                        // Unknown item ids do nothing.
                        default:
                            break;
                    }

            }
        }

    }
}
