package net.lantetix.phone.util;

import net.lantetix.phone.config.ShowcaseKeys;

public final class PageTypeSwitchMap {
    // maps each page's ordinal to its switch case index
    public static final int[] $SwitchMap$net$lantetix$phone$config$PageCodes$Page = new int[ShowcaseKeys.ShowcaseSection.values().length];

    static {
        $SwitchMap$net$lantetix$phone$config$PageCodes$Page[ShowcaseKeys.ShowcaseSection.NEWS_LIST.ordinal()] = 1;
        $SwitchMap$net$lantetix$phone$config$PageCodes$Page[ShowcaseKeys.ShowcaseSection.NEWS_CONTENT.ordinal()] = 2;
        $SwitchMap$net$lantetix$phone$config$PageCodes$Page[ShowcaseKeys.ShowcaseSection.TV_WALL.ordinal()] = 3;
        $SwitchMap$net$lantetix$phone$config$PageCodes$Page[ShowcaseKeys.ShowcaseSection.VIDEO_CHANNEL.ordinal()] = 4;
        $SwitchMap$net$lantetix$phone$config$PageCodes$Page[ShowcaseKeys.ShowcaseSection.PROFILE.ordinal()] = 5;
    }
}
