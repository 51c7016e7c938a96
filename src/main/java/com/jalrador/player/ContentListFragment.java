/*
 * Shows one category's content items in a sectioned RecyclerView, with search and pull-to-refresh.
 * The category comes from the fragment arguments or from the activity's "category" extra. The
 * recycler, adapter, refresh listener and status delegate are built only when a category is set.
 * refreshList asks the content manager to refill the shared SectionedContentItemList for the
 * current query and category. It then flips between the list and an empty view whose message
 * depends on the result. While the list scrolls, image loading is paused; once it settles, pending
 * images for the visible rows are requested.
 */
package com.jalrador.player;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.ContentListAdapter;
import app.ui.ContentListDelegate;
import app.ui.ContentRefreshListener;
import app.ui.ContentStatusListener;
import app.ui.ItemImageCallback;
import app.ui.BaseContentActivity;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.SectionedContentItemList;
import com.protectsoftware.player.R;
import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.d_2;
import com.tonicartos.superslim.e_2;

import util.DeviceUtils;

public class ContentListFragment extends Fragment {

    public String category;
    public String searchQuery = "";
    /**
     * True for every category except /titles, /artists and /disc, compared without regard to case.
     * It is set in onCreateView and chooses the section type in refreshList.
     */
    public boolean noSections = false;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public ContentListDelegate listDelegate;
    /**
     * Created in onCreate and handed to the adapter. refreshList refills it in place through
     * getBase(), so the adapter sees the new items after notifyDataSetChanged.
     */
    public SectionedContentItemList sectionedItems;
    public ContentManager contentManager;

