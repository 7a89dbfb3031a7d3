// Stand-in for the online radio SDK's XmPlayerException: a MediaPlayer error (what, extra) or a
// sound that could not be opened, as XmPlayerManager reports it.
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {

    public XmPlayerException(String message) {
        super(message);
    }
}
