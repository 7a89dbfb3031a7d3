// Stand-in for the online radio SDK's HumanRecommendCategory: a recommended entry, under its own
// name, that points at one category.
package com.ximalaya.ting.android.opensdk.model.category;

public class HumanRecommendCategory {

    private long categoryId;
    private String categoryName;

    public HumanRecommendCategory(long categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