    /**
     * Only added to the recycler in onCreateView when a category is set, so the adapter cast below
     * always finds a ContentListAdapter.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView scrolledView, int newState) {
            ContentListAdapter adapter = (ContentListAdapter) getRecyclerAdapter();
            boolean scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            adapter.imagesLoading = scrolling;
            // As soon as scrolling starts, queued image requests are dropped so rows that are
            // flying past do not load.
            if (scrolling)
                adapter.imageLoader.queue.cancelPendingRequests();
            else {
                // attempt to load images
                LayoutManager manager = (LayoutManager) recyclerView.getLayoutManager();
                // The first position comes from the layout manager. The last comes from helper
                // objects built on its last child, and is -1 when no child is found, which skips
                // the loop.
                int firstItem = manager.getPosition(manager.h1());
                d_2 anchorInfo = new d_2(manager, manager.getChildAt(manager
                        .getChildCount() - 1));
                e_2 helper = manager.p1(anchorInfo);
                View lastVisibleChild = helper.j(anchorInfo.a);
                int lastItem = lastVisibleChild == null ? -1 : helper.a
                        .getPosition(lastVisibleChild);
                // Clamped to the last item index: with 12 items and a computed last position of
                // 14, the loop stops at 11.
                if (lastItem >= adapter.items.size())
                    lastItem = adapter.items.size() - 1;
                for (int i = firstItem; i <= lastItem; i++) {
                    View view = manager.findViewByPosition(i);
                    if (view != null) {
                        ContentListAdapter.ItemViewHolder holder = (ContentListAdapter.ItemViewHolder) recyclerView.findViewHolderForLayoutPosition(i);
                        // Only rows still waiting for an image are loaded. The flag is cleared
                        // first so a later idle event does not request the same row twice.
                        if (holder != null && holder.hasPendingImage) {
                            // The item is found by the view's adapter position, which can differ
                            // from the layout position i used to find the holder.
                            ContentItem item = adapter.items
                                    .get(recyclerView.getChildAdapterPosition(view)).getSecond();
                            holder.hasPendingImage = false;
                            String imageURL = item.getImageURL();
                            holder.owner.imageLoader.load(imageURL,
                                    new ItemImageCallback(holder));
                        }
                    }
                }
            }
        }
    };

    public void refreshList() {
        // Section type is set before the fetch, so the list is grouped to match the current
        // category.
        sectionedItems.setSectionType(noSections ? SectionedContentItemList.SectionType.SECTION_NONE : SectionedContentItemList.SectionType.SECTION_EXPANDED);
        int resultMessage = 0;
        // Index 1 is the empty view. It stays shown for every result except LIST_RESULT_ITEMS,
        // which sets 0.
        int displayedChildIndex = 1;
        ContentManager.ItemListResult itemListResult = contentManager.getItemList(searchQuery, category, 0, sectionedItems.getBase());
        // Without a view only the data is refreshed; the empty message and flipper are updated
        // only when the fragment has a view.
        if (getView() != null) {
            View emptyView = getView().findViewById(android.R.id.empty);
            ViewFlipper flipper = (ViewFlipper) getView().findViewById(R.id.listViewFlipper);
            TextView emptyText = (TextView) emptyView.findViewById(R.id.logo_text);
            // check for errors
            switch(itemListResult) {
                case LIST_RESULT_EMPTY_CLOUD:
                    resultMessage = R.string.there_is_currently_no_content_available_for_this_account;
                    break;
                case LIST_RESULT_EMPTY_SEARCH:
                    resultMessage = R.string.there_is_no_content_matching_your_search_criteria;
                    break;
                case LIST_RESULT_FILTER:
                    resultMessage = R.string.there_is_no_content_available_offline;
                    break;
                // No account: the manager's status goes to the host activity. resultMessage stays
                // 0, so the empty text is hidden while the empty view still shows.
                case LIST_RESULT_NO_ACCOUNT:
                    ((BaseContentActivity)getActivity()).onTaskStatus(contentManager.status());
                    break;
                case LIST_RESULT_ITEMS:
                    displayedChildIndex = 0;
                    break;
                default:
                    resultMessage = R.string.no_content_available;
                    break;
            }
            if (resultMessage != 0) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(resultMessage);
            }
            else
                emptyText.setVisibility(View.GONE);
            if (flipper != null)
                flipper.setDisplayedChild(displayedChildIndex);
        }
        // reload recycler view
        if (recyclerView != null)
            getRecyclerAdapter().notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Taken here so it is ready before onCreate, onCreateView or any refresh runs.
        contentManager = DeviceUtils.getInstance(context).contentManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments take priority: when arguments exist but have no "category" key, category stays
        // null and the intent extra is not checked.
        if (getArguments() != null)
            category = getArguments().getString("category");
        else if (getActivity().getIntent() != null && getActivity().getIntent()
                .hasExtra("category"))
            category = getActivity().getIntent().getStringExtra("category");
        sectionedItems = new SectionedContentItemList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.fragment_content_list_options, menu);

        // The action view can be missing, in which case no search handlers are installed.
        SearchView searchView = (SearchView)menu.findItem(R.id.MENU_ITEM_SEARCH).getActionView();
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.search_content_hint));
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose()
                {
                    // Returning false leaves closing to the SearchView's default behavior.
                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The compare ignores case, so submitting "Jazz" after "jazz" does not
                    // refetch.
                    if (!ContentListFragment.this.searchQuery.equalsIgnoreCase(query)) {
                        ContentListFragment.this.searchQuery = query;
                        ContentListFragment.this.refreshList();
                    }
                    return true;
                }
                @Override
                public boolean onQueryTextChange(String query) {
                    // Clearing the field resets the search at once. Any other typing returns false
                    // and waits for a submit.
                    if (query.length() == 0) {
                        if (!ContentListFragment.this.searchQuery.equalsIgnoreCase("")) {
                            ContentListFragment.this.searchQuery = "";
                            ContentListFragment.this.refreshList();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_content_list, container, false);

        // recyclerView, swipeRefresh and listDelegate are only assigned when a category is set.
        // getRecyclerAdapter, onPause and onResume check for that.
        if (category != null) {
            noSections = !(category.equalsIgnoreCase("/titles") || category.equalsIgnoreCase("/artists") || category.equalsIgnoreCase("/disc"));
            ((ViewFlipper) rootView.findViewById(R.id.listViewFlipper)).setDisplayedChild(0);
            recyclerView = (RecyclerView) rootView
                    .findViewById(R.id.recyclerView);
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.setLayoutManager(new LayoutManager(getContext()));
            // The adapter shares sectionedItems with this fragment, so refreshList only has to
            // notify it.
            recyclerView.setAdapter(new ContentListAdapter(this, sectionedItems, noSections));
            swipeRefresh = (SwipeRefreshLayout) rootView
                    .findViewById(R.id.grid_swipe_container);
            swipeRefresh.setOnRefreshListener(new ContentRefreshListener(this));
            // The delegate is told about the recycler so it can refresh rows when content status
            // changes.
            listDelegate = new ContentStatusListener(this, this,
                    recyclerView);
        }
        return rootView;
    }

    @Override
    public void onPause()
    {
        // Loading is paused while the fragment is hidden. onResume marks the delegate dirty and
        // rebinds the rows.
        if (listDelegate != null)
            listDelegate.active = false;
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (listDelegate != null)
            listDelegate.markDirty();
        // Every row is rebound on resume so content that changed while paused shows up. The
        // adapter is null when no category was set.
        RecyclerView.Adapter adapter = getRecyclerAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when no category was set. Callers other than the scroll listener check for
     * that.
     */
    public RecyclerView.Adapter getRecyclerAdapter()
    {
        return recyclerView == null ? null : recyclerView.getAdapter();
    }

    @Override
    public void onDestroy() {
        // listDelegate is null when no category was set.
        if (listDelegate != null)
            listDelegate.delete();
        super.onDestroy();
    }
}
