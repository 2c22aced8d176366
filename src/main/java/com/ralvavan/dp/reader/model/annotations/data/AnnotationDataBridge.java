/*
 * Keeps annotations and per-reference change dates in a local SQLite database, mapping each row to
 * and from the Annotation and ReferenceCaches models. Both tables are written with
 * replace-on-conflict, so saving a known annotation id, or a date for a known app, user and
 * reference, overwrites that row. The synchronized methods each open the helper's database
 * themselves, and the callback overload runs the blocking query off the main thread. Selection
 * points are stored as one text column.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;
import android.os.AsyncTask;

import com.ralvavan.dp.reader.model.annotations.Annotation;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.ReferenceCaches;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotation database of the device (annotations.db): one row an annotation (deleted ones are
 * kept, flagged), and the last change date of each app, user and issue. Criteria are the WHERE part
 * of a query, over the columns below, with their parameters.
 */
public class AnnotationDataBridge extends SQLiteOpenHelper {
	public interface QueryCallback<T> {
		void onResult(T result);
	}

	private static final String DB_NAME = "annotations.db";
	/**
	 * Raising this makes the helper call onUpgrade on existing databases, which as written leaves
	 * the tables unchanged.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE_ANNOTATION = "annotation";
	private static final String TABLE_REFERENCE_CACHES = "reference_caches";

	public AnnotationDataBridge(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// deleted defaults to 0, so rows inserted without the flag count as live; the id primary
		// key is what the replace in saveAnnotation matches on.
		db.execSQL("CREATE TABLE " + TABLE_ANNOTATION + " (id TEXT PRIMARY KEY, type INTEGER, path TEXT, title TEXT, note TEXT, text TEXT,"
				+ " color INTEGER, selection TEXT, metadata TEXT, user_id TEXT, ref_id TEXT, creation_date INTEGER, modification_date INTEGER,"
				+ " deleted INTEGER NOT NULL DEFAULT 0)");
		// Serves queries that filter on ref_id and then user_id, the criteria used to load one
		// reference's annotations.
		db.execSQL("CREATE INDEX annotation_ref ON " + TABLE_ANNOTATION + " (ref_id, user_id)");
		// The composite key allows one row per app, user and reference, which saveReferenceCaches
		// replaces in place.
		db.execSQL("CREATE TABLE " + TABLE_REFERENCE_CACHES + " (app_id TEXT, user_id TEXT, ref_id TEXT, modification_date INTEGER,"
				+ " PRIMARY KEY (app_id, user_id, ref_id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// first version
	}

	/**
	 * Passes the criteria's WHERE text and parameters straight to SQLite and converts every row
	 * through read; the cursor is closed even when reading a row throws.
	 */
	public synchronized List<IAnnotation> findAnnotations(ObjectCriteria criteria) {
		List<IAnnotation> result = new ArrayList<IAnnotation>();
		Cursor c = getReadableDatabase().query(TABLE_ANNOTATION, null, criteria.getStringConditions(), criteria.getParams(), null, null, null);
		try {
			while (c.moveToNext())
				result.add(read(c));
		} finally {
			c.close();
		}
		return result;
	}

	/**
	 * Runs the query on a background thread and hands the result to the callback on the main thread.
	 */
	public void findAnnotations(final ObjectCriteria criteria, final QueryCallback<List<IAnnotation>> callback) {
		new AsyncTask<Void, Void, List<IAnnotation>>() {
			@Override
			protected List<IAnnotation> doInBackground(Void... params) {
				// Calls the synchronized overload on the background thread, so it waits for any
				// other database call on this helper.
				return findAnnotations(criteria);
			}

			@Override
			protected void onPostExecute(List<IAnnotation> result) {
				callback.onResult(result);
			}
		}.execute();
	}

