package com.norbelia.holoeverywhere.dialog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a CheckBoxData back from a Parcel through its package-private constructor.
 */
public class CheckBoxDataCreator implements Parcelable.Creator<CheckBoxData> {
    @Override
    public CheckBoxData createFromParcel(Parcel in) {
        return new CheckBoxData(in, (byte) 0);
    }

    @Override
    public CheckBoxData[] newArray(int size) {
        return new CheckBoxData[size];
    }
}
