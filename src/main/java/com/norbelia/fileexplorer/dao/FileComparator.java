/*
 * Orders entries in a file list for display, and can be passed on as a Parcel that holds only the
 * sort key and direction. compare reads the folders-first setting from ERApplication.PREF on each
 * call, so that field must already be set up; the collator is created again when the object is
 * read back from a Parcel.
 */
package com.norbelia.fileexplorer.dao;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.norbelia.fileexplorer.ERApplication;

import java.text.Collator;
import java.util.Comparator;

/**
 * Puts isRetainDir entries first, then directories while the folders-first setting is on, then
 * hidden before visible; only after that does the chosen key decide. sort and asc are written to a
 * Parcel.
 */
public class FileComparator implements Comparator<ERFile>, Parcelable {
    public static final String TAG = FileComparator.class.getSimpleName();
    public int sort;
    public boolean asc;

    public static final int SORT_BY_DATE = 0;
    public static final int SORT_BY_FILE_NAME = 6;
    /**
     * A locale-aware collator for names, using the default locale at the time the comparator is
     * built.
     */
    private final Collator mCollator = Collator.getInstance();

    public FileComparator(int sort, boolean asc) {
        setInfo(sort, asc);
    }

    /**
     * Changes the key and flips the direction on this same instance instead of returning a new
     * one, so every holder of the comparator sees the change.
     */
    public FileComparator reversed(int sort){
        this.sort = sort;
        asc = !asc;
        return this;
    }

    public FileComparator setInfo(int sort, boolean asc) {
        this.sort = sort;
        this.asc = asc;
        return this;
    }

    @Override
    public int compare(ERFile f1, ERFile f2) {
        int result = 0;
        // Boolean.compareTo puts true after false, so comparing f2 with f1 places the true side
        // first; a retained entry therefore comes before a normal one.
        if (f1.isRetainDir() != f2.isRetainDir()) {
            result = Boolean.valueOf(f2.isRetainDir()).compareTo(f1.isRetainDir());
        }else if (ERApplication.PREF.isFolderFirst() && f1.isDirectory() != f2.isDirectory()) {
            result = Boolean.valueOf(f2.isDirectory()).compareTo(f1.isDirectory());
        } else if (f1.isHidden() != f2.isHidden()) {
            result = Boolean.valueOf(f2.isHidden()).compareTo(f1.isHidden());
        } else{
            // Sort values other than the two constants leave the result at 0, so such entries tie
            // and keep their input order under a stable sort.
            switch (this.sort) {
                case SORT_BY_DATE:
                    Long date1 = f1.lastModified();
                    Long date2 = f2.lastModified();
                    // For dates, asc compares date2 with date1, which puts the newer file first;
                    // for names, asc puts A before Z.
                    if (this.asc) {
                        result = date2.compareTo(date1);
                    }else{
                        result = date1.compareTo(date2);
                    }
                    break;
                case SORT_BY_FILE_NAME:
                    String title1 = f1.getName();
                    String title2 = f2.getName();
                    if(this.asc) {
                        result = mCollator.compare(title1, title2);
                    }
                    else{
                        result = mCollator.compare(title2, title1);
                    }
                    break;
            }
        }
        return result;
    }

    protected FileComparator(Parcel in) {
        // Reads the fields in the order writeToParcel writes them: the sort int first, then asc as
        // a byte.
        sort = in.readInt();
        asc = in.readByte() != 0;
    }

    public static final Creator<FileComparator> CREATOR = new Creator<FileComparator>() {
        @Override
        public FileComparator createFromParcel(Parcel in) {
            return new FileComparator(in);
        }

        @Override
        public FileComparator[] newArray(int size) {
            return new FileComparator[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(sort);
        dest.writeByte((byte) (asc ? 1 : 0));
    }
}
