/*
 * Feeds a RecyclerView with a sectioned list in which each entry of items pairs a string with a
 * ContentItem, and a null item marks a header row whose string is the shown title. When the
 * fragment is for the "/recent" category and the content manager has recommended shop items, a
 * recommendations header and the items of the first recommended category follow the library rows.
 * getItemViewType sorts rows into headers (1) and items (0), onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it, handing library items to
 * ItemViewHolder.bindContent. Posters start as bundled placeholder bitmaps and are swapped for
 * cached or loaded images through ImageLoader and ItemImageCallback.
 */
package app.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemData;
import com.jalrador.DLM.GroupedContentItemList;
import com.jalrador.DLM.ManagedSectionedContentItemListEntry;
import com.jalrador.DLM.SectionedContentItemList;
import com.jalrador.DLM.ShopItem;
import com.jalrador.DLM.ShopItemPtr;
import com.jalrador.DLM.ShopItems;
import com.jalrador.player.ContentListFragment;
import com.jalrador.player.ItemDetailActivity;
import com.jalrador.player.ShopDetailActivity;
import com.protectsoftware.player.R;

import util.ImageLoader;

/**
 * Row positions: with 5 entries in items and 3 recommended items, rows 0 to 4 are entries, row 5
 * is the recommendations header and rows 6 to 8 show recommended items 0 to 2, for a count of 9.
 */
public class ContentListAdapter extends RecyclerView.Adapter {

    public ContentListFragment listFragment;
    public BaseContentActivity activity;
    /**
     * Placeholder posters are decoded once in the constructor and shared by all holders: music for
     * CONTENT_FLUXAUDIO, book for CONTENT_PACKAGE and CONTENT_EPUB, and movie for every other type
     * and for recommended items.
     */
    public Bitmap movieBitmap;
    public Bitmap musicBitmap;
    public Bitmap bookBitmap;
    public ImageLoader imageLoader;
    public LayoutInflater inflater;
    public SectionedContentItemList items;
    /**
     * Starts false and is not changed in this class; while true, bindContent starts no new image
     * loads and only flags holders that have an image URL through hasPendingImage.
     */
    public boolean imagesLoading = false;
    /**
     * Set in the constructor, true only when the fragment's "category" argument is "/recent"; only
     * then are recommendation rows counted and shown.
     */
    public boolean recentCategory;
    public boolean gridMode;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView posterView;
        public ImageView storageIcon;
        public boolean hasPendingImage;
        public ImageView contextMenuButton;
        public ContentListAdapter owner;

