/*
 * Turns codes and enum values into label strings taken from string resources. Each method looks up
 * IEtStringRes through ProviderRegistry.INSTANCE at call time, so the strings follow the current
 * resources. Unknown codes give an empty string rather than null, as the @NonNull results promise.
 * getVideoEventLabel combines a video type name and an action name into one "type-action" label,
 * and joinNonEmpty joins values with slashes.
 */
package net.lantetix.phone.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.PlayerEventCodes;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.provider.IEtStringRes;

public class GaUtil {

    @NonNull
    public static String getMenuTypeName(String type) {
        IEtStringRes resourceProvider = ProviderRegistry.INSTANCE.getStringRes();
        String typeName;
        if ("a".equals(type)) {
            typeName = resourceProvider.getString(R.string.ga_menu_type_a);
        } else if ("b".equals(type)) {
            typeName = resourceProvider.getString(R.string.ga_menu_type_b);
        } else if ("c".equals(type)) {
            typeName = resourceProvider.getString(R.string.ga_menu_type_c);
        } else if ("d".equals(type)) {
            typeName = resourceProvider.getString(R.string.ga_menu_type_d);
        } else if ("e".equals(type)) {
            typeName = resourceProvider.getString(R.string.ga_menu_type_e);
        } else if ("f".equals(type)) {
            typeName = resourceProvider.getString(R.string.ga_menu_type_f);
        } else if ("g".equals(type)) {
            typeName = resourceProvider.getString(R.string.ga_menu_type_g);
        } else if ("h".equals(type)) {
            typeName = resourceProvider.getString(R.string.ga_menu_type_h);
        } else if ("i".equals(type)) {
            typeName = resourceProvider.getString(R.string.ga_menu_type_i);
        } else if ("j".equals(type)) {
            typeName = resourceProvider.getString(R.string.ga_menu_type_j);
        } else if ("k".equals(type)) {
            typeName = resourceProvider.getString(R.string.ga_menu_type_k);
        } else if ("l".equals(type)) {
            typeName = resourceProvider.getString(R.string.ga_menu_type_l);
        } else if ("m".equals(type)) {
            typeName = resourceProvider.getString(R.string.ga_menu_type_m);
        } else if ("n".equals(type)) {
            typeName = resourceProvider.getString(R.string.ga_menu_type_n);
        } else if ("o".equals(type)) {
            typeName = resourceProvider.getString(R.string.ga_menu_type_o);
        } else if ("p".equals(type)) {
            typeName = resourceProvider.getString(R.string.ga_menu_type_p);
        } else {
            // Uppercase letters, longer strings and null all end here: the result is an empty
            // string and a warning is logged.
            typeName = "";
            Logger.logWarn("GaUtil", "[type2Name] unknown type: ", type);
        }
        return typeName;
    }

    @NonNull
    public static String getVideoTypeName(short videoType) {
        // Only 0, 1, 2 and 100 have names; for example 3 or -1 gives "".
        IEtStringRes resourceProvider = ProviderRegistry.INSTANCE.getStringRes();
        String videoTypeName;
        switch (videoType) {
            case 0:
                videoTypeName = resourceProvider.getString(R.string.ga_video_type_video);
                break;
            case 1:
                videoTypeName = resourceProvider.getString(R.string.ga_video_type_live);
                break;
            case 2:
                videoTypeName = resourceProvider.getString(R.string.ga_video_type_playback);
                break;
            case 100:
                videoTypeName = resourceProvider.getString(R.string.ga_video_type_audio);
                break;
            default:
                videoTypeName = "";
                break;
        }
        return videoTypeName;
    }

    @NonNull
    public static String getVideoEventName(short videoType, @NonNull PlayerEventCodes.PlayerEvent event) {
        // Passes a null subLabel, so a PLAY_PROGRESS label is formatted with a null argument.
        return getVideoEventLabel(videoType, event, null);
    }

