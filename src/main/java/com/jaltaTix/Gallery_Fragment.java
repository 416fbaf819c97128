/*
 * Shows a module's level images as a three-column thumbnail grid, and opens Slider at the tapped
 * image. When the device is online, a worker thread calls appApi.get_levels with the fragment's
 * level parameters and the CAT_ID and SUB_CAT_ID session values, then posts message 2. The
 * main-thread handler runs fillMenu, which reads the levels back from BizInfo.BizProperty,
 * collects their icons into the gallery array and binds ImageAdapter. An offline device or a
 * failed call posts message 0, which shows apiError, closes the progress indicator and goes back.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.meldeto.CoverFlowAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import user.userData;

public class Gallery_Fragment extends extendBaseFragment {

	ImageAdapter adapter;
	String[] imageUrls;
	ArrayList<HashMap<String, String>> modulesList;
	/**
	 * Weakly held. Messages are dropped once the fragment is collected or detached, that is, when
	 * getActivity is null.
	 */
	private final mainHandler handler = new mainHandler(this);
	CoverFlowAdapter coverCoverFlowAdapter;
	ArrayList<PTBizLevelData> responseLevel = new ArrayList<PTBizLevelData>();

	private static class mainHandler extends Handler {

		private final WeakReference<Gallery_Fragment> myClassWeakReference;

		public mainHandler(Gallery_Fragment myClassInstance) {
			myClassWeakReference = new WeakReference<>(myClassInstance);
		}

		public void handleMessage(Message msg) {

			Gallery_Fragment myClass = myClassWeakReference.get();
			if (myClass != null && myClass.getActivity() != null) {
				if (msg.what == 0) {
					appHelpers.mess(myClass.activity,
							(ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id),
							myClass.apiError, "error");
					((extendLayouts) myClass.getActivity()).closePB();
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
				}

				if (msg.what == 1) {

					myClass.coverCoverFlowAdapter.notifyDataSetChanged();
				}

				if (msg.what == 2) {

					// A failure in fillMenu is only printed.
					try {
						myClass.fillMenu();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				super.handleMessage(msg);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.frame_gallery, container, false);
		mainLayout = view;
		activity = (Activity) mainLayout.getContext();
		myInflater = inflater;
		db = new dbUtils(activity);
		
		if(checkOnline() != 0){
			fillBundele();
			fillInfo();
		}else{
			((extendLayouts) getActivity()).globalGoBack(true);
		}
		return view;
	}

	private void fillInfo(){
		setMainLabel(biz_mod_mod_name);
		new Thread(new Runnable() {
			@SuppressLint("FloatMath")
			@Override
			public void run() {
				try {

					// Being offline at this point gives the session text menu_label_230, while any
					// thrown failure gives menu_label_85.
					if (!appHelpers.isOnline(activity)) {
						apiError = appHelpers.getSession("menu_label_230", activity);
						handler.sendEmptyMessage(0);
					} else {
						// The return value is ignored; fillMenu later reads the levels from
						// BizInfo.BizProperty.
						appApi.get_levels(
								biz_id,
								modID,
								ms_level_no,
								md_parent,
								appHelpers.getSession("CAT_ID", activity), 
								appHelpers.getSession("SUB_CAT_ID", activity),
								activity);
						handler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					apiError = appHelpers.getSession("menu_label_85", activity);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Joins the non-empty icons, skipping no_icon_levels.png, with commas. For example, icons
	 * a.png, no_icon_levels.png and b.png give "a.png,b.png", which splits into two URLs. With no
	 * usable icon the grid is never bound, but the progress indicator is still closed.
	 */
	private void fillMenu() {
		String iUrls = "";
		String saparator = "";
		responseLevel = BizInfo.BizProperty.get_biz_levelsWithParams(modID,
				ms_level_no, md_parent);

		for (PTBizLevelData v : responseLevel) {
			String biz_lvl_img = v.getLd_icon();
			if (!biz_lvl_img.equals("no_icon_levels.png") && !biz_lvl_img.equals("")) {
				iUrls += String.format("%s%s", saparator, biz_lvl_img);
				saparator = ",";
			}
		}

		if (!iUrls.equals("")) {
			imageLoader = new myImageLoader(activity);
			BizInfo.BizProperty.set_biz_gallery(iUrls.split(","));
			// imageUrls takes the array stored in BizInfo just above, which the adapter and Slider
			// then use.
			imageUrls = BizInfo.BizProperty.get_biz_gallery();

			GridView grid = (GridView) mainLayout.findViewById(R.id.gridview);
			adapter = new ImageAdapter();
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					startImagePagerActivity(position);
				}
			});
		}
		((extendLayouts) getActivity()).closePB();

	}

	/**
	 * Has one cell per URL in imageUrls. getItem returns null and the item id is the position.
	 */
	public class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// For a screenWidth of 1080: padding = (int)(1080 / 14.5) = 74, and thumbnail side =
			// (1080 - 74) / 3 = 335. This gives three square cells per row.
			int real_padding = (int) ( userData.screenWidth / 14.5 );
			int thumbnail_w = (userData.screenWidth - real_padding) / 3;
			// Size and scale type are set on both new and recycled views, so a recycled cell keeps
			// the current width.
			if (convertView == null) {

				imageView = (ImageView) activity.getLayoutInflater().inflate(R.layout.layout_grid_image,
						parent, false);
				imageView.getLayoutParams().height = thumbnail_w;
				imageView.getLayoutParams().width = thumbnail_w;
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (ImageView) convertView;
				imageView.getLayoutParams().height = thumbnail_w;
				imageView.getLayoutParams().width = thumbnail_w;
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			// A failed image load is only printed, and the cell is returned without a picture.
			try {
				imageView.setTag(imageUrls[position]);
				imageLoader.DisplayLiveImage(imageUrls[position], activity, imageView, 110, 110);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return imageView;
		}
	}

	/**
	 * Passes the whole URL array and the tapped index to Slider, using request code 1.
	 */
	private void startImagePagerActivity(int position) {
    	Intent intent = new Intent(activity, Slider.class);
		intent.putExtra("galleryImages", imageUrls);
		intent.putExtra("galleryPosition", position);
		startActivityForResult(intent, 1);
	}


}
