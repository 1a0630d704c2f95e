/*
 * Checks TXDialogActivity. The builder's show() starts it through an intent. The activity built
 * from that intent displays an AlertDialog with the message and three buttons. Pressing a button
 * broadcasts ACTION_DELIVERY_RESULT through LocalBroadcastManager with the button code, then
 * finishes the activity. A separate test checks that the dark-theme preference leads to the
 * TXDialogActivity style.
 */
package com.norbelia.common.activity;

import static com.norbelia.fileexplorer.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.norbelia.common.R;
import com.norbelia.common.data.TXSharedPreferences;
import com.norbelia.fileexplorer.dao.PreferenceHelper;
import com.norbelia.fileexplorer.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TXDialogActivityTest {
    /**
     * Starts at Integer.MIN_VALUE, which equals no button constant, so the assertion can only pass
     * if the receiver actually ran.
     */
    private int mWhich = Integer.MIN_VALUE;

    @Test
    public void showsTheDialogAndBroadcastsTheButton() throws Exception {
        MainActivity host = Robolectric.setupActivity(MainActivity.class);
        TXDialogActivity.build(host).setTitle("Title").setMessage("Message").setPositiveButton(android.R.string.ok)
                .setNegativeButton(R.string.cancel).setNeutralButton(R.string.skip).show();
        // show() only starts an activity. Robolectric records the intent without launching
        // anything, so the test builds TXDialogActivity from that intent itself.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TXDialogActivity.class.getName(), intent.getComponent().getClassName());

        TXDialogActivity activity = Robolectric.buildActivity(TXDialogActivity.class, intent).setup().get();
        // The dialog is not there as soon as setup returns, so the test waits for it before
        // casting.
        waitFor(() -> dialog(activity) != null);
        AlertDialog dialog = (AlertDialog) dialog(activity);
        assertEquals("Message", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Skip", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        // The receiver is registered before the press, on the same LocalBroadcastManager the
        // activity's context resolves to. Its default of 0 matches no button code.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mWhich = intent.getIntExtra(TXDialogActivity.DIALOGINTERFACE_WHICH, 0);
            }
        }, new IntentFilter(TXDialogActivity.ACTION_DELIVERY_RESULT));
        press(activity, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(DialogInterface.BUTTON_NEUTRAL, mWhich);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void followsTheDarkThemeSetting() {
        // The setting is written before the activity is set up, so it is already stored when the
        // activity chooses its theme.
        TXSharedPreferences.getDefault(RuntimeEnvironment.getApplication()).setBoolean(PreferenceHelper.KEY_THEME, true);
        TXDialogActivity activity = Robolectric.setupActivity(TXDialogActivity.class);
        assertEquals(R.style.TXDialogActivity, (int) shadowOf(activity).callGetThemeResId());
    }
}
