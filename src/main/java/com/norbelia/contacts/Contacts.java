/*
 * Holds one raw-contact row (id, display name and how often it was contacted), read from a
 * RawContacts cursor and flattened into a Parcel to pass between components. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them: id, displayName,
 * timesContacteds.
 */
package com.norbelia.contacts;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract.RawContacts;

public class Contacts implements Parcelable {

	public static final Parcelable.Creator<Contacts> CREATOR = new ContactsCreator();

	public String displayName;
	public int timesContacteds;
	public int id;

	/**
	 * Reads the cursor's current row. Each column must be in the projection, or
	 * getColumnIndexOrThrow throws.
	 */
	public Contacts(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndexOrThrow(RawContacts._ID)); // RawContacts._ID
		displayName = cursor.getString(cursor.getColumnIndexOrThrow(RawContacts.DISPLAY_NAME_PRIMARY)); // RawContacts.DISPLAY_NAME_PRIMARY
		timesContacteds = cursor.getInt(cursor.getColumnIndexOrThrow(RawContacts.TIMES_CONTACTED)); // RawContacts.TIMES_CONTACTED
	}

	private Contacts(Parcel in) {
		id = in.readInt();
		displayName = in.readString();
		timesContacteds = in.readInt();
	}

	// Package-private entry point for the parcel creator
	Contacts(Parcel in, byte unused) {
		this(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dst, int flags) {
		dst.writeInt(id);
		dst.writeString(displayName);
		dst.writeInt(timesContacteds);
	}
}
