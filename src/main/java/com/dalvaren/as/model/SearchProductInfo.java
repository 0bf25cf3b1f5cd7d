/*
 * Holds a product-type GUID string and a search key string for a product query; both start as null
 * and are stored as given.
 */
package com.dalvaren.as.model;

// 查询商品
public class SearchProductInfo {
    private String ProductTypeGuid;
    private String SearchKey;

    public String getProductTypeGuid() {
        return ProductTypeGuid;
    }

    public void setProductTypeGuid(String productTypeGuid) {
        ProductTypeGuid = productTypeGuid;
    }

    public String getSearchKey() {
        return SearchKey;
    }

    public void setSearchKey(String searchKey) {
        SearchKey = searchKey;
    }

}
