/*
 * Reports playback milestones t0 to t4 through the ActionReporter as progress crosses 0.0001,
 * 0.25, 0.5, 0.75 and 0.95, filling in any milestones skipped by a jump. lastLevel holds the
 * highest level already reported for the current item, so a milestone is not reported twice until
 * reset() clears it. reportState maps a state value to a watch-time action. getPercent only
 * computes a percentage bucket and never reads or changes lastLevel.
 */
package net.lantetix.phone.mvp.model;

public class PlaybackProgressTracker extends BaseModel implements ProgressTracker {
    // 各進度層級回報的字串
    private static final String[] TAGS = { "t0", "t1", "t2", "t3", "t4" };
    private net.lantetix.phone.mvp.model.api.ActionReporter api;
    private Integer lastLevel;

    public PlaybackProgressTracker(String logTag, net.lantetix.phone.mvp.model.api.ActionReporter api) {
        super(logTag);
        this.api = api;
    }

    /**
     * 播放進度跨越 0.0001 / 0.25 / 0.5 / 0.75 / 0.95 時, 依序回報尚未回報過的 t0 ~ t4
     *
     * @param file         影/音檔名
     * @param id           識別檔案的編號
     * @param progress     目前播放進度
     * @param lastProgress 上次播放進度
     */
    @Override
    public void reportProgress(String file, long id, float progress, float lastProgress) {
        // The checks run from the highest threshold down, so only the highest threshold crossed is
        // kept. A jump from 0.1 to 0.8 gives level 3.
        Integer level = null;
        if (progress >= 0.95f && lastProgress < 0.95f) {
            level = 4; // t4
        } else if (progress >= 0.75f && lastProgress < 0.75f) {
            level = 3; // t3
        } else if (progress >= 0.5f && lastProgress < 0.5f) {
            level = 2; // t2
        } else if (progress >= 0.25f && lastProgress < 0.25f) {
            level = 1; // t1
        } else if (progress >= 0.0001f && lastProgress < 0.0001f) {
            level = 0; // t0
        }
        // A level at or below lastLevel reports nothing, so seeking back and crossing a threshold
        // again does not repeat a tag. Example: with lastLevel 1 and a new level 3, the loop
        // reports t2 then t3. With lastLevel null, it starts at t0.
        if (level != null && (lastLevel == null || level > lastLevel)) {
            int from = lastLevel == null ? 0 : lastLevel + 1;
            lastLevel = level;
            for (int i = from; i <= level; i++) {
                String tag = TAGS[i];
                api.reportComment(id, tag);
            }
        }
    }

    /**
     * 回報播放狀態, 狀態為 1 時回報 2, 否則回報 1
     *
     * @param file  影/音檔名
     * @param id    識別檔案的編號
     * @param state 狀態號碼
     */
    @Override
    public void reportState(String file, long id, short state) {
        // State 1 maps to action 2; every other state, including 0 and negative values, maps to
        // action 1.
        int action = state == 1 ? 2 : 1;
        api.reportWatchTime(id, action);
    }

    /**
     * 回傳播放進度跨越的百分比門檻
     *
     * @param progress 播放進度
     * @return 百分比數字 0, 10, 20, ..., 100, 未跨越任何門檻時為 null
     */
    @Override
    public Long getPercent(float progress, float lastProgress) {
        // Only the highest bucket crossed is returned. Moving from 0.45 to 0.65 returns 60, not
        // 50. Reaching 0.95 counts as 100.
        if (progress >= 0.95f && lastProgress < 0.95f) {
            return 100L;
        } else if (progress >= 0.9f && lastProgress < 0.9f) {
            return 90L;
        } else if (progress >= 0.8f && lastProgress < 0.8f) {
            return 80L;
        } else if (progress >= 0.7f && lastProgress < 0.7f) {
            return 70L;
        } else if (progress >= 0.6f && lastProgress < 0.6f) {
            return 60L;
        } else if (progress >= 0.5f && lastProgress < 0.5f) {
            return 50L;
        } else if (progress >= 0.4f && lastProgress < 0.4f) {
            return 40L;
        } else if (progress >= 0.3f && lastProgress < 0.3f) {
            return 30L;
        } else if (progress >= 0.2f && lastProgress < 0.2f) {
            return 20L;
        } else if (progress >= 0.1f && lastProgress < 0.1f) {
            return 10L;
        } else if (progress >= 0.0001f && lastProgress < 0.0001f) {
            return 0L;
        }
        return null;
    }

    @Override
    public void reset() {
        // After reset, the next crossing is reported again starting from t0.
        lastLevel = null;
    }
}
