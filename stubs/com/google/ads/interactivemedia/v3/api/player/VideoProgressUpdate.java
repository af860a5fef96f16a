// Stand-in for the Google IMA SDK 3.10-era API (com.google.ads.interactivemedia.v3), whose served 3.22 does not fit the calls: only the members the app calls; no ads are ever served.
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1L, -1L);

    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }

    /** Seconds. */
    public float getCurrentTime() {
        return currentTimeMs / 1000f;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VideoProgressUpdate)) {
            return false;
        }
        VideoProgressUpdate other = (VideoProgressUpdate) o;
        return currentTimeMs == other.currentTimeMs && durationMs == other.durationMs;
    }

    @Override
    public int hashCode() {
        return (int) (currentTimeMs * 31 + durationMs);
    }
}