        /**
         * Opens the detail screen for the tapped library item, passing its content ID under
         * "contentItemId". Header holders never get this listener, and the null check skips
         * positions whose entry has no item.
         */
        public View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                ContentItem item = owner.items.get(position).getSecond();
                if (item != null) {
                    Intent intent = new Intent(itemView.getContext(),ItemDetailActivity.class);
                    intent.putExtra("contentItemId",item.contentID());
                    itemView.getContext().startActivity(intent);
                }
            }
        };

        public View.OnClickListener recommendedClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recommended rows start one past the header at items.size(), so with 5 entries,
                // position 7 gives 7 - 5 - 1 = 1, the second item of the first recommended
                // category.
                int index = getAdapterPosition() - owner.items.size() - 1;
                ShopItems recommendedItems = owner.listFragment.contentManager.getRecommendedItems();
                ShopItemPtr item = recommendedItems.categories().get(0).items().get(index);
                ShopDetailActivity.launchDetail(owner.activity, item, recommendedItems, 0);
            }
        };

        public View.OnClickListener contextMenuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                ContentItem item = owner.items.get(position).getSecond();
                // Collections open their detail screen like a row tap. Every other type opens the
                // prepare-action dialog for playing, which needs the fragment's activity to be a
                // BaseContentActivity.
                if (item.contentType() == ContentItem.ContentType.CONTENT_COLLECTION)
                {
                    Intent intent = new Intent(itemView.getContext(),ItemDetailActivity.class);
                    intent.putExtra("contentItemId",item.contentID());
                    itemView.getContext().startActivity(intent);
                } else {
                    ((BaseContentActivity)owner.listFragment.getActivity()).showPrepareActionDialog(item, ContentItemData.AccessType.ACCESS_PLAY);
                }
            }
        };

        @TargetApi(16)
        public void bindContent(ContentItem item)
        {
            // Header holders never look up their child views, so contextMenuButton is null for
            // them and binding a header holder does nothing.
            if (contextMenuButton == null) {
                return;
            }
            // Holders are reused, and a recommended-item bind hides the menu button and swaps in
            // recommendedClickListener, so both are restored here before the row shows a library
            // item.
            contextMenuButton.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(itemClickListener);
            titleView.setText(item.title());
            // Only items with VISIBILITY_DEFAULT look active; the others get disabled text and a
            // poster drawn at alpha 100 of 255.
            boolean enableItem = (item.getVisibility() == ContentItem.Visibility.VISIBILITY_DEFAULT);
            titleView.setEnabled(enableItem);
            subtitleView.setEnabled(enableItem);
            posterView.setImageAlpha(enableItem?255:100);
            switch (item.contentType()) {
                case CONTENT_FLUXAUDIO:
                    posterView.setImageBitmap(owner.musicBitmap);
                    break;
                case CONTENT_PACKAGE:
                case CONTENT_EPUB:
                    posterView.setImageBitmap(owner.bookBitmap);
                    break;
                default:
                    posterView.setImageBitmap(owner.movieBitmap);
                    break;
            }
            // In grid mode the placeholder is centred without scaling; a real image switches the
            // view to FIT_CENTER below or in ItemImageCallback.
            if (owner.gridMode) {
                posterView.setScaleType(ImageView.ScaleType.CENTER);
            }
            // A cached bitmap is shown at once. Without one, a load starts when loads are allowed
            // and a URL exists, and the placeholder stays until ItemImageCallback replaces it.
            // Otherwise hasPendingImage records whether a URL is still waiting, for example true
            // for a non-empty URL while imagesLoading is set.
            String imageURL = item.getImageURL();
            Bitmap bitmap = owner.imageLoader.getCachedBitmap(imageURL);
            if (bitmap != null) {
                posterView.setImageBitmap(bitmap);
                if (owner.gridMode) {
                    posterView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
            else if (!owner.imagesLoading && imageURL.length() > 0) {
                hasPendingImage = false;
                String url = item.getImageURL();
                owner.imageLoader.load(url,new ItemImageCallback(this));
            } else {
                hasPendingImage = (imageURL.length() > 0);
            }
            if (item.storageStatus() == ContentItem.StorageStatus.STORAGE_CLOUD) {
                storageIcon.setVisibility(View.VISIBLE);
            } else {
                storageIcon.setVisibility(View.GONE);
            }
            // The subtitle joins a positive year and a non-empty director: year 1999 with director
            // "D" gives "1999, D", year 0 gives just "D", and neither gives an empty string.
            String infoText = "";
            if (item.year() > 0) {
                infoText += String.format("%1d", item.year());
            }
            if (item.director().length() > 0) {
                if (infoText.length() > 0) { infoText += ", "; }
                infoText += item.director();
            }

            subtitleView.setText(infoText);
        }

        public ItemViewHolder(View itemView, ContentListAdapter owner, boolean headerView) {
            super(itemView);
            this.owner = owner;
            // A header holder's view is the header TextView itself, which onBindViewHolder sets
            // directly, so no child lookups or listeners are attached.
            if (!headerView) {
                titleView = itemView.findViewById(R.id.Title);
                subtitleView = itemView.findViewById(R.id.SubTitle);
                posterView = itemView.findViewById(R.id.MovieIcon);
                storageIcon = itemView.findViewById(R.id.StorageImageView);
                contextMenuButton = itemView.findViewById(R.id.contextMenuButton);
                contextMenuButton.setOnClickListener(contextMenuClickListener);
                itemView.setOnClickListener(itemClickListener);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The first test catches the recommendations header at items.size(), and the second marks
        // entries without an item as headers. Rows past items.size() are recommended items and use
        // the item layout (0).
        if (position == items.size() || (position <= items.size() && items.get(position).getSecond() == null)) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount()
    {
        int count = items.size();
        ShopItems shopItems = listFragment.contentManager.getRecommendedItems();
        if (recentCategory && shopItems != null) {
            // Adds one header row plus the first category's items. With no recommendations, or
            // outside the recent category, only the entries of items count.
            count += 1 + shopItems.categories().get(0).items().size();
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder castHolder = (ItemViewHolder)holder;
        String sectionTitle = null;
        ContentItem item = null;
        ShopItem recommendedItem = null;
        if (position >= items.size()) {
            // recommended item
            if (position == items.size()) {
                sectionTitle = activity.getString(R.string.section_recommendations);
            } else {
                ShopItems recommendedItems = listFragment.contentManager.getRecommendedItems();
                ShopItemPtr shopItem = recommendedItems.categories().get(0).items().get(position - items.size() - 1);
                recommendedItem = shopItem.get();
            }
        } else {
            ManagedSectionedContentItemListEntry entry = items.get(position);
            item = entry.getSecond();
            if (item == null) {
                sectionTitle = entry.getFirst();
            }
        }
        com.tonicartos.superslim.a_2.a_3 layoutParams = com.tonicartos.superslim.a_2.a_3.p(castHolder.itemView.getLayoutParams());
        layoutParams.l = gridMode?2:1;
        // A header whose title equals the unknown-group key shows the localized section_unknown
        // text instead.
        if (sectionTitle != null) {
            ((TextView)castHolder.itemView).setText(sectionTitle.equals(GroupedContentItemList.getGROUP_UNKNOWN())?activity.getString(R.string.section_unknown):sectionTitle);
            layoutParams.o(position);
            layoutParams.f = 1;
            layoutParams.e = true;
        } else if (recommendedItem != null) {
            castHolder.titleView.setText(recommendedItem.title());
            castHolder.subtitleView.setText(recommendedItem.displayPrice());
            castHolder.titleView.setEnabled(true);
            castHolder.subtitleView.setEnabled(true);
            castHolder.posterView.setImageAlpha(255);
            castHolder.contextMenuButton.setVisibility(View.GONE);
            castHolder.posterView.setImageBitmap(castHolder.owner.movieBitmap);
            castHolder.storageIcon.setVisibility(View.GONE);
            if (castHolder.owner.gridMode) {
                castHolder.posterView.setScaleType(ImageView.ScaleType.CENTER);
            }
            // Unlike bindContent, this path checks neither the image cache nor imagesLoading: each
            // bind with a non-empty URL starts a new load.
            if (recommendedItem.imageURL().length() > 0) {
                String url = recommendedItem.imageURL();
                castHolder.owner.imageLoader.load(url, new ItemImageCallback(castHolder));
            }
            castHolder.itemView.setOnClickListener(castHolder.recommendedClickListener);
            // Recommended rows pass items.size(), the position of the recommendations header row.
            layoutParams.o(items.size());
        } else {
            // bind content item
            castHolder.bindContent(item);
            // find previous section header
            int insertIndex = -1;
            // Walks back to the nearest header entry. With entries [header, A, B, header, C],
            // position 4 finds 3 and position 2 finds 0; when no header comes before, 0 is used.
            for (int i = position - 1; i >= 0; i--) {
                ManagedSectionedContentItemListEntry prevEntry = items.get(i);
                ContentItem contentItem = prevEntry.getSecond();
                if (contentItem == null) {
                    insertIndex = i;
                    break;
                }
            }
            layoutParams.o((insertIndex>=0)?insertIndex:0);
        }
        // Every row, header or item, gets the column width from content_item_column_width.
        layoutParams.p = activity.getResources().getDimensionPixelSize(R.dimen.content_item_column_width);
        castHolder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = null;
        if (viewType == 0) {
            int resId = gridMode ? R.layout.movie_item_grid : R.layout.movie_item;
            View v = inflater.inflate(resId, parent, false);
            holder = new ItemViewHolder(v,this,false);
        } else if (viewType == 1 ) {
            View v = inflater.inflate(R.layout.list_group_header, parent, false);
            holder = new ItemViewHolder(v,this,true);
        }
        // getItemViewType only returns 0 or 1, so this adapter's rows never reach the null return.
        return holder;
    }

    public ContentListAdapter(ContentListFragment fragment, SectionedContentItemList items, boolean gridMode) {
        listFragment = fragment;
        // The fragment must already be attached to a BaseContentActivity, because its activity is
        // cast here and used for inflation and resources.
        activity = (BaseContentActivity)fragment.getActivity();
        this.gridMode = gridMode;
        this.items = items;
        inflater = LayoutInflater.from(activity);
        movieBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.item_movie);
        musicBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.item_music);
        bookBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.item_book);

        imageLoader = ImageLoader.getInstance(activity);
        Bundle args = fragment.getArguments();
        recentCategory = args != null? args.getString("category").equals("/recent"):false;
    }

}
