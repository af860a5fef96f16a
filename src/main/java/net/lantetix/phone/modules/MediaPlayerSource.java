/*
 * Declares how callers get a MediaPlayer for a media id, plus a release step.
 */
package net.lantetix.phone.modules;

import android.media.MediaPlayer;

public interface MediaPlayerSource {

    MediaPlayer createPlayer(int mediaId);

    void release();
}
