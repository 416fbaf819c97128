/*
 * Binds product entries to cards whose layout id is chosen by the caller. Each card shows an
 * image, a title and a price, and when the old price differs it also shows a struck-through old
 * price and a sale badge. getView reuses the ViewHolder kept in a recycled view's tag, or inflates
 * the given layout and builds one. Colours come from the shared theme in BizInfo.BizProperty and
 * label texts from session keys read through appHelpers.getSession. The sale badge and variations
 * label may be absent from the layout, so they are null-checked, and the whole bind runs inside
 * one try, so a failure leaves the view partly filled.
 */
package com.meldeto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class MobileShopMainAdapter extends BaseAdapter {

    View vi;
    Random r;
    public Typeface talnonorFont;
    public boolean isScrolling;
    public myImageLoader imageLoader;
    public boolean activitySwitchFlag = false;
    private Activity activity;
    private LayoutInflater inflater = null;
    private ArrayList<PTBizLevelData> productList = new ArrayList<>();
    /**
     * Layout resource passed by the caller and inflated for each new item view; views it lacks
     * come back null from findViewById.
     */
    private int innerViewID = 0;

    // ViewHolder
    public static class ViewHolder {
        public CardView card_view;
        ImageView itemImage;
        TextView saleTextView;
        TextView dealTitle;
        TextView dealPrice;
        TextView dealOldPrice;
        TextView hasVariationsTitle;
        ImageView heartButton;
    }

    // Constructor
    public MobileShopMainAdapter(Activity pActivity, ArrayList<PTBizLevelData> pProductList, int pInnerView) {
        activity = pActivity;
        productList = pProductList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        innerViewID = pInnerView;

        imageLoader = new myImageLoader(activity);

        r = new Random();
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the position, not the product; product data is read from productList by index.
        return pos;
    }

    @Override
    public long getItemId(int pos) { return pos; }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        vi = itemView;

        // Any other exception during binding, such as an unparsable colour, is printed. The partly
        // bound view is still returned.
        try {
            ViewHolder holder = null;

            if (itemView == null) {
                vi = inflater.inflate(innerViewID, null);

                //[START] ViewHolder Elements Assign
                holder = new ViewHolder();
                holder.itemImage = (ImageView) vi.findViewById(R.id.dealImage);
                holder.dealTitle = (TextView) vi.findViewById(R.id.dealTitle);
                holder.dealPrice = (TextView) vi.findViewById(R.id.dealPrice);
                holder.dealOldPrice = (TextView) vi.findViewById(R.id.dealOldPrice);
                holder.saleTextView = (TextView) vi.findViewById(R.id.saleTextView);
                holder.hasVariationsTitle = (TextView) vi.findViewById(R.id.hasVariationsTitle);
                holder.heartButton = (ImageView) vi.findViewById(R.id.heartButton);
                holder.card_view = (CardView) vi.findViewById(R.id.card_view);

                vi.setTag(holder);
            } else
                holder = (ViewHolder) vi.getTag();

            //[END] ViewHolder Elements Assign
            holder.card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

            //(1) -> Deal Image
            try {
                // The image is displayed at 300 by 200 and cached under bizImages/<biz id>, with
                // gallery_placeholder passed to the loader as the placeholder drawable.
                imageLoader.DisplayImage(productList.get(position).getLd_icon(), activity, holder.itemImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 200, R.drawable.gallery_placeholder);
            } catch (Exception e) {
                // Logging is skipped when the exception carries no message, and a failed image
                // does not stop the title and price binding below.
                if (e.getMessage() != null)
                    Log.e("error", e.getMessage());
            }

            //(2) Deal Title
            holder.dealTitle.setText(productList.get(position).getLd_header());
            holder.dealTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            holder.dealTitle.setText(productList.get(position).getLd_header());
            holder.dealTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            //(3) Deal Prices
            String addToString = "";
            // Products with attributes get the session label menu_label_390 and a space in front
            // of the price.
            if(productList.get(position).getAtributesCount() > 0)
                addToString = String.format("%s ", appHelpers.getSession("menu_label_390", activity));

            try {
                // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale,
                // so a price 12.5 with currency USD and no attributes shows as "12.50 USD".
                holder.dealPrice.setText(String.format(Locale.ENGLISH, "%s%.2f %s", addToString, Float.parseFloat(productList.get(position).getLd_price()), productList.get(position).getLd_currency()));

                // Prices are compared as numbers, not raw strings, so "10" and "10.00" do not count
                // as a sale.
                if (Float.compare(Float.parseFloat(productList.get(position).getLd_price()), Float.parseFloat(productList.get(position).getLd_old_price())) == 0) {
                    // Equal prices mean no sale: the old price and the badge are hidden and the
                    // price takes theme colour 3.
                    holder.dealOldPrice.setVisibility(View.GONE);
                    if(holder.saleTextView != null)
                        holder.saleTextView.setVisibility(View.GONE);
                    holder.dealPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                } else {
                    // For a price of 8 against an old price of 10, the badge shows menu_label_394
                    // in white on red, the price turns red and the old price reads "10.00"
                    // followed by the currency.
                    if(holder.saleTextView != null) {
                        holder.saleTextView.setVisibility(View.VISIBLE);
                        holder.saleTextView.setTextColor(Color.WHITE);
                        holder.saleTextView.setBackgroundColor(Color.RED);
                        holder.saleTextView.setText(appHelpers.getSession("menu_label_394", activity));
                    }

                    holder.dealPrice.setTextColor(Color.RED);

                    holder.dealOldPrice.setVisibility(View.VISIBLE);
                    holder.dealOldPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(productList.get(position).getLd_old_price()), productList.get(position).getLd_currency()));
                    holder.dealOldPrice.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                    // Add strike-through
                    holder.dealOldPrice.setPaintFlags(holder.dealOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } catch (NumberFormatException e) {
                // a price that is not a number is shown as given, with no sale
                holder.dealPrice.setText(String.format("%s%s %s", addToString, productList.get(position).getLd_price(), productList.get(position).getLd_currency()));
                holder.dealPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                holder.dealOldPrice.setVisibility(View.GONE);
                if(holder.saleTextView != null)
                    holder.saleTextView.setVisibility(View.GONE);
            }

            // The variations label exists only in some layouts. Its visibility follows the same
            // attribute count that adds the price prefix, and its text comes from menu_label_391.
            if(holder.hasVariationsTitle != null) {
                holder.hasVariationsTitle.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                if(productList.get(position).getAtributesCount() > 0) {
                    holder.hasVariationsTitle.setVisibility(View.VISIBLE);
                    holder.hasVariationsTitle.setText(appHelpers.getSession("menu_label_391", activity));
                } else
                    holder.hasVariationsTitle.setVisibility(View.GONE);

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The view is returned even after an exception was printed.
        return vi;
    }
}
