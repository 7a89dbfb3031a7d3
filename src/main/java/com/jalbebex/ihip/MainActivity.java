/*
 * Runs the main activity that connects to a Bluetooth lamp through the ibluz library, plays local
 * audio files found in the media store, and drives Ximalaya streaming, while other classes observe
 * it through setter-registered listeners. onCreate shows MainFragment, obtains the device
 * connector, starts call-state listening and the Ximalaya player, and scans music on a worker
 * thread; without a connector only a warning dialog appears. A connection builds the BluzManager,
 * whose ready callback registers device listeners and sends a query whose reply is unpacked into
 * the public lamp fields. Local playback goes through playMusic, whose numbered methods pick a
 * track in musicList; starting either source pauses the other and sets inNetMusic, which decides
 * where box key broadcasts go. Calls, audio focus loss and disconnects pause playback.
 */
package com.jalbebex.ihip;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Implements OnAudioFocusChangeListener so the activity itself is passed to requestAudioFocus and
 * abandonAudioFocus; its public fields and listener setters expose playback and lamp state to
 * other classes.
 */
public class MainActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Static, so it is reachable without an activity reference; it is created in onConnected
     * through createBluzManager and set back to null by a disconnect or releaseAll, so callers
     * must check for null.
     */
    public static BluzManager mBluzManager;
    public String Device_name;

    public int xulieNumber;                 // 台灯系列号
    public int mDeviceNumber;               // 设备编号
    public int mColor;                      // 台灯颜色
    public int white_color;                 // 白色
    public int yellow_color;                // 暖黄色
    public int light_Type;                  // 灯类型
    /**
     * Stays -1 until the lamp's first packed state reply arrives; that reply then stores the top
     * byte of value2 here.
     */
    public int isAutoClose = -1;            // 自动关闭状态
    public Bitmap musicAlbum;

    /**
     * Holds the last valid EQ value from onEQChanged; a report of -1 leaves it unchanged.
     */
    public int mEQMode = 0;
    public static boolean isCheckBT = false;
    public int color_R, color_G, color_B;   // 台灯颜色分量
    public boolean isAlarm;
    /**
     * 0 when no player was paused by a call, 1 after the local player was paused, 2 after the
     * Ximalaya player was paused; reset to 0 once playback resumes on hang-up.
     */
    private int callPausedPlayer;
    private IBluzDevice mBluzConnector;
    private MusicControlBroadcast mMusicControlBroadcast;   // 蓝牙盒子按键广播
    private MobliePhoneStateListener mPhoneStateListener;   // 来电状态监听
    private AudioManager mAudioManager;                     // 音频管理者
    private ComponentName mBluetoothBoxControl;
    private AlertDialog mAlarmDialog = null;
    /**
     * Last mode reported by the lamp; -1 until the first onModeChanged callback.
     */
    public int currentMode = -1;
    public boolean hasCard;             // 插入TF Card标志
    /**
     * Set to the track title only when a local track finishes preparing, so it keeps the previous
     * title while a new one prepares.
     */
    public String play_Name = "";
    /**
     * Last volume reported by the lamp's onVolumeChanged; the mute flag is not kept.
     */
    public int currentSound = 0;
    /**
     * True between onResume and onPause; it decides whether a disconnect clears the back stack and
     * is handed to the lamp manager when it becomes ready.
     */
    private boolean mForeground = false;
    /**
     * Top byte of value1 in the lamp's packed state reply.
     */
    public int speend;
    /**
     * 1 picks tracks at random in playMusic and 0 steps in order; for the steps of methods 2 and
     * 3, any other value leaves play_id where it is.
     */
    public int isRandom;

    /**
     * Index into musicList; -1 means no track chosen yet, and playMusic wraps any out-of-range
     * value back into the list before using it.
     */
    public static int play_id = -1;   //本地音乐项目ID

    public static int mXimaplay_id = -1;        //Ximalay平台专辑ID

    public long mXimasecplay_id = -1;   //喜马拉雅声音ID

    public int mXimaplayed_id = -1;

    /**
     * Target index for playMusic(4); callers set it first, and when it equals play_id the call
     * toggles pause instead of reloading.
     */
    public int new_play_id;

    /**
     * Filled and sorted by getMusicList, with each entry's position ID equal to its index, so
     * play_id and new_play_id address entries directly.
     */
    public List<MusicData> musicList = new ArrayList<>();

    public List<MusicData> played_list = new ArrayList<>();

    /**
     * A new player per track: playMusic releases the old instance before creating the next, and it
     * stays null until the first track is loaded.
     */
    public MediaPlayer mMediaPlayer;

    /**
     * Set only when a device connector exists, so it remains null on the not-supported path of
     * onCreate.
     */
    public XmPlayerManager mPlayerManager;

    private CommonRequest mXimalaya;

    private FMCloassifyFourFragment fmCloassifyFourFragment;


    /**
     * Each listener slot holds one observer; calling its setter replaces the previous one, and
     * every notification checks for null first.
     */
    private MainMusicPlayerSateChangleListener stateChangeListener;

    private onMainSoundVolueChangleListener volumeChangeListener;

    private onAlbumBitMapChangeListener albumBitMapChangeListener;

    private OnmodeChangleListener modeChangeListener;

    private OnmPlayerStatusListener mOnmPlayerStatusListener;

    /**
     * Passed with this activity to CommonRequest.init in onCreate.
     */
    private String mAppSecret = "YOUR_XIMALAYA_APP_SECRET";

    /**
     * True once Ximalaya reports a start and false once a local track starts;
     * MusicControlBroadcast uses it to send box keys to the matching player.
     */
    private boolean inNetMusic;

    //---------------------------------------- 喜马拉雅 -------------------------------------
    // 喜马拉雅播放状态监听
    private IXmPlayerStatusListener mPlayerStatusListener = new IXmPlayerStatusListener() {
        // Every callback in this listener forwards to mOnmPlayerStatusListener when one is
        // registered, so a single outside observer sees Ximalaya state.
        @Override
        public void onPlayStart() {
            if (mOnmPlayerStatusListener != null) {
                mOnmPlayerStatusListener.onPlayStart();
            }
            // Starting a stream pauses a playing local track through playMusic(1), which leaves
            // Ximalaya untouched, so the two sources do not play together.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                playMusic(1);
            }
            // From now on box key broadcasts drive the Ximalaya player until a local track starts
            // again.
            inNetMusic = true;
        }

        @Override
        public void onPlayPause() {
            if (mOnmPlayerStatusListener != null) {
                mOnmPlayerStatusListener.onPlayPause();
            }
        }

        @Override
        public void onPlayStop() {
            if (mOnmPlayerStatusListener != null) {
                mOnmPlayerStatusListener.onPlayStop();
            }
        }

        @Override
        public void onSoundPlayComplete() {
            if (mOnmPlayerStatusListener != null) {
                mOnmPlayerStatusListener.onSoundPlayComplete();
            }
        }

        @Override
        public void onSoundPrepared() {
            if (mOnmPlayerStatusListener != null) {
                mOnmPlayerStatusListener.onSoundPrepared();
            }
        }

        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
            if (mOnmPlayerStatusListener != null) {
                mOnmPlayerStatusListener.onSoundSwitch(lastModel, curModel);
            }
        }

        @Override
        public void onBufferingStart() {
            if (mOnmPlayerStatusListener != null) {
                mOnmPlayerStatusListener.onBufferingStart();
            }
        }

        @Override
        public void onBufferingStop() {
            if (mOnmPlayerStatusListener != null) {
                mOnmPlayerStatusListener.onBufferingStop();
            }
        }

        @Override
        public void onBufferProgress(int percent) {
            if (mOnmPlayerStatusListener != null) {
                mOnmPlayerStatusListener.onBufferProgress(percent);
            }
        }

        @Override
        public void onPlayProgress(int currPos, int duration) {
            if (mOnmPlayerStatusListener != null) {
                mOnmPlayerStatusListener.onPlayProgress(currPos, duration);
            }
        }

        @Override
        public boolean onError(XmPlayerException e) {
            if (mOnmPlayerStatusListener != null) {
                mOnmPlayerStatusListener.onError(e);
            }
            return false;
        }
    };

    //------------------------------------------------------------------------------------------
    // 台灯连接状态接口
    private IBluzDevice.OnConnectionListener mOnConnectionListener = new IBluzDevice.OnConnectionListener() {
        // Runs when the lamp connects: it leaves any pushed screen, builds the manager, takes
        // audio focus and routes box keys to this activity.
        @Override
        public void onConnected(BluetoothDevice bluetoothDevice) {
            // Pops only the top entry, unlike the disconnect handler, which clears every entry.
            if (getFragmentManager().getBackStackEntryCount() != 0) {
                getFragmentManager().popBackStack();
            }
            createBluzManager();
            // A reconnect would otherwise leave the earlier receiver registered next to the new
            // one, so each command would be handled twice.
            if (mMusicControlBroadcast != null) unregisterReceiver(mMusicControlBroadcast);
            mMusicControlBroadcast = new MusicControlBroadcast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.house.lamp.musicservicecommand");
            registerReceiver(mMusicControlBroadcast, filter);  // 注册按键广播
            // Requests audio focus and registers BluetoothBoxControl for media buttons.
            stopBackgroundMusic();
            Device_name = bluetoothDevice.getName();

        }

        // Pauses both players and drops the lamp manager; the back stack is cleared only when the
        // screen is in the foreground.
        @Override
        public void onDisconnected(BluetoothDevice bluetoothDevice) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                playMusic(1);
            }
            if (mPlayerManager != null&&mPlayerManager.isPlaying()) {
                mPlayerManager.pause();
            }
            if (getFragmentManager().getBackStackEntryCount() != 0 && mForeground) {
                // popBackStack is asynchronous, so the count stays fixed during the loop and one
                // pop is queued per entry; with three entries, three pops are queued.
                for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                    getFragmentManager().popBackStack();
                }
            }
            // Releases the manager and sets the static reference to null so later callers see no
            // connected lamp.
            setBluzDeviceDisconnected();
        }
    };
    //------------------------------------------------------------------------------------------

    public void showAlarmDialog(AlertDialog alarmDialog) {
        // The dialog is kept in a field and shown only when not null; passing null just clears the
        // field.
        this.mAlarmDialog = alarmDialog;
        if (mAlarmDialog != null) {
            mAlarmDialog.show();
        }
    }


    // 主界面音量调整接口回调
    public interface onMainSoundVolueChangleListener {
        /**
         * Called with the lamp's reported volume each time onVolumeChanged fires.
         */
        void soundChange(int volume);
    }

    // 主界面调整音量接口方法
    public void setMainSoundVolumeChangeListener(onMainSoundVolueChangleListener volumeChangeListener) {
        // Replaces any earlier volume observer.
        this.volumeChangeListener = volumeChangeListener;
    }

    /**
     * Builds the screen and, if the device is supported, wires the lamp connector, call listener
     * and Ximalaya setup, then scans local music off the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so the status bar tint is applied only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        setContentView(R.layout.activity_main);
        // ImageLoader must be initialized before any load call; this uses the default
        // configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        // ============= 友盟更新 =======================
        UmengUpdateAgent.setUpdateOnlyWifi(false);     // 非wifi环境下也检查更新
        UmengUpdateAgent.update(this);
        MobclickAgent.enableEncrypt(true);
        // commitAllowingStateLoss lets the transaction run even if the activity state has already
        // been saved.
        getFragmentManager().beginTransaction().replace(R.id.fragment_content, new MainFragment()).commitAllowingStateLoss();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mBluzConnector = getBluzConnector(); // 获取连接类
        // Without a connector the rest of setup is skipped, so mPlayerManager and mXimalaya stay
        // null and no scan runs; the dialog then exits the process.
        if (mBluzConnector == null) {
            showNotSupportedDialog();
        } else {
            mBluzConnector.setOnConnectionListener(mOnConnectionListener);   // 设置连接台灯接口

            // 获取来电状态
            TelephonyManager telManager = (TelephonyManager) MainActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
            mPhoneStateListener = new MobliePhoneStateListener();
            // Call state changes now reach MobliePhoneStateListener until onDestroy passes
            // LISTEN_NONE.
            telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

            // ---------------------------------------- 喜马拉雅 ----------------------------------
            // 取得CommonReqest的实例
            mXimalaya = CommonRequest.getInstanse();
            mXimalaya.init(this, mAppSecret);
            // 设置默认的每页条目数量
            mXimalaya.setDefaultPagesize(20);

            // The status listener is added right after init so Ximalaya events reach
            // mPlayerStatusListener from the start.
            mPlayerManager = XmPlayerManager.getInstance(this);
            mPlayerManager.init();
            mPlayerManager.addPlayerStatusListener(mPlayerStatusListener);

            //-------------------------------------------------------------------------------------
            new Thread() {
                @Override
                public void run() {
                    // Toast.makeText, used by getMusicList when the query returns null, needs a
                    // Looper on the calling thread, which this worker thread lacks by default.
                    Looper.prepare();
                    getMusicList();
                }
            }.start();
        }
    }

    // 喜马拉雅播放接口回调
    public void setOnmPlayerStatusListener(OnmPlayerStatusListener Listener) {
        // Replaces any earlier observer; only one receives the forwarded Ximalaya events.
        this.mOnmPlayerStatusListener = Listener;
    }

    /**
     * Synchronized like playMusic, so a rescan after a permission grant and the first scan on the
     * worker thread do not fill, sort or read musicList at the same time.
     */
    private synchronized void getMusicList() {
        // Clearing first makes a rescan replace the list instead of appending duplicates.
        musicList.clear();
        // No selection, arguments or sort order are given, so every audio row of external storage
        // is returned and order is set by the sort below.
        Cursor localCursor = getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                        android.provider.MediaStore.MediaColumns._ID,
                        android.provider.MediaStore.MediaColumns.DISPLAY_NAME ,
                        android.provider.MediaStore.MediaColumns.TITLE ,
                        MediaStore.Audio.AudioColumns.DURATION ,
                        MediaStore.Audio.AudioColumns.ARTIST ,
                        MediaStore.Audio.AudioColumns.YEAR ,
                        android.provider.MediaStore.MediaColumns.MIME_TYPE ,
                        android.provider.MediaStore.MediaColumns.SIZE ,
                        android.provider.MediaStore.MediaColumns.DATA ,
                        MediaStore.Audio.AudioColumns.ALBUM_ID,
                },
                null, null, null);
        // A null cursor leaves musicList empty, so playMusic later shows its not-found dialog.
        if (localCursor == null) {
            Toast.makeText(this, "No Music", Toast.LENGTH_SHORT).show();
        } else {
            // Moves forward once per counted row, reading each column by name.
            for (int i = 0; i < localCursor.getCount(); i++) {
                localCursor.moveToNext();
                long id = localCursor.getLong(localCursor.getColumnIndex(android.provider.MediaStore.Audio.AudioColumns._ID));
                String title = localCursor.getString(localCursor.getColumnIndex(android.provider.MediaStore.Audio.AudioColumns.TITLE));
                String artist = localCursor.getString(localCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                long duration = localCursor.getLong(localCursor.getColumnIndex(android.provider.MediaStore.Audio.AudioColumns.DURATION));
                long size = localCursor.getLong(localCursor.getColumnIndex(android.provider.MediaStore.MediaColumns.SIZE));
                String url = localCursor.getString(localCursor.getColumnIndex(android.provider.MediaStore.Audio.AudioColumns.DATA));
                long albumID = localCursor.getLong(localCursor.getColumnIndex(android.provider.MediaStore.Audio.AudioColumns.ALBUM_ID));
                // 只保留存在且大于1MB的文件
                if (new File(url).exists()) {
                    // Integer division rounds down at each step, so only files of at least 2 MiB
                    // pass: 1,992,294 bytes gives 1945 then 1, which is not above 1, while
                    // 2,097,152 gives 2048 then 2.
                    if (((size / 1024) / 1024) > 1) {
                        MusicData localMusicData = new MusicData();
                        localMusicData.setMusicID(id);
                        localMusicData.setMusicName(title);
                        localMusicData.setMusicArtist(artist);
                        localMusicData.setFilePath(url);
                        localMusicData.setMusicDuration(duration);
                        localMusicData.setAlbumID(albumID);
                        // Spaces are removed before conversion, and the first character of the
                        // result becomes the entry's index letter.
                        String musicNameChar = MusicData.hanzi2Pinyin.getStringPinYin(title.replaceAll(" ", "")); // 获取字符的拼音首字母

                        // An empty conversion result falls back to 'A' so every entry has an index
                        // letter.
                        if (musicNameChar.length() > 0){
                            localMusicData.setNameChar(musicNameChar.charAt(0));
                        }
                        else{
                            localMusicData.setNameChar('A');
                        }
                        musicList.add(localMusicData);
                    }
                }
            }
            if (musicList.size() != 0) {
                // Artwork is taken from the first kept entry in scan order, before the sort
                // reorders the list.
                musicAlbum = MusicData.getArtwork(this, musicList.get(0).getMusicID(), musicList.get(0).getAlbumID(), true);
            }
            // Uses MusicData's natural ordering, so its comparison decides the final order.
            Collections.sort(musicList);

            // Position IDs are assigned after sorting so each equals the entry's index in
            // musicList.
            for (int i = 0; i < musicList.size(); i++) {
                musicList.get(i).setPositionID(i);
            }
            // The cursor is closed only on this path; the null path has nothing to close.
            localCursor.close();
            System.gc();
        }
    }

    /**
     * Reports true only when the state is MEDIA_MOUNTED; read-only or absent storage returns
     * false.
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches REQUEST_EXTERNAL_STORAGE in checkPermissions. Results for code 3 are
        // ignored, and grantResults is empty when the request is cancelled.
        if (requestCode == 1) { // 申请权限通过后执行此代码块
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // commit writes the flag synchronously before the rescan starts.
                SharedPreferences pref = getSharedPreferences("myActivityName", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("isFirstIn", false);
                editor.commit();
                // Rescans now that storage can be read; this runs on the main thread, unlike the
                // first scan in onCreate.
                getMusicList();
            }
        }
    }


    /**
     * Shown when the factory returns no device connector; pressing OK ends the process.
     */
    private void showNotSupportedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_warning);
        builder.setMessage(getResources().getString(R.string.no_exsit));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                System.exit(0);
            }
        });
        builder.create().show();
    }

    // 设置连接BLE设备为空
    private void setBluzDeviceDisconnected() {
        // The UI listener is cleared before release so no callback reaches this activity
        // afterwards.
        if (mBluzManager != null) {
            mBluzManager.setOnGlobalUIChangedListener(null);
            mBluzManager.release();
            mBluzManager = null;
        }
    }

    // 创建 BLE 设备管理器, 并从返回值中取出 状态信息 (设备编号, 系列号)
    private void createBluzManager() {
        // With no connector there is nothing to manage, so the static manager is cleared.
        if (mBluzConnector == null) {
            mBluzManager = null;
        } else {
            // The manager is usable only after onReady, so all listeners and the first command are
            // set up inside it.
            mBluzManager = new BluzManager(this, mBluzConnector, new BluzManagerData.OnManagerReadyListener() {
                @Override
                public void onReady() {
                    mBluzManager.setSystemTime();   // 设置系统时间
                    // Passes the foreground flag as it stands at ready time; later onResume and
                    // onPause calls only update the field.
                    mBluzManager.setForeground(mForeground);
                    mBluzManager.setOnHotplugChangedListener(new BluzManagerData.OnHotplugChangedListener() {
                        @Override
                        public void onCardChanged(boolean isCardIn) {
                            // Only the card state is kept; the other hotplug events are ignored.
                            hasCard = isCardIn;
                        }

                        @Override
                        public void onUhostChanged(boolean isIn) {
                        }

                        @Override
                        public void onLineinChanged(boolean isIn) {
                        }

                        @Override
                        public void onUSBSoundChanged(boolean isIn) {
                        }
                    });

                    // 全局状态回调
                    mBluzManager.setOnGlobalUIChangedListener(new BluzManagerData.OnGlobalUIChangedListener() {
                        @Override
                        public void onModeChanged(int mode) {
                            Log.v("test", "模式回调：" + mode);
                            // The mode is stored before the observer runs, so the observer can
                            // read currentMode as well.
                            currentMode = mode;
                            if (modeChangeListener != null) {
                                modeChangeListener.onModeChange(mode);
                            }
                            // 模式 8 时显示闹钟界面
                            if (mode == 8 && !isAlarm) {
                                // isAlarm true suppresses the alarm screen; otherwise
                                // AlarmFragment replaces the content and goes on the back stack so
                                // Back returns to the previous screen.
                                getFragmentManager().beginTransaction()
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                        .replace(R.id.fragment_content, new AlarmFragment())
                                        .addToBackStack(null)
                                        .commitAllowingStateLoss();
                            }
                        }

                        @Override
                        public void onBatteryChanged(int battery, boolean incharge) {
                            // 电池信息回调
                        }

                        @Override
                        public void onVolumeChanged(int volume, boolean mute) {
                            // Stored even when no observer is registered, so a later observer can
                            // read the last value.
                            currentSound = volume;
                            if (volumeChangeListener != null) {
                                volumeChangeListener.soundChange(volume);
                            }
                        }


                        @Override
                        public void onEQChanged(int eq) {
                            if (eq != -1)
                                mEQMode = eq;   // -1 为无效值
                        }
                    });
                    //--------------------------------------------------------------------------------
                    // 台灯自定义消息回调
                    mBluzManager.setOnCustomCommandListener(new BluzManagerData.OnCustomCommandListener() {
                        @Override
                        public void onReady(int command, int value1, int value2, byte[] data) {
                            // For command 16769, value2 is kept as mDeviceNumber and must match
                            // one of three accepted values or the lamp is disconnected, value1
                            // becomes xulieNumber, and the command built from keys 3 and 130 is
                            // sent next; every other command is read as a packed state reply.
                            if (command == 16769) {
                                // 从芯片中读取信息进行保存
                                mDeviceNumber = value2;
                                if (mDeviceNumber == 1112289332 || mDeviceNumber == 1112289329 || mDeviceNumber == 1112289333) {
                                    // 校验通过
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.verification_fail, Toast.LENGTH_SHORT).show();
                                    mBluzConnector.disconnect(mBluzConnector.getConnectedDevice());
                                }
                                xulieNumber = value1;
                                mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 130), 0, 0, new byte[0]);
                            } else {
                                // value1 packs four bytes: bits 16-23 red, 8-15 color_B, 0-7
                                // color_G, 24-31 speend. For 0x0A112233 this gives red 0x11,
                                // color_B 0x22, color_G 0x33 and speend 0x0A.
                                color_R = (value1 >> 16) & 0x000000ff;
                                color_B = (value1 >> 8) & 0x000000ff;
                                color_G = (value1) & 0x000000ff;

                                speend = (value1 >> 24) & 0x000000ff;
                                // value2 packs light_Type in bits 0-7, white_color in 8-15,
                                // yellow_color in 16-23 and isAutoClose in 24-31.
                                white_color = (value2 >> 8) & 0x000000ff;
                                yellow_color = (value2 >> 16) & 0x000000ff;
                                light_Type = (value2) & 0x000000ff;
                                isAutoClose = (value2 >> 24) & 0x000000ff;
                                // Color.rgb takes red, green, blue in that order, so the byte read
                                // from bits 0-7 goes second.
                                mColor = Color.rgb(color_R, color_G, color_B);
                            }
                        }
                    });
                    // Sent after every listener is registered so the reply to this first query is
                    // handled.
                    mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 129), 0, 0, new byte[0]);
                }
            });
        }
    }

    /**
     * Creates the connector through the factory on first call and reuses it afterwards; a null
     * result means the device is not supported.
     */
    public IBluzDevice getBluzConnector() {
        if (mBluzConnector == null) {
            mBluzConnector = BluzDeviceFactory.getDevice(this);
        }
        return mBluzConnector;
    }

    // 显示Ximalaya播放界面 传入参数："声音列表, 声音在列表中的位置"
    public void addFragment(List<Track> trackList,int position) {
        // A new fragment is built each time with the given tracks and start position, and is kept
        // so showFMPlayFragment can show it again.
        fmCloassifyFourFragment = new FMCloassifyFourFragment();
        fmCloassifyFourFragment.setTrackList(trackList,position);
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, fmCloassifyFourFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    // 显示ximalaya播放页面
    public void showFMPlayFragment() {
        // Does nothing until addFragment has created the fragment at least once.
        if (fmCloassifyFourFragment != null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_content, fmCloassifyFourFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Adds or clears the translucent status flag, then tints the status bar area with the theme
     * color.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.theme_color);//通知栏所需颜色
    }

    /**
     * Only local playback reacts to focus changes; a gain does not resume anything.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Pause playback
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    playMusic(1);
                }
                break;
            // Even when ducking would be allowed, local playback is paused rather than lowered.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Pause playback
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    playMusic(1);
                }
                break;
        }
    }

    //-----------------------------------------------
    private void stopBackgroundMusic() {
        // Transient focus is requested first and then full focus; both use this activity as the
        // focus listener.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // BluetoothBoxControl is registered by component name to receive media button events.
        mBluetoothBoxControl = new ComponentName(getPackageName(), BluetoothBoxControl.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(mBluetoothBoxControl);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back pops a pushed screen when one exists; on the root screen two presses within 2000 ms
        // release everything and exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                // exitTime starts at 0, so the first press always shows the hint; a press 1500 ms
                // after it then exits, while one after 2500 ms shows the hint again.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(MainActivity.this, R.string.exit_app, Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    releaseAll();
                    System.exit(0);
                }
            } else {
                getFragmentManager().popBackStack();
            }
            // Back is consumed in both branches, so the default activity handling never runs for
            // it.
            return false;
        }
        // Returning true swallows the menu key.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last Back press that showed the exit hint, in milliseconds since the epoch.
     */
    private long exitTime = 0;

    /**
     * Set once the permissions have been asked for, so the resume that follows the system's dialog
     * does not ask again.
     */
    private boolean permissionsAsked;

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as foreground, which lets a later disconnect clear the back stack.
        mForeground = true;
        MobclickAgent.onResume(this);

        // The flag inside checkPermissions makes only the first resume ask; later resumes,
        // including the one after the system dialog, skip it.
        checkPermissions();
    }

    /**
     * Runs on every onResume, only on API 23 and above, and only while external storage is
     * mounted. It asks once, and for storage only while that permission is missing.
     */
    private void checkPermissions() {

        // Runtime permission requests exist from API 23 only; earlier versions grant at install
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isExternalStorageWritable() && !permissionsAsked) {
                // Set before asking so the resume that follows the dialog cannot ask again, even
                // if the dialog is dismissed.
                permissionsAsked = true;
                // 申请WRITE_EXTERNAL_STORAGE权限
                int REQUEST_EXTERNAL_STORAGE = 1;
                String[] PERMISSIONS_STORAGE = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Storage is requested at once when not yet granted; a grant triggers the rescan
                // in onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                }

                // Location is requested only when the system reports that a rationale should be
                // shown, which happens after an earlier denial.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            3);
                }


                // Asks for storage again under the same request code when the system says a
                // rationale is due.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_EXTERNAL_STORAGE);
                }
            }
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so a disconnect while in the background leaves the back stack alone.
        mForeground = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The box key receiver and the call listener go with this screen.
        if (mMusicControlBroadcast != null) unregisterReceiver(mMusicControlBroadcast);
        if (mPhoneStateListener != null) {
            TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE stops all call state callbacks for this listener.
            telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }




    // 来电状态监听
    private class MobliePhoneStateListener extends PhoneStateListener {
        /**
         * Pauses whichever player is active while the phone rings or a call is in progress, and on
         * hang-up resumes the one recorded in callPausedPlayer.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // callPausedPlayer tells which player was paused: 1 for local, 2 for Ximalaya. If both
            // were playing, 2 overwrites 1 and only Ximalaya resumes.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: // 响铃
                case TelephonyManager.CALL_STATE_OFFHOOK: // 通话中
                    // The local player is paused directly, not through playMusic, so no state
                    // observer is notified.
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        callPausedPlayer = 1;
                    }
                    if (mPlayerManager != null&&mPlayerManager.isPlaying()) {
                        mPlayerManager.pause();
                        callPausedPlayer = 2;
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE: // 挂机
                    if (callPausedPlayer == 1) {
                        // playMusic(0) resumes the existing local player, since play_id is already
                        // set and the player is paused.
                        playMusic(0);
                        callPausedPlayer = 0;
                    }
                    if (callPausedPlayer == 2){
                        // Reached only when the Ximalaya player was the one paused, so
                        // mPlayerManager is set.
                        mPlayerManager.play();
                        callPausedPlayer = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 释放所有资源
    private void releaseAll() {
        // Receivers and audio focus go first, then the lamp manager, then the device connector,
        // and last the Ximalaya player.
        releaseReceiver();
        releaseManager();
        releaseDevice();
        releaseXmlyPlay();
    }

    private void releaseXmlyPlay() {
        // Clears the play cache before release; the status listener is removed last.
        mPlayerManager.clearPlayCache();
        mPlayerManager.release();
        mPlayerManager.removePlayerStatusListener(mPlayerStatusListener);
    }

    // 释放蓝牙盒子接收者
    private void releaseReceiver() {
        // 音频释放
        mAudioManager.abandonAudioFocus(this);
        if (mAudioManager != null)
            mAudioManager.unregisterMediaButtonEventReceiver(mBluetoothBoxControl);

        // The box key receiver exists only after a lamp connection, so it is unregistered only
        // then.
        if (mMusicControlBroadcast != null) {
            unregisterReceiver(mMusicControlBroadcast);
        }
    }

    // 释放BLE设备连接
    private void releaseDevice() {
        // 移除连接监听并释放设备
        if (mBluzConnector != null) {
            // The connection listener is cleared before release so no connection callback runs
            // afterwards.
            mBluzConnector.setOnConnectionListener(null);
            mBluzConnector.release();
            mBluzConnector = null;
        }
    }

    // 释放BLE设备管理器
    private void releaseManager() {
        // Same steps as setBluzDeviceDisconnected: clear the UI listener, release, and null the
        // static reference.
        if (mBluzManager != null) {
            mBluzManager.setOnGlobalUIChangedListener(null);
            mBluzManager.release();
            mBluzManager = null;
        }
    }


    /**
     * Methods: 0 starts or resumes, 1 pauses local playback, 2 and 6 step back, 3 and 5 step
     * forward, 4 plays new_play_id or toggles if it is already current. Every method except 1
     * pauses a playing Ximalaya stream first; paths that choose a track wrap play_id into range,
     * release the old player and prepare a new one.
     */
    public synchronized void playMusic(int play_method) {

        // Pauses Ximalaya first so only one source plays. Method 1 pauses local playback alone,
        // since Ximalaya's onPlayStart uses it to stop local playback.
        if (play_method != 1 && mPlayerManager != null && mPlayerManager.isPlaying()) {
            mPlayerManager.pause();
        }
        // An empty list shows a dialog and plays nothing, whatever the method.
        if (musicList.size() == 0) {
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("未找到音乐")
                    .setCancelable(true)
                    .setPositiveButton("确定", null)
                    .create()
                    .show();
        } else {
            switch (play_method) {
                // With no track yet, the first is chosen; with a paused player, it resumes without
                // reloading; otherwise the current play_id is reloaded and started from the
                // beginning.
                case 0:
                    if (play_id == -1) {
                        //true 随机播放
                        if (isRandom == 1) {
                            Random r = new Random();
                            play_id = r.nextInt(musicList.size());
                        } else {
                            //false 顺序播放
                            play_id = 0;
                        }
                    } else {
                        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            // Transient focus is requested before resuming, as in the prepared
                            // callback.
                            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                            mMediaPlayer.start();
                            inNetMusic = false;
                            if (stateChangeListener != null) {
                                stateChangeListener.onStateChange(true);
                            }
                            return;
                        }
                    }
                    break;

                // Pauses only if the local player is playing; it never loads a track or touches
                // Ximalaya.
                case 1:
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        if (stateChangeListener != null) {
                            stateChangeListener.onStateChange(false);
                        }
                    }
                    return;

                // Step back: decrements only when isRandom is 0, so any value other than 0 and 1
                // reloads the same track.
                case 2:
                    if (play_id == -1) {
                        //true 随机播放
                        if (isRandom == 1) {
                            Random r = new Random();
                            play_id = r.nextInt(musicList.size());
                        } else {
                            //false 顺序播放
                            play_id = 0;
                        }
                    } else {
                        //true 随机播放
                        if (isRandom == 1) {
                            Random r = new Random();
                            play_id = r.nextInt(musicList.size());
                        }
                        //false 顺序播放
                        else if (isRandom == 0) {
                            play_id--;
                        }
                    }
                    break;
                // Step forward used when a track completes: increments only when isRandom is 0,
                // with the same fallback as method 2.
                case 3:
                    if (play_id == -1) {
                        //true 随机播放
                        if (isRandom == 1) {
                            Random r = new Random();
                            play_id = r.nextInt(musicList.size());
                        } else {
                            //false 顺序播放
                            play_id = 0;
                        }
                    } else {
                        //true 随机播放
                        if (isRandom == 1) {
                            Random r = new Random();
                            play_id = r.nextInt(musicList.size());
                        } else if (isRandom == 0) {
                            //false 顺序播放
                            play_id++;
                        }
                    }
                    break;
                case 4:
                    // Same track with an existing player toggles between pause and play and
                    // returns; with no player it falls through and loads play_id.
                    if (new_play_id == play_id) {
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.pause();
                                if (stateChangeListener != null) {
                                    stateChangeListener.onStateChange(false);
                                }
                                return;
                            } else {
                                mMediaPlayer.start();
                                inNetMusic = false;
                                if (stateChangeListener != null) {
                                    stateChangeListener.onStateChange(true);
                                }
                                return;
                            }
                        }
                    } else {
                        // A different track becomes current and is loaded below.
                        play_id = new_play_id;
                    }
                    break;
                // Step forward used by the next key and after playback errors: any isRandom value
                // other than 1 increments.
                case 5:
                    if (play_id == -1) {
                        //true 随机播放
                        if (isRandom == 1) {
                            Random r = new Random();
                            play_id = r.nextInt(musicList.size());
                        } else {
                            //false 顺序播放
                            play_id = 0;
                        }
                    } else {
                        //true 随机播放
                        if (isRandom == 1) {
                            Random r = new Random();
                            play_id = r.nextInt(musicList.size());
                        } else {
                            //false 顺序播放
                            play_id++;
                        }
                    }
                    break;
                // Step back used by the previous key: any isRandom value other than 1 decrements.
                case 6:
                    if (play_id == -1) {
                        //true 随机播放
                        if (isRandom == 1) {
                            Random r = new Random();
                            play_id = r.nextInt(musicList.size());
                        } else {
                            //false 顺序播放
                            play_id = 0;
                        }
                    } else {
                        //true 随机播放
                        if (isRandom == 1) {
                            Random r = new Random();
                            play_id = r.nextInt(musicList.size());
                        } else {
                            //false 顺序播放
                            play_id--;
                        }
                    }
                    break;
            }
            // Wraps out-of-range indexes: with 5 tracks, play_id 5 after a step forward becomes 0
            // in order, and -1 after a step back becomes 4; in random mode either becomes a random
            // index.
            if (play_id > musicList.size() - 1) {
                if (isRandom == 1) {
                    Random r = new Random();
                    play_id = r.nextInt(musicList.size());
                } else {
                    //false 顺序播放
                    play_id = 0;
                }
            } else if (play_id < 0) {
                if (isRandom == 1) {
                    Random r = new Random();
                    play_id = r.nextInt(musicList.size());
                } else {
                    //false 顺序播放
                    play_id = musicList.size() - 1;
                }
            }
            // The previous player is released before a new one is built so only one instance holds
            // resources.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            // final so the prepared callback can read this track's name and artwork ids.
            final MusicData music = musicList.get(play_id);
            String url = music.getFilePath();
            Uri uri = Uri.parse(url);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.reset();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            try {
                // The file path is parsed into a Uri for the data source.
                mMediaPlayer.setDataSource(this, uri);
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Playback starts only in this callback, after preparing succeeds.
                        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        mAudioManager.requestAudioFocus(MainActivity.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        mMediaPlayer.start();
                        inNetMusic=false;
                        play_Name = music.getMusicName();
                        if (stateChangeListener != null) {
                            stateChangeListener.onStateChange(true);
                        }
                        // Artwork is loaded for the new track and pushed to the album observer
                        // when one is set.
                        musicAlbum = MusicData.getArtwork(MainActivity.this, music.getMusicID(), music.getAlbumID(), true);
                        if (albumBitMapChangeListener != null) {
                            albumBitMapChangeListener.onAlbumChange(musicAlbum);
                        }
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // A finished track advances with method 3, which respects
                                // isRandom.
                                playMusic(3);
                            }
                        });

                        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                // A playback error skips ahead with method 5, then returns false.
                                playMusic(5);
                                return false;
                            }
                        });
                    }
                });
                // Prepares synchronously, so a file that cannot be read throws here and is caught
                // below.
                mMediaPlayer.prepare();
            } catch (IllegalArgumentException e) {
                // A failure is only logged; the new player is left unstarted and play_id already
                // points at that track.
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives true when local playback starts or resumes and false when it pauses.
     */
    public interface MainMusicPlayerSateChangleListener {
        public void onStateChange(boolean soundState);
    }

    /**
     * Receives the artwork bitmap loaded for each newly prepared track.
     */
    public interface onAlbumBitMapChangeListener {
        public void onAlbumChange(Bitmap bitmap);
    }

    /**
     * Replaces any earlier playback state observer.
     */
    public void setMainMusicPlayerStateChangeListener(MainMusicPlayerSateChangleListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }


    public interface OnmodeChangleListener {
        public void onModeChange(int mode);
    }

    /**
     * Replaces any earlier mode observer.
     */
    public void setOnModeChangeListener(OnmodeChangleListener listener) {
        this.modeChangeListener = listener;
    }

    // 音乐专辑图片监听
    public void setAlbumBitMapChangeListener(onAlbumBitMapChangeListener albumBitMapChangeListener) {
        // Replaces any earlier artwork observer.
        this.albumBitMapChangeListener = albumBitMapChangeListener;
    }

    /**
     * Handles box key commands sent in the "command" extra, choosing the player by inNetMusic.
     */
    private class MusicControlBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("command");
            // While streaming is active, play, pause and play-pause all toggle the Ximalaya
            // player.
            if(inNetMusic){
                if ("play-pause".equals(command) || "play".equals(command) || "pause".equals(command)) {
                    if (mPlayerManager.isPlaying()) {
                        mPlayerManager.pause();
                    } else {
                        mPlayerManager.play();
                    }
                } else if ("next".equals(command)) {
                    // Next and previous act only while a stream is playing and a neighbouring
                    // sound exists; otherwise the key is ignored.
                    if (mPlayerManager.isPlaying() && mPlayerManager.hasNextSound())
                        mPlayerManager.playNext();
                } else if ("pre".equals(command)) {
                    if (mPlayerManager.isPlaying() && mPlayerManager.hasPreSound())
                        mPlayerManager.playPre();
                }
            }
            else {
                // Locally the same three commands toggle: resume or start through method 0, pause
                // through method 1.
                if ("play-pause".equals(command) || "play".equals(command) || "pause".equals(command)) {
                    if (mMediaPlayer != null) {
                        if (!mMediaPlayer.isPlaying()) {
                            playMusic(0);
                        }else{
                            playMusic(1);
                        }
                    } else {
                        playMusic(0);
                    }
                } else if ("next".equals(command)) {
                    // Next and previous use methods 5 and 6, which step in order or pick at random
                    // according to isRandom.
                    playMusic(5);
                } else if ("pre".equals(command)) {
                    playMusic(6);
                } else if ("play".equals(command)) {
                    playMusic(0);
                }
            }

        }
    }

}
