package com.news;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Cards of the market feed grid. The adapter's own items are the record ids, which the caller adds
 * one by one as it appends to the feed list; it starts empty. Row i shows entry i of that feed
 * list, which the caller keeps and appends to, so the two stay aligned.
 */
public class ButtonFeedAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private final LinkedList<HashMap<String, String>> feed;
    private final myImageLoader imageLoader;

    public ButtonFeedAdapter(Activity activity, LinkedList<HashMap<String, String>> feed) {
        super(activity, 0);
        this.activity = activity;
        this.feed = feed;
        this.imageLoader = new myImageLoader(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(activity).inflate(R.layout.feed_item, parent, false);
        }
        HashMap<String, String> item = feed.get(position);

        TextView headLine = (TextView) row.findViewById(R.id.feedHeadLine);
        headLine.setText(appHelpers.stripSlashes(item.get("headLine")).trim());
        TextView bizName = (TextView) row.findViewById(R.id.feedBizName);
        bizName.setText(appHelpers.stripSlashes(item.get("bizShortName")).trim());

        // Only a loaded picture is set, so the view holds either nothing or a bitmap: the grid's
        // click handler reads it back as a BitmapDrawable.
        ImageView feedImage = (ImageView) row.findViewById(R.id.feedImage);
        feedImage.setImageDrawable(null);
        String image = item.get("image");
        if (!appHelpers.isNullOrEmpty(image)) {
            String url = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), image), image);
            feedImage.setTag(url);
            imageLoader.DisplayLiveImage(url, activity, feedImage, 160, 160);
        }
        return row;
    }
}
