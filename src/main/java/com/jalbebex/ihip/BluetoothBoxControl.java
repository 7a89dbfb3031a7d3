package com.jalbebex.ihip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Media button receiver that MainActivity registers by ComponentName. Each key press becomes the
 * "com.house.lamp.musicservicecommand" broadcast that MainActivity.MusicControlBroadcast handles.
 */
public class BluetoothBoxControl extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the press is sent on, so one key press gives one command.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        String command;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                command = "play-pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                command = "play";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                command = "pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = "next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = "pre";
                break;
            default:
                return;
        }
        Intent commandIntent = new Intent("com.house.lamp.musicservicecommand");
        commandIntent.putExtra("command", command);
        context.sendBroadcast(commandIntent);
    }
}
