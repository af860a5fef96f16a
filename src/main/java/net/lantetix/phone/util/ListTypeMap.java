package net.lantetix.phone.util;

/**
 * Ordinal lookup tables used when switching over {@link FeatureRouter.FeatureType}.
 */
@SuppressWarnings("WeakerAccess")
public final class ListTypeMap {

    /**
     * Indexed by FeatureType ordinal. Types not assigned below keep the default 0, so they match no
     * case value.
     */
    public static final int[] FEATURE_TYPE_CASES = new int[FeatureRouter.FeatureType.values().length];
    /**
     * Final with no initializer, so it is assigned exactly once in the static block. It maps only
     * the first three types.
     */
    public static final int[] LIST_FEATURE_TYPE_CASES;

    static {
        // Ordinals are read when the class initializes, so reordering FeatureType constants cannot
        // shift these entries. The values 1 to 19 must stay distinct and nonzero.
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.NEWS_LIST.ordinal()] = 1;
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.ALBUM_LIST.ordinal()] = 2;
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.SIGNING_BOARD.ordinal()] = 3;
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.LIVE_LIST.ordinal()] = 4;
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.VIDEO_CHANNEL.ordinal()] = 5;
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.TV_WALL.ordinal()] = 6;
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.INVOICE.ordinal()] = 7;
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.LIVE_CONTENT.ordinal()] = 8;
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.VIDEO_CONTENT.ordinal()] = 9;
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.NEWS_CONTENT.ordinal()] = 10;
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.INSIDE.ordinal()] = 11;
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.OUTSIDE.ordinal()] = 12;
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.BOOKMARK.ordinal()] = 13;
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.SETTINGS.ordinal()] = 14;
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.PHOTO_LIST.ordinal()] = 15;
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.COVERAGE.ordinal()] = 16;
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.NATIVE_EVENT.ordinal()] = 17;
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.SINGLE_NEWS_CHANNEL.ordinal()] = 18;
        FEATURE_TYPE_CASES[FeatureRouter.FeatureType.SINGLE_VIDEO_CHANNEL.ordinal()] = 19;
        // This second table holds only NEWS_LIST, ALBUM_LIST and SIGNING_BOARD. Every other
        // ordinal reads 0.
        LIST_FEATURE_TYPE_CASES = new int[FeatureRouter.FeatureType.values().length];
        LIST_FEATURE_TYPE_CASES[FeatureRouter.FeatureType.NEWS_LIST.ordinal()] = 1;
        LIST_FEATURE_TYPE_CASES[FeatureRouter.FeatureType.ALBUM_LIST.ordinal()] = 2;
        LIST_FEATURE_TYPE_CASES[FeatureRouter.FeatureType.SIGNING_BOARD.ordinal()] = 3;
    }
}
