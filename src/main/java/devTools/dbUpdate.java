/*
 * Compares the stored schema version with DB_VERSION and upgrades the database in place without
 * dropping anything. upgradeDB builds the shipped schema in a throwaway in-memory database, then
 * adds its missing tables and columns to the real database. It also runs the seed script, all in
 * one transaction. The session version and the language are set only after that transaction ends
 * without an exception.
 */
package devTools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * Schema versioning of the local database. The version a database has reached is kept in the
 * session key "dbVersion"; upgradeDB brings an older database to the schema of db/schema.sql
 * (new tables and columns, user rows kept), refreshes the seed data and reloads the labels.
 */
public class dbUpdate {

    /** The schema and seed version this build ships. */
    static final int DB_VERSION = 1;

    public dbUpdate() {
    }

    public boolean needUpdate(Context ctx) {
        int current;
        try {
            // A stored value that is not a number, such as an empty one, counts as 0, so it
            // reports an update when DB_VERSION is 1.
            current = Integer.parseInt(appHelpers.getSession("dbVersion", ctx));
        } catch (NumberFormatException e) {
            current = 0;
        }
        return current < DB_VERSION;
    }

    public void upgradeDB(Context ctx) {
        SQLiteDatabase db = new dbUtils(ctx).database();
        SQLiteDatabase model = SQLiteDatabase.create(null);
        try {
            dbUtils.runScript(ctx, model, "db/schema.sql");
            db.beginTransaction();
            try {
                Cursor tables = model.rawQuery("select name, sql from sqlite_master where type='table' and name not like 'sqlite_%'", null);
                while (tables.moveToNext()) {
                    String table = tables.getString(0);
                    Set<String> have = columns(db, table);
                    // No columns means the table is absent, so the model's own CREATE statement
                    // makes it.
                    if (have.isEmpty()) {
                        db.execSQL(tables.getString(1));
                        continue;
                    }
                    Cursor cols = model.rawQuery("pragma table_info(" + table + ")", null);
                    while (cols.moveToNext()) {
                        String column = cols.getString(cols.getColumnIndex("name"));
                        // Names are compared in lower case; only absent columns are added, with
                        // the model's declared type.
                        if (!have.contains(column.toLowerCase())) {
                            db.execSQL("alter table " + table + " add column " + column + " " + cols.getString(cols.getColumnIndex("type")));
                        }
                    }
                    cols.close();
                }
                tables.close();
                // Seeding inside the same transaction means a failure also rolls back the new
                // tables and columns.
                dbUtils.runScript(ctx, db, "db/seed.sql");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            model.close();
        }
        // An exception above skips this line, so needUpdate keeps returning true.
        appHelpers.setSession("dbVersion", String.valueOf(DB_VERSION), ctx);
        String lang = appHelpers.getSession("lang", ctx);
        if (lang.isEmpty()) {
            lang = new dbUtils(ctx).dbGetString("select LNG_PREFIX from tbl_settings,tbl_languges where LNG_ID=USR_DEFAULT_LNG");
            appHelpers.setSession("lang", lang, ctx);
        }
        appHelpers.setLang(lang, ctx);
    }

    /**
     * Returns the lower-cased column names, or an empty set when the table does not exist.
     */
    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<String>();
        Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndex("name")).toLowerCase());
        }
        c.close();
        return names;
    }
}
