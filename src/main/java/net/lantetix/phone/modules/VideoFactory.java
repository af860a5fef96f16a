package net.lantetix.phone.modules;

import android.media.MediaPlayer;

/**
 * Creates a MediaPlayer for a media id. release() is declared alongside.
 */
public interface VideoFactory {

    MediaPlayer createPlayer(int mediaId);

    void release();
}
