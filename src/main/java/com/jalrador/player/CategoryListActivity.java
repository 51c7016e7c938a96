/*
 * Screen for one category path taken from the category intent extra. It looks the category up to
 * set the title, then has the layout's list fragment load the same path to show its children.
 */
package com.jalrador.player;

import android.os.Bundle;

import com.jalrador.DLM.ContentCategory;
import com.protectsoftware.player.R;

import util.DeviceUtils;

public class CategoryListActivity extends androidx.appcompat.app.AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_category_list);

        CategoryListFragment fragment = (CategoryListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        String path = getIntent().getStringExtra("category");
        ContentCategory category = DeviceUtils.getInstance(this).contentManager.categories().findByPath(path);
        setTitle(category.title());
        fragment.loadCategory(this, path);
    }
}
