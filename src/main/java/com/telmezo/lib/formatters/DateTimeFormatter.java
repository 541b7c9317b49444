/*
 * Static helpers that turn millisecond times into display text: locale-aware dates through the
 * platform's DateUtils, and playback durations by plain arithmetic.
 */
package com.telmezo.lib.formatters;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Locale;

/**
 * Dates and durations as the user reads them
 */
public class DateTimeFormatter {
	
	/**
	 * Such as "5 minutes ago"
	 */
	public static String formatTimeAgo(Context context, long time) {
		// The span is measured against the current clock at minute resolution, so spans under a
		// minute are not given in seconds.
		return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
	}
	
	public static String formatHumanDate(Context context, long time, boolean showTime) {
		return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | (showTime ? DateUtils.FORMAT_SHOW_TIME : 0));
	}
	
	/**
	 * Milliseconds as minutes and seconds, such as "30:05"
	 */
	public static String formatMinutesMillis(long millis) {
		long seconds = millis / 1000;
		// Sub-second remainders are dropped and minutes never roll into hours: 3725000 ms is 3725
		// s, shown as 62:05.
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
