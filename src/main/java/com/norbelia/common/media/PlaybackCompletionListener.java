package com.norbelia.common.media;

import android.media.MediaPlayer;

/**
 * Releases MediaHelper's player once playback has ended.
 */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mp) {
        MediaHelper.releaseMP();
    }
}
