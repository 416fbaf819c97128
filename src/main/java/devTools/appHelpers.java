package devTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import user.userData;

/**
 * Static helpers shared by the whole app: the session store (SharedPreferences), toasts and
 * dialogs, colour maths, dates, validation, and small SQL / JSON helpers.
 */
public class appHelpers {

    private static final String SESSION_PREFS = "session";

    static float screenDensity = 0;
    static File diskCacheDir = null;

    // ---------------------------------------------------------------- session store

    /** The stored value, or "" when the key was never set. */
    public static String getSession(String key, Context ctx) {
        return prefs(ctx).getString(key, "");
    }

    public static void setSession(String key, String value, Context ctx) {
        prefs(ctx).edit().putString(key, value == null ? "" : value).commit();
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Copies the labels of one language from tbl_labels into the session keys menu_label_N.
     * The session key "lang" is left as it is. A language without a column changes nothing.
     */
    public static void setLang(String lang, Context ctx) {
        if (lang == null || !lang.matches("[A-Za-z_]+")) {
            return;
        }
        dbUtils db = new dbUtils(ctx);
        Cursor dt = db.dbGetRows(String.format("select id,label_%s from tbl_labels where type=1", lang));
        SharedPreferences.Editor editor = prefs(ctx).edit();
        if (dt.getCount() > 0) {
            do {
                String text = dt.getString(1);
                editor.putString("menu_label_" + dt.getString(0), text == null ? "" : text);
            } while (dt.moveToNext());
        }
        dt.close();
        editor.commit();
    }

    // ---------------------------------------------------------------- messages and dialogs

    public static void mess(Context ctx, ViewGroup toastRoot, String text, String type) {
        mess(ctx, toastRoot, text, type, Toast.LENGTH_LONG, false);
    }

    public static void mess(Context ctx, ViewGroup toastRoot, String text, String type, boolean centered) {
        mess(ctx, toastRoot, text, type, Toast.LENGTH_LONG, centered);
    }

    /**
     * Shows text as a custom toast: red for "error", green for "ok". centered puts it in the
     * middle of the screen. Safe from any thread.
     */
    public static void mess(final Context ctx, ViewGroup toastRoot, final String text, final String type, final int duration, final boolean centered) {
        final Context app = ctx.getApplicationContext();
        Runnable show = new Runnable() {
            @Override
            public void run() {
                TextView view = new TextView(app);
                view.setText(text == null ? "" : text);
                view.setTextColor(Color.WHITE);
                view.setTextSize(16);
                int pad = convertDpToPx(12, app);
                view.setPadding(pad, pad, pad, pad);
                view.setGravity(Gravity.CENTER);
                GradientDrawable back = new GradientDrawable();
                back.setCornerRadius(pad);
                back.setColor("ok".equals(type) ? Color.parseColor("#2E7D32") : Color.parseColor("#C62828"));
                setBackgroundDrawableToObject(view, back);
                Toast toast = new Toast(app);
                toast.setView(view);
                toast.setDuration(duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
                if (centered) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * Tells the user that this build lacks the requested screen and offers its store page.
     * closeActivity finishes the activity when the dialog is left.
     */
    public static void installDialog(final Activity act, final boolean closeActivity) {
        final String store = isAmazon()
                ? "amzn://apps/android?p=" + act.getPackageName()
                : "market://details?id=" + act.getPackageName();
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage("This page needs a newer version of the app. Update now?");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(store)));
                } catch (Exception e) {
                    Log.e("error", String.valueOf(e.getMessage()));
                }
                if (closeActivity) act.finish();
            }
        });
        builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (closeActivity) act.finish();
            }
        });
        builder.show();
    }

    /** Opens the share chooser; body is the full text, subject its title. */
    public static void onShareClick(Activity act, String subject, String body, String shortBody, String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, body);
        act.startActivity(Intent.createChooser(share, subject));
    }

    // ---------------------------------------------------------------- colours, drawing, views

    /** A "#RRGGBB" colour at about 70% opacity. */
    public static int transColor(String hex) {
        return transColor(hex, "B3");
    }

    /** A "#RRGGBB" colour with the two-digit hex alpha put in front. */
    public static int transColor(String hex, String alphaHex) {
        return Color.parseColor("#" + alphaHex + rgb(hex));
    }

    /** The foreground colour for header and accent surfaces: colour 1, opaque. */
    public static String headerColor(String hex) {
        return "#" + rgb(hex);
    }

    public static String headerColor(String hex, boolean dimmed) {
        return dimmed ? "#B3" + rgb(hex) : headerColor(hex);
    }

    /** Six hex digits of a "#RRGGBB" or "#AARRGGBB" colour; white when it can't be read. */
    private static String rgb(String hex) {
        try {
            int c = Color.parseColor(hex.trim());
            return String.format("%06X", c & 0xFFFFFF);
        } catch (Exception e) {
            return "FFFFFF";
        }
    }

    public static int darkerColor(int color, float factor) {
        int r = Math.min(255, Math.max(0, Math.round(Color.red(color) * factor)));
        int g = Math.min(255, Math.max(0, Math.round(Color.green(color) * factor)));
        int b = Math.min(255, Math.max(0, Math.round(Color.blue(color) * factor)));
        return Color.argb(Color.alpha(color), r, g, b);
    }

    public static void setBackgroundDrawableToObject(View v, Drawable d) {
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    /**
     * Masks original with the mask drawable, saves it as folder/fileName in the image cache and
     * returns it; null when there is no picture.
     */
    public static Bitmap draw(Bitmap original, String folder, String fileName, int maskResId, Context ctx) {
        if (original == null) {
            return null;
        }
        int w = original.getWidth();
        int h = original.getHeight();
        Drawable mask = ctx.getResources().getDrawable(maskResId);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(original, 0, 0, null);
        Bitmap maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mask.setBounds(0, 0, w, h);
        mask.draw(new Canvas(maskBitmap));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        maskBitmap.recycle();
        new myImageLoader(ctx).SaveBitmap(result, folder, fileName);
        return result;
    }

    /** Marks the near-me radius (metres) around centre on a Google map. */
    public static void drawCircle(Context ctx, com.google.android.gms.maps.GoogleMap map, com.google.android.gms.maps.model.LatLng centre, double radiusMetres) {
        map.addCircle(new com.google.android.gms.maps.model.CircleOptions()
                .center(centre)
                .radius(radiusMetres)
                .strokeColor(CIRCLE_STROKE)
                .strokeWidth(2 * ctx.getResources().getDisplayMetrics().density)
                .fillColor(CIRCLE_FILL));
    }

    /** Marks the near-me radius (metres) around centre on an Amazon map. */
    public static void drawCircle(Context ctx, com.amazon.geo.mapsv2.AmazonMap map, com.amazon.geo.mapsv2.model.LatLng centre, double radiusMetres) {
        map.addCircle(new com.amazon.geo.mapsv2.model.CircleOptions()
                .center(centre)
                .radius(radiusMetres)
                .strokeColor(CIRCLE_STROKE)
                .strokeWidth(2 * ctx.getResources().getDisplayMetrics().density)
                .fillColor(CIRCLE_FILL));
    }

    private static final int CIRCLE_STROKE = Color.parseColor("#CC1E88E5");
    private static final int CIRCLE_FILL = Color.parseColor("#331E88E5");

    public static void closeKeyboard(Object inputMethodService, IBinder windowToken) {
        if (inputMethodService instanceof InputMethodManager) {
            ((InputMethodManager) inputMethodService).hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static int convertDpToPx(int dp, Context ctx) {
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    public static void setScreenSize(Activity act) {
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.density;
    }

    /** Picks the root folder of the image file cache: the external cache when usable, else the internal one. */
    public static void setDiskCacheDir(Context ctx) {
        diskCacheDir = defaultCacheDir(ctx);
    }

    static File cacheRoot(Context ctx) {
        if (diskCacheDir == null) {
            diskCacheDir = defaultCacheDir(ctx);
        }
        return diskCacheDir;
    }

    private static File defaultCacheDir(Context ctx) {
        File dir = ctx.getExternalCacheDir();
        if (dir == null || !(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
            dir = ctx.getCacheDir();
        }
        return dir;
    }

    // ---------------------------------------------------------------- device, meta-data, network

    /** A manifest meta-data value as a String; "0" when it is absent. */
    public static Object metaData(String name, int type, Context ctx) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            if (data != null && data.get(name) != null) {
                return String.valueOf(data.get(name));
            }
        } catch (Exception e) {
            Log.e("error", String.valueOf(e.getMessage()));
        }
        return "0";
    }

    public static boolean isAmazon() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The file path of a picked image, or null when it can't be told. */
    public static String getPath(Uri uri, Context ctx) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor c = null;
        try {
            c = ctx.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            Log.e("error", String.valueOf(e.getMessage()));
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    public static void setReminder(ContentResolver cr, long eventId, int minutes) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        values.put(CalendarContract.Reminders.MINUTES, minutes);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        try {
            cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
        } catch (Exception e) {
            Log.e("error", String.valueOf(e.getMessage()));
        }
    }

    public static boolean inFavorites(String bizId, Context ctx) {
        return new dbUtils(ctx).dbGetInt("select count(*) from tbl_favorites where biz_id=?", bizId) > 0;
    }

    /** country_name of a Country row; "" for an empty or unknown id. */
    public static String getCountryName(String countryId, Context ctx) {
        if (isNullOrEmpty(countryId)) {
            return "";
        }
        Cursor c = new dbUtils(ctx).dbGetRows("select country_name from Country where country_id=?", countryId);
        String name = c.getCount() > 0 ? c.getString(0) : null;
        c.close();
        return name == null ? "" : name;
    }

    // ---------------------------------------------------------------- strings, SQL, JSON

    /** Doubles single quotes for use inside '...' in SQL. */
    public static String dbEscapeString(String s) {
        return s == null ? "" : s.replace("'", "''");
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static String stripSlashes(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(i + 1);
                if (n == '\'' || n == '"' || n == '\\') {
                    out.append(n);
                    i++;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    public static boolean checkEmail(String s) {
        return s != null && Patterns.EMAIL_ADDRESS.matcher(s.trim()).matches();
    }

    /** Digits with an optional leading +, spaces, dashes and brackets; at least 7 digits. */
    public static boolean checkPhone(String s) {
        if (s == null) {
            return false;
        }
        String t = s.trim();
        return t.matches("\\+?[0-9 ()\\-]+") && t.replaceAll("[^0-9]", "").length() >= 7
                && Patterns.PHONE.matcher(t).matches();
    }

    /** imageName when it is already an absolute URL, otherwise the URL the caller built. */
    public static String returnImageURL(String builtUrl, String imageName) {
        if (imageName != null && (imageName.startsWith("http://") || imageName.startsWith("https://"))) {
            return imageName;
        }
        return builtUrl == null ? "" : builtUrl;
    }

    /** Position of the row whose first column equals id; 0 when there is none. */
    public static int cbPosition(Cursor c, String id) {
        if (c == null || !c.moveToFirst()) {
            return 0;
        }
        do {
            if (String.valueOf(c.getString(0)).equals(id)) {
                return c.getPosition();
            }
        } while (c.moveToNext());
        return 0;
    }

    /** Index of the object whose key equals value; 0 when there is none. */
    public static int cbPosition(JSONArray arr, String value, String key) {
        for (int i = 0; i < arr.length(); i++) {
            try {
                if (arr.getJSONObject(i).getString(key).equals(value)) {
                    return i;
                }
            } catch (JSONException ignore) {
            }
        }
        return 0;
    }

    /** A new array without the element at index. */
    public static JSONArray RemoveJSONArray(JSONArray arr, int index) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < arr.length(); i++) {
            if (i != index) {
                out.put(arr.opt(i));
            }
        }
        return out;
    }

    public static String join(List<String> list, String sep) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) out.append(sep);
            out.append(list.get(i));
        }
        return out.toString();
    }

    public static String listArrayToSQL(List<String> list) {
        return join(list, ",");
    }

    private static final Pattern YOUTUBE_ID = Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/|/v/)([A-Za-z0-9_-]+)");

    /** The video id of a watch?v=, youtu.be/, embed/ or /v/ link; "" when there is none. */
    public static String getYoutubeVideoId(String url) {
        if (url == null) {
            return "";
        }
        Matcher m = YOUTUBE_ID.matcher(url);
        return m.find() ? m.group(1) : "";
    }

    // ---------------------------------------------------------------- dates and times

    private static boolean monthFirst() {
        return "1".equals(userData.country);
    }

    /** Epoch seconds as a local date: MM/dd/yyyy in country 1, dd/MM/yyyy elsewhere. */
    public static String getDateFromTimestamp(long epochSeconds) {
        SimpleDateFormat f = new SimpleDateFormat(monthFirst() ? "MM/dd/yyyy" : "dd/MM/yyyy", Locale.US);
        return f.format(new Date(epochSeconds * 1000L));
    }

    /** Epoch seconds as a local time: hh:mm a in country 1, HH:mm elsewhere. */
    public static String getTimeFromTimestamp(long epochSeconds) {
        SimpleDateFormat f = new SimpleDateFormat(monthFirst() ? "hh:mm a" : "HH:mm", Locale.US);
        return f.format(new Date(epochSeconds * 1000L));
    }

    /** Local midnight of a date written as getDateFromTimestamp writes it, in epoch seconds; 0 when unreadable. */
    public static Long getTimestampFromDate(String date) {
        SimpleDateFormat f = new SimpleDateFormat(monthFirst() ? "MM/dd/yyyy" : "dd/MM/yyyy", Locale.US);
        f.setLenient(false);
        try {
            return f.parse(date.trim()).getTime() / 1000L;
        } catch (ParseException | RuntimeException e) {
            return 0L;
        }
    }

    public static long converLocalTimeToUtcTime(long millis) {
        return millis - TimeZone.getDefault().getOffset(millis);
    }

    /** "N minutes ago", "N hours ago" or "N days ago"; "" when end is not after start. */
    public static String printDifference(long startMillis, long endMillis) {
        long mins = (endMillis - startMillis) / 1000L / 60L;
        if (mins <= 0) {
            return "";
        }
        String unit = "minute";
        if (mins >= 60) {
            mins = mins / 60;
            unit = "hour";
            if (mins >= 24) {
                mins = mins / 24;
                unit = "day";
            }
        }
        return String.format(Locale.US, "%d %s%s ago", mins, unit, mins > 1 ? "s" : "");
    }
}
