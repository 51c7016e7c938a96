/*
 * List fragment showing the subcategories of one content category. The category is loaded by path,
 * either from its arguments when attached or by a direct loadCategory call. Tapping a row opens
 * the content list for a category with no children, or another category screen for one with
 * children, passing the child's path as the category extra. The adapter reads the category field
 * on each call, so it shows nothing until a path is loaded.
 */
package com.jalrador.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.jalrador.DLM.ContentCategory;
import com.protectsoftware.player.R;

import util.DeviceUtils;

public class CategoryListFragment extends ListFragment
{
    public ContentCategory category;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_category_list, container, false);
    }

    public void loadCategory(Context context, String path)
    {
        category = DeviceUtils.getInstance(context).contentManager.categories().findByPath(path);
        // Setting the adapter again makes the list redraw from the newly found category.
        setListAdapter(adapter);
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        if (category == null)
        {
            return;
        }

        ContentCategory item = category.get(position);

        Intent intent;
        if (item.size() == 0)
        {
            intent = new Intent(getActivity(), ContentListActivity.class);
        }
        else
        {
            intent = new Intent(getActivity(), CategoryListActivity.class);
        }

        intent.putExtra("category", item.path());
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (getArguments() != null)
        {
            loadCategory(context, getArguments().getString("category"));
        }
    }

    public BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount()
        {
            // An unloaded or unfound category yields an empty list.
            return category == null ? 0 : category.size();
        }

        @Override
        public Object getItem(int index)
        {
            return category.get(index);
        }

        @Override
        public long getItemId(int index)
        {
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_category, parent, false);
            }

            // Shop categories get the shop icon, and all others get the category icon.
            ContentCategory item = category.get(index);

            ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.title());
            ((ImageView) convertView.findViewById(R.id.imageView)).setImageResource(item.type() == ContentCategory.CategoryType.CATEGORY_SHOP ? R.drawable.ic_cat_shop : R.drawable.ic_cat_category);

            return convertView;
        }
    };
}
