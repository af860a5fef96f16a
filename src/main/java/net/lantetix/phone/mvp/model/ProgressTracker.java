/*
 * Callers pass both the current and the previous progress, so implementations detect threshold
 * crossings from that pair instead of storing the previous value.
 */
package net.lantetix.phone.mvp.model;

/**
 * 依播放進度與播放狀態回報追蹤事件, reset 會清除已回報的進度
 */
public interface ProgressTracker {
    void reportProgress(String file, long id, float progress, float lastProgress);
    void reportState(String file, long id, short playWhenReady);
    Long getPercent(float progress, float lastProgress);
    void reset();
}
