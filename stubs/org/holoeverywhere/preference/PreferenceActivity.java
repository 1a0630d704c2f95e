// Stand-in for HoloEverywhere's PreferenceActivity (not served here): an AppCompatActivity whose
// layout holds the preference fragment.
package org.holoeverywhere.preference;

import android.support.v7.app.AppCompatActivity;

public class PreferenceActivity extends AppCompatActivity {
}
