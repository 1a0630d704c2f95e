/*
 * Writes the call, contact, check-box and comparator models to a Parcel and reads them back
 * through their creators, checks resource lookup by name, and runs work on the library's handlers.
 */
package com.norbelia.common;

import static com.norbelia.fileexplorer.TestHelper.waitFor;
import static org.junit.Assert.*;

import android.database.MatrixCursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.RawContacts;

import com.norbelia.calllog.PhoneCalls;
import com.norbelia.contacts.Contacts;
import com.norbelia.fileexplorer.R;
import com.norbelia.fileexplorer.business.RHelper;
import com.norbelia.fileexplorer.dao.FileComparator;
import com.norbelia.holoeverywhere.dialog.CheckBoxData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DataClassesTest {

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start so the creator reads what was just written; without it, reading
        // would begin at the end of the data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void callsAndContactsFromACursorSurviveAParcel() {
        MatrixCursor calls = new MatrixCursor(new String[]{Calls._ID, Calls.TYPE, Calls.NUMBER, Calls.DATE, Calls.DURATION, Calls.CACHED_NAME});
        calls.addRow(new Object[]{7, Calls.MISSED_TYPE, "5551234", 1000L, 60L, "Ann"});
        // A new cursor sits before the first row, and the constructors read the current row.
        calls.moveToFirst();
        PhoneCalls call = roundTrip(new PhoneCalls(calls), PhoneCalls.CREATOR);
        assertEquals(7, call.id);
        assertEquals(Calls.MISSED_TYPE, call.type);
        assertEquals("5551234", call.number);
        assertEquals(1000L, call.date);
        assertEquals(60L, call.duration);
        assertEquals("Ann", call.name);

        MatrixCursor contacts = new MatrixCursor(new String[]{RawContacts._ID, RawContacts.DISPLAY_NAME_PRIMARY, RawContacts.TIMES_CONTACTED});
        contacts.addRow(new Object[]{3, "Bob", 9});
        contacts.moveToFirst();
        Contacts contact = roundTrip(new Contacts(contacts), Contacts.CREATOR);
        assertEquals(3, contact.id);
        assertEquals("Bob", contact.displayName);
        assertEquals(9, contact.timesContacteds);
    }

    @Test
    public void checkBoxDataAndComparatorSurviveAParcel() {
        CheckBoxData box = roundTrip(new CheckBoxData(2, "label", true), CheckBoxData.CREATOR);
        // The fields are read by reflection, so renaming them breaks this test rather than
        // compilation.
        assertEquals(2, (int) ReflectionHelpers.getField(box, "index"));
        assertEquals("label", ReflectionHelpers.getField(box, "label"));
        assertTrue(ReflectionHelpers.<Boolean>getField(box, "checked"));
        FileComparator cmp = roundTrip(new FileComparator(FileComparator.SORT_BY_FILE_NAME, false), FileComparator.CREATOR);
        assertEquals(FileComparator.SORT_BY_FILE_NAME, cmp.sort);
        assertFalse(cmp.asc);
    }

    @Test
    public void rHelperFindsIdsByTypeAndName() {
        assertEquals(R.string.app_name, RHelper.getRStringInt(RuntimeEnvironment.getApplication(), "app_name"));
        assertEquals(R.layout.activity_main, RHelper.getRLayoutInt(RuntimeEnvironment.getApplication(), "activity_main"));
        // An unknown name yields 0, not an exception.
        assertEquals(0, RHelper.getRDrawableInt(RuntimeEnvironment.getApplication(), "no_such_icon"));
    }

    @Test
    @Config(application = NorbeLiaLib.class)
    public void libraryHandlersRunPostedWork() throws Exception {
        // The Config annotation makes Robolectric create NorbeLiaLib as the application, which
        // this cast needs.
        NorbeLiaLib lib = (NorbeLiaLib) RuntimeEnvironment.getApplication();
        // The same handler object is returned on each call.
        assertSame(lib.getHandler(), lib.getHandler());
        String[] ran = new String[2];
        // Each task records the name of the thread that runs it; the array lets the lambdas store
        // their results.
        lib.getHandler().getSlowHandler().post(() -> ran[0] = Thread.currentThread().getName());
        lib.getHandler().getGuiHandler().post(() -> ran[1] = Thread.currentThread().getName());
        // Waits until both tasks have stored a name.
        waitFor(() -> ran[0] != null && ran[1] != null);
        // The slow handler's thread is expected to carry the package name; the GUI thread's name
        // is only checked to exist.
        assertEquals(lib.getPackageName(), ran[0]);
        assertNotNull(ran[1]);
    }
}
