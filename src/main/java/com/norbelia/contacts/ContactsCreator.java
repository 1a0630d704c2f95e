package com.norbelia.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a Contacts back from a Parcel through its package-private constructor.
 */
public class ContactsCreator implements Parcelable.Creator<Contacts> {
    @Override
    public Contacts createFromParcel(Parcel in) {
        return new Contacts(in, (byte) 0);
    }

    @Override
    public Contacts[] newArray(int size) {
        return new Contacts[size];
    }
}
