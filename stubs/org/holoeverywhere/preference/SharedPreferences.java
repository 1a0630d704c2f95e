// Stand-in for HoloEverywhere's SharedPreferences (not served here): its listener is a platform
// listener, so registering it on the preference screen's preferences makes it fire on each change.
package org.holoeverywhere.preference;

public interface SharedPreferences {
    boolean getBoolean(String key, boolean defValue);

    interface OnSharedPreferenceChangeListener extends android.content.SharedPreferences.OnSharedPreferenceChangeListener {
        void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key);

        @Override
        default void onSharedPreferenceChanged(android.content.SharedPreferences sharedPreferences, String key) {
            onSharedPreferenceChanged(sharedPreferences::getBoolean, key);
        }
    }
}
