// Stand-in for the online radio SDK's AnnouncerList: one page of announcers and the number of pages.
package com.ximalaya.ting.android.opensdk.model.announcer;

import com.ximalaya.ting.android.opensdk.model.album.Announcer;

import java.util.ArrayList;
import java.util.List;

public class AnnouncerList {

    private ArrayList<Announcer> announcerList;
    private int totalPage;

    public AnnouncerList(ArrayList<Announcer> announcerList, int totalPage) {
        this.announcerList = announcerList;
        this.totalPage = totalPage;
    }

    public List<Announcer> getAnnouncerList() {
        return announcerList;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
