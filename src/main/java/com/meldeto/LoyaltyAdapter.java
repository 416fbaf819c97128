/*
 * Fills loyalty-card rows from PTLoyaltyObject entries, using the fixed layout_loyalty_card layout
 * and a ViewHolder stored in the row tag for recycled rows. Each row gets a program summary built
 * from the program type, a stamps-claimed line, a themed header and a card image. The card image
 * is decoded from a local folder when a file for this theme and image already exists. Otherwise a
 * background thread fetches it, and the UI thread passes it through appHelpers.draw with a mask
 * drawable and shows it only if the row still belongs to the same card.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.biz.dataManagement.PTLoyaltyObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class LoyaltyAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<PTLoyaltyObject> cardssList = new ArrayList<PTLoyaltyObject>();
    public boolean isScrolling;
    public boolean activitySwitchFlag = false;
    public myImageLoader imageLoader;
    private LayoutInflater inflater = null;
    public int index = 0;

    public LoyaltyAdapter(Activity pActivity, ArrayList<PTLoyaltyObject> pLoyaltyList) {
        activity = pActivity;
        cardssList = pLoyaltyList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(activity);
    }

    @Override
    public int getCount() {
        return cardssList.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the position itself, not the PTLoyaltyObject, so callers index the list on their
        // own.
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        ViewHolder holder;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.layout_loyalty_card, parent, false);

            holder = new ViewHolder();

            holder.cardType = (TextView) vi.findViewById(R.id.cardType);
            holder.cardClaimed = (TextView) vi.findViewById(R.id.cardClaimed);
            holder.cardHeader = (TextView) vi.findViewById(R.id.cardHeader);
            holder.cardImage = (ImageView) vi.findViewById(R.id.cardImage);
            holder.presentIcon = (ImageView) vi.findViewById(R.id.presentIcon);
            holder.mainLayout = (RelativeLayout) vi.findViewById(R.id.mainLayout);
            holder.cardTypeWrapper = (LinearLayout) vi.findViewById(R.id.cardTypeWrapper);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        String cardTypeText = "";


        // A switch on a String throws NullPointerException when the program type is null, and any
        // type other than the three cases leaves the summary empty. With 10 stamps and reward 15,
        // plus gives "10 + 15", discount gives "10 + 15%" (the %% prints a literal percent), and
        // gift gives "10 + " followed by the prize icon.
        switch (cardssList.get(position).getProgram_type()) {
            case "plus":
                cardTypeText = String.format("%s + %s", cardssList.get(position).getStamp_number(), cardssList.get(position).getReward_number());
                break;
            case "discount":
                cardTypeText = String.format("%s + %s%%", cardssList.get(position).getStamp_number(), cardssList.get(position).getReward_number());
                break;
            case "gift":
                cardTypeText = String.format("%s + ", cardssList.get(position).getStamp_number());

                holder.presentIcon.setVisibility(View.VISIBLE);
                imageLoader.DisplaySVG(String.format("%s/templates/%s/prize.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "prize.svg", holder.presentIcon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 36, 36);

                break;
        }

        // The icon is hidden outside the switch so that a recycled row that last showed a gift
        // card loses its icon.
        if (!"gift".equals(cardssList.get(position).getProgram_type()))
            holder.presentIcon.setVisibility(View.GONE);

        holder.cardType.setText(cardTypeText);
        // Shows claimed stamps over required stamps; for example, 3 of 10 gives "3/10" followed by
        // a session label.
        holder.cardClaimed.setText(String.format("%s/%s %s", cardssList.get(position).getStamps(), cardssList.get(position).getStamp_number(), appHelpers.getSession("menu_label_386", activity)));

        holder.cardHeader.setText(String.format("%s", cardssList.get(position).getHeader().trim().replaceAll("\\\\\'", "\'").replaceAll("\\\\\"", "\"")));
        holder.cardHeader.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        holder.cardType.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        holder.cardTypeWrapper.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        holder.cardClaimed.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        String imgURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), cardssList.get(position).getImage().trim()), String.format("cup_%s", cardssList.get(position).getImage().trim()));

        final String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name_origin();


        // Takes everything after the last slash of the URL, or the whole URL when it has none,
        // since lastIndexOf then returns -1. With theme Blue and a URL ending in /cup.png, the
        // name is card_Blue_cup.png.
        final String fileName = String.format("card_%s_%s", themeName, imgURL.substring(imgURL.lastIndexOf('/') + 1, imgURL.length()));
        // The tag records which card this view should show, and the background load checks it
        // before updating the view.
        holder.cardImage.setTag(fileName);

        // A file already saved under this name is decoded at 300 by 188. A decode failure is
        // ignored and leaves the view as it was.
        if (imageLoader.fileExist(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()))) {
            try {
                holder.cardImage.setImageBitmap(imageLoader.getBitmapFromFolder(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188));
            } catch (Exception e) {
            }
        } else {
            final ViewHolder cardHolder = holder;
            // Cleared first so a recycled row does not show another card while the download runs.
            cardHolder.cardImage.setImageDrawable(null);

            new Thread(new Runnable() {
                public void run() {
                    // Runs off the UI thread and reads cardssList when it runs, using the captured
                    // position.
                    final Bitmap original = imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), cardssList.get(position).getImage().trim()), cardssList.get(position).getImage().trim()), String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188);

                    try {
                        // Waits half a second before handing the bitmap to the UI thread; an
                        // interruption is ignored.
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }

                    // Changes to the view have to run on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (original != null) {
                                Bitmap masked = appHelpers.draw(original, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), fileName, R.drawable.loyalty_mask_full, activity);
                                // If the row was recycled for another card in the meantime, its
                                // tag holds a different file name and the bitmap is not shown;
                                // draw has run either way.
                                if (fileName.equals(cardHolder.cardImage.getTag()))
                                    cardHolder.cardImage.setImageBitmap(masked);
                            }
                        }
                    });
                }
            }).start();
        }

        // Lets code that reads this layout's tag recover the row index.
        holder.mainLayout.setTag(position);

        return vi;
    }

    public static class ViewHolder {
        private TextView cardType;
        private TextView cardClaimed;
        private TextView cardHeader;
        private ImageView cardImage;
        private ImageView presentIcon;
        LinearLayout cardTypeWrapper;
        public RelativeLayout mainLayout;
    }
}
