package com.market;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTCouponObject;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import ui.objects.RoundedImageView;

/**
 * Cells of the market coupons tab: coupons of many businesses, each with its picture, type badge,
 * header, claims and the business icon and category. With workingOn 0 (all coupons, from the server)
 * the claims count is shown before the label; with 1 (this device's coupons) only the label. The
 * list is kept by reference: Main appends to it and removes from it.
 */
public class couponsAdapter extends BaseAdapter {

	/** 0 = all coupons from the server, 1 = the coupons claimed on this device. */
	public int workingOn = 0;

	private final Main activity;
	private final ArrayList<PTCouponObject> coupons;

	public couponsAdapter(Main activity, ArrayList<PTCouponObject> coupons) {
		this.activity = activity;
		this.coupons = coupons;
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = activity.getLayoutInflater().inflate(R.layout.market_coupon_item, parent, false);
		}
		PTCouponObject coupon = coupons.get(position);
		int gray = activity.getResources().getColor(R.color.talnonorGray);

		TextView type = (TextView) cell.findViewById(R.id.marketCouponType);
		type.setTypeface(activity.talnonorFont);
		type.setText(clean(coupon.getType()));

		TextView header = (TextView) cell.findViewById(R.id.marketCouponHeader);
		header.setTypeface(activity.talnonorFont);
		header.setTextColor(gray);
		header.setText(clean(coupon.getHeader()));

		TextView claimed = (TextView) cell.findViewById(R.id.marketCouponClaimed);
		claimed.setTypeface(activity.talnonorFont);
		claimed.setTextColor(gray);
		if (workingOn == 0) {
			claimed.setText(String.format("%s %s", clean(coupon.getNumberOfClaims()), appHelpers.getSession("menu_label_116", activity)));
		} else {
			claimed.setText(appHelpers.getSession("menu_label_116", activity));
		}

		TextView category = (TextView) cell.findViewById(R.id.marketCouponCategory);
		category.setTypeface(activity.talnonorFont);
		category.setTextColor(gray);
		category.setText(clean(coupon.getCategoryName()));

		ImageView image = (ImageView) cell.findViewById(R.id.marketCouponImage);
		String imageName = clean(coupon.getCouponImageName());
		String imageURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), imageName), imageName);
		image.setTag(imageURL);
		activity.imageLoader.DisplayImage(imageURL, activity, image, "bizImages", 320, 200);

		RoundedImageView icon = (RoundedImageView) cell.findViewById(R.id.marketCouponBizIcon);
		String iconName = clean(coupon.getIconImageName());
		String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", activity), iconName), iconName);
		icon.setTag(iconURL);
		activity.imageLoader.DisplayLiveImage(iconURL, activity, icon, 40, 40);
		return cell;
	}

	private static String clean(String text) {
		return text == null ? "" : text.trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
	}
}
