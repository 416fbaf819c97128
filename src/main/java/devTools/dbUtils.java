package devTools;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Access to the app's one SQLite database. The first instance creates it from the assets
 * db/schema.sql and db/seed.sql; on that first creation the session language becomes the
 * default language of tbl_settings and its labels are loaded.
 */
public class dbUtils {

    static final String DB_NAME = "talnonor.db";

    private static Helper helper;
    private static String helperPath;

    private final SQLiteDatabase db;

    public dbUtils(Context ctx) {
        boolean created;
        synchronized (dbUtils.class) {
            String path = ctx.getDatabasePath(DB_NAME).getPath();
            if (helper == null || !path.equals(helperPath)) {
                if (helper != null) helper.close();
                helper = new Helper(ctx.getApplicationContext());
                helperPath = path;
            }
            db = helper.getWritableDatabase();
            created = helper.created;
            helper.created = false;
        }
        if (created) {
            if (appHelpers.getSession("lang", ctx).isEmpty()) {
                appHelpers.setSession("lang", dbGetString("select LNG_PREFIX from tbl_settings,tbl_languges where LNG_ID=USR_DEFAULT_LNG"), ctx);
            }
            appHelpers.setSession("dbVersion", String.valueOf(dbUpdate.DB_VERSION), ctx);
            appHelpers.setLang(appHelpers.getSession("lang", ctx), ctx);
        }
    }

    /**
     * The rows of sql with the cursor on its first row; an empty cursor when the SQL fails. args
     * are bound to the ? of sql.
     */
    public Cursor dbGetRows(String sql, Object... args) {
        try {
            Cursor c = db.rawQuery(sql, strings(args));
            c.moveToFirst();
            return c;
        } catch (Exception e) {
            Log.e("dbUtils", sql + ": " + e.getMessage());
            return new MatrixCursor(new String[]{"_id"});
        }
    }

    /**
     * Column 0 of the first row: "" for NULL, and the exception's message when there is no row
     * or the SQL fails.
     */
    public String dbGetString(String sql, Object... args) {
        Cursor c = null;
        try {
            c = db.rawQuery(sql, strings(args));
            c.moveToFirst();
            String value = c.getString(0);
            return value == null ? "" : value;
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        } finally {
            if (c != null) c.close();
        }
    }

    /** Column 0 of the first row as an int; 0 when there is no row or the SQL fails. */
    public int dbGetInt(String sql, Object... args) {
        Cursor c = null;
        try {
            c = db.rawQuery(sql, strings(args));
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception e) {
            Log.e("dbUtils", sql + ": " + e.getMessage());
            return 0;
        } finally {
            if (c != null) c.close();
        }
    }

    /** Runs sql with args bound to its ?; errors are logged, not thrown. */
    public void dbExecuteSQL(String sql, Object... args) {
        try {
            if (args.length == 0) {
                db.execSQL(sql);
            } else {
                db.execSQL(sql, args);
            }
        } catch (Exception e) {
            Log.e("dbUtils", sql + ": " + e.getMessage());
        }
    }

    private static String[] strings(Object[] args) {
        if (args.length == 0) {
            return null;
        }
        String[] out = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            out[i] = args[i] == null ? null : String.valueOf(args[i]);
        }
        return out;
    }

    SQLiteDatabase database() {
        return db;
    }

    /** Runs every statement of an SQL file of the assets on database. */
    static void runScript(Context ctx, SQLiteDatabase database, String asset) {
        for (String statement : readScript(ctx, asset)) {
            database.execSQL(statement);
        }
    }

    /** The statements of an SQL asset: lines up to one ending with ';', without '--' comment lines. */
    static List<String> readScript(Context ctx, String asset) {
        List<String> statements = new ArrayList<String>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(ctx.getAssets().open(asset), StandardCharsets.UTF_8));
            StringBuilder current = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().startsWith("--") || (line.trim().isEmpty() && current.length() == 0)) {
                    continue;
                }
                current.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    statements.add(current.toString().trim());
                    current.setLength(0);
                }
            }
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("missing asset " + asset, e);
        }
        return statements;
    }

    private static class Helper extends SQLiteOpenHelper {
        private final Context context;
        boolean created = false;

        Helper(Context context) {
            super(context, DB_NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            runScript(context, database, "db/schema.sql");
            runScript(context, database, "db/seed.sql");
            created = true;
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // schema versions are handled by dbUpdate
        }
    }
}
