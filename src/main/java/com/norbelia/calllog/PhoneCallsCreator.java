package com.norbelia.calllog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a PhoneCalls back from a Parcel through its package-private constructor.
 */
public class PhoneCallsCreator implements Parcelable.Creator<PhoneCalls> {
    @Override
    public PhoneCalls createFromParcel(Parcel in) {
        return new PhoneCalls(in, (byte) 0);
    }

    @Override
    public PhoneCalls[] newArray(int size) {
        return new PhoneCalls[size];
    }
}