	public synchronized void saveAnnotation(IAnnotation annotation) {
		ContentValues values = new ContentValues();
		values.put("id", annotation.getId());
		// A null type is stored as -1, which read later hands to AnnotationTypeEnum.fromValue.
		values.put("type", annotation.getType() != null ? annotation.getType().getValue() : -1);
		values.put("path", annotation.getPath());
		values.put("title", annotation.getTitle());
		values.put("note", annotation.getNote());
		values.put("text", annotation.getText());
		values.put("metadata", annotation.getMetadata());
		values.put("user_id", annotation.getUserId());
		values.put("ref_id", annotation.getIssueId());
		values.put("creation_date", annotation.getCreationDate());
		values.put("modification_date", annotation.getModificationDate());
		values.put("deleted", annotation.isDeleted() ? 1 : 0);
		// Only Annotation instances supply colour and selection. For other IAnnotation types both
		// columns are left out of the insert, and the replace rewrites the whole row.
		if (annotation instanceof Annotation) {
			Annotation a = (Annotation) annotation;
			values.put("color", a.getColor());
			values.put("selection", writePoints(a.getSelectionPoints()));
		}
		getWritableDatabase().insertWithOnConflict(TABLE_ANNOTATION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized List<ReferenceCaches> findReferenceCaches(ObjectCriteria criteria) {
		List<ReferenceCaches> result = new ArrayList<ReferenceCaches>();
		Cursor c = getReadableDatabase().query(TABLE_REFERENCE_CACHES, null, criteria.getStringConditions(), criteria.getParams(), null, null, null);
		try {
			while (c.moveToNext()) {
				ReferenceCaches cache = new ReferenceCaches();
				cache.setAppId(c.getString(c.getColumnIndexOrThrow("app_id")));
				cache.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
				cache.setRefId(c.getString(c.getColumnIndexOrThrow("ref_id")));
				cache.setModificationDate(c.getLong(c.getColumnIndexOrThrow("modification_date")));
				result.add(cache);
			}
		} finally {
			c.close();
		}
		return result;
	}

	public synchronized void saveReferenceCaches(ReferenceCaches cache) {
		ContentValues values = new ContentValues();
		values.put("app_id", cache.getAppId());
		// A null user id is written as the empty string, the same value a new ReferenceCaches
		// starts with, so both forms land on one primary key row.
		values.put("user_id", cache.getUserId() != null ? cache.getUserId() : "");
		values.put("ref_id", cache.getRefId());
		values.put("modification_date", cache.getModificationDate());
		getWritableDatabase().insertWithOnConflict(TABLE_REFERENCE_CACHES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Rebuilds an Annotation from the current row. Null dates stay null through isNull checks,
	 * deleted becomes a boolean, and the selection is set only when the column held points.
	 */
	private static Annotation read(Cursor c) {
		Annotation a = new Annotation(AnnotationTypeEnum.fromValue(c.getInt(c.getColumnIndexOrThrow("type"))));
		a.setId(c.getString(c.getColumnIndexOrThrow("id")));
		a.setPath(c.getString(c.getColumnIndexOrThrow("path")));
		a.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
		a.setNote(c.getString(c.getColumnIndexOrThrow("note")));
		a.setText(c.getString(c.getColumnIndexOrThrow("text")));
		a.setColor(c.getInt(c.getColumnIndexOrThrow("color")));
		a.setMetadata(c.getString(c.getColumnIndexOrThrow("metadata")));
		a.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
		a.setIssueId(c.getString(c.getColumnIndexOrThrow("ref_id")));
		int creation = c.getColumnIndexOrThrow("creation_date");
		a.setCreationDate(c.isNull(creation) ? null : c.getLong(creation));
		int modification = c.getColumnIndexOrThrow("modification_date");
		a.setModificationDate(c.isNull(modification) ? null : c.getLong(modification));
		a.isDeleted(c.getInt(c.getColumnIndexOrThrow("deleted")) != 0);
		PointF[] points = readPoints(c.getString(c.getColumnIndexOrThrow("selection")));
		if (points != null)
			a.setSelectionPoints(points);
		return a;
	}

	/** "x,y;x,y" */
	private static String writePoints(PointF[] points) {
		// A null array gives null, stored as a null column. An empty array gives the empty string,
		// which readPoints turns back into null.
		if (points == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (PointF p : points) {
			// A separator goes before every point but the first; for example, (1.5,2) and (3,4)
			// become 1.5,2.0;3.0,4.0.
			if (sb.length() > 0)
				sb.append(';');
			sb.append(p.x).append(',').append(p.y);
		}
		return sb.toString();
	}

	/**
	 * Inverse of writePoints: it splits on ; and then on , and parses each half as a float. A pair
	 * without a comma, or with a non-number, throws.
	 */
	private static PointF[] readPoints(String value) {
		if (value == null || value.isEmpty())
			return null;
		String[] parts = value.split(";");
		PointF[] points = new PointF[parts.length];
		for (int i = 0; i < parts.length; i++) {
			String[] xy = parts[i].split(",");
			points[i] = new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
		}
		return points;
	}
}
