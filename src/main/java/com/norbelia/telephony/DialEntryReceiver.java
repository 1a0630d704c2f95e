/*
 * A broadcast receiver whose onReceive ignores every intent it gets.
 */
package com.norbelia.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DialEntryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
