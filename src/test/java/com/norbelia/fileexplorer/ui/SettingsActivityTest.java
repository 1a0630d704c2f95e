/*
 * A single test opens the settings screen and finds its two switch preferences in the fragment
 * held in view_settings. It checks their defaults, the result intent each toggle leaves for the
 * caller, and that Up leads to the declared parent, MainActivity.
 */
package com.norbelia.fileexplorer.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.NavUtils;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.norbelia.fileexplorer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchesReportTheirChangeAndUpReturnsToTheList() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.view_settings);
        // Each preference key is also the name of the extra written into the result intent.
        SwitchPreferenceCompat hidden = (SwitchPreferenceCompat) settings.findPreference("key_show_hidden_file");
        SwitchPreferenceCompat folders = (SwitchPreferenceCompat) settings.findPreference("key_folder_first");
        assertEquals("Show hidden files", hidden.getTitle().toString());
        // Defaults: hidden files off and folders first on.
        assertFalse(hidden.isChecked());
        assertTrue(folders.isChecked());

        ShadowActivity shadow = shadowOf(activity);
        hidden.performClick();
        // A toggle sets RESULT_OK and puts the switch's new value under its key, so turning hidden
        // files on yields true.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("key_show_hidden_file", false));
        folders.performClick();
        // A later change replaces the whole result intent, so only the last changed key remains
        // and the hidden-files extra is gone.
        assertFalse(shadow.getResultIntent().getBooleanExtra("key_folder_first", true));
        assertFalse(shadow.getResultIntent().hasExtra("key_show_hidden_file"));

        // Up goes through NavUtils to the declared parent
        assertTrue(shadow.clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(activity));
    }
}
