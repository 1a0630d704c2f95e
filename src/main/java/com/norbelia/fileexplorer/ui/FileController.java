/*
 * Backs one directory view of the file explorer. It watches a directory with a FileObserver, moves
 * each event onto a Handler, and asks an OnCallBackListner either to rebuild the listing or to
 * react to the directory's own deletion. Static helpers run ls -l -a through a shell and match its
 * lines to ERFile entries to fill in permission strings. Other static helpers build the navigation
 * menu with the root folder and the available storage volumes. Instance helpers rename files,
 * format property lines and copy text to the clipboard, returning or showing localized messages;
 * watching starts only after registerCallBackEvent and stops with unRegisterCallBackEvent.
 */
package com.norbelia.fileexplorer.ui;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.SubMenu;
import android.view.View;

import com.norbelia.common.activity.TXBaseActivity;
import com.norbelia.common.fragment.TXDialogFragment;
import com.norbelia.common.utils.Env;
import com.norbelia.common.utils.shell.ShellCommander;
import com.norbelia.common.utils.shell.ShellResult;
import com.norbelia.fileexplorer.R;
import com.norbelia.fileexplorer.dao.ERFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class FileController {

    // 0x40000000 is the inotify flag marking an event on a directory
    private static final int ATTRIB_DIR = FileObserver.ATTRIB | 0x40000000;
    private static final int CLOSE_WIRTE_DIR = FileObserver.MOVED_TO | 0x40000000;
    private static final int CREATE_DIR = FileObserver.CREATE | 0x40000000;
    private static final int DELETE_DIR = FileObserver.DELETE | 0x40000000;
    private static final int MOVED_FROM_DIR = FileObserver.MOVED_FROM | 0x40000000;
    /**
     * Events the observer subscribes to. The Handler also uses this mask to decide which events
     * trigger a rebuild.
     */
    private static final int EVENT_MASK = 0x40000000 | FileObserver.ATTRIB | FileObserver.CLOSE_WRITE
            | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE
            | FileObserver.DELETE_SELF;

    public static final String TAG = FileListFragment.class.getName();

    public static final String ACTION_FILE_SHORTCUT = "com.norbelia.txtoolbox.action.file.shortcust";
    
    private File mPath;
    private FileObserver mFileObserver;
    private Context mContext;
    private ClipboardManager mClipboardManager;
    private OnCallBackListner mCallBack;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCallBack != null) {
                mCallBack.onRebuild();
            }
        }
    };

    /**
     * Created during construction, so it is tied to the constructing thread's Looper. FileObserver
     * events arrive on a background thread and are reposted here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            int events = msg.what;
            // This is an exact comparison: DELETE_SELF combined with any other bit falls through
            // to the mask check and causes a rebuild instead.
            if (events == FileObserver.DELETE_SELF) {
                if (mCallBack != null) {
                    mCallBack.onFileEvent(events, (String) msg.obj);
                }
            } else if ((events & EVENT_MASK) != 0) {
                if (mCallBack != null) {
                    mCallBack.onRebuild();
                }
            }
            return true;
        }
    });

    private static final int FILE_MASK = FileObserver.ATTRIB | FileObserver.CLOSE_WRITE | FileObserver.MOVED_FROM
            | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF;
    private static final int FOLDER_MASK = 0x40000000 | FileObserver.ATTRIB | FileObserver.MOVED_FROM
            | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE;
    private TXDialogFragment mDialog;
    private LocalBroadcastManager mBroadcastManager;

    public interface OnCallBackListner {

        void onRebuild();
        void onFileEvent(int events, String path);
    }

    public void setCallBack(OnCallBackListner callback) {
        this.mCallBack = callback;
    }

    public FileController(Context context, File path) {
        this.mContext = context;
        this.mPath = path;
        this.mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        this.mDialog = TXDialogFragment.build(context);
        this.mBroadcastManager = LocalBroadcastManager.getInstance(context);
        // The event code travels as the message's what field and the path as its obj field.
        this.mFileObserver = new FileObserver(path.getPath(), EVENT_MASK) {

            @Override
            public void onEvent(int event, String path) {
                FileController.this.mHandler.obtainMessage(event, path).sendToTarget();
            }

        };
    }

    public void registerCallBackEvent() {
        // Starting is kept separate from construction, so no events arrive until this is called.
        this.mFileObserver.startWatching();
    }

    public void unRegisterCallBackEvent() {
        this.mFileObserver.stopWatching();
    }

    /**
     * Parses ls -l lines, where the first field is the permission string. Lines without a space
     * are skipped. The first line whose name, after the time or year field, is the file's name is
     * removed from the list, so across repeated calls on one list each line is used at most once.
     */
    public static void fillPermission(List<String> shellList, ERFile f) {
        for (Iterator<String> iterator = shellList.iterator(); iterator.hasNext();) {
            String line = iterator.next();
            if (line.indexOf(" ") != -1) {
                // The permission string is the text before the first space.
                String permissions = line.substring(0, line.indexOf(" "));
                int arrow = line.lastIndexOf("->");
                if (permissions.startsWith("l") && arrow != -1) {
                    // For symlinks the " -> target" part, where ls prints one, is cut off, so the
                    // line ends with the link's own name.
                    line = line.substring(0, arrow).trim();
                }
                // The name must follow a time such as 09:05 or a four-digit year plus a space, and
                // it must end the line. For a file named notes.txt, a line ending in " 09:05
                // notes.txt" matches. Pattern.quote keeps dots and other regex characters in the
                // name literal.
                if (line.matches(".* ([0-9]{1,2}:[0-9]{2}|[0-9]{4}) " + Pattern.quote(f.getName()))) {
                    f.permissions = permissions;
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public static List<String> getLSResult(File file) {
        List<String> lines = new ArrayList<>();
        // The path is single-quoted so that the shell sees it as one word.
        ShellResult result = ShellCommander.command().ls("-l -a " + quoteShellArg(file.getPath())).sh();
        BufferedReader br = new BufferedReader(new StringReader(result.out));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            // A read error ends the loop, and the lines read so far are returned.
            e.printStackTrace();
        }
        return lines;
    }

    private static String quoteShellArg(String arg) {
        // Each embedded quote closes the quoted run, adds an escaped quote and reopens the run.
        // For example, it's becomes 'it'\''s'.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    public String rename(File oldFile, String newName) {
        // Defaults to the failure message, which is returned when renameTo fails.
        String ret = mContext.getString(R.string.oper_fail);
        File newFile = new File(oldFile.getParent(), newName);
        // The checks run in order: an empty name first, then an existing target, and only then the
        // rename itself.
        if (TextUtils.isEmpty(newName)) {
            ret = mContext.getString(R.string.name_cannot_empty);
        } else if (newFile.exists()) {
            ret = mContext.getString(R.string.file_exists, newName);
        } else if (oldFile.renameTo(newFile)) {
            ret = mContext.getString(R.string.oper_success);
        }

        return ret;
    }

    public String[] getProperties(ERFile file) {
        List<String> contents = new ArrayList<>();
        contents.add(file.getName());
        contents.add(file.getParent());
        contents.add(file.getSizeStr(mContext));

        List<String> items = new ArrayList<>();
        // The folder or file label is lowercased and appended to the name in parentheses.
        items.add(mContext.getString(R.string.name, file.getName() + " (" + mContext.getString(file.isDirectory() ? R.string.folder : R.string.file).toLowerCase(Locale.getDefault()) + ")"));
        items.add(mContext.getString(R.string.path, contents.get(1)));

        // Size is listed only for regular files, not for folders.
        if (file.isFile()) {
            items.add(mContext.getString(R.string.size, contents.get(2)));
        }

        return items.toArray(new String[items.size()]);
    }

    public void setClipboardText(String text) {
        // The text serves as both the clip's label and its content.
        ClipData clip = ClipData.newPlainText(text, text);
        mClipboardManager.setPrimaryClip(clip);
        TXBaseActivity.showToast(mContext, mContext.getString(R.string.copyto_clipbroad, text), false);
    }

    public static void buildMenus(Context context, NavigationView navView) {
        // Items are checkable as one exclusive group, so only one stays checked.
        SubMenu menus = navView.getMenu().addSubMenu(R.id.mnu_file_group, R.id.mnu_file_explorer, 1, R.string.app_name);
        menus.setGroupCheckable(R.id.mnu_file_group, true, true);
        // The root directory entry comes first, and its folder is carried on the item's action
        // view.
        FileController.addMenuItem(context, menus, R.id.mnu_file_local, context.getString(R.string.local), R.drawable.ic_storage, new File(File.separator));
        FileController.addStorageMenuItems(context, menus);
    }

    private static void addStorageMenuItems(Context context, SubMenu root) {
        List<Env.TXStorageVolume> storages = Env.getExternalStorages(context);
        for (int i = 0; i < storages.size(); i++) {
            Env.TXStorageVolume storage = storages.get(i);
            if (storage.isAvailable) {
                // Menu ids are the volume's list index plus one, so skipping an unavailable volume
                // leaves a gap in the ids.
                FileController.addMenuItem(context, root, i + 1, storage.getName(), R.drawable.ic_sdcard, new File(storage.getPath()));
            }
        }
    }

    private static void addMenuItem(Context context, SubMenu root, int mnuId, String title, int icon, File file) {
        View dataView = new View(context);
        // The target folder is stored in the tag of an otherwise empty action view, where a
        // selection handler can read it back.
        dataView.setTag(file);
        root.add(R.id.mnu_file_group, mnuId, 0, title).setIcon(icon).setCheckable(true).setActionView(dataView);
    }
}
