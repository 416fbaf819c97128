/*
 * Binds PTBizLevelData entries to RecyclerView rows built from a caller-chosen layout. Each row
 * shows an unescaped header, a description and, when displayAvatar is set, an image or an avatar
 * placeholder, all coloured from the BizInfo theme. onCreateViewHolder inflates rows, and
 * onBindViewHolder hands each entry to MyHolder.bindPlace, which fills the views and attaches
 * click and long-click handlers that report the bound entry to the two listener interfaces. update
 * and clear change the backing list in place and redraw every row.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ListRecyclerAdapter extends RecyclerView.Adapter<ListRecyclerAdapter.MyHolder> {
    private Activity context;
    private ArrayList<PTBizLevelData> items;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    public boolean displayAvatar;
    private int layoutID;

    public myImageLoader imageLoader;

    public ListRecyclerAdapter(Activity context, ArrayList<PTBizLevelData> itemsList, int pLayoutID, OnItemClickListener listener, OnItemLongClickListener longListener) {

        // The caller's list is kept by reference, so update and clear also change the list the
        // caller passed in.
        items = itemsList;

        this.context = context;
        this.listener = listener;
        this.longListener = longListener;
        layoutID = pLayoutID;

        imageLoader = new myImageLoader(context);
    }

    /**
     * Clears before copying, so newItem must be a different list from the one held here; passing
     * the held list itself would leave the adapter empty.
     */
    public void update(ArrayList<PTBizLevelData> newItem) {
        items.clear();
        items.addAll(newItem);

        // Rebinds every row, since no changed positions are reported.
        notifyDataSetChanged();
    }
    public void clear() {
        items.clear();

        notifyDataSetChanged();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing parent with false lets the row take its layout params from the RecyclerView,
        // while the RecyclerView itself attaches the row.
        View convertView = inflater.inflate(layoutID, parent, false);
        MyHolder holder = new MyHolder(convertView);

        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        PTBizLevelData currentItem = items.get(position);

        holder.bindPlace(currentItem, listener, longListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An inner, non-static class, so bindPlace can read the adapter's displayAvatar and
     * imageLoader fields.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        public RelativeLayout cellLayout;
        TextView txt;
        TextView txtDescription;
        ImageView img;
        LinearLayout listSaperator;
        LinearLayout itemSpace;

        MyHolder(View itemView) {
            super(itemView);

            cellLayout = (RelativeLayout) itemView.findViewById(R.id.cellLayout);
            txt = (TextView) itemView.findViewById(R.id.txtHeader);
            txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
            img = (ImageView) itemView.findViewById(R.id.imgButton);
            listSaperator = (LinearLayout) itemView.findViewById(R.id.listSaperator);
            itemSpace = (LinearLayout) itemView.findViewById(R.id.itemSpace);
        }

        /**
         * Both listeners must be non-null by the time a row is tapped or long-pressed, because
         * their methods are called without checks.
         */
        void bindPlace(final PTBizLevelData item, final OnItemClickListener listener, final OnItemLongClickListener longListener) {

            if (listSaperator != null) {
                listSaperator.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            }
            // A backslash before a quote is dropped, so it\'s becomes it's; the description below
            // gets the same treatment.
            String elementHeader = item.getLd_header().trim().replaceAll("\\\\\'", "\'").replaceAll("\\\\\"", "\"");

            if (!elementHeader.equals("")) {
                txt.setVisibility(View.VISIBLE);
                txt.setText(elementHeader);
                txt.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            } else {
                txt.setVisibility(View.GONE);
            }


            String elementDescription = item.getLd_desc().trim().replaceAll("\\\\\'", "\'").replaceAll("\\\\\"", "\"");


            if (!elementDescription.equals("")) {
                txtDescription.setVisibility(View.VISIBLE);
                txtDescription.setText(elementDescription);
                txtDescription.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            } else {
                txtDescription.setVisibility(View.GONE);
            }

            // Unlike ListAdapter, there is no fallback to a first media image: a blank icon shows
            // the avatar drawable.
            if (displayAvatar) {
                String elementImage = item.getLd_icon().trim();


                if (!elementImage.equals("")) {
                    String imgURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", context), elementImage), elementImage);

                    imageLoader.DisplayImage(imgURL, context, img, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, true);
                } else {
                    img.setImageResource(R.drawable.avatar);
                }
            } else {
                img.setVisibility(View.GONE);
                if (itemSpace != null)
                    itemSpace.setVisibility(View.VISIBLE);
            }


            // New listeners are set on each bind and capture the final item, so a recycled row
            // reports the entry it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });


            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longListener.onItemLongClick(item);
                    // Returning true consumes the long press, so the click listener does not
                    // fire when the finger lifts.
                    return true;
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PTBizLevelData item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTBizLevelData item);
    }
}
