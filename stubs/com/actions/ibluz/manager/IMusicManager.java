/*
 * Stand-in for the lamp maker's SDK interface com.actions.ibluz.manager.IMusicManager: plays the
 * tracks on the lamp's card. BluzManager.getMusicManager gives one.
 */
package com.actions.ibluz.manager;

public interface IMusicManager {

    int getPListSize();

    /**
     * Delivers up to count tracks from index start (counting from 1) to the listener later.
     */
    void getPList(int start, int count, BluzManagerData.OnPListEntryReadyListener listener);

    void select(int index);

    void play();

    void pause();

    void next();

    void previous();

    /**
     * Sets the lamp's loop mode without a report back.
     */
    void setLoopMode(int mode);

    /**
     * In milliseconds.
     */
    int getCurrentPosition();

    /**
     * In milliseconds.
     */
    int getDuration();

    void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener);

    void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener);
}
