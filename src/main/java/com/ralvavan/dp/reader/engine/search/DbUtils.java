package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs the SQL scripts shipped in the assets (or, failing that, on the class path).
 */
class DbUtils {

    /**
     * Runs each statement of the script. Statements end with ";" at the end of a line; a
     * trigger body runs up to its "END;".
     */
    static void executeSqlScript(Context context, SQLiteDatabase db, String path) throws IOException {
        InputStream in;
        try {
            in = context.getAssets().open(path);
        } catch (IOException e) {
            in = DbUtils.class.getClassLoader().getResourceAsStream(path);
            if (in == null)
                throw new FileNotFoundException(path);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            StringBuilder statement = new StringBuilder();
            boolean inTrigger = false;
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("--"))
                    continue;
                statement.append(line).append('\n');
                String upper = trimmed.toUpperCase();
                if (upper.startsWith("CREATE TRIGGER"))
                    inTrigger = true;
                boolean ends = inTrigger ? upper.equals("END;") : trimmed.endsWith(";");
                if (ends) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                    inTrigger = false;
                }
            }
            if (statement.toString().trim().length() > 0)
                db.execSQL(statement.toString());
        } finally {
            reader.close();
        }
    }
}
