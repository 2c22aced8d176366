/*
 * Opens the legacy "AFbookmarks.db" SQLite file through ORMLite so it can be read for migration,
 * and can test for or delete that file by name. One shared helper instance hands out a cached DAO
 * for issues.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.reader.annotations.oldbookmarks.model.Bookmark;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.BookmarkIssue;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.BookmarkNote;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static DatabaseHelper _instance;

    private static SuperDao<Bookmark, String> _bookmarkDao = null;
    private static SuperDao<BookmarkNote, String> _bookmarkNoteDao = null;
    private static SuperDao<BookmarkIssue, String> _bookmarkIssueDao = null;


    /**
     * Checks the file path only, so the check neither opens nor creates a database.
     */
    public static boolean exists(Context ctx){
        File databaseFile = ctx.getDatabasePath("AFbookmarks.db");
        return databaseFile.exists();
    }

    public static void delete(Context ctx){
        if (exists(ctx))
            ctx.deleteDatabase("AFbookmarks.db");
    }

    public DatabaseHelper(Context context) {
        super(context, "AFbookmarks.db", null, 22);
    }

    /**
     * Lazily creates one shared helper from the first context passed; contexts passed on later
     * calls are ignored.
     */
    public static DatabaseHelper getInstance(Context context){
        if(_instance == null)
            _instance = new DatabaseHelper(context);

        return _instance;
    }

    /**
     * The DAO is built once over this helper's connectionSource and then reused on every call.
     */
    public SuperDao<BookmarkIssue, String> getBookmarkIssueDao(){
        if (_bookmarkIssueDao == null){
            _bookmarkIssueDao = new SuperDao<BookmarkIssue, String>(connectionSource, BookmarkIssue.class);
        }
        return _bookmarkIssueDao;
    }

    /**
     * The legacy file is only read, then deleted: callers check exists() first, so no schema is
     * ever created or upgraded here.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    /**
     * Also empty, so opening an older file at version 22 leaves its tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
