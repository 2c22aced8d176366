package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

public class SearchDatabaseOpenHelper extends SQLiteOpenHelper {

    private Context _context;

    public SearchDatabaseOpenHelper(Context context, String dbName) {
        super(context, dbName, null, 38);
        _context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeDDL(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersition, int newVersion) {
        dropIfExists(db);
        onCreate(db);
    }

    /**
     * Triggers go first, then views, then tables; IF EXISTS lets this run on a schema that was
     * never fully created.
     */
    private void dropIfExists(SQLiteDatabase db) {
        db.execSQL("DROP TRIGGER IF EXISTS Page_DELETE");
        db.execSQL("DROP TRIGGER IF EXISTS FTSData_INSERT");
        db.execSQL("DROP TRIGGER IF EXISTS FTSData_DELETE");
        db.execSQL("DROP VIEW IF EXISTS FTSData");
        db.execSQL("DROP VIEW IF EXISTS FTSDataView");
        db.execSQL("DROP TABLE IF EXISTS FTSData");
        db.execSQL("DROP TABLE IF EXISTS PageContent");
        db.execSQL("DROP TABLE IF EXISTS Page");
        db.execSQL("DROP TABLE IF EXISTS Layout");
    }

    private void executeDDL(SQLiteDatabase db) {
        try {
            DbUtils.executeSqlScript(_context, db, "com/ralvavan/dp/reader/engine/search/documentDB.sql");
        } catch (IOException e) {
            // onCreate cannot throw IOException, so the failure is rethrown unchecked and the open
            // fails.
            throw new RuntimeException("Unable to read document schema script", e);
        }
    }

}
