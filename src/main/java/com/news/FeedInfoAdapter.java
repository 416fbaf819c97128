/*
 * Each record in the caller's list becomes one row, filled from its headLine, story_short and
 * tap_likes values. The list is shared, not copied, so the adapter sees whatever the caller has
 * put in it at the time of each call.
 */
package com.news;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnonor.R;

import devTools.appHelpers;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Body of a feed story below the parallax header: headline, story text and likes count.
 */
public class FeedInfoAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Row i shows records.get(i), so getCount and getView always agree on the same list.
     */
    private final LinkedList<HashMap<String, String>> records;

    public FeedInfoAdapter(Activity activity, LinkedList<HashMap<String, String>> records) {
        this.activity = activity;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id stays tied to a record only while no earlier
        // record is inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as it is: all three texts are set below, so nothing from its
        // previous record stays visible.
        if (row == null) {
            row = LayoutInflater.from(activity).inflate(R.layout.feed_info_item, parent, false);
        }
        HashMap<String, String> record = records.get(position);

        TextView headLine = (TextView) row.findViewById(R.id.feedInfoHeadLine);
        headLine.setText(appHelpers.stripSlashes(record.get("headLine")).trim());
        // The story is HTML, as business descriptions are.
        TextView story = (TextView) row.findViewById(R.id.feedInfoStory);
        // Slashes are stripped and the text trimmed before Html.fromHtml parses it, so tags arrive
        // unescaped.
        story.setText(Html.fromHtml(appHelpers.stripSlashes(record.get("story_short")).trim()));
        TextView likes = (TextView) row.findViewById(R.id.feedInfoLikes);
        likes.setText(appHelpers.stripSlashes(record.get("tap_likes")).trim());
        return row;
    }
}
