/*
 * Holds a lookup from ShowcaseSection ordinals to switch case numbers 1 to 5. The array is sized
 * to the enum, and sections not listed keep 0.
 */
package net.lantetix.phone.util;

import net.lantetix.phone.config.ShowcaseKeys;

public final class PageTypeSwitchMap {
    // maps each page's ordinal to its switch case index
    public static final int[] SHOWCASE_SECTION_CASES = new int[ShowcaseKeys.ShowcaseSection.values().length];

    static {
        // An ordinal is used as the index, so reordering the enum still maps each section
        // correctly.
        SHOWCASE_SECTION_CASES[ShowcaseKeys.ShowcaseSection.NEWS_LIST.ordinal()] = 1;
        SHOWCASE_SECTION_CASES[ShowcaseKeys.ShowcaseSection.NEWS_CONTENT.ordinal()] = 2;
        SHOWCASE_SECTION_CASES[ShowcaseKeys.ShowcaseSection.TV_WALL.ordinal()] = 3;
        SHOWCASE_SECTION_CASES[ShowcaseKeys.ShowcaseSection.VIDEO_CHANNEL.ordinal()] = 4;
        SHOWCASE_SECTION_CASES[ShowcaseKeys.ShowcaseSection.PROFILE.ordinal()] = 5;
    }
}
