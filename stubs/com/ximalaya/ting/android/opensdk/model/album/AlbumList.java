// Stand-in for the online radio SDK's AlbumList: one page of albums and the number of pages.
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.ArrayList;
import java.util.List;

public class AlbumList {

    private ArrayList<Album> albums;
    private int totalPage;

    public AlbumList(ArrayList<Album> albums, int totalPage) {
        this.albums = albums;
        this.totalPage = totalPage;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
