package com.market;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.biz.dataManagement.PTCouponObject;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import ui.objects.RoundedImageView;

/**
 * Cells of the market coupons tab: coupons of many businesses, each with its picture, type badge,
 * header, claims and the business icon and category. With workingOn 0 (all coupons, from the
 * server) the claims count is shown before the label; with 1 (this device's coupons) only the
 * label.
 */
public class couponsAdapter extends MarketRowsAdapter<PTCouponObject> {

    /** 0 = all coupons from the server, 1 = the coupons claimed on this device. */
    public int workingOn = 0;

    public couponsAdapter(Main activity, ArrayList<PTCouponObject> coupons) {
        super(activity, coupons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = row(convertView, R.layout.market_coupon_item, parent);
        PTCouponObject coupon = rows.get(position);
        int gray = activity.getResources().getColor(R.color.talnonorGray);

        text(cell, R.id.marketCouponType, coupon.getType());
        text(cell, R.id.marketCouponHeader, coupon.getHeader()).setTextColor(gray);
        String claims = appHelpers.getSession("menu_label_116", activity);
        if (workingOn == 0) {
            claims = String.format("%s %s", appHelpers.stripSlashes(coupon.getNumberOfClaims()).trim(), claims);
        }
        text(cell, R.id.marketCouponClaimed, claims).setTextColor(gray);
        text(cell, R.id.marketCouponCategory, coupon.getCategoryName()).setTextColor(gray);

        ImageView image = (ImageView) cell.findViewById(R.id.marketCouponImage);
        String imageName = appHelpers.stripSlashes(coupon.getCouponImageName()).trim();
        String imageURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), imageName), imageName);
        image.setTag(imageURL);
        activity.imageLoader.DisplayImage(imageURL, activity, image, "bizImages", 320, 200);

        icon((RoundedImageView) cell.findViewById(R.id.marketCouponBizIcon), coupon.getIconImageName(), 40);
        return cell;
    }
}
