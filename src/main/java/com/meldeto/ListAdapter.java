/*
 * Supplies rows for an Android list from a list of PTBizLevelData entries. It inflates the layout
 * whose id is given to the constructor and reuses recycled rows through a ViewHolder kept in the
 * row tag. getView fills each row with an unescaped header, a description, an image and optional
 * decorations, taking colours from the shared BizInfo theme. The public modID string is read on
 * every bind and switches between plain text rows and album-style rows with counts, stacked back
 * panels and a share button. Views that the chosen layout lacks come back as null, so each
 * optional view is checked before it is used.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class ListAdapter extends BaseAdapter {
    // Holds the row most recently returned by getView. Each call overwrites it before use, so it
    // carries nothing from one row to the next.
    View vi;
    private Activity activity;
    private ArrayList<PTBizLevelData> levelsList = new ArrayList<PTBizLevelData>();
    // When true and modID is neither "4" nor "24", rows show an image or the list_no_image
    // placeholder; when false the image is hidden instead.
    public boolean displayAvatar;
    private int layoutID;
    public boolean activitySwitchFlag = false;
    // Compared against "4" and "24" in getView on every bind, so a change affects only rows drawn
    // after it.
    public String modID = "0";
    public myImageLoader imageLoader;
    private LayoutInflater inflater = null;

    public ListAdapter(Activity pActivity, ArrayList<PTBizLevelData> pLevelsList, int pLayoutID) {

        activity = pActivity;
        levelsList = pLevelsList;
        layoutID = pLayoutID;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = new myImageLoader(activity);
    }

    @Override
    public int getCount() {
        return levelsList.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the position itself, boxed as an Integer, not the PTBizLevelData entry, so
        // callers must index the data list themselves.
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        vi = convertView;

        final ViewHolder holder;

        // A null convertView means no recycled row is available, so the layout is inflated and
        // every child is looked up once. Otherwise the cached holder from the tag is reused, and
        // its views still show the previous row's state until they are set below.
        if (convertView == null) {
            vi = inflater.inflate(layoutID, null);
            holder = new ViewHolder();
            holder.cellLayout = (RelativeLayout) vi.findViewById(R.id.cellLayout);
            holder.txt = (TextView) vi.findViewById(R.id.txtHeader);
            holder.txtDescription = (TextView) vi.findViewById(R.id.txtDescription);
            holder.img = (ImageView) vi.findViewById(R.id.imgButton);
            holder.playOnVideo = (ImageView) vi.findViewById(R.id.playOnVideo);
            holder.shareVideo = (ImageView) vi.findViewById(R.id.shareVideo);
            holder.listSaperator = (LinearLayout) vi.findViewById(R.id.listSaperator);
            holder.itemSpace = (LinearLayout) vi.findViewById(R.id.itemSpace);
            holder.firstBackImage = (LinearLayout) vi.findViewById(R.id.firstBackImage);
            holder.secondBackImage = (LinearLayout) vi.findViewById(R.id.secondBackImage);
            holder.flahOnImage = (LinearLayout) vi.findViewById(R.id.flahOnImage);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Layouts without firstBackImage skip the back panels. When it exists, secondBackImage and
        // flahOnImage are used without their own null checks, so they must exist too.
        if (holder.firstBackImage != null) {
            // Both branches set every toggled view because rows are recycled. Without the explicit
            // VISIBLE and GONE calls, a row reused from a YouTube entry would keep its back panels
            // hidden.
            if (modID.equals("24") && levelsList.get(position).getLd_nextViewType().equals("YouTube")) {
                holder.firstBackImage.setVisibility(View.GONE);
                holder.secondBackImage.setVisibility(View.GONE);
                if (holder.playOnVideo != null)
                    holder.playOnVideo.setVisibility(View.VISIBLE);
                if (holder.shareVideo != null)
                    holder.shareVideo.setVisibility(View.VISIBLE);
            } else {
                holder.firstBackImage.setVisibility(View.VISIBLE);
                holder.secondBackImage.setVisibility(View.VISIBLE);
                if (holder.playOnVideo != null)
                    holder.playOnVideo.setVisibility(View.GONE);
                if (holder.shareVideo != null)
                    holder.shareVideo.setVisibility(View.GONE);

                holder.firstBackImage.setBackgroundColor(Color.WHITE);
                // The two panels are tilted by 3 and 6 degrees, so they fan out at different
                // angles behind the image.
                holder.firstBackImage.setRotation(3f);
                holder.secondBackImage.setBackgroundColor(Color.WHITE);
                holder.secondBackImage.setRotation(6f);


                // One drawable, filled with theme colour 1 and edged with a 1-pixel stroke derived
                // from theme colour 2, is applied to both panels.
                GradientDrawable border = new GradientDrawable();
                border.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
                border.setStroke(1, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                appHelpers.setBackgroundDrawableToObject(holder.firstBackImage, border);
                appHelpers.setBackgroundDrawableToObject(holder.secondBackImage, border);
            }

            holder.flahOnImage.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            holder.flahOnImage.setAlpha(0.8f);
        }
        // After trimming, the regex matches a backslash followed by a quote, so a header stored as
        // Joe\'s becomes Joe's; escaped double quotes are handled the same way.
        String elementHeader = levelsList.get(position).getLd_header().trim().replaceAll("\\\\\'", "\'").replaceAll("\\\\\"", "\"");

        if (holder.shareVideo != null) {
            imageLoader.DisplaySVG(String.format("%s/templates/%s/share.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "share.svg", holder.shareVideo, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color1(), 36, 36);

            final String videoTitle = elementHeader;
            // The link is stored in the view tag and read at click time. A fresh listener that
            // captures this row's title is installed on every bind, so a recycled button always
            // uses the link and title of the row it now shows.
            holder.shareVideo.setTag(levelsList.get(position).getMd_link());
            holder.shareVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String URL = v.getTag().toString();

                    appHelpers.onShareClick(activity, videoTitle, URL, videoTitle, URL);
                }
            });


        }
        if (holder.listSaperator != null) {
            holder.listSaperator.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }
        if (!elementHeader.equals("")) {
            holder.txt.setVisibility(View.VISIBLE);
            holder.txt.setText(elementHeader);
            // Header colour depends on modID: theme colour 1 for "4" and "24", theme colour 2
            // otherwise.
            if (modID.equals("4") || modID.equals("24")) {
                holder.txt.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            } else {
                holder.txt.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            }

        } else {
            holder.txt.setVisibility(View.GONE);
        }

        String elementDescription = levelsList.get(position).getLd_desc().trim();

        // For modID "4" the stored description is replaced by counts; for example, photos 12 and
        // albums 3 give "(12 photos in 3 albums)". For "24" the same photo and album fields fill a
        // videos text, except on YouTube entries, which keep their own description.
        if (modID.equals("4")) {
            elementDescription = String.format("(%s photos in %s albums)", levelsList.get(position).getMd_photos(), levelsList.get(position).getMd_albums());
        } else if (modID.equals("24") && !levelsList.get(position).getLd_nextViewType().equals("YouTube")) {
            elementDescription = String.format("(%s videos in %s albums)", levelsList.get(position).getMd_photos(), levelsList.get(position).getMd_albums());
        }

        // Unescaping runs after the counts are formatted, so it applies to both stored and
        // generated text.
        elementDescription = elementDescription.replaceAll("\\\\\'", "\'").replaceAll("\\\\\"", "\"");

        if (!elementDescription.equals("")) {
            holder.txtDescription.setVisibility(View.VISIBLE);
            holder.txtDescription.setText(elementDescription);
            if (modID.equals("4") || modID.equals("24")) {
                holder.txtDescription.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            } else {
                holder.txtDescription.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            }
        } else {
            holder.txtDescription.setVisibility(View.GONE);
        }


        String elementImage;

        // The entry's own icon takes priority. When the icon is blank the first media image is
        // used, and both may be blank.
        if (levelsList.get(position).getLd_icon().trim().equals("")) {
            elementImage = levelsList.get(position).getMd_first_img().trim();
        } else {
            elementImage = levelsList.get(position).getLd_icon().trim();
        }

        // Reset on every bind because the video placeholder branch switches to FIT_XY, and a
        // recycled row would otherwise keep that scaling.
        holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (modID.equals("4") || modID.equals("24")) {

            if (!elementImage.equals("")) {
                // The file name is appended to the session base URL under bizImages and passed
                // through returnImageURL. The image is then loaded at 100 by 100 into a folder
                // keyed by the business id.
                String imgURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), elementImage), elementImage);

                imageLoader.DisplayImage(imgURL, activity, holder.img, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, true);
            } else {
                // Only modID "24" can reach the video placeholder here, since this test excludes
                // "4".
                if (!modID.equals("4") && levelsList.get(position).getLd_nextViewType().equals("YouTube")) {

                    holder.img.setImageResource(R.drawable.video_placeholder);
                    holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    holder.img.setImageResource(R.drawable.gallery_placeholder);
                }
            }
        } else if (displayAvatar) {
            if (!elementImage.equals("")) {
                String imgURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), elementImage), elementImage);

                imageLoader.DisplayImage(imgURL, activity, holder.img, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, true);
            } else {
                holder.img.setImageResource(R.drawable.list_no_image);
            }
        } else {
            // With no avatar wanted, the image is hidden and the spacer, where the layout has one,
            // is shown in its place.
            holder.img.setVisibility(View.GONE);
            if (holder.itemSpace != null)
                holder.itemSpace.setVisibility(View.VISIBLE);
        }

        return vi;
    }


    // Caches the child views of one inflated row so that recycling skips findViewById. A field
    // stays null when the layout lacks that id.
    public static class ViewHolder {
        public RelativeLayout cellLayout;
        TextView txt;
        TextView txtDescription;
        ImageView img;
        ImageView playOnVideo;
        ImageView shareVideo;
        LinearLayout listSaperator;
        LinearLayout itemSpace;
        LinearLayout firstBackImage;
        LinearLayout secondBackImage;
        LinearLayout flahOnImage;
    }
}
