/*
 * Handles two broadcast actions. For the sent-SMS action it shows a toast chosen by the
 * broadcast's result code. For an incoming SMS it rebuilds each PDU in the extras into an
 * SmsMessage and toasts the sender followed by the body.
 */
package com.norbelia.telephony;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.norbelia.common.AppHelper;
import com.norbelia.common.MyLog;

public class SmsReceiver extends BroadcastReceiver {
	// 发送短信
	public static final String ACTION_SMS_SENT = "SMS_SEND_ACTION";
	// 接收短信
	public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) {

		MyLog.d(context, "onReceive:action::" + intent.getAction());

		// 发送短信
		if (intent.getAction().equalsIgnoreCase(ACTION_SMS_SENT)) {
			// Only these four codes show a toast, and any other result code is passed over
			// silently.
			int rlt = getResultCode();
			switch (rlt) {
			case Activity.RESULT_OK:
				AppHelper.showShortToast(context, "短信发送成功");
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				AppHelper.showShortToast(context, "短信发送失败");
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				AppHelper.showShortToast(context, "RESULT_ERROR_RADIO_OFF");
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				AppHelper.showShortToast(context, "RESULT_ERROR_NULL_PDU");
				break;
			}

		}

		// 接收短信
		if (intent.getAction().equalsIgnoreCase(ACTION_SMS_RECEIVED)) {
			// 取信息
			Bundle bundle = intent.getExtras();
			// 分析短信内容
			if (null != bundle) {
				// "pdus" holds one byte array per PDU, and a long message can arrive as several,
				// each of which gets its own toast below.
				Object[] object = (Object[]) bundle.get("pdus");
				// 可能不止一条信息
				SmsMessage sms[] = new SmsMessage[object.length];
				// 读取信息
				for (int i = 0, size = object.length; i < size; i++) {

					sms[i] = SmsMessage.createFromPdu((byte[]) object[i]);

					// get the message
					try {

						// Sender and body are joined with no separator, so sender 123 with body hi
						// shows as 123hi.
						AppHelper.showShortToast(
								context,
								new StringBuilder(sms[i]
										.getDisplayOriginatingAddress())
										.append(sms[i].getMessageBody())
										.toString());

					} catch (NullPointerException e) {
						e.printStackTrace();
						// Returning here skips any PDUs left in this broadcast.
						return;
					}
				}
			}
		}
	}
}
