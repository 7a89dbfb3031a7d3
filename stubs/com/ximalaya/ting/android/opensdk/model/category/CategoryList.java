// Stand-in for the online radio SDK's CategoryList: every category.
package com.ximalaya.ting.android.opensdk.model.category;

import java.util.ArrayList;
import java.util.List;

public class CategoryList {

    private ArrayList<Category> categories;

    public CategoryList(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
