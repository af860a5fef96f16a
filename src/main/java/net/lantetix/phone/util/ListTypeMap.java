package net.lantetix.phone.util;

/**
 * Ordinal lookup tables used when switching over {@link FeatureRouter.FeatureType}.
 */
@SuppressWarnings("WeakerAccess")
public final class ListTypeMap {

    /**
     * Indexed by PageType ordinal. Types not assigned below keep the default 0, so they match no
     * case value.
     */
    public static final int[] $SwitchMap$net$lantetix$phone$util$PageUtils$PageType = new int[FeatureRouter.FeatureType.values().length];
    /**
     * Final with no initializer, so it is assigned exactly once in the static block. It maps only
     * the first three types.
     */
    public static final int[] $SwitchMap$net$lantetix$phone$util$PageUtils$PageType$;

    static {
        // Ordinals are read when the class initializes, so reordering PageType constants cannot
        // shift these entries. The values 1 to 19 must stay distinct and nonzero.
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.NEWS_LIST.ordinal()] = 1;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.ALBUM_LIST.ordinal()] = 2;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.SIGNING_BOARD.ordinal()] = 3;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.LIVE_LIST.ordinal()] = 4;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.VIDEO_CHANNEL.ordinal()] = 5;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.TV_WALL.ordinal()] = 6;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.INVOICE.ordinal()] = 7;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.LIVE_CONTENT.ordinal()] = 8;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.VIDEO_CONTENT.ordinal()] = 9;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.NEWS_CONTENT.ordinal()] = 10;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.INSIDE.ordinal()] = 11;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.OUTSIDE.ordinal()] = 12;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.BOOKMARK.ordinal()] = 13;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.SETTINGS.ordinal()] = 14;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.PHOTO_LIST.ordinal()] = 15;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.COVERAGE.ordinal()] = 16;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.NATIVE_EVENT.ordinal()] = 17;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.SINGLE_NEWS_CHANNEL.ordinal()] = 18;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType[FeatureRouter.FeatureType.SINGLE_VIDEO_CHANNEL.ordinal()] = 19;
        // This second table holds only NEWS_LIST, ALBUM_LIST and SIGNING_BOARD. Every other
        // ordinal reads 0.
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType$ = new int[FeatureRouter.FeatureType.values().length];
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType$[FeatureRouter.FeatureType.NEWS_LIST.ordinal()] = 1;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType$[FeatureRouter.FeatureType.ALBUM_LIST.ordinal()] = 2;
        $SwitchMap$net$lantetix$phone$util$PageUtils$PageType$[FeatureRouter.FeatureType.SIGNING_BOARD.ordinal()] = 3;
    }
}
