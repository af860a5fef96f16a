package net.lantetix.phone.widget.bar;

import net.lantetix.phone.video.modules.ExoVideoPlayer;

public interface VideoSelectionListener {

    void addListener(final ExoVideoPlayer.PlayerEventListener listener);

    void removeListener(final ExoVideoPlayer.PlayerEventListener listener);

    void addPlaybackListener(final ExoVideoPlayer.VideoSurfaceListener listener);

    void removePlaybackListener(final ExoVideoPlayer.VideoSurfaceListener listener);

}
