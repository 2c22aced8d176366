/*
 * Creates and maintains the app-wide SQLite file centralizedIndex.db, whose schema comes from the
 * bundled script sql/CentralizedIndexDB.sql run through DbUtils. SQLiteOpenHelper calls onCreate
 * for a new file and onUpgrade when the stored version differs from 41. onUpgrade drops every
 * known trigger, view and table and reruns the script, so any version change discards the indexed
 * data instead of migrating it.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

public class KioskSearchDatabaseOpenHelper extends SQLiteOpenHelper {

    private Context _context;

    public KioskSearchDatabaseOpenHelper(Context context) {
        super(context, "centralizedIndex.db", null, 41);
        _context = context;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Foreign key enforcement in SQLite is a per-connection setting, so it is turned on at
        // each open; read-only connections skip it.
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        executeDDL(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersition, int newVersion) {
        dropIfExists(sqLiteDatabase);
        onCreate(sqLiteDatabase);
    }

    /**
     * Drop order is triggers, then views, then tables, and IF EXISTS lets it run on an empty or
     * partly built schema.
     */
    public void dropIfExists(SQLiteDatabase sqlLiteDatabase) {
        sqlLiteDatabase.execSQL("DROP TRIGGER IF EXISTS Text_DELETE");
        sqlLiteDatabase.execSQL("DROP TRIGGER IF EXISTS Indexed_DELETE");
        sqlLiteDatabase.execSQL("DROP TRIGGER IF EXISTS FTSData_INSERT");
        sqlLiteDatabase.execSQL("DROP TRIGGER IF EXISTS FTSData_DELETE");
        sqlLiteDatabase.execSQL("DROP VIEW IF EXISTS FTSData");
        sqlLiteDatabase.execSQL("DROP VIEW IF EXISTS FTSDataView");
        sqlLiteDatabase.execSQL("DROP TABLE IF EXISTS FTSData");
        sqlLiteDatabase.execSQL("DROP TABLE IF EXISTS TextContent");
        sqlLiteDatabase.execSQL("DROP TABLE IF EXISTS Text");
        sqlLiteDatabase.execSQL("DROP TABLE IF EXISTS Page");
        sqlLiteDatabase.execSQL("DROP TABLE IF EXISTS Layout");
        sqlLiteDatabase.execSQL("DROP TABLE IF EXISTS Indexed");
    }

    private void executeDDL(SQLiteDatabase db) {
        try {
            DbUtils.executeSqlScript(_context, db, "sql/CentralizedIndexDB.sql");
        } catch (IOException e) {
            // Wrapped unchecked because onCreate cannot throw IOException, so an unreadable script
            // makes the open fail.
            throw new RuntimeException(e);
        }
    }

}