    @NonNull
    public static String getVideoEventLabel(short videoType, @NonNull PlayerEventCodes.PlayerEvent event, @Nullable String subLabel) {
        IEtStringRes resourceProvider = ProviderRegistry.INSTANCE.getStringRes();
        // Computed before the switch, so an unknown video type still yields a label with an empty
        // type part.
        String videoTypeName = getVideoTypeName(videoType);
        String action;
        switch (event) {
            case START_PLAY:
                action = resourceProvider.getString(R.string.ga_video_action_start_play);
                break;
            case COMPLETE_PLAY:
                action = resourceProvider.getString(R.string.ga_video_action_complete_play);
                break;
            case PLAY:
                action = resourceProvider.getString(R.string.ga_video_action_play);
                break;
            case CONTINUE_PLAY:
                action = resourceProvider.getString(R.string.ga_video_action_continue_play);
                break;
            case VIDEO_PLAYING:
                action = resourceProvider.getString(R.string.ga_video_action_video_playing);
                break;
            case PAUSE:
                action = resourceProvider.getString(R.string.ga_video_action_pause);
                break;
            case FULL_SCREEN:
                action = resourceProvider.getString(R.string.ga_video_action_full_screen);
                break;
            case EXIT_FULL_SCREEN:
                action = resourceProvider.getString(R.string.ga_video_action_exit_full_screen);
                break;
            case SHARE:
                action = resourceProvider.getString(R.string.ga_video_action_share);
                break;
            case SEEK:
                action = resourceProvider.getString(R.string.ga_video_action_seek);
                break;
            case PORTRAIT:
                action = resourceProvider.getString(R.string.ga_video_action_portrait);
                break;
            case LANDSCAPE:
                action = resourceProvider.getString(R.string.ga_video_action_landscape);
                break;
            case DANMAKU_ON:
                action = resourceProvider.getString(R.string.ga_video_action_danmaku_on);
                break;
            case DANMAKU_OFF:
                action = resourceProvider.getString(R.string.ga_video_action_danmaku_off);
                break;
            case RETRY:
                action = resourceProvider.getString(R.string.ga_video_action_retry);
                break;
            case SOUND_ON:
                action = resourceProvider.getString(R.string.ga_video_action_sound_on);
                break;
            case SOUND_OFF:
                action = resourceProvider.getString(R.string.ga_video_action_sound_off);
                break;
            case PREV_VIDEO:
                action = resourceProvider.getString(R.string.ga_video_action_prev_video);
                break;
            case NEXT_VIDEO:
                action = resourceProvider.getString(R.string.ga_video_action_next_video);
                break;
            case PLAY_PROGRESS:
                action = resourceProvider.getString(R.string.ga_video_action_play_progress);
                // PLAY_PROGRESS is the only event whose resource is used as a format pattern,
                // filled with subLabel using the default locale.
                action = String.format(action, subLabel);
                break;
            case VIDEO_TITLE:
                action = resourceProvider.getString(R.string.ga_video_action_video_title);
                break;
            case GO_TO_CHAT_ROOM:
                action = resourceProvider.getString(R.string.ga_video_action_go_to_chat_room);
                break;
            case RELATED_VIDEOS:
                action = resourceProvider.getString(R.string.ga_video_action_related_videos);
                break;
            case REMIND_ON:
                action = resourceProvider.getString(R.string.ga_video_action_remind_on);
                break;
            case REMIND_OFF:
                action = resourceProvider.getString(R.string.ga_video_action_remind_off);
                break;
            case PLAY_TIME:
                action = resourceProvider.getString(R.string.ga_video_action_play_time);
                break;
            default:
                action = "";
                break;
        }
        // The hyphen is always written: type 2 with an event that has no case gives the playback
        // name followed by "-" and nothing, and an unknown type with an unknown event gives just
        // "-".
        return String.format("%s-%s", videoTypeName, action);
    }

    @NonNull
    public static String getFontScaleName(int customSize) {
        // 1, 2 and 3 map to medium, large and extra large; every other value, including 0 and
        // negative numbers, maps to small.
        IEtStringRes resourceProvider = ProviderRegistry.INSTANCE.getStringRes();
        String itemName;
        switch (customSize) {
            case 1:
                itemName = resourceProvider.getString(R.string.ga_font_scale_medium);
                break;
            case 2:
                itemName = resourceProvider.getString(R.string.ga_font_scale_large);
                break;
            case 3:
                itemName = resourceProvider.getString(R.string.ga_font_scale_xlarge);
                break;
            default:
                itemName = resourceProvider.getString(R.string.ga_font_scale_small);
                break;
        }
        return itemName;
    }

    /**
     * Joins the elements with "/". Empty strings are written as null; other elements are
     * appended as they are.
     *
     * @param list list of elements that should be joined
     * @return joined string, or null if there are no elements
     */
    @Nullable
    public static String joinNonEmpty(Object... list) {
        if (list.length == 0) {
            // Zero arguments return null rather than an empty string.
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        Object obj = list[0];
        // The first element is written with no leading separator. StringBuilder writes a null
        // Object as the text "null", so ("a", "", 3) gives "a/null/3", and a null element gives
        // "null" too.
        stringBuilder.append(obj instanceof String && TextUtils.isEmpty((String) obj) ? null : obj);

        for (int i = 1; i < list.length; i++) {
            obj = list[i];
            if (obj instanceof String && TextUtils.isEmpty((String) obj)) {
                obj = null;
            }
            // Each later element adds one separator before it, so n elements produce n - 1
            // slashes.
            stringBuilder.append("/").append(obj);
        }

        return stringBuilder.toString();
    }
}
