/*
 * Assigns each LoadSource constant a small case number, used to switch on a source by its ordinal.
 */
package net.lantetix.phone;

import net.lantetix.phone.mvp.contract.LoadSourceRepo;

public final class SourceTypeSwitchMap {
    /**
     * The array is sized to the enum, so any ordinal can index it. REMOTE, CACHE and RESOURCE get
     * 1, 2 and 3, and any other constant stays 0.
     */
    public static final int[] $SwitchMap$net$lantetix$phone$mvp$contract$LoadSourceRepo$LoadSource = new int[LoadSourceRepo.LoadSource.values().length];

    static {
        $SwitchMap$net$lantetix$phone$mvp$contract$LoadSourceRepo$LoadSource[LoadSourceRepo.LoadSource.REMOTE.ordinal()] = 1;
        $SwitchMap$net$lantetix$phone$mvp$contract$LoadSourceRepo$LoadSource[LoadSourceRepo.LoadSource.CACHE.ordinal()] = 2;
        $SwitchMap$net$lantetix$phone$mvp$contract$LoadSourceRepo$LoadSource[LoadSourceRepo.LoadSource.RESOURCE.ordinal()] = 3;
    }
}
