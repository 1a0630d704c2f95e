/*
 * Settings screen for the file explorer. The activity supplies the layout and an up button, and
 * its nested fragment shows the preference XML and reports changes. When a known preference
 * changes, the fragment puts its new value into an intent under the same key and sets that intent
 * as the activity result with RESULT_OK. A caller that started this screen for a result can then
 * apply the value.
 */
package com.norbelia.fileexplorer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.norbelia.fileexplorer.R;
import com.norbelia.fileexplorer.SettingHelper;
import com.norbelia.holoeverywhere.ui.PreferenceActivityBase;

import org.holoeverywhere.preference.PreferenceFragment;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.preference.SharedPreferences.OnSharedPreferenceChangeListener;

public class SettingsActivity extends PreferenceActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// navigateUpFromSameTask goes to the parent activity declared for this one in the
			// manifest.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public static class SettingFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
			getSupportActionBar().setTitle(R.string.menu_settings);
			// The listener is registered here and unregistered in onDestroy, so changes are
			// reported only while the fragment exists.
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			Intent data = new Intent();
			// Only the key changed in this call goes into the intent, and each call sets a new
			// intent, so the result holds only the latest change. An unrecognised key still sets
			// RESULT_OK with an empty intent. If a key is missing, the defaults are false for
			// hidden files and true for folders first.
			if (SettingHelper.KEY_SHOW_HIDDEN_FILE.equals(key)) {
				boolean showHiddenFile = sharedPreferences.getBoolean(key, false);
				data.putExtra(SettingHelper.KEY_SHOW_HIDDEN_FILE, showHiddenFile);
			} else if (SettingHelper.KEY_FOLDER_FIRST.equals(key)) {

				boolean folderFirst = sharedPreferences.getBoolean(key, true);
				data.putExtra(SettingHelper.KEY_FOLDER_FIRST, folderFirst);
			}
			getActivity().setResult(Activity.RESULT_OK, data);
		}
	}
}
