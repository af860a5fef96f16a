package net.lantetix.phone.util;

import net.lantetix.phone.config.PageCodes;

public final class PageTypeSwitchMap {
    // maps each page's ordinal to its switch case index
    public static final int[] $SwitchMap$net$lantetix$phone$config$PageCodes$Page = new int[PageCodes.Page.values().length];

    static {
        $SwitchMap$net$lantetix$phone$config$PageCodes$Page[PageCodes.Page.NEWS_LIST.ordinal()] = 1;
        $SwitchMap$net$lantetix$phone$config$PageCodes$Page[PageCodes.Page.NEWS_CONTENT.ordinal()] = 2;
        $SwitchMap$net$lantetix$phone$config$PageCodes$Page[PageCodes.Page.TV_WALL.ordinal()] = 3;
        $SwitchMap$net$lantetix$phone$config$PageCodes$Page[PageCodes.Page.VIDEO_CHANNEL.ordinal()] = 4;
        $SwitchMap$net$lantetix$phone$config$PageCodes$Page[PageCodes.Page.PROFILE.ordinal()] = 5;
    }
}
