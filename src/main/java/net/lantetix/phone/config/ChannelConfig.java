/*
 * Holds static lookup tables for channels: lists of single-letter codes, maps from letter codes
 * and channel numbers to a canonical code, drawable ids for channel icons, and numeric channel ids
 * chosen by environment. Every field is public static final and is filled by an anonymous-subclass
 * initializer block when the class loads. The final modifier fixes only the reference, so any
 * caller can still change the shared contents. channelIcons and channelIdsByEnv both hold 24
 * entries and are read in parallel by position 0 to 23.
 */
package net.lantetix.phone.config;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.lantetix.ETStarCN.R;

/**
 * 頻道設定
 */

public class ChannelConfig {


    /**
     * Only keys 1 and 5 are present, each mapped to the same number as a short. SparseArray.get
     * returns null for any other key, so callers must handle null before unboxing.
     */
    public static final SparseArray<Short> channelWeights = new SparseArray<Short>() {{
        put(1, (short) 1);
        put(5, (short) 5);
    }};

    /**
     * Arrays.asList returns fixed-size lists: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> videoCategoryCodes = Arrays.asList("i", "j", "k", "l");
    public static final List<String> newsCategoryCodes = Arrays.asList("e", "f", "g", "h", "o", "p");
    public static final List<String> liveHouseTags = Arrays.asList("Livehousein");
    public static final List<String> memberCategoryCodes = Arrays.asList("a", "i", "j", "k", "l", "m", "n", "p");
    public static final List<String> topicCodes = Arrays.asList("a", "i", "o");
    public static final List<String> bannerCodes = Arrays.asList("a", "o");
    public static final List<String> streamCodes = Arrays.asList("j", "k", "l");
    /**
     * The elements are boxed Short values, so lookups must pass a Short. For example, contains(1)
     * boxes the 1 to an Integer, which never equals a Short, and returns false.
     */
    public static final List<Short> shortChannelIds = Arrays.asList((short) 0, (short) 1, (short) 2, (short) 6);

    /**
     * Folds each code to a canonical one: "b", "c", "o" and "p" become "a", while "i" through "n"
     * map to themselves. A code not listed, such as "e", gets null.
     */
    public static final HashMap<String, String> codeAliases = new HashMap<String, String>(11) {{
        put("a", "a");
        put("b", "a");
        put("c", "a");
        put("i", "i");
        put("j", "j");
        put("k", "k");
        put("l", "l");
        put("m", "m");
        put("n", "n");
        put("o", "a");
        put("p", "a");
    }};

    /**
     * Keys run from 1 to 17 with 12 absent, so get(12) returns null. As an example, 13 gives "o",
     * which codeAliases then folds to "a".
     */
    public static final HashMap<Integer, String> channelCodeNames = new HashMap<Integer, String>(16) {{
        put(1, "a");
        put(2, "a");
        put(3, "l");
        put(4, "j");
        put(5, "j");
        put(6, "k");
        put(7, "k");
        put(8, "k");
        put(9, "i");
        put(10, "i");
        put(11, "a");
        put(13, "o");
        put(14, "a");
        put(15, "a");
        put(16, "a");
        put(17, "a");
    }};

    /**
     * add(index, value) with ascending indexes acts as an append. An index above the current size
     * would throw IndexOutOfBoundsException.
     */
    public static final ArrayList<Integer> selectedChannelIcons = new ArrayList<Integer>(5) {{
        add(0, R.drawable.selected_channel_1);
        add(1, R.drawable.selected_channel_2);
        add(2, R.drawable.selected_channel_3);
        add(3, R.drawable.selected_channel_4);
        add(4, R.drawable.selected_channel_5);

    }};

    /**
     * Position n here matches position n in channelIdsByEnv, so both lists must be reordered or
     * extended together.
     */
    public static final ArrayList<Integer> channelIcons = new ArrayList<Integer>(24) {{
        add(0, R.drawable.ic_channel_real_time);
        add(1, R.drawable.ic_channel_popular);
        add(2, R.drawable.ic_channel_entertainment);
        add(3, R.drawable.ic_channel_lemon);
        add(4, R.drawable.ic_channel_life);
        add(5, R.drawable.ic_channel_pet);
        add(6, R.drawable.ic_channel_society);
        add(7, R.drawable.ic_channel_politics);
        add(8, R.drawable.ic_channel_sport);
        add(9, R.drawable.ic_channel_international);
        add(10, R.drawable.ic_channel_military);
        add(11, R.drawable.ic_channel_china);
        add(12, R.drawable.ic_channel_consumption);
        add(13, R.drawable.ic_channel_health);
        add(14, R.drawable.ic_channel_travel);
        add(15, R.drawable.ic_channel_newness);
        add(16, R.drawable.ic_channel_finance);
        add(17, R.drawable.ic_channel_estate);
        add(18, R.drawable.ic_channel_game);
        add(19, R.drawable.ic_channel_3c);
        add(20, R.drawable.ic_channel_forum);
        add(21, R.drawable.ic_channel_sex);
        add(22, R.drawable.ic_channel_car);
        add(23, R.drawable.ic_channel_parenting);

    }};

    // channel ids differ per API server environment
    public static final ArrayList<Integer> channelIdsByEnv = new ArrayList<Integer>(24) {{
        // Both sides of each equals are literals, so only this first branch runs. The other
        // branches take effect only if the left-hand string is changed.
        if ("online".equals("online")) {
            add(0, 56);
            add(1, 57);
            add(2, 58);
            add(3, 73);
            add(4, 59);
            add(5, 60);
            add(6, 61);
            add(7, 62);
            add(8, 63);
            add(9, 64);
            add(10, 215);
            add(11, 65);
            add(12, 66);
            add(13, 74);
            add(14, 70);
            add(15, 68);
            add(16, 69);
            add(17, 75);
            add(18, 67);
            add(19, 71);
            add(20, 72);
            add(21, 78);
            add(22, 79);
            add(23, 202);

        } else if ("online".equals("beta")) {
            add(0, 59);
            add(1, 60);
            add(2, 61);
            add(3, 76);
            add(4, 62);
            add(5, 63);
            add(6, 64);
            add(7, 65);
            add(8, 66);
            add(9, 67);
            add(10, 81);
            add(11, 68);
            add(12, 69);
            add(13, 77);
            add(14, 70);
            add(15, 71);
            add(16, 72);
            add(17, 78);
            add(18, 73);
            add(19, 74);
            add(20, 75);
            add(21, 79);
            // -1 fills positions 22 and 23 so the list keeps 24 entries and stays aligned by index
            // with channelIcons.
            add(22, -1);
            add(23, -1);
        } else if ("online".equals("uat")) {
            add(0, 59);
            add(1, 60);
            add(2, 61);
            add(3, 76);
            add(4, 62);
            add(5, 63);
            add(6, 64);
            add(7, 65);
            add(8, 66);
            add(9, 67);
            // Position 10 holds -1 here; it still takes up its slot, so later positions keep their
            // alignment.
            add(10, -1);
            add(11, 68);
            add(12, 69);
            add(13, 77);
            add(14, 70);
            add(15, 71);
            add(16, 72);
            add(17, 78);
            add(18, 73);
            add(19, 74);
            add(20, 75);
            add(21, 79);
            add(22, -1);
            add(23, 81);
        }
    }};
}
