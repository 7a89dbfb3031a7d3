// Stand-in for the online radio SDK's TrackList: one page of an album's tracks and the number of
// pages.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.ArrayList;
import java.util.List;

public class TrackList {

    private ArrayList<Track> tracks;
    private int totalPage;

    public TrackList(ArrayList<Track> tracks, int totalPage) {
        this.tracks = tracks;
        this.totalPage = totalPage;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
