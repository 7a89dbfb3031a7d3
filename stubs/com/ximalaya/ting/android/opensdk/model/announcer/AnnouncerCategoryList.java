// Stand-in for the online radio SDK's AnnouncerCategoryList: every announcer category.
package com.ximalaya.ting.android.opensdk.model.announcer;

import java.util.ArrayList;
import java.util.List;

public class AnnouncerCategoryList {

    private ArrayList<AnnouncerCategory> list;

    public AnnouncerCategoryList(ArrayList<AnnouncerCategory> list) {
        this.list = list;
    }

    public List<AnnouncerCategory> getList() {
        return list;
    }
}
