// Stand-in for HoloEverywhere's Activity (not served here): the support library's AppCompatActivity.
package org.holoeverywhere.app;

import android.support.v7.app.AppCompatActivity;

public class Activity extends AppCompatActivity {
}
