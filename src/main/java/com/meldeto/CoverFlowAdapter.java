/*
 * Supplies pre-built image views with mirrored reflections to a Gallery-based cover flow, one per
 * entry in the module map. The constructor fills every slot with a reflected placeholder. setImg
 * later loads each module's picture from app assets or through myImageLoader, rebuilds that slot
 * and tags it with the module ID. getView returns the stored view for a position, so nothing is
 * inflated or recycled, and getScale gives a size factor that halves with each step away from the
 * centre.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.HashMap;

public class CoverFlowAdapter extends BaseAdapter {
    public myImageLoader imageLoader;
    /**
     * Only its size is used here; setImg reads the modules themselves from
     * BizInfo.BizProperty.get_filtered_biz_modules().
     */
    HashMap<String, Object> modList = new HashMap<String, Object>();
    /**
     * One view per position, sized to the module count at construction.
     */
    private ImageView[] mImages;
    private Activity activity;

    public CoverFlowAdapter(Activity pActivity, HashMap<String, Object> pModList) {
        activity = pActivity;
        modList = pModList;
        imageLoader = new myImageLoader(activity);
        mImages = new ImageView[pModList.size()];
        // One placeholder view is shared, since createReflectedImages only reads its bitmap and
        // builds a new view for each slot.
        ImageView moduleImage = new ImageView(activity);
        moduleImage.setImageResource(R.drawable.blank_modul);
        for (int i = 0; i < pModList.size(); i++) {
            createReflectedImages(moduleImage, i);
        }
    }

    private void createReflectedImages(ImageView pImageView, int position) {
        final int reflectionGap = 4;
        // The view's drawable must be a BitmapDrawable; any other drawable fails this cast.
        Bitmap originalImage = ((BitmapDrawable) pImageView.getDrawable()).getBitmap();
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        Matrix matrix = new Matrix();

        // Flipping vertically while copying the lower half, e.g. rows 150 to 299 of a 200 by 300
        // image, gives a 200 by 150 mirror.
        matrix.preScale(1, -1);
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2, width, height / 2, matrix,
                false);
        // Room for the original plus half its height: 200 by 450 for that example.
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(originalImage, 0, 0, null);

        Paint deafaultPaint = new Paint();
        // Fills the 4-pixel gap under the original using a default Paint, which draws opaque
        // black.
        canvas.drawRect(0, height, width, height + reflectionGap, deafaultPaint);

        canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

        Paint paint = new Paint();
        // In the example the gradient runs from y 300 to 454, alpha 0x70 down to 0; with DST_IN
        // the drawn pixels keep only the gradient's alpha, so the gap and reflection fade out
        // downward.
        LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0,
                bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + reflectionGap, paint);

        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(bitmapWithReflection);
        int modWidth;

        int currentScreenDensity = activity.getResources().getDisplayMetrics().densityDpi;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Width is chosen by density bucket; only medium density also checks the screen, using 420
        // at 800 pixels wide or more.
        switch (currentScreenDensity) {
            case DisplayMetrics.DENSITY_MEDIUM:
                modWidth = 280;
                if (metrics.widthPixels >= 800) {
                    modWidth = 420;
                }
                break;
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
                modWidth = 350;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                modWidth = 420;
                break;
            case DisplayMetrics.DENSITY_400:
            case DisplayMetrics.DENSITY_XXHIGH:
                modWidth = 644;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                modWidth = 700;
                break;
            case DisplayMetrics.DENSITY_560:
                modWidth = 700;
                break;
            default:
                modWidth = 224;
                break;
        }
        int modHeight = (int) (modWidth * 1.5); // height is one and a half times the width
        // For example the default 224 gives 224 by 336, and extra-high density gives 420 by 630.
        imageView.setLayoutParams(new Gallery.LayoutParams(modWidth, modHeight));

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Replaces any earlier view in this slot.
        mImages[position] = imageView;

    }

    public int getCount() {
        return modList.size();
    }

    public Object getItem(int position) {
        // Returns the stored view, while getItemId returns the position.
        return mImages[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return (mImages[position]);
    }


    /**
     * Offset 0 gives 1, 1 gives 0.5, and -2 gives 0.25, since the sign is dropped.
     */
    public float getScale(boolean focused, int offset) {
        /*Formula: 1 / (2 ^ offset) */
        return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
    }

    public void setImg() {
        String ASSET_GRAPHICS_PATH = "graphics/modules/";
        ImageView obj;
        PTBizModData CurrMod;
        Bitmap mimg;
        for (int i = 0; i < modList.size(); i++) {
            // Modules are looked up by the loop index as a string key, so the filtered map needs
            // keys 0 to size minus one; a missing key returns null, which throws on the next line.
            CurrMod = (PTBizModData) BizInfo.BizProperty.get_filtered_biz_modules().get(String.valueOf(i));
            String biz_mod_mod_pic = CurrMod.getBiz_mod_pic().trim();
            obj = new ImageView(activity);

            // Names containing mod are tried first as bundled assets under graphics/modules/, and
            // fall back to the same 100 by 100 URL-or-file load as other names only when the asset
            // returns null.
            if (biz_mod_mod_pic.contains("mod")) {
                mimg = imageLoader.getBitmapFromAsset(activity, String.format("%s%s", ASSET_GRAPHICS_PATH, biz_mod_mod_pic));
                if (mimg == null) {
                    mimg = imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/modimg/%s", appHelpers.getSession("talnonorUrl", activity), biz_mod_mod_pic), biz_mod_mod_pic), String.format("modimg/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100);
                }
            } else {
                mimg = imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/modimg/%s", appHelpers.getSession("talnonorUrl", activity), biz_mod_mod_pic), biz_mod_mod_pic), String.format("modimg/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100);
                try {
                    // Other names are also saved from their URL into the module image folder; a
                    // failure there is only logged.
                    imageLoader.SaveImageFromUrl(appHelpers.returnImageURL(String.format("%s/modimg/%s", appHelpers.getSession("talnonorUrl", activity), biz_mod_mod_pic), biz_mod_mod_pic), String.format("modimg/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // If the reflected image cannot be built, the message is logged and the slot keeps its
            // earlier view, which still gets the module ID tag below.
            try {
                obj.setImageBitmap(mimg);
                createReflectedImages(obj, i);
            } catch (Exception e) {
                if (e.getMessage() != null) Log.e("error", e.getMessage());
            }
            mImages[i].setTag(CurrMod.getBiz_mod_id().trim());

        }

    }

}
