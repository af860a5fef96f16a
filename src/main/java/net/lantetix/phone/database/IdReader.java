/*
 * Reads the list of long ids stored for a main and sub category pair.
 */
package net.lantetix.phone.database;

import java.util.List;

public interface IdReader {
    List<Long> readIds(short mainCategory, short subCategory);
}
