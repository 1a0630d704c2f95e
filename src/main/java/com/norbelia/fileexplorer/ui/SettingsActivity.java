package com.norbelia.fileexplorer.ui;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.norbelia.fileexplorer.R;
import com.norbelia.holoeverywhere.ui.PreferenceActivityBase;

public class SettingsActivity extends PreferenceActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Up goes through NavUtils, which needs a parent activity declared for this one.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Other items fall through so the base class can handle them.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
