/*
 * The tests exercise the SMS receiver in two ways. For sent status, the helper registers a fresh
 * receiver, sends an ordered broadcast carrying a chosen result code, runs the main looper, and
 * unregisters the receiver before returning the latest toast text. For incoming messages, a
 * hand-built PDU is passed straight to onReceive.
 */
package com.norbelia.telephony;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    /**
     * Sends the sent-status broadcast with that result code, as the SMS service does.
     */
    private static String sent(int resultCode) {
        // Resetting first means a null return shows that this broadcast raised no toast.
        ShadowToast.reset();
        Application app = RuntimeEnvironment.getApplication();
        SmsReceiver receiver = new SmsReceiver();
        // The receiver is registered only for this call and removed after, so repeated calls never
        // stack receivers that would each toast.
        app.registerReceiver(receiver, new IntentFilter(SmsReceiver.ACTION_SMS_SENT));
        // An ordered broadcast carries an initial result code, which the receiver reads as the
        // send status.
        app.sendOrderedBroadcast(new Intent(SmsReceiver.ACTION_SMS_SENT), null, null, null, resultCode, null, null);
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        app.unregisterReceiver(receiver);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sentStatusGivesItsToast() {
        // Success and generic failure map to fixed texts. Radio off and null PDU show the name of
        // their constant.
        assertEquals("短信发送成功", sent(Activity.RESULT_OK));
        assertEquals("短信发送失败", sent(SmsManager.RESULT_ERROR_GENERIC_FAILURE));
        assertEquals("RESULT_ERROR_RADIO_OFF", sent(SmsManager.RESULT_ERROR_RADIO_OFF));
        assertEquals("RESULT_ERROR_NULL_PDU", sent(SmsManager.RESULT_ERROR_NULL_PDU));
    }

    @Test
    public void receivedMessagesAreToastedWithSenderAndBody() {
        // SMS-DELIVER from 5551234567, GSM 7-bit body "hi"
        byte[] pdu = {0x00, 0x04, 0x0A, (byte) 0x81, 0x55, 0x15, 0x32, 0x54, 0x76, 0x00, 0x00,
                0x62, 0x21, 0x61, 0x00, 0x00, 0x00, 0x00, 0x02, (byte) 0xE8, 0x34};
        // The PDUs go in the "pdus" extra as an Object array of byte arrays.
        Intent intent = new Intent(SmsReceiver.ACTION_SMS_RECEIVED).putExtra("pdus", new Object[]{pdu});
        new SmsReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        // The toast joins sender and body with no separator.
        assertEquals("5551234567hi", ShadowToast.getTextOfLatestToast());
    }
}
