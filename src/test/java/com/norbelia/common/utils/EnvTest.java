/*
 * Tests Env's storage volume discovery and media broadcast handling. Each fake volume is a real
 * temporary folder registered with the shadow StorageManager and given the same state in
 * ShadowEnvironment, so both sources Env may read agree. Three volumes cover mounted, read-only
 * and removed states; tests then check which count as available or writeable, what the primary and
 * removable lookups return, and what a registered listener hears after an unmount broadcast.
 * Config change detection is checked separately.
 */
package com.norbelia.common.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EnvTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Registers the folder as a volume owned by user 0, described as "Card " plus its name, with
     * the given state and flags.
     */
    private File volume(String name, String state, boolean primary, boolean removable) throws Exception {
        File dir = tmp.newFolder(name);
        shadowOf(mApp.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder(name, dir, "Card " + name, UserHandle.getUserHandleForUid(0), state)
                        .setIsPrimary(primary).setIsRemovable(removable).build());
        ShadowEnvironment.setExternalStorageState(dir, state);
        return dir;
    }

    /**
     * Mounted primary internal storage, a read-only removable card and a removed removable card,
     * in that order.
     */
    private File[] threeVolumes() throws Exception {
        File[] dirs = {volume("internal", Environment.MEDIA_MOUNTED, true, false),
                volume("card", Environment.MEDIA_MOUNTED_READ_ONLY, false, true),
                volume("gone", Environment.MEDIA_REMOVED, false, true)};
        Env.registerListener(mApp, null);
        Env.unRegisterListener();
        return dirs;
    }

    @Test
    public void volumesComeFromTheStorageManager() throws Exception {
        File[] dirs = threeVolumes();
        // Every registered volume is listed, but only the two not removed count as available
        // storages.
        assertEquals(3, Env.getDeviceList(mApp).size());
        List<Env.TXStorageVolume> available = Env.getExternalStorages(mApp);
        assertEquals(2, available.size());
        Env.TXStorageVolume internal = Env.getPrimaryExternalStorageDirectoryInfo(mApp);
        assertEquals(dirs[0].getPath(), internal.getPath());
        // The mounted volume is writeable, while the read-only card is available but not
        // writeable.
        assertTrue(internal.isWriteable);
        Env.TXStorageVolume card = Env.getRemovableStorage(mApp);
        assertEquals(dirs[1].getPath(), card.getPath());
        assertTrue(card.isAvailable);
        assertFalse(card.isWriteable);
        assertEquals("Card card", card.getDescription(mApp));
        // The root path keeps "/" as its name.
        assertEquals("/", new Env.TXStorageVolume("/").getName());
    }

    @Test
    public void mediaBroadcastsReachTheListener() throws Exception {
        File[] dirs = threeVolumes();
        List<String> events = new ArrayList<>();
        Env.registerListener(mApp, new Env.StorageEventListener() {
            @Override
            public void onScanFinished(List<Env.TXStorageVolume> infos) {
                events.add("scan " + infos.size());
            }

            @Override
            public void onStorageStateChanged(Env.TXStorageVolume info) {
                events.add(info.getName() + " " + info.isAvailable);
            }
        });
        // The broadcast's data URI is the card's path, which is how the event is matched to that
        // volume.
        mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(dirs[1])));
        // Two seconds of main-looper time lets the broadcast and any work it posts run before the
        // listener is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Env.unRegisterListener();
        // The state change comes first and reports the card unavailable, then a rescan reports all
        // three volumes.
        assertEquals(List.of("card false", "scan 3"), events);
    }

    @Test
    public void densityOrLocaleChangesAreInteresting() {
        Env.InterestingConfigChanges changes = new Env.InterestingConfigChanges();
        // A fresh instance treats its first configuration as a change; the same one applied again
        // is not.
        assertTrue(changes.applyNewConfig(mApp.getResources()));
        assertFalse(changes.applyNewConfig(mApp.getResources()));
        // Switching the locale qualifier counts as a change once more.
        RuntimeEnvironment.setQualifiers("fr");
        assertTrue(changes.applyNewConfig(mApp.getResources()));
    }
}
