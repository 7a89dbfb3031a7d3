// Stand-in for the online radio SDK's HumanRecommendCategoryList: every recommended entry.
package com.ximalaya.ting.android.opensdk.model.category;

import java.util.ArrayList;
import java.util.List;

public class HumanRecommendCategoryList {

    private ArrayList<HumanRecommendCategory> categories;

    public HumanRecommendCategoryList(ArrayList<HumanRecommendCategory> categories) {
        this.categories = categories;
    }

    public List<HumanRecommendCategory> getCategories() {
        return categories;
    }
}
