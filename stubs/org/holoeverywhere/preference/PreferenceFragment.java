// Stand-in for HoloEverywhere's PreferenceFragment (not served here): hands on to preference-v7's
// PreferenceFragmentCompat; the screen comes from addPreferencesFromResource.
package org.holoeverywhere.preference;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;

public class PreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    public ActionBar getSupportActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }
}
