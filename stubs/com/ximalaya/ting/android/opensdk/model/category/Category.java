// Stand-in for the online radio SDK's Category: a category that albums belong to.
package com.ximalaya.ting.android.opensdk.model.category;

public class Category {

    private long id;
    private String categoryName;

    public Category(long id, String categoryName) {
        this.id = id;
        this.categoryName = categoryName;
    }

    public long getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
