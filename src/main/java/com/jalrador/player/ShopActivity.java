/*
 * Shows the shop's home screen as a list with one row per category, and each row previews that
 * category's first items in a fixed strip of cells. onCreate builds a ShopItems query for the
 * current shop and hands it to bindShopItems. The adapter reads the shared shopItems field and
 * reports no rows until that field is set. showContent refreshes the list once content is ready.
 * Tapping a row opens ShopCategoryActivity with the category's id and title, and tapping an item
 * cell passes that item to launchDetail.
 */
package com.jalrador.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrador.DLM.ShopItemCategoryPtr;
import com.jalrador.DLM.ShopItemPtr;
import com.jalrador.DLM.ShopItemVendorWeb;
import com.jalrador.DLM.ShopItems;
import com.jalrador.DLM.ShopList;
import com.protectsoftware.player.R;
import util.DeviceUtils;

public class ShopActivity extends ShopDetailActivity {

    public LayoutInflater inflater;
    public ListView listView;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (inflater == null) {
            inflater = LayoutInflater.from(this);
        }

        upEnabled = false;
        setContentView(R.layout.activity_shop);

        listView = (ListView)findViewById(android.R.id.list);
        // The adapter field is built when the object is constructed, so it is already non-null
        // here; it shows no rows until shopItems is bound.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        if (shopItemVendor == null) {
            shopItemVendor = new ShopItemVendorWeb();
        }
        // This screen passes category id 0 and range (0, 9), where ShopCategoryActivity passes the
        // chosen category id and range (0, 1000).
        ShopItems shopItems = new ShopItems(shopItemVendor, DeviceUtils.getInstance(this).contentManager, shopId, 0, "");
        shopItems.setRange(0, 9);
        bindShopItems(shopItems);

        // Opened without a shop (from the drawer) the default shop is shown, and the chooser
        // offers the others when there are several.
        if (!getIntent().hasExtra("ShopID") && new ShopList(DeviceUtils.getInstance(this).contentManager).getCount() > 1) {
            new ShopListAdapter.ShopListDialogFragment().show(getSupportFragmentManager(), "shopListDialog");
        }
    }

    @Override
    public void showContent () {
        super.showContent();
        // The list is refreshed after the superclass has handled the content, so getView reads the
        // newly bound categories.
        BaseAdapter adapter = (BaseAdapter)listView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    public BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Returning zero rows while shopItems is null keeps getView and getItem from being
            // called before any content is bound.
            return shopItems != null ? shopItems.categories().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return shopItems.categories().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShopItemCategoryPtr category = shopItems.categories().get(position);
            CategoryViewHolder holder = null;
            
            // A row view is inflated only when no recycled view is offered; a recycled view
            // carries its holder as its tag, so the view lookups run once per view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_shop_category, parent, false);
                holder = new CategoryViewHolder();
                holder.titleView = (TextView)convertView.findViewById(R.id.titleTextView);
                TextView showAllButton = (TextView)convertView.findViewById(R.id.showAllButton);
                holder.itemsLayout = (LinearLayout)convertView.findViewById(R.id.itemsLayout);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder)convertView.getTag();
            }

            holder.titleView.setText(category.title());
            holder.categoryId = category.id();
            // Id and title are stored on the holder so itemClickListener can open the category
            // from the tapped row alone.
            holder.categoryTitle = category.title();

            // The number of cells comes from the inflated layout, not from the data. With four
            // cells and two items, cells 0 and 1 show items and cells 2 and 3 are hidden.
            long itemCount = category.items().size();
            
            for (int i = 0; i < holder.itemsLayout.getChildCount(); i += 1) {
                View itemView = holder.itemsLayout.getChildAt(i);
                // Cells below the item count are bound, tagged with their ShopItemPtr for
                // cellClickListener and shown. Setting VISIBLE again matters because a recycled
                // row may have hidden this cell for a shorter category.
                if (i < itemCount) {
                    ShopItemPtr itemPtr = category.items().get(i);
                    bindItemView(itemView, itemPtr.get(), true);
                    itemView.setTag(itemPtr);
                    itemView.setOnClickListener(cellClickListener);
                    itemView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the empty cell's space, so the strip keeps
                    // its layout.
                    itemView.setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }
    };

    public class CategoryViewHolder {
        public TextView titleView;
        public int categoryId;
        public String categoryTitle;
        public LinearLayout itemsLayout;
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This relies on the row's tag being the CategoryViewHolder set in getView.
            CategoryViewHolder holder = (CategoryViewHolder)view.getTag();
            startCategoryActivity(holder.categoryId, holder.categoryTitle);
        }
    };

    public View.OnClickListener cellClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ShopItemPtr itemPtr = (ShopItemPtr)v.getTag();
            launchDetail(ShopActivity.this, itemPtr, shopItems, shopId);
        }
    };

    private void startCategoryActivity (int categoryId, String categoryTitle) {
        // ShopCategoryActivity reads the CategoryID and CategoryTitle extras from this intent.
        Intent intent = new Intent(this, ShopCategoryActivity.class);
        intent.putExtra("ShopID", shopId);
        intent.putExtra("CategoryID", categoryId);
        intent.putExtra("CategoryTitle", categoryTitle);
        startActivity(intent);
    }
}
