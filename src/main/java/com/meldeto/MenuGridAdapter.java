/*
 * Binds a list of module entries to grid cells, each showing a picture and a trimmed, unescaped
 * name in the theme's second colour. getView reuses a recycled cell when one is passed, reading
 * its child views from the ViewHolder stored in the cell's tag, and otherwise inflates
 * layout_menu_grid and stores a new holder there. The picture comes from bundled assets when a
 * matching file exists. Otherwise it is shown from, and saved to, a per-business cache fed from
 * the session's talnonorUrl. Theme and business data are read from BizInfo.BizProperty on every
 * bind.
 */
package com.meldeto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

public class MenuGridAdapter extends BaseAdapter
{
	/**
	 * Holds the view most recently returned by getView; each call overwrites it.
	 */
	View vi;
	
	private Activity activity;
	ArrayList<PTBizModData> modulesList = new ArrayList<PTBizModData>();
	public myImageLoader imageLoader;
	private LayoutInflater inflater=null;
	public boolean activitySwitchFlag = false;
	public boolean isScrolling;

	// ViewHolder
	public static class ViewHolder
	{
		public LinearLayout layoutGrid;
		public ImageView imgGrid;
		public TextView txtGrid;
		public RelativeLayout image_shadow;
	}
	
	// Constructor
	public MenuGridAdapter(Activity pActivity, ArrayList<PTBizModData> pBizList)
	{
		activity = pActivity;
		modulesList = pBizList;
		
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new myImageLoader(activity);
	}

	@Override
	public int getCount() { return modulesList.size(); }

	/**
	 * Returns the position itself rather than the module entry, so callers that need the data must
	 * index modulesList.
	 */
	@Override
	public Object getItem(int pos) { return pos; }

	@Override
	public long getItemId(int pos) { return pos; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		vi=convertView;
		
		ViewHolder holder = null;

	       if(convertView==null) {
	            vi = inflater.inflate(R.layout.layout_menu_grid, null);

	            holder = new ViewHolder();
	            holder.layoutGrid = (LinearLayout) vi.findViewById(R.id.layoutGridbtn);
	            holder.imgGrid = (ImageView) vi.findViewById(R.id.imgGridInflater);
	            holder.txtGrid = (TextView) vi.findViewById(R.id.griditemtext);
	            holder.image_shadow = (RelativeLayout) vi.findViewById(R.id.image_shadow);

	            // Storing the holder in the tag lets later calls with this recycled view skip the
	            // findViewById lookups.
	            vi.setTag(holder);
	        } else {
	            holder = (ViewHolder) vi.getTag();
	        }
		
		String ASSET_GRAPHICS_PATH = "graphics/modules/";
		
		/* [START] VIEWHOLDER ELEMENTS */
		//(1) -> Menu Page-Img
		
		PTBizModData currMod = (PTBizModData) modulesList.get(position);

		// Pictures whose name contains "mod" are looked up first among bundled assets under
		// graphics/modules/. All other pictures always come from <talnonorUrl>/modimg/<name> and are
		// cached under modimg/<biz id>.
		if (currMod.getBiz_mod_pic().contains("mod")) {

			// The asset path joins the folder and the picture name, so a picture mod_shop.png is
			// checked as graphics/modules/mod_shop.png. When it is missing from assets, the loader
			// displays it at 100 by 100 and then saves it from the same URL into the same cache
			// folder.
			if (!imageLoader.assetsExist(activity, String.format("%s%s", ASSET_GRAPHICS_PATH, currMod.getBiz_mod_pic()))) {
				//if not, put URL and get the image
				imageLoader.DisplayLocalImage(appHelpers.returnImageURL(String.format("%s/modimg/%s", appHelpers.getSession("talnonorUrl", activity), currMod.getBiz_mod_pic()), currMod.getBiz_mod_pic()), holder.imgGrid, String.format("modimg/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100);

				// A failed save only prints its stack trace; the display requested just above goes
				// ahead regardless.
				try {
					imageLoader.SaveImageFromUrl(appHelpers.returnImageURL(String.format("%s/modimg/%s", appHelpers.getSession("talnonorUrl", activity), currMod.getBiz_mod_pic()), currMod.getBiz_mod_pic()), String.format("modimg/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else
				imageLoader.DisplayAssetImage(String.format("%s%s", ASSET_GRAPHICS_PATH, currMod.getBiz_mod_pic()), activity, holder.imgGrid, 100, 100);

			holder.image_shadow.setBackgroundResource(R.drawable.shadow_mod);

		} else {

			imageLoader.DisplayLocalImage(appHelpers.returnImageURL(String.format("%s/modimg/%s", appHelpers.getSession("talnonorUrl", activity), currMod.getBiz_mod_pic()), currMod.getBiz_mod_pic()), holder.imgGrid, String.format("modimg/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100);

			try {
				imageLoader.SaveImageFromUrl(appHelpers.returnImageURL(String.format("%s/modimg/%s", appHelpers.getSession("talnonorUrl", activity), currMod.getBiz_mod_pic()), currMod.getBiz_mod_pic()), String.format("modimg/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

        // The module id is kept as the image's tag, where other code can read which module the
        // cell shows.
        holder.imgGrid.setTag(currMod.getBiz_mod_id());

		// Each regex matches a backslash followed by a quote, so a stored name like Joe\'s Menu
		// becomes Joe's Menu; surrounding spaces are trimmed first.
		String bizShotName = currMod.getBiz_mod_name().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");

		//(2) -> Menu Page-Shop Name
		holder.txtGrid.setText(bizShotName);
		// Color.parseColor throws IllegalArgumentException when the theme colour is not a valid
		// colour string.
		holder.txtGrid.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		
		/* [END] VIEWHOLDER ELEMENTS */

		return vi;
	}
}
