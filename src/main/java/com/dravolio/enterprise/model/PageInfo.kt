/*
 * Tracks a one-based page cursor for paged loading: nextPage advances it, and reset returns it to
 * page one.
 */
package com.dravolio.enterprise.model

class PageInfo {
    var page = 1
    val PAGE_SIZE = 20

    /**
     * 下一页
     */
    fun nextPage() {
        page++
    }

    /**
     * 重新回到第一页
     */
    fun reset() {
        page = 1
    }

    /**
     * 是不是第一页
     */
    fun isFirstPage(): Boolean {
        return page == 1
    }
}
