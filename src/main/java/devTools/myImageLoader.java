/*
 * Shows pictures in views through a shared memory cache, a disk cache under appHelpers' cache root
 * and the network. Display* calls go through load, which builds a cache key, records it as the
 * view's latest request and either applies a memory hit at once or queues fetch on a three-thread
 * pool. fetch reads the disk file or downloads and saves it, then decodes a bitmap or renders a
 * recoloured SVG. The result is posted to the main thread and applied only if it is still the
 * view's latest request. Asset, picked and local-file pictures are decoded on the calling thread
 * instead, and call forget so that a pending background result cannot overwrite them.
 */
package devTools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from the network, the disk cache (folders under appHelpers' cache root), the
 * assets and local files, keeps a memory cache, and shows them in views. Theme icons are SVG
 * files rendered with androidsvg and recoloured. Display* methods that need the network work on
 * a background thread and post the result; they never throw.
 */
public class myImageLoader {

    /**
     * The size limit is in bytes because sizeOf returns the bitmap's byte count: min(maxMemory /
     * 8, 32 MiB). For example, 192 MiB of heap gives 24 MiB, and 512 MiB is capped at 32 MiB. The
     * cache is shared by every instance.
     */
    private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Both load and SaveImageFromUrl queue their work here, so at most three downloads or decodes
     * run at once.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Background results are posted here because views may only be changed on the main thread.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());
    /** The latest request of each view, so that a recycled view shows only its last picture. */
    private static final Map<View, String> latest = new WeakHashMap<View, String>();

    /**
     * Stored as the application context, so the loader does not hold the Activity it was given.
     */
    private final Context context;

    public myImageLoader(Context ctx) {
        context = ctx.getApplicationContext();
    }

    // ---------------------------------------------------------------- display

    public void DisplayImage(String url, Activity act, View target, String folder, int w, int h) {
        // Any View is accepted: apply sets the bitmap on an ImageView and uses it as the
        // background for other views.
        load(url, target, folder, w, h, 0, null);
    }

    public void DisplayImage(String url, Activity act, ImageView iv, String folder, int w, int h, int placeholderResId) {
        load(url, iv, folder, w, h, placeholderResId, null);
    }

    public void DisplayImage(String url, Activity act, ImageView iv, String folder, int w, int h, boolean showAsContent) {
        load(url, iv, folder, w, h, 0, null);
    }

    /** A network picture kept in the memory cache only. */
    public void DisplayLiveImage(String url, Activity act, ImageView iv, int w, int h) {
        // With folder null, fetch neither reads nor writes a disk file, so only the memory cache
        // keeps the picture.
        load(url, iv, null, w, h, 0, null);
    }

    public void DisplayLiveFullImage(String url, Activity act, ImageView iv) {
        // A width and height of 0 make decode keep the full size.
        load(url, iv, null, 0, 0, 0, null);
    }

    public void DisplayAssetImage(String assetPath, Activity act, ImageView iv, int w, int h) {
        Bitmap b = decodeAsset(assetPath, w, h);
        if (b != null) {
            // Drops the view's pending background request so its result cannot replace this
            // picture.
            forget(iv);
            iv.setImageBitmap(b);
        }
    }

    /** The asset when the app has it, otherwise the picture at url. */
    public void DisplayAssetImage(String url, String assetPath, Activity act, ImageView iv, int w, int h) {
        if (assetsExist(context, assetPath)) {
            DisplayAssetImage(assetPath, act, iv, w, h);
        } else {
            load(url, iv, null, w, h, 0, null);
        }
    }

    public void DisplayLocalImage(String url, ImageView iv, String folder, int w, int h) {
        load(url, iv, folder, w, h, 0, null);
    }

    /** A picked picture, decoded at once; square crops it to its centre. */
    public void DisplayLocalImage(Uri uri, Activity act, ImageView iv, boolean square, int w, int h) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // readAll closes the stream, so it needs no close here.
            byte[] data = readAll(in);
            Bitmap b = decode(data, w, h);
            if (b != null) {
                forget(iv);
                iv.setImageBitmap(square ? cropSquare(b) : b);
            }
        } catch (Exception e) {
            Log.e("myImageLoader", uri + ": " + e.getMessage());
        }
    }

    /**
     * A local picture file, decoded at once: square crops it to its centre, rotate turns it as its
     * EXIF data says, cornerRadius rounds its corners (pixels).
     */
    public void DisplayImageOfline(String filePath, ImageView iv, boolean square, boolean rotate, int w, int h, int cornerRadius) {
        try {
            Bitmap b = decode(readAll(new FileInputStream(filePath)), w, h);
            if (b == null) {
                return;
            }
            if (rotate) {
                int degrees = 0;
                // Only the three plain rotations are applied; any other orientation value leaves
                // degrees at 0.
                switch (new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                    case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                    case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                }
                if (degrees != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(degrees);
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                }
            }
            // The order is rotate, then crop, then round, so the crop uses the upright picture and
            // the corners round its final shape.
            if (square) {
                b = cropSquare(b);
            }
            if (cornerRadius > 0) {
                b = roundCorners(b, cornerRadius);
            }
            forget(iv);
            iv.setImageBitmap(b);
        } catch (Exception e) {
            Log.e("myImageLoader", filePath + ": " + e.getMessage());
        }
    }

    /** A theme icon: the SVG at url, cached as folder/fileName, drawn in colorHex at w x h dp. */
    public void DisplaySVG(String url, String fileName, ImageView iv, String folder, String colorHex, int w, int h) {
        // A null colour becomes "", which still takes the SVG path because svgColor is non-null;
        // renderSvg then keeps the icon's own colours. The disk name is the given fileName, not
        // the URL's last segment.
        load(url, iv, folder, fileName, w, h, 0, colorHex == null ? "" : colorHex);
    }

    /** As the seven-argument DisplaySVG; every caller passes false. */
    public void DisplaySVG(String url, String fileName, ImageView iv, String folder, String colorHex, int w, int h, boolean flag) {
        DisplaySVG(url, fileName, iv, folder, colorHex, w, h);
    }

    // ---------------------------------------------------------------- files

    /** Downloads url into folder in the background unless it is there already. */
    public void SaveImageFromUrl(final String url, final String folder) {
        if (url == null || url.isEmpty()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File f = file(folder, lastSegment(url));
                if (!f.exists()) {
                    byte[] data = download(url);
                    if (data != null) write(f, data);
                }
            }
        });
    }

    public void SaveBitmap(Bitmap bmp, String folder, String fileName) {
        if (bmp == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        write(file(folder, fileName), out.toByteArray());
    }

    public Bitmap getBitmapFromFolder(String fileName, String folder, int w, int h) {
        File f = file(folder, fileName);
        if (!f.exists()) {
            return null;
        }
        try {
            // Returns null as well when the file is not a decodable picture, because decode yields
            // null then.
            return decode(readAll(new FileInputStream(f)), w, h);
        } catch (IOException e) {
            return null;
        }
    }

    /** The cached folder/<last part of url>, else downloaded, saved and decoded; null on failure. Blocks. */
    public Bitmap getBitmapUrlOrFile(String url, String folder, int w, int h) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        // The file name drops the query and the directories, so "a/b/logo.png?v=2" and
        // "c/logo.png" share the file logo.png in a folder.
        String name = lastSegment(url);
        Bitmap b = getBitmapFromFolder(name, folder, w, h);
        if (b != null) {
            return b;
        }
        byte[] data = download(url);
        if (data == null) {
            return null;
        }
        // The full downloaded bytes are saved, not the sampled bitmap, so later reads can decode
        // at other sizes.
        write(file(folder, name), data);
        return decode(data, w, h);
    }

    public Bitmap getBitmapFromAsset(Context ctx, String assetPath) {
        try {
            InputStream in = ctx.getAssets().open(assetPath);
            // Decoded at full size, without the sampling that decode applies.
            Bitmap b = BitmapFactory.decodeStream(in);
            in.close();
            return b;
        } catch (IOException e) {
            return null;
        }
    }

    public boolean fileExist(String fileName, String folder) {
        return file(folder, fileName).exists();
    }

    public boolean assetsExist(Context ctx, String assetPath) {
        try {
            // Opening the asset is the presence test; a missing asset throws IOException.
            ctx.getAssets().open(assetPath).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void createDataDir(String folder) {
        new File(appHelpers.cacheRoot(context), folder).mkdirs();
    }

    // ---------------------------------------------------------------- loading

    private void load(String url, View target, String folder, int w, int h, int placeholder, String svgColor) {
        // The URL's last segment is the disk file name; a null URL gets "", and load then shows
        // only the placeholder.
        load(url, target, folder, url == null ? "" : lastSegment(url), w, h, placeholder, svgColor);
    }

    /**
     * Shows the picture of url in target: from the memory cache, else (in the background) from
     * folder/fileName or the network. folder null keeps it in memory only; svgColor non-null
     * renders it as SVG in that colour.
     */
    private void load(final String url, final View target, final String folder, final String fileName, final int w, final int h, final int placeholder, final String svgColor) {
        if (target == null) {
            return;
        }
        // A blank URL cancels any pending request for the view and shows the placeholder, if one
        // is given.
        if (url == null || url.trim().isEmpty()) {
            forget(target);
            if (placeholder != 0) apply(target, null, placeholder);
            return;
        }
        // The key holds URL, file, size and colour, so one URL at two sizes or colours is cached
        // twice, for example "u|icons/a.svg|24x24|#FFFFFF". A null folder or colour appears as
        // "null".
        final String key = url + "|" + folder + "/" + fileName + "|" + w + "x" + h + "|" + svgColor;
        // Recorded before the cache lookup, so any earlier request still running for this view is
        // dropped when it finishes.
        synchronized (latest) {
            latest.put(target, key);
        }
        Bitmap cached = memory.get(key);
        if (cached != null) {
            apply(target, cached, 0);
            return;
        }
        // The placeholder shows while the background work runs.
        if (placeholder != 0) {
            apply(target, null, placeholder);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap b = fetch(url, folder, fileName, w, h, svgColor);
                if (b != null) {
                    // Cached even if the view has since asked for another picture, so the next
                    // request for this key is a memory hit.
                    memory.put(key, b);
                }
                // Posted even when b is null, so that the placeholder can still be applied on
                // failure.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (latest) {
                            // After forget, or after a newer request, the stored key differs or is
                            // null, and this stale result is dropped.
                            if (!key.equals(latest.get(target))) return;
                        }
                        if (b != null) {
                            apply(target, b, 0);
                        } else if (placeholder != 0) {
                            apply(target, null, placeholder);
                        }
                    }
                });
            }
        });
    }

    private Bitmap fetch(String url, String folder, String fileName, int w, int h, String svgColor) {
        byte[] data = null;
        File f = folder == null ? null : file(folder, fileName);
        try {
            if (f != null && f.exists()) {
                // An unreadable cache file falls through to a fresh download.
                data = readAll(new FileInputStream(f));
            }
        } catch (IOException e) {
            data = null;
        }
        if (data == null) {
            data = download(url);
            // The download is saved only when a folder is given; with folder null nothing reaches
            // the disk.
            if (data != null && f != null) {
                write(f, data);
            }
        }
        if (data == null) {
            return null;
        }
        return svgColor != null ? renderSvg(data, svgColor, w, h) : decode(data, w, h);
    }

    private void apply(View target, Bitmap b, int resId) {
        // ImageViews get the picture as their content; other views get it as their background.
        if (target instanceof ImageView) {
            if (b != null) ((ImageView) target).setImageBitmap(b);
            else ((ImageView) target).setImageResource(resId);
        } else {
            if (b != null) appHelpers.setBackgroundDrawableToObject(target, new BitmapDrawable(context.getResources(), b));
            else target.setBackgroundResource(resId);
        }
    }

    private static void forget(View v) {
        synchronized (latest) {
            latest.remove(v);
        }
    }

    // ---------------------------------------------------------------- helpers

    private File file(String folder, String fileName) {
        // A null folder puts the file directly in the cache root.
        File dir = new File(appHelpers.cacheRoot(context), folder == null ? "" : folder);
        return new File(dir, fileName);
    }

    /** The last part of the URL's path, the name it has in the disk cache. */
    static String lastSegment(String url) {
        String path = url;
        // Example: "img/logo.png?v=3" gives "logo.png" and "dir/sub/" gives "sub". A string
        // without '/' is returned whole, minus any query.
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void write(File f, byte[] data) {
        try {
            f.getParentFile().mkdirs();
            // Writing to a ".part" file and then renaming it means fetch, which tests exists(),
            // never reads a half-written file. If the rename fails, the temporary file is deleted.
            File tmp = new File(f.getPath() + ".part");
            FileOutputStream out = new FileOutputStream(tmp);
            out.write(data);
            out.close();
            if (!tmp.renameTo(f)) {
                tmp.delete();
            }
        } catch (IOException e) {
            Log.e("myImageLoader", f + ": " + e.getMessage());
        }
    }

    private static byte[] download(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url.trim()).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            con.setInstanceFollowRedirects(true);
            // Any status other than 200 returns null, which callers treat as a missing picture.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readAll(con.getInputStream());
        } catch (Exception e) {
            Log.e("myImageLoader", url + ": " + e.getMessage());
            return null;
        } finally {
            if (con != null) con.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading fails, so callers hand over their streams
            // without closing them.
            in.close();
        }
    }

    private float density() {
        // appHelpers.screenDensity is used when it is positive; otherwise the display metrics give
        // the density.
        return appHelpers.screenDensity > 0 ? appHelpers.screenDensity : context.getResources().getDisplayMetrics().density;
    }

    /** Decodes data sampled down to about w x h dp; w or h 0 means full size. */
    private Bitmap decode(byte[] data, int w, int h) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the picture's dimensions into outWidth and outHeight, without
        // allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, o);
        int sample = 1;
        if (w > 0 && h > 0 && o.outWidth > 0 && o.outHeight > 0) {
            int reqW = Math.round(w * density());
            int reqH = Math.round(h * density());
            // The sample doubles while the halved size still covers the request. Example: a
            // 2000x1500 picture at 100x100 dp and density 2 needs 200x200. Halving twice gives
            // 500x375, but a third halving gives 250x187, which is too short, so the sample is 4.
            while (o.outWidth / (sample * 2) >= reqW && o.outHeight / (sample * 2) >= reqH) {
                sample *= 2;
            }
        }
        BitmapFactory.Options d = new BitmapFactory.Options();
        d.inSampleSize = sample;
        // Returns null when the data is not a picture BitmapFactory can decode.
        return BitmapFactory.decodeByteArray(data, 0, data.length, d);
    }

    private Bitmap decodeAsset(String assetPath, int w, int h) {
        try {
            return decode(readAll(context.getAssets().open(assetPath)), w, h);
        } catch (IOException e) {
            return null;
        }
    }

    /** Renders SVG data at w x h dp and paints every drawn pixel in colorHex (kept as drawn when it isn't a colour). */
    private Bitmap renderSvg(byte[] data, String colorHex, int w, int h) {
        try {
            SVG svg = SVG.getFromInputStream(new ByteArrayInputStream(data));
            // A 0 size defaults to 24 dp, and the result is at least 1 pixel. For example, 24 dp
            // at density 3 is 72 pixels.
            int pw = Math.max(1, Math.round((w > 0 ? w : 24) * density()));
            int ph = Math.max(1, Math.round((h > 0 ? h : 24) * density()));
            // Setting the document size to the bitmap's pixel size makes the drawing fill the
            // bitmap.
            svg.setDocumentWidth(pw);
            svg.setDocumentHeight(ph);
            Bitmap b = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            svg.renderToCanvas(canvas);
            try {
                // SRC_IN keeps each pixel's alpha and replaces its colour, so transparent areas
                // stay transparent.
                canvas.drawColor(Color.parseColor(colorHex.trim()), PorterDuff.Mode.SRC_IN);
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                // not a colour (an empty one too): the icon keeps its own colours
            }
            return b;
        } catch (Exception e) {
            Log.e("myImageLoader", "svg: " + e.getMessage());
            return null;
        }
    }

    private static Bitmap cropSquare(Bitmap b) {
        int size = Math.min(b.getWidth(), b.getHeight());
        // Example: 400x300 gives a 300-pixel square starting at x 50 and y 0.
        return Bitmap.createBitmap(b, (b.getWidth() - size) / 2, (b.getHeight() - size) / 2, size, size);
    }

    private static Bitmap roundCorners(Bitmap b, int radius) {
        Bitmap out = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The picture is drawn through a rounded rectangle using the shader; the radius is in
        // pixels of the bitmap.
        paint.setShader(new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, b.getWidth(), b.getHeight()), radius, radius, paint);
        return out;
    }
}
