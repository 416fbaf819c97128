package com.market;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.DalriNor.FacebookManager;
import com.DalriNor.FacebookPageData;
import com.talnonor.R;

import java.util.ArrayList;

/**
 * Rows of the create-app page list (FacebookPagesListFragment): each Facebook page's name and
 * category. A tap builds the app from that page: its id goes on the shared app object and the
 * wizard moves on to publishing. The list is kept by reference, as FacebookManager refills it.
 */
public class AppAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<FacebookPageData> pages;

    public AppAdapter(Activity activity, ArrayList<FacebookPageData> pages) {
        this.activity = activity;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.create_app_facebook_page_item, parent, false);
        }
        final FacebookPageData page = pages.get(position);

        ((TextView) row.findViewById(R.id.facebookPageName)).setText(page.getPageName());
        ((TextView) row.findViewById(R.id.facebookPageCategory)).setText(page.getCategory());

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookManager.appObject.setPageId(page.getPageId());
                ((MarketMain) activity).showPublishFragment();
            }
        });
        return row;
    }
}
