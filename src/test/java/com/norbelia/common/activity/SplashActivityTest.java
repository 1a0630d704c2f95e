package com.norbelia.common.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.norbelia.common.R;
import com.norbelia.fileexplorer.TestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Gives the app the UMENG_CHANNEL meta-data and returns the extras a channel splash needs.
     */
    public static Intent channelIntent(Class<? extends Activity> splash) {
        TestHelper.newProcess();
        Bundle meta = new Bundle();
        meta.putString("UMENG_CHANNEL", "shop");
        // Replaces the meta-data on the package info held by the shadow package manager, so the
        // app's meta-data read there now contains UMENG_CHANNEL.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData = meta;
        // The icon and the colour are passed as resource ids, so the test can later compare
        // drawables by the resource they were created from.
        return new Intent(RuntimeEnvironment.getApplication(), splash)
                .putExtra(Intent.EXTRA_TITLE, "Toolbox")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, R.drawable.ic_folder)
                .putExtra("color", R.color.colorPrimary);
    }

    @Test
    public void showsTheCopyrightAndIgnoresBack() {
        TestHelper.newProcess();
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertEquals("© " + year + " Norbelia", ((TextView) activity.findViewById(android.R.id.text2)).getText().toString());
        assertEquals("File Explorer", ((TextView) activity.findViewById(android.R.id.title)).getText().toString());
        activity.onBackPressed();
        // Back was pressed straight after setup, and the splash keeps running.
        assertFalse(activity.isFinishing());
        // idleFor moves the main looper's clock 3 seconds ahead and runs the delayed messages that
        // fall due in that time; the splash is expected to have finished by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChannelBuildTakesTitleIconAndBackgroundFromTheIntent() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, channelIntent(SplashActivity.class)).setup().get();
        TextView title = activity.findViewById(android.R.id.title);
        assertEquals("Toolbox", title.getText().toString());
        // Index 1 of getCompoundDrawables is the top drawable, since the array is ordered left,
        // top, right, bottom.
        assertEquals(R.drawable.ic_folder, shadowOf(title.getCompoundDrawables()[1]).getCreatedFromResId());
        assertEquals(R.color.colorPrimary, shadowOf(activity.getWindow().getDecorView().getBackground()).getCreatedFromResId());

        // started with no extras, the channel build keeps the plain title
        activity = Robolectric.buildActivity(SplashActivity.class, new Intent(activity, SplashActivity.class)).setup().get();
        // The meta-data set by channelIntent is still in place here, so the only difference from
        // the launch above is the missing extras.
        assertEquals("File Explorer", ((TextView) activity.findViewById(android.R.id.title)).getText().toString());
    }
}
