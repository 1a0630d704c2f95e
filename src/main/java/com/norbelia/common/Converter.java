/*
 * Turns byte counts and millisecond durations into text with a unit label. Labels come from
 * string-array resources cached in static fields on first use, so the byte array needs five
 * entries and the time array four. Negative input is printed as a minus sign before its absolute
 * value.
 */
package com.norbelia.common;

import android.content.Context;

public class Converter {
	public static CharSequence[] BYTE_UNITS; 
	public static CharSequence[] BYTE_UNITS_SHORT;
	public static CharSequence[] TIME_UNITS;
	
	/**
	 * Steps by 1024 and shows more decimals for larger units: 1536 gives "1.5" with unit 1, and
	 * 5242880 gives "5.00" with unit 2. The default locale may print a decimal comma.
	 */
	public static String formatBytes(Context context, long bytes) {
		if (BYTE_UNITS == null) {
			BYTE_UNITS = context.getResources().getTextArray(R.array.byte_units);
		}

		int index = 0;
		if (bytes < 0) {
			return "-" + formatBytes(context, -bytes);
		} else {
			StringBuilder sb = new StringBuilder();
			if (bytes < 1024) {
				sb.append(String.valueOf(bytes));
			} else if (bytes < 1024 * 1024) {
				sb.append(String.format("%.1f", bytes / 1024.0));
				index = 1;
			} else if (bytes < 1024 * 1024 * 1024) {
				sb.append(String.format("%.2f", bytes / (1024.0 * 1024.0)));
				index = 2;
			} else if (bytes < 1024 * 1024 * 1024 * 1024L) {
				// The L on the bound above keeps 1024 to the fourth power in long arithmetic; in
				// int it would overflow.
				sb.append(String.format("%.3f", bytes / (1024.0 * 1024.0 * 1024.0)));
				index = 3;
			} else {
				sb.append(String.format("%.4f", bytes / (1024.0 * 1024.0 * 1024.0 * 1024.0)));
				index = 4;
			}
			return sb.append(' ').append(BYTE_UNITS[index]).toString();
		}
	}

	/**
	 * Switches unit at powers of 1000 but divides by powers of 1024, always with one decimal: 1500
	 * bytes gives 1.46, printed as "1.5" with unit 1.
	 */
	public static String formatShortBytes(Context context, long bytes) {
		if (BYTE_UNITS_SHORT == null) {
			BYTE_UNITS_SHORT = context.getResources().getTextArray(R.array.byte_units);
		}

		int index = 0;
		if (bytes < 0) {
			return "-" + formatShortBytes(context, -bytes);
		} else {
			StringBuilder sb = new StringBuilder();
			if (bytes < 1000) {
				sb.append(String.valueOf(bytes));
			} else if (bytes < 1000 * 1000) {
				sb.append(String.format("%.1f", bytes / 1024.0));
				index = 1;
			} else if (bytes < 1000 * 1000 * 1000) {
				sb.append(String.format("%.1f", bytes / (1024.0 * 1024.0)));
				index = 2;
			} else if (bytes < 1000 * 1000 * 1000 * 1000L) {
				sb.append(String.format("%.1f", bytes / (1024.0 * 1024.0 * 1024.0)));
				index = 3;
			} else {
				sb.append(String.format("%.1f", bytes / (1024.0 * 1024.0 * 1024.0 * 1024.0)));
				index = 4;
			}
			return sb.append(' ').append(BYTE_UNITS_SHORT[index]).toString();
		}
	}
	
	public static String prettyTime(Context context, long millis) {
		if (TIME_UNITS == null) {
			TIME_UNITS = context.getResources().getTextArray(R.array.time_units);
		}

		int index = 0;
		if (millis < 0) {
			return "-" + prettyTime(context, -millis);
		} else {
			StringBuilder sb = new StringBuilder();
			// Whole seconds under a minute, then minutes with one decimal, and hours and days with
			// two: 90000 ms gives "1.5" with unit 1.
			if (millis < 60000) {
				sb.append(String.format("%.0f", millis / 1000.0));
			} else if (millis < 3600000) {
				sb.append(String.format("%.1f", millis / 60000.0));
				index = 1;
			} else if (millis < 86400000) {
				sb.append(String.format("%.2f", millis / 3600000.0));
				index = 2;
			} else {
				sb.append(String.format("%.2f", millis / 86400000.0));
				index = 3;
			}
			return sb.append(' ').append(TIME_UNITS[index]).toString();
		}
	}
}
