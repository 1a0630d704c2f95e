/*
 * Pins the text Converter gives for sizes and durations, and the dp-to-pixel factor, under
 * Robolectric for a real Context.
 */
package com.norbelia.common;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void bytesStepBy1024WithMoreDecimalsPerUnit() {
        assertEquals("1023 B", Converter.formatBytes(mApp, 1023));
        // Each unit step divides by 1024 and adds one decimal: 1536 bytes is 1.5 KB, and the same
        // ratio in TB shows four decimals.
        assertEquals("1.5 KB", Converter.formatBytes(mApp, 1536));
        assertEquals("1.50 MB", Converter.formatBytes(mApp, 1536L * 1024));
        assertEquals("1.500 GB", Converter.formatBytes(mApp, 1536L * 1024 * 1024));
        assertEquals("1.5000 TB", Converter.formatBytes(mApp, 1536L * 1024 * 1024 * 1024));
        assertEquals("-1.5 KB", Converter.formatBytes(mApp, -1536));
    }

    @Test
    public void shortBytesSwitchUnitAt1000() {
        assertEquals("999 B", Converter.formatShortBytes(mApp, 999));
        assertEquals("1.0 KB", Converter.formatShortBytes(mApp, 1000));
        assertEquals("1.0 MB", Converter.formatShortBytes(mApp, 1000L * 1000));
        // The unit follows powers of 1000 but the value follows powers of 1024: 1000^3 / 1024^3 is
        // about 0.93, shown as 0.9 GB.
        assertEquals("0.9 GB", Converter.formatShortBytes(mApp, 1000L * 1000 * 1000));
        assertEquals("0.9 TB", Converter.formatShortBytes(mApp, 1000L * 1000 * 1000 * 1000));
    }

    @Test
    public void timeInSecondsMinutesHoursAndDays() {
        assertEquals("59 s", Converter.prettyTime(mApp, 59_000));
        assertEquals("1.5 min", Converter.prettyTime(mApp, 90_000));
        // 5,400,000 ms is 90 minutes, so 1.50 h; hours and days both show two decimals.
        assertEquals("1.50 h", Converter.prettyTime(mApp, 5_400_000));
        assertEquals("2.00 d", Converter.prettyTime(mApp, 172_800_000));
        assertEquals("-59 s", Converter.prettyTime(mApp, -59_000));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpToPixelsFollowsTheDensity() {
        // xhdpi means density 2, so 10 dp is 20 px.
        assertEquals(20f, com.norbelia.common.graphic.Converter.dp2px(mApp, 10), 0.01);
    }
}
