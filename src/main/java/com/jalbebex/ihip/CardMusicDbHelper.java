/*
 * Keeps a local SQLite copy of playlist entries in the table cardmusic. setMusic replaces the
 * whole table with a given list, and getAllMusic reads the rows back as new PListEntry objects.
 * Both work through the helper they are passed and close the database before returning.
 */
package com.jalbebex.ihip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.ArrayList;
import java.util.List;

public class CardMusicDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "cardmusic.db";
	private static final int DATABASE_VERSION = 1;

	public CardMusicDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column indexstr holds the entry's index and title holds its name. setMusic and
		// getAllMusic must use the same mapping.
		String CREATE_TABLE = "create table " + "cardmusic" + "("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, artist varchar, indexstr INTEGER not null, title varchar)";
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void setMusic(List<BluzManagerData.PListEntry> list, CardMusicDbHelper mHelper) {

		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Every row is removed first so the table matches the new list. An empty list leaves the
		// table empty.
		db.execSQL("delete from cardmusic;");

		for (int i = 0; i < list.size(); i++) {
			ContentValues cv = new ContentValues();
			BluzManagerData.PListEntry entry = list.get(i);
			cv.put("artist", entry.artist);
			cv.put("indexstr", entry.index);
			cv.put("title", entry.name);
			long row = db.insert("cardmusic", null, cv);
			// insert returns -1 on failure. The method then stops, and rows already inserted stay
			// in the table.
			if (row == -1) {
				db.close();
				return;
			}
		}
		db.close();
	}

	public List<BluzManagerData.PListEntry> getAllMusic(CardMusicDbHelper mHelper) {
		List<BluzManagerData.PListEntry> list = null;
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor cursor = db.query("cardmusic", null, null, null, null, null, null);

		// The result is null only if the query returns no cursor. An empty table gives an empty
		// list. No ordering is requested in the query.
		if (cursor != null) {
			list = new ArrayList<>();
			while (cursor.moveToNext()) {
				BluzManagerData.PListEntry entry = new BluzManagerData.PListEntry();

				entry.artist = cursor.getString(cursor.getColumnIndex("artist"));
				entry.index  = cursor.getInt(cursor.getColumnIndex("indexstr"));
				entry.name   = cursor.getString(cursor.getColumnIndex("title"));
				list.add(entry);
			}
			cursor.close();
		}
		// The database is closed only after the cursor has been read and closed.
		db.close();
		return list;
	}
}
