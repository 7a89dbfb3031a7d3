// Stand-in for the online radio SDK's AnnouncerCategory: a group of announcers.
package com.ximalaya.ting.android.opensdk.model.announcer;

public class AnnouncerCategory {

    private long id;
    private String vcategoryName;

    public AnnouncerCategory(long id, String vcategoryName) {
        this.id = id;
        this.vcategoryName = vcategoryName;
    }

    public long getId() {
        return id;
    }

    public String getVcategoryName() {
        return vcategoryName;
    }
}
