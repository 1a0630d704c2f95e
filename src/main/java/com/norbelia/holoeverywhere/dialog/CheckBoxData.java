/*
 * Carries the position, label and checked state of one checkbox entry, so a dialog can keep it in
 * a Bundle or pass it in an intent. The Parcel constructor reads back what writeToParcel writes,
 * in the same order.
 */
package com.norbelia.holoeverywhere.dialog;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckBoxData implements Parcelable
{
    public CheckBoxData(final int index, final String label, final boolean checked)
    {
        this.index = index;
        this.label = label;
        this.checked = checked;
    }

    private CheckBoxData(final Parcel in)
    {
        index = in.readInt();
        label = in.readString();
        checked = (Boolean) in.readSerializable();
    }

    // Package-private entry point for the parcel creator
    CheckBoxData(final Parcel in, final byte unused)
    {
        this(in);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<CheckBoxData> CREATOR = new CheckBoxDataCreator();

    int index;

    String label;

    boolean checked;

    @Override
    public void writeToParcel(final Parcel dst, final int flags)
    {
        dst.writeInt(index);
        dst.writeString(label);
        // checked is boxed and written as a Serializable, so the reader casts it back to Boolean
        // and unboxes it.
        dst.writeSerializable(checked);
    }

}
