/*
 * Each array lists the actions that one kind of receiver handles. LocalBroadcastHelper.register
 * adds every string of the array to a single IntentFilter, so the receiver fires on any of them.
 */
package net.lantetix.phone.helper;

/**
 * The local broadcast events each receiver listens to, for LocalBroadcastHelper.register and
 * unregister.
 */
public class EventIds
{
    public static final String[] navigationEvents = new String[]{
            "event_id_update_navi_event",
            "event_id_ch_subscription_mode_changed",
            "event_id_next_live_time"
    };
    public static final String[] adultMaskEvents = new String[]{
            "event_id_close_adult_mask",
            "event_id_close_adult_mask_temporarily"
    };
    /**
     * Holds the same two actions as adultMaskEvents, in a separate array.
     */
    public static final String[] adultMaskTemporaryEvents = new String[]{
            "event_id_close_adult_mask",
            "event_id_close_adult_mask_temporarily"
    };
    /**
     * The two adult-mask actions plus the font scale change.
     */
    public static final String[] adultMaskAndFontEvents = new String[]{
            "event_id_close_adult_mask",
            "event_id_close_adult_mask_temporarily",
            "event_id_font_scale_changed"
    };
    public static final String[] cmTokenEvents = new String[]{
            "event_id_cm_token_registered"
    };
    public static final String[] settingsPermissionEvents = new String[]{
            "event_id_settings_permission"
    };
    public static final String[] FOCUS_EVENTS = new String[]{
            "event_id_focus_on_playing_list"
    };
    /**
     * Both actions go into one filter, so the receiver gets either one and must tell them apart by
     * the intent's action.
     */
    public static final String[] foregroundEvents = new String[]{
            "event_id_into_foreground",
            "event_id_go_to_top"
    };
    public static final String[] settingsTabEvents = new String[]{
            "event_id_click_tab_settings",
            "event_id_on_back_pressed"
    };
}
