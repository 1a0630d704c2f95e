package com.norbelia.holoeverywhere.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norbelia.common.utils.PkgUtils;
import com.norbelia.fileexplorer.R;

import java.util.Calendar;

public class SplashActivity extends ActivityBase
{
    /**
     * Delay in milliseconds, passed to postDelayed in onCreate.
     */
    private static final long SPLASH_SHOW_TIME = 3000;

    /**
     * super is not called, so the back key does nothing and only the delayed finish ends the
     * splash.
     */
    @Override
    public void onBackPressed()
    {
        // Cancel event
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // activityQuery is created in super.onCreate, so this call must come after it and after
        // setContentView.
        activityQuery.id(android.R.id.text2)
                .getTextView()
                .setText(getString(R.string.splash_copyright, Calendar.getInstance().get(Calendar.YEAR)));
        final String umengChannel = PkgUtils.get(this).getUmengChannel();
        if (!TextUtils.isEmpty(umengChannel) && getIntent().getExtras() != null)
        {
            // With a channel set, the extras give a title, a drawable id for the icon, and a
            // background resource under the R.color simple name. Missing single extras throw.
            final Bundle params = getIntent().getExtras();
            activityQuery.id(android.R.id.title).getTextView().setText(params.getString(Intent.EXTRA_TITLE));
            activityQuery.id(android.R.id.title)
                    .getTextView()
                    .setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(params.getInt(Intent.EXTRA_SHORTCUT_ICON)), null, null);
            // The extra's key is the simple class name of R.color, which is the string color.
            getWindow().getDecorView().setBackgroundResource(params.getInt(R.color.class.getSimpleName()));
            final Object exclusive = PkgUtils.get(this).getMetaDataValue("ExclusiveStarting");
            if (exclusive != null && !exclusive.toString().trim().equals(""))
            {
                final String[] channels = exclusive.toString().split(";");
                for (final String channel : channels)
                {
                    if (umengChannel.equals(channel))
                    {
                        break;
                    }
                }
            }
        }
        // The splash closes itself after three seconds.
        getWindow().getDecorView().postDelayed(this::finish, SPLASH_SHOW_TIME);
    }

}
