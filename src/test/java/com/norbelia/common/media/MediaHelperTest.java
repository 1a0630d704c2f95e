/*
 * Checks the media playback and vibration helpers against Robolectric shadows. Playback is
 * observed through MediaHelper's static mediaPlayer field, read by reflection, and vibration
 * through the pattern last handed to the shadow vibrator.
 */
package com.norbelia.common.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaHelperTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void playsAndReleasesThePlayerOnCompletion() {
        Uri tone = Uri.parse("content://media/tone");
        // The shadow player can only prepare a source it has media info for; this gives the tone a
        // 500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp, tone), new ShadowMediaPlayer.MediaInfo(500, 0));
        MediaHelper.playMedia(mApp, tone);
        MediaPlayer player = ReflectionHelpers.getStaticField(MediaHelper.class, "mediaPlayer");
        assertTrue(player.isPlaying());
        // Idling the main looper for a second, well past the 500 ms duration, lets completion
        // fire; the helper then releases the player and clears the static field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ReflectionHelpers.getStaticField(MediaHelper.class, "mediaPlayer"));
    }

    @Test
    public void vibratesWithThePattern() {
        Vibrator vibrator = (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
        MediaHelper.vibrate(mApp, new long[]{0, 100, 50, 100}, -1);
        assertArrayEquals(new long[]{0, 100, 50, 100}, shadowOf(vibrator).getPattern());
        // The short form sends the pattern {0, 30}: no initial delay, then 30 ms of vibration.
        MediaHelper.shortVibrate(mApp);
        assertArrayEquals(new long[]{0, 30}, shadowOf(vibrator).getPattern());
    }
}
