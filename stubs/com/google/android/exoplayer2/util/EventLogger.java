// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer:exoplayer-core), not served in a matching version: only the members the app calls.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/** As in 2.8, the logger listens to the player, the audio renderer, metadata and media sources. */
public class EventLogger implements Player.EventListener, AudioRendererEventListener, MetadataOutput,
        MediaSourceEventListener {
    public EventLogger(MappingTrackSelector trackSelector) {
    }
}
