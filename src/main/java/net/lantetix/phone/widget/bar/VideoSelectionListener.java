/*
 * Registry for ExoVideoPlayer callbacks, with separate add and remove methods for player event
 * listeners and for video surface listeners.
 */
package net.lantetix.phone.widget.bar;

import net.lantetix.phone.video.modules.ExoVideoPlayer;

public interface VideoSelectionListener {

    void addListener(final ExoVideoPlayer.PlayerEventListener listener);

    void removeListener(final ExoVideoPlayer.PlayerEventListener listener);

    void addSurfaceListener(final ExoVideoPlayer.VideoSurfaceListener listener);

    void removeSurfaceListener(final ExoVideoPlayer.VideoSurfaceListener listener);

}
