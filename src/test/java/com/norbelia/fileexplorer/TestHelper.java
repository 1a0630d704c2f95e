package com.norbelia.fileexplorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelia.common.fragment.TXDialogFragment;
import com.norbelia.common.utils.Env;
import com.norbelia.common.utils.IntentUtils;
import com.norbelia.common.utils.MenuUtils;
import com.norbelia.common.utils.PkgUtils;
import com.norbelia.fileexplorer.ui.FileAdapter;
import com.norbelia.fileexplorer.ui.FileFragment;
import com.norbelia.fileexplorer.ui.MainActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public class TestHelper {

    /**
     * Runs the main looper until done holds, giving background work (loaders, tasks) up to 5 s.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A folder holding b.txt ("hello", 5 bytes) and the empty folder a_dir.
     */
    public static File sampleFolder(TemporaryFolder tmp, String name) throws IOException {
        File dir = tmp.newFolder(name);
        Files.write(new File(dir, "b.txt").toPath(), "hello".getBytes());
        new File(dir, "a_dir").mkdir();
        return dir;
    }

    /**
     * Makes dir a mounted storage volume, so the drawer lists it; Env scans the volumes again.
     */
    public static void mountVolume(File dir) {
        StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder(dir.getName(), dir, dir.getName(),
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
        ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
        Env.registerListener(RuntimeEnvironment.getApplication(), null);
        Env.unRegisterListener();
    }

    /**
     * Drops the process-wide singletons, which keep the first context they were given, as a new
     * process would.
     */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(IntentUtils.class, "mInstance", null);
        ReflectionHelpers.setStaticField(MenuUtils.class, "sMenuUtils", null);
        ReflectionHelpers.setStaticField(PkgUtils.class, "mInstance", null);
        // ButterKnife ignores clicks until the main looper has run the re-enable it posted
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Starts MainActivity and opens dir from the drawer, as a tap on its item does.
     */
    public static MainActivity startIn(File dir) throws InterruptedException {
        newProcess();
        mountVolume(dir);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> state(activity).length() > 0);
        MenuItem item = drawerItem(activity, dir.getName());
        tapDrawerItem(activity, item);
        waitFor(() -> item.isChecked() && state(activity).length() > 0);
        return activity;
    }

    /**
     * Clicks the view and lets the main looper run what the click posted.
     */
    public static void click(View view) throws InterruptedException {
        view.performClick();
        waitFor(() -> true);
    }

    /**
     * A view of the shown folder's screen (list, bottom line, button bar).
     */
    public static <T extends View> T folderView(MainActivity activity, int id) {
        return shownFolder(activity).getView().findViewById(id);
    }

    /**
     * Presses a button of the shown alert dialog.
     */
    public static void press(FragmentActivity activity, int whichButton) throws InterruptedException {
        click(((AlertDialog) dialog(activity)).getButton(whichButton));
    }

    /**
     * The dialog of the TXDialogFragment shown last.
     */
    public static Dialog dialog(FragmentActivity activity) {
        return lastDialog(activity.getSupportFragmentManager(), null);
    }

    private static Dialog lastDialog(FragmentManager fm, Dialog last) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof TXDialogFragment && ((TXDialogFragment) f).getDialog() != null
                    && ((TXDialogFragment) f).getDialog().isShowing()) {
                last = ((TXDialogFragment) f).getDialog();
            }
            last = lastDialog(f.getChildFragmentManager(), last);
        }
        return last;
    }

    /**
     * Taps the item at that position of the shown dialog's list.
     */
    public static void tapDialogItem(FragmentActivity activity, int position) throws InterruptedException {
        ListView list = ((AlertDialog) dialog(activity)).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor(() -> true);
    }

    /**
     * The edit text of the shown input dialog.
     */
    public static EditText input(FragmentActivity activity) {
        return find(dialog(activity).getWindow().getDecorView(), EditText.class);
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The popup menu that MenuUtils shows.
     */
    public static Menu popupMenu() {
        Object popup = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(MenuUtils.class, "sMenuUtils"), "mPopupMenu");
        return ((PopupMenu) popup).getMenu();
    }

    /**
     * Clicks an options menu item of the shown screen.
     */
    public static void clickOption(MainActivity activity, int id) throws InterruptedException {
        shadowOf(activity).clickMenuItem(id);
        waitFor(() -> true);
    }

    public static MenuItem drawerItem(MainActivity activity, String title) {
        NavigationView nav = activity.findViewById(R.id.navigation);
        for (int i = 0; i < nav.getMenu().getItem(0).getSubMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(0).getSubMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                return item;
            }
        }
        return null;
    }

    public static void tapDrawerItem(MainActivity activity, MenuItem item) throws InterruptedException {
        DrawerLayout drawer = activity.findViewById(R.id.view_drawer);
        NavigationView nav = activity.findViewById(R.id.navigation);
        drawer.openDrawer(nav, false);
        waitFor(() -> drawer.isDrawerOpen(nav));
        nav.getMenu().performIdentifierAction(item.getItemId(), 0);
        waitForDrawerClosed(activity);
    }

    /**
     * The closing slide advances as the window draws its frames.
     */
    public static void waitForDrawerClosed(MainActivity activity) throws InterruptedException {
        DrawerLayout drawer = activity.findViewById(R.id.view_drawer);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            return !drawer.isDrawerVisible(GravityCompat.START);
        });
    }

    /**
     * The FileFragment that is shown, the last one added and not hidden.
     */
    public static FileFragment shownFolder(MainActivity activity) {
        FileFragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileFragment && !f.isHidden()) {
                shown = (FileFragment) f;
            }
        }
        return shown;
    }

    public static String state(MainActivity activity) {
        FileFragment folder = shownFolder(activity);
        return folder == null || folder.getView() == null ? ""
                : ((TextView) folder.getView().findViewById(R.id.tv_state)).getText().toString();
    }

    public static RecyclerView list(MainActivity activity) {
        return shownFolder(activity).getView().findViewById(android.R.id.list);
    }

    public static FileAdapter adapter(MainActivity activity) {
        return (FileAdapter) list(activity).getAdapter();
    }

    /**
     * The row view showing the entry with that title.
     */
    public static View row(MainActivity activity, String title) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(android.R.id.title);
            if (tv != null && tv.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }
}
