// Stand-in for the online radio SDK's Announcer: one announcer of the catalogue CommonRequest reads.
package com.ximalaya.ting.android.opensdk.model.album;

public class Announcer {

    private long announcerId;
    private String nickname;
    private String avatarUrl;

    public Announcer(long announcerId, String nickname, String avatarUrl) {
        this.announcerId = announcerId;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
    }

    public long getAnnouncerId() {
        return announcerId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
