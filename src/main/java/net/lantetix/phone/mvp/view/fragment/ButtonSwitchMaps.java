/*
 * Maps each VideoPlaybackView.ControlType ordinal to a small case number starting at 1, so a
 * switch can branch on a plain int instead of the enum. Any constant not set in the static block
 * keeps the array default of 0. Every table is sized from values().length, so a new constant still
 * has a slot and maps to 0.
 */
package net.lantetix.phone.mvp.view.fragment;

import net.lantetix.phone.mvp.view.etview.VideoPlaybackView;

// Ordinal lookup tables used when switching on VideoPlaybackView.ControlType.
public final class ButtonSwitchMaps {
    /**
     * PLAY through IMAGE get 1 to 9 in declaration order here, e.g. SOUND maps to 4.
     */
    public static final int[] CONTROL_TYPE_MAP = new int[VideoPlaybackView.ControlType.values().length];
    public static final int[] TOGGLE_MAP;
    public static final int[] SECONDARY_TOGGLE_MAP;
    public static final int[] SHARE_MAP;

    static {
        CONTROL_TYPE_MAP[VideoPlaybackView.ControlType.PLAY.ordinal()] = 1;
        CONTROL_TYPE_MAP[VideoPlaybackView.ControlType.SEEK_BAR.ordinal()] = 2;
        CONTROL_TYPE_MAP[VideoPlaybackView.ControlType.FULLSCREEN.ordinal()] = 3;
        CONTROL_TYPE_MAP[VideoPlaybackView.ControlType.SOUND.ordinal()] = 4;
        CONTROL_TYPE_MAP[VideoPlaybackView.ControlType.SHARE.ordinal()] = 5;
        CONTROL_TYPE_MAP[VideoPlaybackView.ControlType.ADULT.ordinal()] = 6;
        CONTROL_TYPE_MAP[VideoPlaybackView.ControlType.BOOKMARK.ordinal()] = 7;
        CONTROL_TYPE_MAP[VideoPlaybackView.ControlType.ERROR_MSG.ordinal()] = 8;
        CONTROL_TYPE_MAP[VideoPlaybackView.ControlType.IMAGE.ordinal()] = 9;
        // FULLSCREEN, SOUND and ADULT map to 1, 2 and 3. All other constants, including PLAY, read
        // 0.
        TOGGLE_MAP = new int[VideoPlaybackView.ControlType.values().length];
        TOGGLE_MAP[VideoPlaybackView.ControlType.FULLSCREEN.ordinal()] = 1;
        TOGGLE_MAP[VideoPlaybackView.ControlType.SOUND.ordinal()] = 2;
        TOGGLE_MAP[VideoPlaybackView.ControlType.ADULT.ordinal()] = 3;
        // Holds the same three entries as TOGGLE_MAP, as a separate array for a second switch
        // site.
        SECONDARY_TOGGLE_MAP = new int[VideoPlaybackView.ControlType.values().length];
        SECONDARY_TOGGLE_MAP[VideoPlaybackView.ControlType.FULLSCREEN.ordinal()] = 1;
        SECONDARY_TOGGLE_MAP[VideoPlaybackView.ControlType.SOUND.ordinal()] = 2;
        SECONDARY_TOGGLE_MAP[VideoPlaybackView.ControlType.ADULT.ordinal()] = 3;
        // Only SHARE is set, to 1, so a switch here has a single case besides the default 0.
        SHARE_MAP = new int[VideoPlaybackView.ControlType.values().length];
        SHARE_MAP[VideoPlaybackView.ControlType.SHARE.ordinal()] = 1;
    }
}
