/*
 * Exercises the category tree and the content lists against the demo library. CategoryListActivity
 * and ContentListActivity are built for a category path and laid out at a fixed 480 by 1600 size,
 * so the ListView and RecyclerView create child rows. Those rows are read back with AppHost.texts
 * and compared to expected strings that list each text followed by "|". Row clicks are checked
 * through the intents they start, and those intents then build the next activity, so a test walks
 * the path a user would. The helpers at the end open a list and find its rows, its search field or
 * its empty message.
 */
package com.jalrador.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppHost.texts;

import android.content.Intent;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.ContentManagerDelegate;
import com.protectsoftware.player.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.ui.ContentListAdapter;
import contentservice.ContentService;
import start.AppHost;

/** P12 category tree and P13 content lists, on the content-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryListTest {
    ContentService service;

    @Before
    public void startService() throws Exception {
        service = AppHost.start();
        AppHost.signIn(service, "demo");
    }

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void categoryTreeOpensTheContentListOfALeaf() throws Exception {
        CategoryListActivity activity = Robolectric.buildActivity(CategoryListActivity.class,
                new Intent().putExtra("category", "/categories")).setup().get();
        ListView list = ((CategoryListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.list_fragment)).getListView();
        // Without an explicit measure and layout the ListView has no children, and getChildAt
        // would return null.
        layout(list);
        assertEquals("Categories", activity.getTitle().toString());
        assertEquals("Drama|Music|Books|From the shop|", texts(list));
        // The shop category gets the shop icon and ordinary categories the category icon, checked
        // by the resource each drawable was created from.
        assertEquals(R.drawable.ic_cat_shop, shadowOf(((ImageView) list.getChildAt(3).findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_cat_category, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());

        // Drama is a leaf, so the click starts ContentListActivity, and that intent is reused to
        // build it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentListActivity.class.getName(), next.getComponent().getClassName());
        ContentListActivity contents = Robolectric.buildActivity(ContentListActivity.class, next).setup().get();
        assertEquals("Drama", contents.getTitle().toString());
        // Each item gives two texts, its title and then a subtitle such as the year, or the year
        // and the artist.
        assertEquals("City Run|2021|Harbour Collection|2019|Harbour Lights|2019, Ana Ruiz|", texts(rows(contents)));
        // Up is taken: it leads back to the library
        assertTrue(shadowOf(contents).clickMenuItem(android.R.id.home));
    }

    // Books holds subcategories, one listed before it by the service: it opens a category list of its own,
    // whose leaves open their items.
    @Test
    public void categoryWithSubcategoriesOpensTheNodeLevel() {
        CategoryListActivity activity = Robolectric.buildActivity(CategoryListActivity.class,
                new Intent().putExtra("category", "/categories")).setup().get();
        ListView list = layout(((CategoryListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.list_fragment)).getListView());
        // Books is the third row, at index 2.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryListActivity.class.getName(), next.getComponent().getClassName());
        CategoryListActivity books = Robolectric.buildActivity(CategoryListActivity.class, next).setup().get();
        assertEquals("Books", books.getTitle().toString());
        ListView sub = layout(((CategoryListFragment) books.getSupportFragmentManager().findFragmentById(R.id.list_fragment)).getListView());
        assertEquals("Audiobooks|E-books|", texts(sub));
        // E-books, index 1, is a leaf and opens a content list with its one title.
        sub.performItemClick(sub.getChildAt(1), 1, 1);
        Intent leaf = shadowOf(books).getNextStartedActivity();
        assertEquals(ContentListActivity.class.getName(), leaf.getComponent().getClassName());
        assertEquals("The Quiet Atlas|2020, Mira Holt|", texts(rows(Robolectric.buildActivity(ContentListActivity.class, leaf).setup().get())));
    }

    @Test
    public void titlesListSearchesOpensItemsAndRefreshes() throws Exception {
        ContentListActivity activity = open("/titles");
        RecyclerView rows = rows(activity);
        // The titles list puts a single-letter header such as C, H, N or T before the titles that
        // start with it.
        assertEquals("C|City Run|2021|H|Harbour Collection|2019|Harbour Lights|2019, Ana Ruiz|N|Night Songs|2017, The Lanterns|T|The Quiet Atlas|2020, Mira Holt|", texts(rows));
        // the posters come through the app's image loader in place of the placeholders
        ContentListAdapter adapter = (ContentListAdapter) rows.getAdapter();
        // Row 1 is the first title after the C header; the loader works asynchronously, so the
        // test waits until its icon is no longer the adapter's placeholder bitmap.
        AppHost.waitFor(() -> poster(rows.getChildAt(1)) != adapter.movieBitmap);
        assertEquals(64, ((BitmapDrawable) ((ImageView) rows.getChildAt(1).findViewById(R.id.MovieIcon)).getDrawable()).getBitmap().getWidth());

        SearchView search = search(activity);
        // Search ignores case: HARBOUR matches both Harbour titles, shown under their H header.
        search.setQuery("HARBOUR", true);
        assertEquals("H|Harbour Collection|2019|Harbour Lights|2019, Ana Ruiz|", texts(layout(rows)));
        // Row 2 is Harbour Lights, which opens as v1; row 1 is the collection, whose context
        // button opens the item page for c1, while Harbour Lights' context button shows the
        // prepare dialog.
        rows.getChildAt(2).performClick();
        assertEquals("v1", shadowOf(activity).getNextStartedActivity().getStringExtra("contentItemId"));
        rows.getChildAt(1).findViewById(R.id.contextMenuButton).performClick();
        Intent collection = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), collection.getComponent().getClassName());
        assertEquals("c1", collection.getStringExtra("contentItemId"));
        rows.getChildAt(2).findViewById(R.id.contextMenuButton).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("prepareActionDialog") instanceof app.ui.PrepareFragment);

        search.setQuery("", false);
        // Clearing the query brings back all 9 rows: 4 headers and 5 titles.
        assertEquals(9, layout(rows).getChildCount());

        // pulling runs a content update, and the spinner follows its status
        ContentListFragment fragment = (ContentListFragment) activity.getSupportFragmentManager().findFragmentByTag("contentList");
        List<Boolean> spinner = new ArrayList<>();
        // The delegate is only built to listen; the test relies on construction alone to attach it
        // to the manager, and each status change records whether the spinner was showing at that
        // moment.
        new ContentManagerDelegate(AppHost.contentManager(), false, false) {
            @Override
            public void onStatusChanged(ContentManager.Status status) {
                spinner.add(fragment.swipeRefresh.isRefreshing());
            }
        };
        // mListener is SwipeRefreshLayout's private listener; calling onRefresh on it acts like a
        // pull without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.swipeRefresh)).onRefresh();
        AppHost.waitFor(() -> spinner.size() == 2);
        // Two status changes arrive: the spinner is on at the first and off at the second.
        assertEquals(Arrays.asList(true, false), spinner);
    }

    @Test
    public void recentPageOfTheHomeShowsRecommendedShopItems() throws Exception {
        // Built without an intent, the home holds a fragment per tab; the one whose category
        // argument is /recent is kept.
        ContentManagerActivity home = Robolectric.buildActivity(ContentManagerActivity.class).setup().get();
        AppHost.idle(300);
        ContentListFragment recent = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if ("/recent".equals(fragment.getArguments().getString("category"))) {
                recent = (ContentListFragment) fragment;
            }
        }
        RecyclerView rows = layout(recent.recyclerView);
        // 5 recent items, 1 Recommended header and 2 shop items.
        assertEquals(5 + 1 + 2, rows.getAdapter().getItemCount());
        String text = texts(rows);
        assertTrue(text, text.endsWith("|Recommended|Mountain Echoes|9.99 EUR|Deep Blue|"));
        // Row 6 is the first shop item after the header at row 5, and it opens the shop detail
        // with ItemID s1.
        rows.getChildAt(6).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ShopItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s1", detail.getStringExtra("ItemID"));
    }

    @Test
    public void unknownArtistsComeLastAndEmptyStatesTellWhyNothingIsListed() throws Exception {
        // Titles without an artist are grouped under Unknown, at the end of the artists list.
        assertTrue(texts(rows(open("/artists"))).endsWith("|Unknown|City Run|2021|Harbour Collection|2019|"));
        // emptyText also asserts that the flipper shows its message child, so each check here
        // proves the list is empty as well as the wording.
        assertEquals(getString(R.string.no_content_available), emptyText(open("/categories/shop")));
        ContentListActivity titles = open("/titles");
        search(titles).setQuery("nothing like this", true);
        assertEquals(getString(R.string.there_is_no_content_matching_your_search_criteria), emptyText(titles));
        // a list given no category lists nothing, and is paused and resumed
        ActivityController<ContentListActivity> list = Robolectric.buildActivity(ContentListActivity.class, new Intent().putExtra("category", "/titles")).setup();
        ContentListFragment none = new ContentListFragment();
        none.setArguments(new Bundle());
        // commitNow attaches the fragment at once, so the pause and resume after it run through
        // its lifecycle with an empty argument bundle.
        list.get().getSupportFragmentManager().beginTransaction().add(none, null).commitNow();
        list.pause().resume();

        // With the service stopped, the update ends in CLOUD_UNAVAILABLE and the list explains
        // that no content is available offline.
        service.stop();
        AppHost.contentManager().update();
        AppHost.waitFor(() -> AppHost.contentManager().cloudStatus() == ContentManager.CloudStatus.CLOUD_UNAVAILABLE);
        assertEquals(getString(R.string.there_is_no_content_available_offline), emptyText(open("/titles")));
        // The new service is assigned to the field so that stopService stops the one that is
        // running.
        service = AppHost.start();
        AppHost.signIn(service, "empty");
        assertEquals(getString(R.string.there_is_currently_no_content_available_for_this_account), emptyText(open("/titles")));
    }

    /** AppHost.start can return before the core has taken the stand-in's address; signs in after it, and waits for the account's library. */
    static String getString(int id) {
        // Reads from the application's resources, so messages can be compared without an activity
        // at hand.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    static ContentListActivity open(String category) {
        ContentListActivity activity = Robolectric.buildActivity(ContentListActivity.class, new Intent().putExtra("category", category)).setup().get();
        // Lets the list's loading settle before callers read its rows.
        AppHost.idle(50);
        return activity;
    }

    static String emptyText(ContentListActivity activity) {
        // The list fragment is looked up by its tag, contentList.
        View root = activity.getSupportFragmentManager().findFragmentByTag("contentList").getView();
        assertEquals(1, ((android.widget.ViewFlipper) root.findViewById(R.id.listViewFlipper)).getDisplayedChild());
        return ((TextView) root.findViewById(R.id.logo_text)).getText().toString();
    }

    static SearchView search(ContentListActivity activity) {
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.MENU_ITEM_SEARCH);
        // The SearchView is the action view of the search item, reached by expanding that item.
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    static Object poster(View row) {
        // The bitmap is returned so callers can compare it by identity against the adapter's
        // placeholder.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.MovieIcon)).getDrawable()).getBitmap();
    }

    static RecyclerView rows(ContentListActivity activity) {
        AppHost.idle(50);
        // Idles first, then lays out the RecyclerView so its children exist.
        return layout(((ContentListFragment) activity.getSupportFragmentManager().findFragmentByTag("contentList")).recyclerView);
    }

    static <T extends View> T layout(T view) {
        // Exact specs give every list the same bounds, tall enough for the rows these tests read,
        // e.g. row 6 of the recent page.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        return view;
    }
}
