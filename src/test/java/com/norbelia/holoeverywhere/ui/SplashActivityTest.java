package com.norbelia.holoeverywhere.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norbelia.fileexplorer.R;
import com.norbelia.fileexplorer.TestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void showsTheCopyrightAndTheChannelExtrasAndIgnoresBack() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class,
                com.norbelia.common.activity.SplashActivityTest.channelIntent(SplashActivity.class)).setup().get();
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertEquals("© " + year + " Norbelia", ((TextView) activity.findViewById(android.R.id.text2)).getText().toString());
        TextView title = activity.findViewById(android.R.id.title);
        assertEquals("Toolbox", title.getText().toString());
        // Index 1 of getCompoundDrawables is the top drawable, which must have been created from
        // ic_folder.
        assertEquals(R.drawable.ic_folder, shadowOf(title.getCompoundDrawables()[1]).getCreatedFromResId());
        activity.onBackPressed();
        // Back does not close the splash. Advancing the main looper by three seconds lets it
        // finish on its own.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());

        // started with no extras, the channel build keeps the plain title
        activity = Robolectric.buildActivity(SplashActivity.class, new Intent(activity, SplashActivity.class)).setup().get();
        assertEquals("File Explorer", ((TextView) activity.findViewById(android.R.id.title)).getText().toString());
    }
}
