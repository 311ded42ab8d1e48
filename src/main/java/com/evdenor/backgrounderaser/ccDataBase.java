/*
 * Keeps a SQLite table of (category, name) rows through SQLiteOpenHelper. insertbackground adds a
 * row, checkbackground reports whether that exact pair is stored, and getbackground returns one
 * category's names in the order they were inserted. The table is made on first open and rebuilt on
 * a version change.
 */
package com.evdenor.backgrounderaser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The backgrounds downloaded so far, one (category, name) row each; the files themselves are in
 * the shared background folder.
 */
public class ccDataBase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "background.db";
    /**
     * Raising this number makes onUpgrade run on the next open, and that drops every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_BACKGROUND = "background";

    public ccDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT gives each new row a larger id, and getbackground's ORDER BY id relies on
        // that for insertion order. No constraint stops the same pair from being stored twice.
        db.execSQL("CREATE TABLE " + TABLE_BACKGROUND
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The old rows are not migrated, so after an upgrade checkbackground reports false for
        // every background until it is inserted again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BACKGROUND);
        onCreate(db);
    }

    /** That category's rows, column "name", in the order they were added. */
    public Cursor getbackground(String category) {
        // The category is a bound argument, so quotes in it are matched literally. The caller owns
        // the returned cursor and has to close it.
        return getReadableDatabase().rawQuery("SELECT name FROM " + TABLE_BACKGROUND
                + " WHERE category = ? ORDER BY id", new String[]{category});
    }

    public void insertbackground(String category, String name) {
        ContentValues ccvalues = new ContentValues();
        ccvalues.put("category", category);
        ccvalues.put("name", name);
        // Every call adds a new row, even when checkbackground would already report the pair.
        getWritableDatabase().insert(TABLE_BACKGROUND, null, ccvalues);
    }

    public boolean checkbackground(String category, String name) {
        Cursor cccursor = getReadableDatabase().rawQuery("SELECT id FROM " + TABLE_BACKGROUND
                + " WHERE category = ? AND name = ?", new String[]{category, name});
        // The cursor is closed here, so only the yes or no answer leaves this method.
        boolean ccfound = cccursor.getCount() > 0;
        cccursor.close();
        return ccfound;
    }
}
