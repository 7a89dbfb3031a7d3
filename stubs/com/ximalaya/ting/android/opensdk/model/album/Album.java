// Stand-in for the online radio SDK's Album: one album of the catalogue CommonRequest reads.
package com.ximalaya.ting.android.opensdk.model.album;

public class Album {

    private long id;
    private String albumTitle;
    private String coverUrlLarge;

    public Album(long id, String albumTitle, String coverUrlLarge) {
        this.id = id;
        this.albumTitle = albumTitle;
        this.coverUrlLarge = coverUrlLarge;
    }

    public long getId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }
}
