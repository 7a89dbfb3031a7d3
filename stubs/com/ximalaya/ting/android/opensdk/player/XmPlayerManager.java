// Stand-in for the online radio SDK's XmPlayerManager: plays a list of Tracks (each track's
// getPlayUrl, a file path or URL) with Android's MediaPlayer and reports the player's events to
// the registered IXmPlayerStatusListeners on the main thread, after the call that caused them
// returns. While a sound plays, onPlayProgress is reported every second. At the end of a sound
// the next one in the list plays; after the last one the player reports onPlayStop.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class XmPlayerManager {

    private static final int IDLE = 0;        // nothing loaded (also after an error or a stop)
    private static final int PREPARING = 1;
    private static final int PREPARED = 2;    // loaded and not playing (paused or finished)
    private static final int PLAYING = 3;

    private static final int PROGRESS_INTERVAL_MS = 1000;

    private static XmPlayerManager instance;
    private static Context instanceApp;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<IXmPlayerStatusListener> mListeners = new ArrayList<IXmPlayerStatusListener>();
    private MediaPlayer mMediaPlayer;
    private List<Track> mTracks;
    private int mIndex = -1;
    private int mState = IDLE;
    private boolean mStartWhenPrepared;

    /**
     * One player per app: a new app (each test starts one) gets a player of its own, without the
     * listeners of the app before.
     */
    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null || instanceApp != context.getApplicationContext()) {
            instance = new XmPlayerManager();
            instanceApp = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Creates the MediaPlayer; call it before playing and again after release.
     */
    public void init() {
        if (mMediaPlayer != null) {
            return;
        }
        // Unlike the SDK, whose init connects to a separate player service, this stub only creates
        // a MediaPlayer in the app's own process, so all playing state lives in this object.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mState = PREPARED;
                report(new Event() {
                    @Override
                    void send(IXmPlayerStatusListener listener) {
                        listener.onBufferingStop();
                        listener.onSoundPrepared();
                    }
                });
                if (mStartWhenPrepared) {
                    start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mState = PREPARED;
                mHandler.removeCallbacks(mProgressTicker);
                report(new Event() {
                    @Override
                    void send(IXmPlayerStatusListener listener) {
                        listener.onSoundPlayComplete();
                    }
                });
                if (hasNextSound()) {
                    switchTo(mIndex + 1);
                } else {
                    report(new Event() {
                        @Override
                        void send(IXmPlayerStatusListener listener) {
                            listener.onPlayStop();
                        }
                    });
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new XmPlayerException("MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    report(new Event() {
                        @Override
                        void send(IXmPlayerStatusListener listener) {
                            listener.onBufferingStart();
                        }
                    });
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    report(new Event() {
                        @Override
                        void send(IXmPlayerStatusListener listener) {
                            listener.onBufferingStop();
                        }
                    });
                }
                return false;
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, final int percent) {
                report(new Event() {
                    @Override
                    void send(IXmPlayerStatusListener listener) {
                        listener.onBufferProgress(percent);
                    }
                });
            }
        });
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Plays tracks from index on. The list is kept, not copied, so tracks the caller appends
     * later can be reached with playNext.
     */
    public void playList(List<Track> tracks, int index) {
        mTracks = tracks;
        switchTo(index);
    }

    /**
     * Resumes the paused sound, or loads the current one again after a stop or an error.
     */
    public void play() {
        if (mState == PREPARED) {
            start();
        } else if (mState == PREPARING) {
            mStartWhenPrepared = true;
        } else if (mState == IDLE && getCurrSound() != null) {
            load();
        }
    }

    public void pause() {
        if (mState == PLAYING) {
            mMediaPlayer.pause();
            mState = PREPARED;
            mHandler.removeCallbacks(mProgressTicker);
        } else if (mState == PREPARING && mStartWhenPrepared) {
            mStartWhenPrepared = false;
        } else {
            return;
        }
        report(new Event() {
            @Override
            void send(IXmPlayerStatusListener listener) {
                listener.onPlayPause();
            }
        });
    }

    public void playNext() {
        if (hasNextSound()) {
            switchTo(mIndex + 1);
        }
    }

    public void playPre() {
        if (hasPreSound()) {
            switchTo(mIndex - 1);
        }
    }

    public boolean hasNextSound() {
        return mTracks != null && mIndex + 1 < mTracks.size();
    }

    public boolean hasPreSound() {
        return mTracks != null && mIndex > 0;
    }

    public boolean isPlaying() {
        return mState == PLAYING;
    }

    public PlayableModel getCurrSound() {
        if (mTracks == null || mIndex < 0 || mIndex >= mTracks.size()) {
            return null;
        }
        return mTracks.get(mIndex);
    }

    /**
     * Seeks the loaded sound to a fraction (0..1) of its duration.
     */
    public void seekToByPercent(float percent) {
        if (mState == PREPARED || mState == PLAYING) {
            mMediaPlayer.seekTo((int) (mMediaPlayer.getDuration() * percent));
        }
    }

    /**
     * Stops the sound and forgets the list.
     */
    public void clearPlayCache() {
        stop();
        mTracks = null;
        mIndex = -1;
    }

    /**
     * Stops the sound and frees the MediaPlayer; init makes a new one.
     */
    public void release() {
        stop();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void switchTo(int index) {
        final PlayableModel lastModel = getCurrSound();
        mIndex = index;
        final PlayableModel curModel = getCurrSound();
        report(new Event() {
            @Override
            void send(IXmPlayerStatusListener listener) {
                listener.onSoundSwitch(lastModel, curModel);
            }
        });
        load();
    }

    private void load() {
        mHandler.removeCallbacks(mProgressTicker);
        mMediaPlayer.reset();
        mState = IDLE;
        mStartWhenPrepared = true;
        try {
            mMediaPlayer.setDataSource(((Track) getCurrSound()).getPlayUrl());
        } catch (IOException e) {
            fail(new XmPlayerException("cannot open sound: " + e.getMessage()));
            return;
        }
        mState = PREPARING;
        report(new Event() {
            @Override
            void send(IXmPlayerStatusListener listener) {
                listener.onBufferingStart();
            }
        });
        mMediaPlayer.prepareAsync();
    }

    private void start() {
        mMediaPlayer.start();
        mState = PLAYING;
        report(new Event() {
            @Override
            void send(IXmPlayerStatusListener listener) {
                listener.onPlayStart();
            }
        });
        mHandler.removeCallbacks(mProgressTicker);
        mHandler.post(mProgressTicker);
    }

    private void stop() {
        mHandler.removeCallbacks(mProgressTicker);
        if (mState == IDLE) {
            return;
        }
        mMediaPlayer.reset();
        mState = IDLE;
        report(new Event() {
            @Override
            void send(IXmPlayerStatusListener listener) {
                listener.onPlayStop();
            }
        });
    }

    private void fail(final XmPlayerException exception) {
        mHandler.removeCallbacks(mProgressTicker);
        mMediaPlayer.reset();
        mState = IDLE;
        report(new Event() {
            @Override
            void send(IXmPlayerStatusListener listener) {
                listener.onError(exception);
                listener.onPlayStop();
            }
        });
    }

    private final Runnable mProgressTicker = new Runnable() {
        @Override
        public void run() {
            if (mState != PLAYING) {
                return;
            }
            final int currPos = mMediaPlayer.getCurrentPosition();
            final int duration = mMediaPlayer.getDuration();
            report(new Event() {
                @Override
                void send(IXmPlayerStatusListener listener) {
                    listener.onPlayProgress(currPos, duration);
                }
            });
            mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    private abstract static class Event {
        abstract void send(IXmPlayerStatusListener listener);
    }

    /**
     * Posts the event to the main thread, for the listeners registered when it is sent.
     */
    private void report(final Event event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IXmPlayerStatusListener listener : new ArrayList<IXmPlayerStatusListener>(mListeners)) {
                    event.send(listener);
                }
            }
        });
    }
}
