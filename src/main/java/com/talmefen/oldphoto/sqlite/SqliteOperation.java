/*
 * Keeps one SqliteHelper made from the given context. Each call opens the database through that
 * helper and then either maps the matching rows to photo models or deletes them. Table, selection
 * and arguments go to SQLite as given, so each '?' in the selection is filled from args in order.
 */
package com.talmefen.oldphoto.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and deletes the photos of table imagePath.
 */
public class SqliteOperation {
    private SqliteHelper helper;

    public SqliteOperation(Context context) {
        helper = new SqliteHelper(context);
    }

    /**
     * The rows that match the selection, in the order they were stored; an empty list when none
     * match.
     */
    public List<PhotoPathModel> getBorDataModel(String table, String selection, String[] args) {
        List<PhotoPathModel> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Null columns fetch every column, so the three used below are looked up by name;
        // FoldersName is fetched but not read here.
        Cursor cursor = db.query(table, null, selection, args, null, null, "rowid");
        while (cursor.moveToNext()) {
            // getColumnIndex gives -1 for a column the table lacks, so a table without these three
            // columns fails here.
            list.add(new PhotoPathModel(cursor.getInt(cursor.getColumnIndex("ModelNum")),
                    cursor.getString(cursor.getColumnIndex("FullImage")),
                    cursor.getString(cursor.getColumnIndex("ClipImage"))));
        }
        cursor.close();
        return list;
    }

    /**
     * Deletes the rows that match; true when at least one was deleted.
     */
    public boolean accurateDeletOrder(String table, String where, String[] args) {
        // delete returns the number of rows removed; two rows sharing a model number both go and
        // give true, and no match gives false.
        return helper.getWritableDatabase().delete(table, where, args) > 0;
    }
}
