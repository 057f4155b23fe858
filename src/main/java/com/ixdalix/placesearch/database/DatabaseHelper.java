/*
 * Opens the favorites SQLite file and, on first use, creates its single table: an autoincrement id
 * plus the place's reference and its JSON text, both required.
 */
package com.ixdalix.placesearch.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The favorites database: one table, a row a place, kept as the place's JSON text.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The table and column names have package access so Datasource builds its queries from them.
	 */
	static final String TABLE_FAVORITES = "favorites";
	static final String COLUMN_ID = "_id";
	static final String COLUMN_REFERENCE = "reference";
	static final String COLUMN_JSON = "json";

	private static final String DATABASE_NAME = "placesearch.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The autoincrement id gives rows in the order they were added; reference has no UNIQUE
		// constraint, so the schema itself does not prevent the same reference being stored twice.
		db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_REFERENCE + " TEXT NOT NULL, " + COLUMN_JSON + " TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
