/*
 * Holds one page request for message queries, created only through Builder because the constructor
 * is private. It carries a page size, a page index that starts at 1, optional start and end dates,
 * and a sort order string. The builder's setters return the builder for chaining and keep the
 * previous value when given one out of range.
 */
package io.privobex.android.sdk.messaging.query;

public class PageConfig {
    private int pageSize;
    private int pageIndex;
    private Long startDate;
    private Long endDate;
    private String desc;

    private PageConfig(int pageSize, int pageIndex, Long startDate, Long endDate, String desc) {
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
        this.startDate = startDate;
        this.endDate = endDate;
        this.desc = desc;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public Long getStartDate() {
        return this.startDate;
    }

    public Long getEndDate() {
        return this.endDate;
    }

    /**
     * Returns the sort order string from the field named desc, which is desc by default.
     */
    public String getSortOrder() {
        return this.desc;
    }

    public static final class Builder {
        private int pageSize = 10;
        private int pageIndex = 1;
        private Long startDate;
        private Long endDate;
        /**
         * Sort order, "desc" unless changed.
         */
        private String desc = "desc";

        // Values outside 1..100 are ignored and the previous size is kept.
        public Builder setPageSize(int pageSize) {
            if (pageSize >= 1 && pageSize <= 100) {
                this.pageSize = pageSize;
            }
            return this;
        }

        // Values below 1 are ignored and the previous index is kept.
        public Builder setPageIndex(int pageIndex) {
            if (pageIndex >= 1) {
                this.pageIndex = pageIndex;
            }
            return this;
        }

        /**
         * Copies the builder's current values, so setPageSize(0) followed by build gives a page
         * size of 10.
         */
        public PageConfig build() {
            return new PageConfig(this.pageSize, this.pageIndex, this.startDate, this.endDate, this.desc);
        }
    }
}
