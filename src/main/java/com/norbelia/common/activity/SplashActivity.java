package com.norbelia.common.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.norbelia.common.R;
import com.norbelia.common.utils.PkgUtils;

import java.util.Calendar;

/***
 * Splash page on start
 *
 */
public class SplashActivity extends TXBaseActivity {
    /**
     * Splash duration in milliseconds, 3000 being three seconds.
     */
    private static final long SPLASH_SHOW_TIME = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ((TextView) findViewById(android.R.id.text2)).setText(getString(R.string.splash_copyright, Calendar.getInstance().get(Calendar.YEAR)));

        String channel = PkgUtils.get(this).getUmengChannel();

        // The launching intent's extras are read only when a channel is set and the intent has
        // extras. They must carry a title, an icon resource id and a background resource id keyed
        // "color".
        if (!TextUtils.isEmpty(channel) && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            TextView tvTitle = (TextView) findViewById(android.R.id.title);
            tvTitle.setText(bundle.getString(Intent.EXTRA_TITLE));
            // A missing extra reads as 0, which is not a valid resource id.
            Drawable icon = getResources().getDrawable(bundle.getInt(Intent.EXTRA_SHORTCUT_ICON));
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            getWindow().getDecorView().setBackgroundResource(bundle.getInt(R.color.class.getSimpleName()));
        }
        // The splash closes itself once its time is up.
        getWindow().getDecorView().postDelayed(this::finish, SPLASH_SHOW_TIME);
    }

    /**
     * Left empty so Back does nothing on the splash screen; it closes after SPLASH_SHOW_TIME.
     */
    @Override
    public void onBackPressed() {

    }
}
