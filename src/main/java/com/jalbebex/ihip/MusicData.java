/*
 * Holds one song's metadata and provides helpers that format durations and load album artwork.
 * Songs sort by the pinyin of their space-stripped names, ignoring case, through one shared static
 * Hanzi2Pinyin. Two songs are equal when they share a musicID. Artwork comes from the media
 * provider's album art URI, then from a per-song or per-album file lookup, then, if allowed, from
 * a bundled default image.
 */
package com.jalbebex.ihip;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.jalbebex.indexlistview.utils.Hanzi2Pinyin;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MusicData implements Comparable
{
public long getAlbumID()
{
return albumID;
}
public void setAlbumID(long albumID)
{
this.albumID = albumID;
}

public int getPositionID()
{
return positionID;
}
public void setPositionID(int positionID)
{
this.positionID = positionID;
}

public char getNameChar() {
return nameChar;
}

public void setNameChar(char nameChar) {
this.nameChar = nameChar;
}

private long musicID;		//音乐ID
private long albumID;      //专辑ID
private String musicName;	//音乐名
private String musicArtist;	//音乐作者
private long musicDuration;	//音乐播放时长
private String filePath;	//音乐文件的路径
private char nameChar;     //中文字符

private int positionID;     //排序用

public String getFilePath() {
return filePath;
}
public String getMusicArtist() {
return musicArtist;
}
public long getMusicDuration() {
return musicDuration;
}
public long getMusicID() {
return musicID;
}
public String getMusicName() {
return musicName;
}

public void setFilePath(String filePath) {
this.filePath = filePath;
}
public void setMusicArtist(String musicArtist) {
this.musicArtist = musicArtist;
}
public void setMusicDuration(long musicDuration) {
this.musicDuration = musicDuration;
}
public void setMusicID(long musicID) {
this.musicID = musicID;
}
public void setMusicName(String musicName) {
this.musicName = musicName;
}


/**
 * Compares musicID only, so entries with different names but the same ID are equal.
 */
public boolean equals(Object o) {
return (((MusicData) o).musicID == this.musicID);
}

public MusicData(long musicID)
{
this.musicID = musicID;
	}

public MusicData()
{

	}



/**
 * Takes milliseconds and drops the remainder. For example, 3725000 ms is 3725 s, or 62 min 5 s,
 * shown as 01:02:05, while 185000 ms shows as 03:05.
 */
public static String showTime(long time)
{
time /= 1000;
String mString;
int minute = (int) (time / 60);
int second = (int) (time % 60);
if (minute >= 60) {
int hour = minute / 60;
minute = minute % 60;
mString = String.format("%02d:%02d:%02d", hour, minute, second);
} else {
mString = String.format("%02d:%02d",  minute, second);
}
return mString;
}

public static Hanzi2Pinyin hanzi2Pinyin = new Hanzi2Pinyin();
@Override
public int compareTo(Object another) {
MusicData info = (MusicData)another;
String f, s;
String name = getMusicName().replaceAll(" ", "");
f = hanzi2Pinyin.getStringPinYin(name);
name = info.getMusicName().replaceAll(" ", "");
s = hanzi2Pinyin.getStringPinYin(name);
return f.compareToIgnoreCase(s);
}
private static final Uri sArtworkUri = Uri
.parse("content://media/external/audio/albumart");
/**
 * One shared default-options instance is used for every album-art decode in getArtwork.
 */
private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

public static Bitmap getArtwork(Context context, long song_id, long album_id, boolean allowdefault) {

// A negative album id means there is no album row. Art is tried by song id when that id is
// non-negative, and after that comes the default image or null.
if (album_id < 0) {
// This is something that is not in the database, so get the album art directly
// from the file.
if (song_id >= 0) {
Bitmap bm = getArtworkFromFile(context, song_id, -1);
if (bm != null) {
return bm;
}
}
if (allowdefault) {
return getDefaultArtwork(context);
}
return null;
}
ContentResolver res = context.getContentResolver();
Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
if (uri != null) {
InputStream in = null;
try {
in = res.openInputStream(uri);
// The stream is closed in the finally block whether decoding returns or the fallback runs.
return BitmapFactory.decodeStream(in, null, sBitmapOptions);
} catch (FileNotFoundException ex) {
// The album art thumbnail does not exist, so fall back to the file itself
Bitmap bm = getArtworkFromFile(context, song_id, album_id);
if (bm != null) {
// A bitmap with a null config is copied to RGB_565. If the copy is null, the default is returned
// when allowed, and null otherwise.
if (bm.getConfig() == null) {
bm = bm.copy(Bitmap.Config.RGB_565, false);
if (bm == null && allowdefault) {
return getDefaultArtwork(context);
}
}
} else if (allowdefault) {
bm = getDefaultArtwork(context);
}
return bm;
} finally {
try {
if (in != null) {
in.close();
}
} catch (IOException ex) {
ex.printStackTrace(); 
}
}
}

return null;
}

private static Bitmap getArtworkFromFile(Context context, long songid, long albumid) {
Bitmap bm = null;
// At least one id must be non-negative. When the album id is non-negative it takes priority over
// the song id.
if (albumid < 0 && songid < 0) {
throw new IllegalArgumentException("Must specify an album or a song id");
}
try {
if (albumid < 0) {
Uri uri = Uri.parse("content://media/external/audio/media/" + songid + "/albumart");
ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
if (pfd != null) {
FileDescriptor fd = pfd.getFileDescriptor();
bm = BitmapFactory.decodeFileDescriptor(fd);
pfd.close();
}
} else {
Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
if (pfd != null) {
FileDescriptor fd = pfd.getFileDescriptor();
bm = BitmapFactory.decodeFileDescriptor(fd);
pfd.close();
}
}
} catch (IOException ex) {
// A missing file is a FileNotFoundException, which is an IOException, so it lands here and bm is
// returned as decoded so far.
ex.printStackTrace();
}
return bm;
}

private static Bitmap getDefaultArtwork(Context context) {
BitmapFactory.Options opts = new BitmapFactory.Options();
// RGB_565 uses two bytes per pixel, half the memory of ARGB_8888.
opts.inPreferredConfig = Bitmap.Config.RGB_565;
return BitmapFactory.decodeResource(context.getResources(), R.drawable.log_musics, opts); //设置一张默认的专辑图片 
}

}
