/*
 * Hosts the content list layout for one category: the category path comes from the "category"
 * intent extra, and that category's title, looked up through the shared content manager, becomes
 * the screen title.
 */
package com.jalrador.player;

import android.os.Bundle;

import util.DeviceUtils;
import app.ui.BaseContentActivity;

import com.protectsoftware.player.R;

public class ContentListActivity extends BaseContentActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_content_list);
		String sectionName = getIntent().getStringExtra("category");

		setTitle(DeviceUtils.getInstance(this).contentManager.categories().findByPath(sectionName).title());

		getSupportActionBar().setHomeButtonEnabled(true);

	}
}
