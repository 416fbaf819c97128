/*
 * Shows a list of apps as grid cells, each with a name and an icon loaded from a URL built on a
 * session base address. The adapter keeps the caller's own list rather than a copy, so add, update
 * and clear change that list and then notify the RecyclerView. Each cell's click goes first to the
 * supplied listener, then to the hosting screen's openSingleApp. The context passed in must
 * therefore be an AdminPreview activity.
 */
package com.lormeDex;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

public class BizGridAdapter extends RecyclerView.Adapter<BizGridAdapter.MyHolder> {

    private Context context;
    public myImageLoader imageLoader;

    /**
     * This is the same list object the constructor received, so changes here are visible to anyone
     * else holding it.
     */
    private ArrayList<PTAppData> appDataArray;
    private final OnItemClickListener listener;


    public BizGridAdapter(Context context, ArrayList<PTAppData> appsDataArray, OnItemClickListener listener) {
        this.appDataArray = appsDataArray;
        this.context = context;
        this.listener = listener;

        imageLoader = new myImageLoader(context);
    }


    public void addAppData(PTAppData appData) {
        appDataArray.add(appData);
        // The new item sits at the end, so its position is size minus one; adding to a two-item
        // list inserts at position 2.
        notifyItemInserted(appDataArray.size() - 1);
    }

    public void update(ArrayList<PTAppData> newApps) {
        appDataArray.clear();
        appDataArray.addAll(newApps);
        notifyDataSetChanged();
    }

    public void clear() {
        appDataArray.clear();
        notifyDataSetChanged();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View convertView = inflater.inflate(R.layout.biz_grid_adapter_cell, parent, false);

        MyHolder holder = new MyHolder(convertView);

        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        PTAppData currentAppData = appDataArray.get(position);

        holder.bindAppData(currentAppData, listener);
    }

    @Override
    public int getItemCount() {
        return appDataArray.size();
    }

    public interface OnItemClickListener {
        void onItemClick(PTAppData appData);
    }

    public class MyHolder extends RecyclerView.ViewHolder{
        private TextView name;
        private ImageView appImageView;


        public MyHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.appNameText);
            appImageView = (ImageView)itemView.findViewById(R.id.appImageView);
        }

        public void bindAppData(final PTAppData appData, final OnItemClickListener listener) {

            name.setText(appData.getName());

            String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s",
                    appHelpers.getSession("talnonorUrl", context),
                    appData.getIconImageName()), appData.getIconImageName());

            appImageView.setTag(iconURL);

            // The context is cast to Activity here, so an adapter built with a non-Activity
            // context fails at bind time; the icon is requested at 110 by 110.
            imageLoader.DisplayLiveImage(iconURL, (Activity) context, appImageView, 110, 110);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before openSingleApp, so GridFragment's
                    // lastSelectedAppData is already updated when the app opens.
                    listener.onItemClick(appData);
                    ((AdminPreview)context).openSingleApp(appData);
                }
            });
        }
    }

}
