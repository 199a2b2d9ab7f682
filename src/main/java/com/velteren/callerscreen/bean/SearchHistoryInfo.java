/*
 * Maps the xUtils table SearchHistoryInfo: one row per stored search_tag string, with a
 * database-assigned id.
 */
package com.velteren.callerscreen.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "SearchHistoryInfo")
public class SearchHistoryInfo {
    @Column(name = "id", isId = true, autoGen = true, property = "NOT NULL")
    private int    id;
    /**
     * search_tag carries no unique constraint, so saving the same tag twice yields two rows unless
     * callers check first.
     */
    @Column(name = "search_tag")
    private String search_tag;

    public int getId() {
        return id;
    }

    public String getSearch_tag() {
        return search_tag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSearch_tag(String search_tag) {
        this.search_tag = search_tag;
    }

    @Override
    public String toString() {
        return "SearchHistoryInfo{" +
                "id=" + id +
                ", search_tag='" + search_tag + '\'' +
                '}';
    }
}
