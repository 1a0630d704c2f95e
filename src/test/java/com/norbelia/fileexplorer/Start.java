/*
 * Launches MainActivity on a 360 by 640 dp xhdpi screen and waits until the shown folder has
 * filled its bottom line. It then prints the toolbar title, each drawer entry with the checked one
 * marked, each visible list row and the bottom line. Finally it renders the whole window into an
 * ARGB bitmap and saves it as a PNG.
 */
package com.norbelia.fileexplorer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.norbelia.fileexplorer.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static com.norbelia.fileexplorer.TestHelper.waitFor;

/**
 * Starts the program as its host does: MainActivity launched by Robolectric. Prints what the screen
 * shows and writes target/screenshot.png. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView state = activity.findViewById(R.id.tv_state);
        // The bottom line stays empty until the folder listing has loaded, so its first text marks
        // the end of the load.
        waitFor(() -> state.getText().length() > 0);
        // A condition that is already true gives the main looper one more idle pass, so work
        // posted by the load settles before the screen is read.
        waitFor(() -> true);

        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.view_toolbar)).getTitle());
        // The drawer's entries are the items of the submenu under its first menu item.
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation)).getMenu().getItem(0).getSubMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Drawer: " + menu.getItem(i).getTitle() + (menu.getItem(i).isChecked() ? " (checked)" : ""));
        }
        RecyclerView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(android.R.id.title);
            TextView summary = list.getChildAt(i).findViewById(android.R.id.summary);
            // A row without a title view is the ad banner, so it gets a placeholder label.
            // Newlines in the summary are replaced so each row prints on one line.
            System.out.println(title == null ? "Row: [ad banner]"
                    : "Row: " + title.getText() + " | " + summary.getText().toString().replace('\n', ' '));
        }
        System.out.println("Bottom line: " + state.getText());

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. The native graphics mode set on the
        // class is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
