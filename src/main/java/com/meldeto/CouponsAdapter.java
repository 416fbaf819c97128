/*
 * Binds coupon objects to list rows, reusing recycled row views through a ViewHolder stored as the
 * view's tag. Each bind sets the type badge, claim text, header and price button using theme
 * colours from BizInfo.BizProperty, then shows the coupon image. That image comes from a cached
 * file when one exists. Otherwise a background thread fetches it, and the UI thread masks it and
 * sets it only if the image view's tag still names the same file, so a recycled row never shows
 * another coupon's picture.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTCouponObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class CouponsAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    public boolean isScrolling;
    public boolean activitySwitchFlag = false;
    // Zero shows each coupon's claim count before the label; any other value shows the label
    // alone.
    public int workingOn = 0;
    public int index = 0;
    public myImageLoader imageLoader;
    private ArrayList<PTCouponObject> couponsList = new ArrayList<PTCouponObject>();
    private Activity activity;

    public CouponsAdapter(Activity pActivity, ArrayList<PTCouponObject> pCouponsList) {
        activity = pActivity;
        couponsList = pCouponsList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(activity);
    }

    public int getCount() {
        return couponsList.size();
    }

    // Returns the position, not the coupon at it.
    public Object getItem(int pos) {
        return pos;
    }

    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // Only a fresh view gets its children looked up; a recycled one reuses the holder from its
        // tag, so every value set below must be set on each bind or the previous coupon's value
        // stays visible.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.layout_cupon, null);
            holder = new ViewHolder();
            holder.cuponType = (TextView) vi.findViewById(R.id.cuponType);
            holder.cuponClaimed = (TextView) vi.findViewById(R.id.cuponClaimed);
            holder.cuponHeader = (TextView) vi.findViewById(R.id.cuponHeader);
            holder.btn_ok = (TextView) vi.findViewById(R.id.btn_ok);
            holder.cuponImage = (ImageView) vi.findViewById(R.id.cuponImage);
            holder.mainLayout = (RelativeLayout) vi.findViewById(R.id.mainLayout);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        holder.cuponType.setText(String.format("%s", couponsList.get(position).getType().trim()));
        if (workingOn == 0) {
            // Quote backslashes are stripped as for the header, and the count is followed by two
            // spaces and the label.
            holder.cuponClaimed.setText(String.format("%s  %s ", couponsList.get(position).getNumberOfClaims().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""), appHelpers.getSession("menu_label_116", activity)));
        } else {
            holder.cuponClaimed.setText(appHelpers.getSession("menu_label_116", activity));
        }
        holder.cuponHeader.setText(String.format("%s", couponsList.get(position).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));

        holder.cuponHeader.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        holder.cuponType.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        holder.cuponType.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        holder.cuponClaimed.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Visibility is set both ways because the view may be recycled from a row whose badge was
        // hidden.
        if (String.format("%s", couponsList.get(position).getType().trim()).equals("")) {
            holder.cuponType.setVisibility(View.GONE);
        } else {
            holder.cuponType.setVisibility(View.VISIBLE);
        }

        String imgURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), couponsList.get(position).getCouponImageName().trim()),
                String.format("cup_%s", couponsList.get(position).getCouponImageName().trim()));

        String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name_origin();
        // Cache key is the theme name plus the last URL segment, e.g. theme x and an URL ending in
        // /bizImages/a.png give cup_x_a.png; with no slash, lastIndexOf returns -1 and the whole
        // URL is used.
        final String fileName = String.format("cup_%s_%s", themeName, imgURL.substring(imgURL.lastIndexOf('/') + 1, imgURL.length()));

        // Marks which coupon image this view now belongs to; the asynchronous callback below
        // compares against this tag.
        holder.cuponImage.setTag(fileName);
        // A cached file is decoded on the UI thread; if decoding throws, the view's image is
        // cleared.
        if (imageLoader.fileExist(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()))) {

            try {
                holder.cuponImage.setImageBitmap(imageLoader.getBitmapFromFolder(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188));
            } catch (Exception e) {
                holder.cuponImage.setImageBitmap(null);
            }
        } else {
            final ViewHolder holder1 = holder;
            // Clears the old picture first, so a recycled view shows nothing while the download
            // runs.
            holder1.cuponImage.setImageBitmap(null);
            new Thread(new Runnable() {
                public void run() {
                    // Loads at 300 by 188, the same size as the cached path above, and reads the
                    // coupon by the captured position.
                    final Bitmap original = imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), couponsList.get(position).getCouponImageName().trim()), couponsList.get(position).getCouponImageName().trim()), String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Masking runs on the UI thread; appHelpers.draw gets the same folder
                            // and fileName pair that the fileExist check above looks up.
                            final Bitmap masked = appHelpers.draw(original, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), fileName, R.drawable.coupon_mask_full, activity);
                            // If the row was rebound to another coupon meanwhile, its tag differs
                            // and the masked bitmap is dropped.
                            if (fileName.equals(holder1.cuponImage.getTag())) {
                                holder1.cuponImage.setImageBitmap(masked);
                            }
                        }
                    });
                }
            }).start();
        }
        // Stores the row index on the layout as an Integer, replaced on every bind.
        holder.mainLayout.setTag(Integer.valueOf(position));
        holder.btn_ok.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        holder.btn_ok.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // Price is compared as the exact string 0; any other text, including 0.00, is shown with
        // the currency.
        if (couponsList.get(position).getPrice().equals("0")) {
            holder.btn_ok.setText(appHelpers.getSession("menu_label_270", activity));
        } else {
            holder.btn_ok.setText(String.format("%s %s", couponsList.get(position).getPrice(), BizInfo.BizProperty.get_ess_currency()));
        }
        return vi;
    }

    public static class ViewHolder {
        public TextView cuponClaimed;
        public TextView cuponType;
        public RelativeLayout mainLayout;
        public ImageView cuponImage;
        public TextView cuponHeader;
        public TextView btn_ok;
    }
}
