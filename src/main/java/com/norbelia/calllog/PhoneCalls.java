/*
 * Holds one call-log row, read from a CallLog.Calls cursor or restored from a Parcel, so it can be
 * passed between components in intents or bundles. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order, because a Parcel stores values in sequence
 * and carries no field names.
 */
package com.norbelia.calllog;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CallLog.Calls;

public class PhoneCalls implements Parcelable {

	public static final Parcelable.Creator<PhoneCalls> CREATOR = new PhoneCallsCreator();

	public int type;
	public String number;
	public long date;
	public long duration;
	public int id;
	public int photoId;
	public String name;

	/**
	 * Reads the row the cursor is currently on. getColumnIndexOrThrow throws if a column is not in
	 * the query's projection. photoId is not read here, so it stays 0 for objects built from a
	 * cursor.
	 */
	public PhoneCalls(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndexOrThrow(Calls._ID));
		type = cursor.getInt(cursor.getColumnIndexOrThrow(Calls.TYPE));
		number = cursor.getString(cursor.getColumnIndexOrThrow(Calls.NUMBER));
		date = cursor.getLong(cursor.getColumnIndexOrThrow(Calls.DATE));
		duration = cursor.getLong(cursor.getColumnIndexOrThrow(Calls.DURATION));
		name = cursor.getString(cursor.getColumnIndexOrThrow(Calls.CACHED_NAME));
	}
	
	private PhoneCalls(Parcel in) {
		id = in.readInt();
		type = in.readInt();
		name = in.readString();
		number = in.readString();
		date = in.readLong();
		duration = in.readLong();
		photoId = in.readInt();
	}

	// Package-private entry point for the parcel creator
	PhoneCalls(Parcel in, byte unused) {
		this(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "PhoneCalls [type=" + type + ", number=" + number + ", date=" + date + ", duration=" + duration
				+ ", id=" + id + ", name=" + name + ", photoId=" + photoId + "]";

	}

	@Override
	public void writeToParcel(Parcel dst, int flags) {
		// The order is id, type, name, number, date, duration, photoId, and the Parcel constructor
		// reads exactly this sequence.
		dst.writeInt(id);
		dst.writeInt(type);
		dst.writeString(name);
		dst.writeString(number);
		dst.writeLong(date);
		dst.writeLong(duration);
		dst.writeInt(photoId);
	}
}
