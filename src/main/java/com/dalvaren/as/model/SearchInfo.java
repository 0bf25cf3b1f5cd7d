/*
 * Holds one search key string, null until set.
 */
package com.dalvaren.as.model;

// 查询关键字
public class SearchInfo {
    private String SearchKey;

    public String getSearchKey() {
        return SearchKey;
    }

    public void setSearchKey(String searchKey) {
        SearchKey = searchKey;
    }
}
