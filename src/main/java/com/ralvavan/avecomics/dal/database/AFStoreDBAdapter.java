/*
 * Defines a fixed schema of twenty SQLite tables as name and column-definition pairs, and manages
 * one reference-counted writable handle to the "AFAveDatabase" database. open() and close() raise
 * and lower a usage count, and the helper and handle are released only when that count returns to
 * zero. insertOrUpdate opens and closes around its own work. beginTransaction opens without
 * closing, while exec and endTransaction use whatever handle is current. On first creation the
 * nested helper builds every table and, when an "aveComicsDB.sqlite" asset exists, copies its rows
 * in. On a version change it drops and recreates all tables.
 */
package com.ralvavan.avecomics.dal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.framework.utils.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AFStoreDBAdapter {

	/**
	 * Passed to the helper as the schema version, so a change here runs onUpgrade, which drops
	 * every table in sTables and therefore loses local account and history rows.
	 */
	public static final int DATABASE_VERSION = AFAppUtils.getDBVersionForReleaseType();

	/**
	 * The array length must equal the number of slots filled below, because createTables,
	 * dropTables and the asset copy walk every slot in index order.
	 */
	protected final static Table[] sTables = new Table[20];

	static {

		// The foreign key to ave uses two columns to match ave's composite primary key (_id,
		// screenAveID); a null rating takes the default of 3.
		sTables[0] = new Table(
			"comic",
			"_id INTEGER, "
				+ "collectionTrack INTEGER, "
				+ "comicTrack INTEGER, "
				+ "nbPages INTEGER, "
				+ "pagesPreviewsID TEXT, "
				+ "publicationDate TEXT, "
				+ "rating INTEGER NOT NULL DEFAULT 3, "
				+ "summary TEXT, "
				+ "title TEXT, "
				+ "updateDate TEXT, "
				+ "aveID INTEGER, "
				+ "screenAveID INTEGER, "
				+ "collectionID INTEGER, "
				+ "followComicID INTEGER , "
				+ "previousComicID INTEGER , "
				+ "languageId INTEGER NOT NULL, "
				+ "publisherID INTEGER NOT NULL, "
				+ "copyright TEXT, "
				+ "pageMediaId TEXT, "
				+ "simpleTitle TEXT, "
				+ "CONSTRAINT pk_comic PRIMARY KEY (_id) "
				+ " CONSTRAINT fk_comic_ave FOREIGN KEY (aveID, screenAveID) REFERENCES ave(_id, screenAveID) "
				+ ", "
				+ " CONSTRAINT fk_comic_collection FOREIGN KEY (collectionID) "
				+ " REFERENCES collection(_id) "
				+ ", "
				+ " CONSTRAINT fk_comic_followComic FOREIGN KEY (followComicID) REFERENCES comic(_id) "
				+ ", "
				+ " CONSTRAINT fk_comic_previousComic FOREIGN KEY (previousComicID) REFERENCES comic(_id)"
				+ ", "
				+ " CONSTRAINT fk_comic_language FOREIGN KEY (languageId) REFERENCES language(_id)"
				+ ", "
				+ " CONSTRAINT fk_comic_publisher FOREIGN KEY (publisherID) REFERENCES publisher(_id)");

		// ave and comic reference each other, through comicID here and aveID/screenAveID in comic.
		sTables[1] = new Table(
			"ave",
			"_id INTEGER, "
				+ "previewID TEXT,"
				+ "previewVersion TEXT,"
				+ "version TEXT,"
				+ "screenAveID TEXT,"
				+ "ipadAveID TEXT,"
				+ "zaveLength INTEGER,"
				+ "comicID INTEGER,"
				+ "previewScreenID TEXT,"
				+ "CONSTRAINT pk_ave PRIMARY KEY (_id, screenAveID) " + ", "
				+ "CONSTRAINT fk_ave_comic FOREIGN KEY (comicID) REFERENCES comic(_id)");

		sTables[2] = new Table(
			"collection",
			"_id INTEGER , "
				+ "coverID TEXT,"
				+ "coverHeight INTEGER,"
				+ "coverWidth INTEGER,"
				+ "title TEXT," + "CONSTRAINT pk_collection PRIMARY KEY (_id)");

		sTables[3] = new Table(
			"publisher",
			"_id INTEGER ," + "name TEXT," + "presentation TEXT,"
				+ "website TEXT," + "urlimage TEXT,"
				+ "CONSTRAINT pk_publisher PRIMARY KEY (_id)");

		// The website column has no declared type, as do languageID in keywordLanguageRel and the
		// two twitter columns of account, so SQLite stores those values as given, with no
		// affinity.
		sTables[4] = new Table(
			"artist",
			"_id INTEGER ," + "biography TEXT," + "name TEXT," + "website,"
				+ "CONSTRAINT pk_artist PRIMARY KEY (_id)");

		// The pair key allows each artist-to-comic link once; a second insert of the same pair
		// raises a constraint error, which insertOrUpdate logs.
		sTables[5] = new Table(
			"comicColoristRel",
			"comicID INTEGER NOT NULL , " + "artistID INTEGER NOT NULL , "
				+ "CONSTRAINT pk_comicColoristRel PRIMARY KEY (comicID, artistID) , "
				+ "CONSTRAINT fk_comicColoristRel_comic FOREIGN KEY (comicID) REFERENCES comic(_id) "
				+ ", "
				+ "CONSTRAINT fk_comicColoristRel_artist FOREIGN KEY (artistID) REFERENCES artist(_id)");

		sTables[6] = new Table(
			"comicDrawerRel",
			"comicID INTEGER, " + "artistID INTEGER, "
				+ "CONSTRAINT pk_comicDrawerRel PRIMARY KEY (comicID, artistID) , "
				+ "CONSTRAINT fk_comicDrawerRel_comic FOREIGN KEY (comicID) REFERENCES comic(_id) "
				+ ", "
				+ "CONSTRAINT fk_comicDrawerRel_artist FOREIGN KEY (artistID) REFERENCES artist(_id)");

		sTables[7] = new Table(
			"comicScenaristRel",
			"comicID INTEGER, " + "artistID INTEGER, "
				+ "CONSTRAINT pk_comicScenaristRel PRIMARY KEY (comicID, artistID) , "
				+ "CONSTRAINT fk_comicScenaristRel_comic FOREIGN KEY (comicID) REFERENCES comic(_id) "
				+ ", "
				+ "CONSTRAINT fk_comicScenaristRel_artist FOREIGN KEY (artistID) REFERENCES artist(_id)");

		// A keyword row carries only its id; the words themselves live per language in
		// keywordLanguageRel.
		sTables[8] = new Table("keyword", "_id INTEGER ,"
			+ "CONSTRAINT pk_keyword PRIMARY KEY (_id)");

		sTables[9] = new Table(
			"keywordLanguageRel",
			"_keywordID INTEGER , "
				+ "word TEXT,"
				+ "languageID,"
				+ "CONSTRAINT pk_keywordLanguageRel PRIMARY KEY (_keywordID, languageID) , "
				+ "CONSTRAINT fk_keywordLanguageRel_keyword FOREIGN KEY (_keywordID) REFERENCES keyword(_id) "
				+ ", "
				+ "CONSTRAINT fk_keywordLanguageRel_language FOREIGN KEY (languageID) REFERENCES language(_id)");

		sTables[10] = new Table("comicKeywordRel", "comicID INTEGER, "
			+ "keywordID INTEGER ,"
			+ "CONSTRAINT pk_comicKeywordRel PRIMARY KEY (comicID, keywordID) , "
			+ "CONSTRAINT fk_comicKeywordRel_comic FOREIGN KEY (comicID) REFERENCES comic(_id) "
			+ ", "
			+ "CONSTRAINT fk_comicKeywordRel_keyword FOREIGN KEY (keywordID) REFERENCES keyword(_id)");

		// Categories reuse the keyword table rather than having one of their own.
		sTables[11] = new Table(
			"comicCategoryRel",
			"comicID INTEGER , "
				+ "keywordID INTEGER , "
				+ "CONSTRAINT pk_comicCategoryRel PRIMARY KEY (comicID, keywordID) , "
				+ "CONSTRAINT fk_comicCategoryRel_comic FOREIGN KEY (comicID) REFERENCES comic(_id) "
				+ ", "
				+ "CONSTRAINT fk_comicCategoryRel_keyword FOREIGN KEY (keywordID) REFERENCES keyword(_id)");

		sTables[12] = new Table(
			"language",
			"_id INTEGER ," + "name TEXT," + "shortName TEXT,"
				+ "urlIcon TEXT, "
				+ "CONSTRAINT pk_language PRIMARY KEY (_id)");

		// LONG columns get NUMERIC affinity and FLOAT columns get REAL affinity under SQLite's
		// type-name rules; storeID defaults to 4.
		sTables[13] = new Table(
			"product",
			"_id INTEGER ," + "beginDate LONG," + "endDate LONG,"
				+ "lastUpdate TEXT," + "percent FLOAT," + "priceE FLOAT,"
				+ "priceG FLOAT," + "priceJ FLOAT," + "pricePt FLOAT,"
				+ "priceU FLOAT," + "published TEXT, "
				+ "ageRating INTEGER, " + "storeID INTEGER DEFAULT 4, "
				+ "skuAndroid TEXT, "
				+ "CONSTRAINT pk_product PRIMARY KEY (_id)");

		sTables[14] = new Table(
			"comicProductRel",
			"productID INTEGER , "
				+ "comicID INTEGER, "
				+ "CONSTRAINT pk_comicProductRel PRIMARY KEY (productID, comicID) , "
				+ "CONSTRAINT fk_comicProductRel_product FOREIGN KEY (productID) REFERENCES product(_id) "
				+ ", "
				+ "CONSTRAINT fk_comicProductRel_comic FOREIGN KEY (comicID) REFERENCES comic(_id)");

		// Links products to other products, so both columns reference product(_id).
		sTables[15] = new Table(
			"likeProductRel",
			"productID INTEGER , "
				+ "likeProductID INTEGER , "
				+ "CONSTRAINT pk_likeProductRel PRIMARY KEY (productID, likeProductID) , "
				+ "CONSTRAINT fk_likeProductRel_product FOREIGN KEY (productID) REFERENCES product(_id) "
				+ ", "
				+ "CONSTRAINT fk_likeProductRel_likeproduct FOREIGN KEY (likeProductID) REFERENCES product(_id)");

		// Keyed by the login text, which history and readlist use as their accountID.
		sTables[16] = new Table("account", "_login TEXT,"
			+ "password TEXT,current TEXT,twitterPass,twitterUserN, "
			+ "CONSTRAINT pk_account PRIMARY KEY (_login)");

		// One row per account and ave; a missing rating defaults to -1.
		sTables[17] = new Table(
			"history",
			"accountID TEXT NOT NULL , "
				+ "aveID TEXT NOT NULL  , "
				+ "currentPage INTEGER, "
				+ "downloadDate LONG, "
				+ "readingDate LONG, "
				+ "rating INTEGER NOT NULL DEFAULT -1 , "
				+ "CONSTRAINT pk_history PRIMARY KEY (accountID, aveID) , "
				+ "CONSTRAINT fk_history_account FOREIGN KEY (accountID) REFERENCES account(_login) "
				+ ", "
				+ "CONSTRAINT fk_history_ave FOREIGN KEY (aveID) REFERENCES ave(_id)");

		sTables[18] = new Table(
			"readlist",
			"_name TEXT , "
				+ "accountID TEXT , "
				+ "CONSTRAINT pk_readlist PRIMARY KEY (_name , accountID) , "
				+ "CONSTRAINT fk_readlist_account FOREIGN KEY (accountID) REFERENCES account(_login)");

		// readListID references readlist(_name) alone, although readlist's key is the pair of name
		// and account.
		sTables[19] = new Table(
			"comicRlRel",
			"readListID TEXT , "
				+ "comicID INTEGER , "
				+ "CONSTRAINT pk_comicRlRel PRIMARY KEY (readListID, comicID) , "
				+ "CONSTRAINT fk_comicRlRel_readlist FOREIGN KEY (readListID) REFERENCES readlist(_name) "
				+ ", "
				+ "CONSTRAINT fk_comicRlRel_comic FOREIGN KEY (comicID) REFERENCES comic(_id)");
	}

	private AFAveDatabaseHelper _DbHelper;
	private SQLiteDatabase _Db;
	private Context _Ctx;
	/**
	 * Counts outstanding open() calls that obtained a handle; close() releases resources only when
	 * the count reaches zero.
	 */
	private int _used = 0;

	/**
	 * Only stores the context; no database work happens until open().
	 */
	public AFStoreDBAdapter(Context ctx) {
		this._Ctx = ctx;
	}

	/**
	 * Reuses the handle when it is already open; otherwise closes any previous helper and handle
	 * and opens fresh ones. Every call must be matched by one close(), or the count never returns to zero.
	 */
	public synchronized AFStoreDBAdapter open() throws SQLException {
		if (_Db != null && _Db.isOpen()) {
			_used++;
			return this;
		}
		// When no open handle exists, any previous helper is closed and replaced, so each reopen
		// builds a fresh helper.
		if (_DbHelper != null) {
			_DbHelper.close();
		}
		_DbHelper = new AFAveDatabaseHelper(_Ctx);

		if (_Db != null) {
			_Db.close();
		}

		// The first call with a new or changed version runs the helper's onCreate or onUpgrade
		// here; the count rises only when a handle came back.
		_Db = _DbHelper.getWritableDatabase();
		if (_Db != null) {
			_used++;
		}
		return this;
	}

	/**
	 * The count is not clamped, so a close() with no matching open() takes it below zero, and the
	 * release branch then waits until later opens bring it back to exactly zero.
	 */
	public synchronized void close() {
		_used--;
		if (_used == 0) {
			if (_DbHelper != null) {
				_DbHelper.close();
			}
			_DbHelper = null;
			if (_Db != null && _Db.isOpen()) {
				try {
					// A failure while closing is logged rather than thrown, so callers never see
					// it.
					_Db.close();
				} catch (SQLiteException e) {
					Log.e("DBAdapter",
						"can't close database :" + e.toString());
				}
			}
		}
	}

	/**
	 * Raises the usage count through open(); endTransaction does not lower it again. A failure to
	 * begin is only logged, so the caller carries on without a transaction.
	 */
	public synchronized void beginTransaction() {
		open();
		try {
			_Db.beginTransaction();
		} catch (SQLiteException e) {
			Log.e("DBAdapter", "BEGIN TRANSACTION ERROR : " + e.toString());
		}
	}

	public void endTransaction() {
		try {
			// Sends a raw COMMIT before endTransaction; an exception from either step is logged as
			// a warning and swallowed.
			exec("COMMIT");

			this._Db.endTransaction();
		} catch (Exception e) {
			Log.w("DBAdapter",
				"trying to end transaction, exception : " + e.toString());
		}
	}

	/**
	 * Chooses update or insert by checking whether whereClause matches a row. For example, with
	 * "_id=5" on comic, an existing row 5 is updated and otherwise a new row is inserted. A null
	 * whereClause always inserts.
	 */
	public synchronized void insertOrUpdate(String table, ContentValues values,
		String whereClause) {
		open();
		Cursor c = null;
		try {
			// Only whether at least one row comes back is used. If the query fails, for example on
			// a bad where clause, the cursor stays null and the code falls through to the insert.
			c = this._Db.query(table, new String[0], whereClause, null, null,
				null, null);
		} catch (SQLiteException e) {

		}

		try {
			if (c != null && c.moveToFirst() && whereClause != null) {
				// The update applies to every row the where clause matches, not just the first.
				this._Db.update(table, values, whereClause, null);
			} else {
				try {
					Log.i("", "insert in table " + table);
					// insertOrThrow is used so that a duplicate key surfaces as
					// SQLiteConstraintException, which is logged along with the where clause
					// instead of propagating.
					this._Db.insertOrThrow(table, null, values);
				} catch (SQLiteConstraintException e) {
					Log.w("", e.toString() + " while insert in table " + table);
					Log.w("", "where clause was : " + whereClause);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
			// Balances the open() at the start of the method, so the handle may be released here
			// when no other caller holds it.
			close();
		}

	}

	/**
	 * Runs on the current handle without opening one; SQLite errors are logged and swallowed, so
	 * callers cannot detect failure.
	 */
	public void exec(String request) {
		try {
			this._Db.execSQL(request);
		} catch (SQLiteException e) {
			Log.w("DBAdapter", "exec SQL request, " + e.toString());
		}

	}

	/**
	 * Opens only when no handle is open, so the count rises only in that case; the caller owns the
	 * returned cursor and must close it.
	 */
	public synchronized Cursor query(String request) {
		if (_Db == null || !_Db.isOpen()) {
			open();
		}
		return _Db.rawQuery(request, null);
	}

	/**
	 * The column text is spliced verbatim into CREATE TABLE by createTables, and the name is
	 * reused by the drop and copy loops.
	 */
	private static class Table {
		public String _name;
		public String _columns;

		public Table(String name, String columns) {
			_name = name;
			_columns = columns;
		}
	}

	private class AFAveDatabaseHelper extends SQLiteOpenHelper {

		public AFAveDatabaseHelper(Context context) {
			super(context, "AFAveDatabase", null, DATABASE_VERSION);
		}

		@Override
		public synchronized void onCreate(SQLiteDatabase db) {
			// Opening and closing the asset only tests whether it exists; a missing asset leaves
			// an empty database with the full schema.
			boolean hasFile = true;
			try {
				InputStream is = _Ctx.getAssets().open("aveComicsDB.sqlite");
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				hasFile = false;
			}
			// If the copy fails, the error is logged and onCreate still returns normally, so the
			// database keeps its created but unfilled tables.
			if (hasFile) {
				try {
					createTables(db);
					copyAssetDBData(db);
				} catch (Exception e) {
					Log.e("AFAveDBAdapter", "error copying the database.");
					e.printStackTrace();
				}
			} else {
				createTables(db);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops and recreates only the tables listed in sTables; any other table in the file
			// stays untouched.
			dropTables(db);
			onCreate(db);
		}

		private void copyAssetDBData(SQLiteDatabase db) throws IOException {
			File cacheDir = _Ctx.getCacheDir();
			// The asset is first copied to a temporary file in the cache directory, because
			// openDatabase needs a file path rather than a stream.
			File tmpInput = File.createTempFile("aveComicsDB", "sqlite",
				cacheDir);
			InputStream assetDB = null;
			OutputStream cacheDB = null;
			SQLiteDatabase input = null;
			try {
				assetDB = _Ctx.getAssets().open("aveComicsDB.sqlite");
				cacheDB = new FileOutputStream(tmpInput);

				IOUtils.copy(assetDB, cacheDB, new byte[1024]);

				assetDB.close();
				cacheDB.close();
				input = SQLiteDatabase.openDatabase(
					tmpInput.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
			} finally {
				// Cleans up only when the read-only open did not succeed; on success both streams
				// have already been closed above, and the temp file is deleted after the row copy.
				if (input == null) {
					tmpInput.delete();
					if (cacheDB != null) {
						cacheDB.close();
					}
					if (assetDB != null) {
						assetDB.close();
					}
				}
			}

			Cursor cursor;
			int counterInserts = 0;
			int counterTables = 0;
			db.beginTransaction();
			try {
				// Copies the tables in array order, reading every column of every row and keying
				// the values by column name.
				for (Table table : sTables) {
					cursor = input.rawQuery("select * from " + table._name,
						null);
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						int colSize = cursor.getColumnCount();
						ContentValues values = new ContentValues(colSize);
						for (int colId = 0; colId < colSize; colId++) {
							switch (cursor.getType(colId)) {
								case Cursor.FIELD_TYPE_BLOB:
									values.put(cursor.getColumnName(colId),
										cursor.getBlob(colId));
									break;
								case Cursor.FIELD_TYPE_FLOAT:
									values.put(cursor.getColumnName(colId),
										cursor.getDouble(colId));
									break;
								case Cursor.FIELD_TYPE_INTEGER:
									values.put(cursor.getColumnName(colId),
										cursor.getLong(colId));
									break;
								case Cursor.FIELD_TYPE_STRING:
									values.put(cursor.getColumnName(colId),
										cursor.getString(colId));
									break;

								// Null columns match no case and are omitted, so the target's
								// column default applies; for example, a null comic rating in the
								// asset becomes 3.
								default:
									break;
							}
						}
						// insert returns -1 on a conflict instead of throwing, so a duplicate-key
						// row is skipped and the copy continues.
						db.insert(table._name, null, values);
						counterInserts++;
						cursor.moveToNext();
					}
					cursor.close();
					counterTables++;
				}
				// Reached only after every table has copied. An exception such as a table missing
				// from the asset skips this line, and endTransaction then rolls back all inserted
				// rows.
				db.setTransactionSuccessful();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				input.close();
				tmpInput.delete();
			}
		}

		private void createTables(SQLiteDatabase db) {
			for (Table table : sTables) {
				// IF NOT EXISTS keeps any table that already exists together with its rows.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + table._name + "("
					+ table._columns + ");");
			}
		}

		private void dropTables(SQLiteDatabase db) {
			for (Table table : sTables) {
				db.execSQL("DROP TABLE IF EXISTS " + table._name + ";");
			}
		}
	}
}
