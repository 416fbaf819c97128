/*
 * Feeds a chat list with one row per message: a sent or received bubble, or, at index 0, a
 * load-more row marked by message ID -99. Each getView call inflates the layout for that row and
 * colours it from the theme colours in BizInfo.BizProperty. It then fills in the text, a localized
 * timestamp and an avatar. Clicking the load-more row raises the shared userData.limitChatMessages
 * by 20 and replaces the adapter's list with a fresh fetch for that customer. It re-inserts the
 * sentinel while more messages remain, then calls notifyDataSetChanged.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.MessagesData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import user.userData;

@SuppressLint({"ParserError", "ParserError"})
public class ChatAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    // Holds the row view built by the latest getView call; it is a field shared across calls
    // rather than a local.
    View vi;
    // Rows in display order; the load-more click replaces this list wholesale, so getCount and
    // getView always read whichever list was assigned last.
    ArrayList<MessagesData> levelsList = new ArrayList<MessagesData>();
    public boolean activitySwitchFlag = false;
    private Activity activity;
    public myImageLoader imageLoader;

    public ChatAdapter(Activity pActivity, ArrayList<MessagesData> pLevelsList) {
        activity = pActivity;
        levelsList = pLevelsList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(activity);
    }

    public int getCount() {
        return levelsList.size();
    }

    // Returns the position itself rather than the MessagesData at it.
    public Object getItem(int pos) {
        return pos;
    }

    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        vi = convertView;
        // Captured for the click listener below; that listener is only created in the position-0
        // branch, so it is always 0 there.
        final int localPosition = position;
        // The load-more row is recognised only at index 0 and only by the sentinel ID -99, which
        // the click handler below also inserts.
        if (position == 0 && (levelsList.get(position).getMessageID() == -99)) {
            vi = inflater.inflate(R.layout.loadmore, null);

            TextView labelLoadMore = (TextView) vi.findViewById(R.id.txtLoadMore);
            labelLoadMore.setText(appHelpers.getSession("menu_label_110", activity));
            labelLoadMore.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            labelLoadMore.setBackgroundResource(R.drawable.rounded);
            // The rounded background must be a GradientDrawable so its fill can be recoloured; any
            // other drawable fails this cast.
            GradientDrawable okButton_back = (GradientDrawable) labelLoadMore.getBackground();
            okButton_back.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The limit is a shared static in userData, raised before the refetch, e.g. 20
                    // becomes 40.
                    userData.limitChatMessages += 20;
                    // The customer ID argument is read from the current sentinel row before the
                    // list is replaced.
                    levelsList = BizInfo.BizProperty.get_chat_messages(String.format("%s", levelsList.get(localPosition).getMessageCustID()));
                    MessagesData mess_oneelement = new MessagesData();
                    mess_oneelement.setMessageID(-99);
                    mess_oneelement.setMessageText("");
                    mess_oneelement.setMessageSent(false);
                    mess_oneelement.setMessageTimeStamp("");
                    mess_oneelement.setNewMessage(false);
                    // Reads index 0 of the newly fetched list, so that list must be non-empty
                    // here.
                    mess_oneelement.setMessageCustID(levelsList.get(localPosition).getMessageCustID());
                    // The sentinel returns only while more messages exist than the new limit, e.g.
                    // 50 total with a limit of 40 keeps the row, while a limit of 60 drops it.
                    if (userData.totalChatMessages > userData.limitChatMessages) {
                        levelsList.add(0, mess_oneelement);
                    }
                    notifyDataSetChanged();
                }
            });
        } else {

            // Sent messages use the member layout and others the user layout; txtMess, txtTime and
            // icon are null-checked below, so a layout may omit them.
            if (levelsList.get(position).isMessageSent()) {
                vi = inflater.inflate(R.layout.chat_member, null);
            } else
                vi = inflater.inflate(R.layout.chat_user, null);

            // A new holder is built on every call and never stored as a tag, so it only groups
            // this row's lookups.
            ViewHolder holder = new ViewHolder();
            holder.frameButton = (LinearLayout) vi.findViewById(R.id.frameButton);

            holder.txtTime = (TextView) vi.findViewById(R.id.txtTime);
            holder.txtMess = (TextView) vi.findViewById(R.id.txtMess);
            holder.icon = (ImageView) vi.findViewById(R.id.imgButton);
            holder.pos = position;

            if (holder.txtMess != null) if (levelsList.get(position).getMessageText() != null) {
                // Removes a backslash in front of quotes, so it\'s becomes it's.
                String elementDescription = levelsList.get(position).getMessageText()
                        .trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
                holder.txtMess.setText(elementDescription);
                if (levelsList.get(position).isMessageSent()) {
                    holder.txtMess.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));

                    holder.frameButton.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);

                } else {
                    holder.txtMess.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    holder.frameButton.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()), PorterDuff.Mode.SRC_IN);
                }

                // Registers the message text for the activity's context menu each time the row is
                // bound.
                activity.registerForContextMenu(holder.txtMess);
            }
            if (holder.txtTime != null) if (levelsList.get(position).getMessageTimeStamp() != null) {
                String elementDescription = levelsList.get(position).getMessageTimeStamp()
                        .trim();
                Date mDate = null;
                // The stored timestamp is parsed as UTC, while df and tf below are built without a
                // zone and so format in the device's default zone, converting the time to local.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    mDate = sdf.parse(elementDescription);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DateFormat df;
                DateFormat tf;
                // Country code 1 gets month-first dates and a 12-hour clock, e.g. 14:05 shows as
                // 02:05 plus the locale's PM marker; every other code gets day-first and 24-hour.
                if (userData.country.equals("1")) {
                    df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                    tf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                } else {
                    df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                }
                if (mDate != null) {
                    holder.txtTime.setText(String.format("%s %s", df.format(mDate), tf.format(mDate)));
                }

                if (levelsList.get(position).isMessageSent()) {
                    holder.txtTime.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1(), true)));
                } else {
                    holder.txtTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                }
            }
            if (holder.icon != null) {
                // Sent messages show the business icon; received ones show the customer's picture,
                // and only when the message carries a customer ID. Both load at 30 by 30 with
                // nopicture passed as the default, and a failed load is only logged.
                if (levelsList.get(position).isMessageSent()) {
                    try {
                        imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", activity), BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon()), BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon()), activity,
                                holder.icon, String.format("customers/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 30, 30, R.drawable.nopicture);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!levelsList.get(position).getMessageCustID().isEmpty()) {

                    try {
                        imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/%s/%s", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), levelsList.get(position).getMessageCustPic()), levelsList.get(position).getMessageCustPic()), activity,
                                holder.icon, String.format("customers/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 30, 30, R.drawable.nopicture);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return vi;
    }


    // Groups one row's child views; pos records the row index it was built for.
    public static class ViewHolder {
        public TextView txtTime;
        public ImageView icon;
        public int pos;
        public LinearLayout frameButton;
        public TextView txtMess;
    }

}
