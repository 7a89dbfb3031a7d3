// Stand-in for the online radio SDK's Track: one playable sound of an album; getPlayUrl is the
// file path or URL XmPlayerManager hands to MediaPlayer.
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;

/**
 * Holds a sound's title, intro, play count, announcer, cover and play path, set once by the
 * constructor and only read afterwards.
 */
public class Track extends PlayableModel {

    private String trackTitle;
    private String trackIntro;
    private int playCount;
    private Announcer announcer;
    private String coverUrlLarge;
    private String playUrl;

    public Track(String trackTitle, String trackIntro, int playCount, Announcer announcer,
            String coverUrlLarge, String playUrl) {
        this.trackTitle = trackTitle;
        this.trackIntro = trackIntro;
        this.playCount = playCount;
        this.announcer = announcer;
        this.coverUrlLarge = coverUrlLarge;
        this.playUrl = playUrl;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getTrackIntro() {
        return trackIntro;
    }

    public int getPlayCount() {
        return playCount;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public String getPlayUrl() {
        return playUrl;
    }
}
