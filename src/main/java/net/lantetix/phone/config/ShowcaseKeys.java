/*
 * Assigns each showcase key string to one content section, and each section carries a single-bit
 * byte value. Because the values are distinct powers of two, several sections can be ORed into one
 * mask and tested with AND.
 */
package net.lantetix.phone.config;

import java.util.HashMap;

/**
 * 標記各 showcase key 所屬的內容區塊。
 */

public class ShowcaseKeys {

    /**
     * The values are 1, 4, 8, 16 and 32, so bit value 2 is unused. A bit at 0x1 << 7 would become
     * negative when cast to byte.
     */
    public enum ShowcaseSection {
        NEWS_LIST((byte)0x1),
        NEWS_CONTENT((byte)(0x1 << 2)),
        TV_WALL((byte)(0x1 << 3)),
        PROFILE((byte)(0x1 << 4)),
        VIDEO_CHANNEL((byte)(0x1 << 5))
        ;

        ShowcaseSection(byte value){
            this.value = value;
        }

        private byte value;

        public byte getValue() {
            return value;
        }
    }

    /**
     * Nine keys map to five sections; get returns null for any key not listed here.
     */
    public static final HashMap<String, ShowcaseSection> keyToSection = new HashMap<String, ShowcaseSection>(9){{
        put("key_showcase_view_list_button",       ShowcaseSection.NEWS_LIST);
        put("key_showcase_view_list_button_fav",   ShowcaseSection.NEWS_LIST);
        put("key_showcase_view_list_gesture",      ShowcaseSection.NEWS_LIST);
        put("key_showcase_view_list_layout",       ShowcaseSection.NEWS_LIST);

        put("key_showcase_view_news_gesture",      ShowcaseSection.NEWS_CONTENT);

        put("key_showcase_view_add_video_channel", ShowcaseSection.VIDEO_CHANNEL);
        put("key_showcase_view_tv_wall_click",     ShowcaseSection.TV_WALL);
        put("key_showcase_view_tv_wall_click_chat", ShowcaseSection.TV_WALL);
        put("key_showcase_member_must_fill",       ShowcaseSection.PROFILE);
    }};


}
