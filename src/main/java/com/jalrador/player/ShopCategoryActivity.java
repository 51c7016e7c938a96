/*
 * Lists every item of one shop category in a RecyclerView laid out by the superslim LayoutManager,
 * with a header row before each category's items. onCreate reads the category id and title from
 * the intent, builds a ShopItems query for that category and binds it; showContent then counts the
 * rows and refreshes the adapter. Rows are flattened so that each category takes one header
 * followed by one row per item. getItemViewType, onBindViewHolder and the click handler each walk
 * the categories to map a flat position back to a header or an item, so all three must follow the
 * same layout as the count in showContent.
 */
package com.jalrador.player;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrador.DLM.ShopItemCategoryPtr;
import com.jalrador.DLM.ShopItemPtr;
import com.jalrador.DLM.ShopItemVendorWeb;
import com.jalrador.DLM.ShopItems;
import com.protectsoftware.player.R;
import com.tonicartos.superslim.LayoutManager;
import util.DeviceUtils;

public class ShopCategoryActivity extends ShopDetailActivity {

    public LayoutInflater inflater;
    public RecyclerView recyclerView;
    /**
     * Number of flat rows, zero until showContent runs; getItemCount returns it directly.
     */
    public int rowCount;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_shop_category);
        inflater = LayoutInflater.from(this);

        String categoryTitle = getIntent().getStringExtra("CategoryTitle");
        // Without a non-empty title the activity keeps its default title.
        if (!TextUtils.isEmpty(categoryTitle)) {
            setTitle(categoryTitle);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        LayoutManager layoutManager = new LayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        ProductAdapter adapter = new ProductAdapter();
        recyclerView.setAdapter(adapter);

        if (shopItemVendor == null) {
            shopItemVendor = new ShopItemVendorWeb();
        }
        int categoryId = getIntent().getIntExtra("CategoryID", 0);
        ShopItems shopItems = new ShopItems(shopItemVendor, DeviceUtils.getInstance(this).contentManager, shopId, categoryId, "");
        shopItems.setRange(0, 1000);
        bindShopItems(shopItems);
    }

    @Override
    public void showContent () {
        super.showContent();

        // rowCount is recomputed from scratch before the refresh so getItemCount matches the new
        // data. With two categories of 2 and 3 items, rowCount is (1 + 2) + (1 + 3) = 7.
        rowCount = 0;
        for (int i = 0; i < shopItems.categories().size(); i += 1) {
            rowCount += 1 + shopItems.categories().get(i).items().size();
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is an item cell and 1 is a category header, matching the values
            // getItemViewType returns.
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.item_shop_product_cell, parent, false);
                return new ProductViewHolder(view, false);
            } else if (viewType == 1) {
                View view = inflater.inflate(R.layout.list_group_header, parent, false);
                return new ProductViewHolder(view, true);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(ProductViewHolder holder, int position) {
            // itemPosition ends as the flat position of the matched category's header. For an item
            // row itemPtr is set as well; for a header row itemPtr stays null and only category is
            // used.
            int itemPosition = 0;
            ShopItemCategoryPtr category = null;
            ShopItemPtr itemPtr = null;

            // Each category takes one header row followed by one row per item.
            for (int i = 0, currentPosition = 0; i < shopItems.categories().size(); i += 1, currentPosition = itemPosition) {
                category = shopItems.categories().get(i);
                long itemCount = category.items().size();

                // With categories of 2 and 3 items, position 5 is outside the first range 0..2, so
                // the walk moves to currentPosition 3. Position 5 falls in 3..6, so the row is
                // item 5 - 3 - 1 = 1 of the second category, with itemPosition 3. Position 3
                // matches the same category as its header.
                if (position >= currentPosition && position <= currentPosition + itemCount) {
                    if (position > currentPosition) {
                        itemPosition = currentPosition;
                        itemPtr = category.items().get(position - currentPosition - 1);
                    }
                    break;
                }

                // This is where the next category's header starts; the loop's update copies it
                // into currentPosition.
                itemPosition = (int)(currentPosition + 1 + itemCount);
            }

            // The view's existing layout params are converted here, changed below and set back on
            // the view at the end of the method.
            com.tonicartos.superslim.a_2.a_3 lp = com.tonicartos.superslim.a_2.a_3.p(holder.itemView.getLayoutParams());
            lp.l = 2;

            if (holder.isHeader) {
                String categoryName = category.title();
                ((TextView)holder.itemView).setText(categoryName);
                // Headers pass their own position, while items pass the position of their
                // category's header.
                lp.o(position);
                lp.e = true;
                lp.f = 1;
            } else {
                bindItemView(holder.itemView, itemPtr.get(), true);
                lp.o(itemPosition);
            }

            // Every row, header or item, is given the column-width dimension.
            lp.p = getResources().getDimensionPixelSize(R.dimen.content_item_column_width);
            holder.itemView.setLayoutParams(lp);
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public int getItemViewType(int position) {
            int i;
            int currentPosition = 0;
            // Returns 1 only when the position lands on a category's first row. Any other
            // position, including one past the last category, is treated as an item. With 2 and 3
            // items, positions 0 and 3 are headers.
            for (i = 0; i < shopItems.categories().size(); i += 1) {
                if (currentPosition == position) {
                    return 1;
                }

                ShopItemCategoryPtr category = shopItems.categories().get(i);
                long itemCount = category.items().size();
                currentPosition += 1 + itemCount;
            }

            return 0;
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder {

            public boolean isHeader;

            public ProductViewHolder (View view, boolean isHeader) {
                super(view);

                View.OnClickListener clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ProductViewHolder holder = ProductViewHolder.this;
                        ProductAdapter adapter = holder.outerAdapter();
                        ShopDetailActivity activity = adapter.outerActivity();

                        int itemPosition = 0;
                        // The position is read when the click happens rather than when the holder
                        // is created, because holders are reused for different rows. It is then
                        // mapped with the same walk as onBindViewHolder.
                        int currentPosition = holder.getAdapterPosition();
                        ShopItemPtr itemPtr = null;

                        for (int i = 0; i < adapter.outerActivity().shopItems.categories().size(); i += 1) {
                            ShopItemCategoryPtr category = adapter.outerActivity().shopItems.categories().get(i);
                            long itemCount = category.items().size();

                            if (currentPosition >= itemPosition && currentPosition <= itemPosition + itemCount) {
                                if (currentPosition > itemPosition) {
                                    itemPtr = category.items().get(currentPosition - itemPosition - 1);
                                }
                                break;
                            }

                            itemPosition += 1 + itemCount;
                        }

                        launchDetail(activity, itemPtr, activity.shopItems, activity.shopId);
                    }
                };

                this.isHeader = isHeader;
                
                // Header holders get no click listener, so only item rows respond to taps.
                if (!isHeader) {
                    view.setOnClickListener(clickListener);
                }
            }

            private ProductAdapter outerAdapter () {
                return ProductAdapter.this;
            }
        }

        private ShopCategoryActivity outerActivity () {
            return ShopCategoryActivity.this;
        }
    }
}
