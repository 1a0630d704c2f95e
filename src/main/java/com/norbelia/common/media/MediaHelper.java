/*
 * Plays sound from a Uri through one static MediaPlayer and runs vibration patterns through the
 * system Vibrator service. playMedia stops and releases any earlier player before creating,
 * preparing and starting a new one, so only one player is held at a time. Setup failures are
 * printed and playback is skipped.
 */
package com.norbelia.common.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import java.io.IOException;

public class MediaHelper {
	/**
	 * Null until playMedia creates a player, and null again after releaseMP.
	 */
	private static MediaPlayer mediaPlayer;

	public static Uri getDefaultRingTong(Context context, int what) {
		return RingtoneManager.getDefaultUri(what);
	}

	public static void playMedia(Context context, Uri uri) {
		try {
			if (uri == null) {
				Log.v("Activity", "uri is null");
				return;
			}
			stopMP();
			releaseMP();
			// A released player can't be reused, so each call creates a new instance.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(context, uri);
			mediaPlayer
					.setOnCompletionListener(new PlaybackCompletionListener());
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 释放mediaPlayer，释放后必须重新new出来
	 */
	public static void releaseMP() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 轻微的震动
	 */
	public static void shortVibrate(Context context) {

		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE))
				.vibrate(new long[] { 0, 30 }, -1);
	}

	/**
	 * 停止播放,仅停止不释放所占用资源
	 */
	public static void stopMP() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	/**
	 * repeat is the index in pattern to loop from, or -1 to play once, as shortVibrate passes.
	 */
	public static void vibrate(Context context, long[] pattern, int repeat) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE))
				.vibrate(pattern, repeat);
	}

}
