package net.lantetix.phone.modules;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays short raw sounds (the scan beep). createPlayer starts the sound at once; release frees
 * the last player.
 */
public class SoundPlayer implements MediaPlayerSource {

    private final Context context;
    private MediaPlayer player;

    public SoundPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public MediaPlayer createPlayer(int mediaId) {
        release();
        player = MediaPlayer.create(context, mediaId);
        if (player != null) {
            player.start();
        }
        return player;
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
