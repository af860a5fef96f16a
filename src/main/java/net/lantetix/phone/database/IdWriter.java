/*
 * Stores a list of long ids under a main and sub category pair.
 */
package net.lantetix.phone.database;

import java.util.List;

public interface IdWriter {
    void writeIds(short mainCategory, short subCategory, List<Long> ids);
}
