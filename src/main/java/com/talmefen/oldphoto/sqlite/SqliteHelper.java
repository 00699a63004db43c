/*
 * Opens oldphoto.db at schema version 1 and creates the single table when the file is first made.
 * The table has no key, so several rows may share a model number.
 */
package com.talmefen.oldphoto.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: table imagePath holds one row a photo, with its model number, its folder
 * and the paths of its full image and of its clip image.
 */
public class SqliteHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "oldphoto.db";

    public SqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE imagePath (ModelNum INTEGER, FoldersName TEXT, FullImage TEXT, ClipImage TEXT)");
    }

    /**
     * Does nothing; it is only called when the constructor's version exceeds the file's, which
     * cannot happen while that stays 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
