/*
 * Shows one loyalty stamp card taken from the fragment arguments: a header image, the title, a
 * card-type badge, an optional customer code, validity dates, a disclaimer, a description and a
 * set of stamp cells. onCreateView stores the inflated root, activity, inflater and container in
 * fields, reads the card from the "card_data" argument and then calls startCard. startCard fills
 * every view from that card and from the shared theme colors in BizInfo.BizProperty.themeObject.
 * Stamp cells can only be placed once the wrapper has a width, so startCard registers a pre-draw
 * listener that builds them after layout and wraps them into horizontal rows. hideTopMenuButtons,
 * called on creation, is paired with showTopMenuButtons in onDetach.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldeto.CouponsAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTLoyaltyObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import user.userData;

/**
 * Loyalty Info
 * When clicking on a loyalty element, this screen will display it
 * Args:
 * card_data - the loyalty card to display
 */

public class Loyalty_Info_Fragment extends extendBaseFragment {

    /**
     * The card being shown. It is set once in onCreateView from the "card_data" argument and read
     * by startCard and by the stamp listener, so startCard must not run before it is assigned.
     */
    PTLoyaltyObject responseLoyalty;
    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<>();
    LinkedList<HashMap<String, String>> responseNews = new LinkedList<>();
    CouponsAdapter adapterCoupons = null;

    int position;
    String redeemCode, redeemDate;
    myImageLoader imageLoader;
    /**
     * The container passed to onCreateView. It is used as the layout parent when inflating the
     * header and each stamp, always with attachToRoot false, so those views are not added to it.
     */
    ViewGroup localContainer;
    LinearLayout stampsWrapper;
    RelativeLayout main_transparent;
    /**
     * The most recently inflated stamp cell. It is overwritten on each loop pass and is only
     * meaningful inside onPreDraw.
     */
    View stamp;
    /**
     * containerWidth is the wrapper width read at pre-draw time. widthSoFar is the summed measured
     * width of the stamps in the row being filled.
     */
    int containerWidth, widthSoFar = 0;

    TextView unclaimBtn;

    /**
     * Sets the inherited fields mainLayout, activity, myInflater, db and ordObject before anything
     * reads them. startCard uses mainLayout, activity and myInflater, so these assignments must
     * stay ahead of the call at the end. getArguments() returns null when the fragment was created
     * without arguments, so a caller that omits them gets a NullPointerException here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View main = inflater.inflate(R.layout.frame_loyalty_full, container, false);

        mainLayout = main;
        activity = (Activity) main.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);

        ordObject = new OrderObject(activity);

        localContainer = container;

        showNested(false);

        hideTopMenuButtons();

        //	get values from calling fragment
        responseLoyalty = (PTLoyaltyObject) getArguments().getSerializable("card_data");

        startCard();

        return main;
    }

    /**
     * Fills every view on the screen from responseLoyalty and the theme colors, then schedules the
     * stamp layout. closePB at the end runs before the pre-draw listener fires, so it happens
     * before any stamp exists.
     */
    public void startCard() {
        imageLoader = new myImageLoader(activity);

        TextView cuponHeader = (TextView) mainLayout.findViewById(R.id.cardHeader);

        stampsWrapper = (LinearLayout) mainLayout.findViewById(R.id.stampsWrapper);
        View seperetLine = mainLayout.findViewById(R.id.seperetLine);
        TextView full_descriptionLabel = (TextView) mainLayout.findViewById(R.id.full_descriptionLabel);
        TextView full_description = (TextView) mainLayout.findViewById(R.id.full_description);
        TextView hoursLabel = (TextView) mainLayout.findViewById(R.id.hoursLabel);
        TextView hours = (TextView) mainLayout.findViewById(R.id.hours);
        TextView disclaimer = (TextView) mainLayout.findViewById(R.id.disclaimer);
        TextView disclaimerLabel = (TextView) mainLayout.findViewById(R.id.disclaimerLabel);

        TextView loyaltyCodeLabel = (TextView) mainLayout.findViewById(R.id.loyaltyCodeLabel);
        TextView loyaltyCodeNumber = (TextView) mainLayout.findViewById(R.id.loyaltyCodeNumber);
        RelativeLayout loyaltyWrapper = (RelativeLayout) mainLayout.findViewById(R.id.loyaltyWrapper);

        // The code block appears only when the card has a non-empty customer code. A code of "0"
        // in the redeemed field shows the code itself, while any other value shows a different
        // label and hides the number.
        if (!responseLoyalty.getCustomer_card_code().equals("")) {
            loyaltyWrapper.setVisibility(View.VISIBLE);

            LinearLayout loyaltyCut = (LinearLayout) mainLayout.findViewById(R.id.loyaltyCut);
            GradientDrawable okButton_back = (GradientDrawable) loyaltyCut.getBackground();
            // GradientDrawable.setStroke with dash arguments draws a 3px border in 25px dashes
            // with 25px gaps, tinted with the second theme color.
            okButton_back.setStroke(3, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), 25, 25);

            if (responseLoyalty.getCustomer_card_redeemed().equals("0")) {
                loyaltyCodeLabel.setText(appHelpers.getSession("menu_label_378", activity));
                loyaltyCodeNumber.setText(responseLoyalty.getCustomer_card_code());
                loyaltyCodeNumber.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            } else {
                loyaltyCodeLabel.setText(appHelpers.getSession("menu_label_401", activity));
                loyaltyCodeNumber.setVisibility(View.GONE);
            }

            loyaltyCodeLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }

        View object = myInflater.inflate(R.layout.header_loyalty, localContainer, false);

        final ImageView imageFile = (ImageView) object.findViewById(R.id.imgProductBox);
        ImageView presentIcon = (ImageView) object.findViewById(R.id.presentIcon);
        TextView cardType = (TextView) object.findViewById(R.id.cardType);
        LinearLayout cardTypeWrapper = (LinearLayout) object.findViewById(R.id.cardTypeWrapper);
        View gradientShade = object.findViewById(R.id.gradientShade);

        if (gradientShade != null) {
            // The gradient runs top to bottom from half-transparent black to fully transparent. It
            // is only applied when the header layout contains a gradientShade view.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x80000000, 0x00000000});
            gd.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientShade, gd);
        }

        setMainHeader(object, 0);

        String txtCardType;
        // Builds the badge text from the program type. For example, with stamp_number "10" and
        // reward_number "1", plus gives "10 + 1" and discount gives "10 + 1%", because %% prints a
        // literal percent sign. Gift gives "10 + " and shows the prize icon after it, and any
        // other type leaves the badge empty.
        switch (responseLoyalty.getProgram_type()) {
            case "plus":
                txtCardType = String.format("%s + %s", responseLoyalty.getStamp_number(), responseLoyalty.getReward_number());
                break;
            case "discount":
                txtCardType = String.format("%s + %s%%", responseLoyalty.getStamp_number(), responseLoyalty.getReward_number());
                break;
            case "gift":
                txtCardType = String.format("%s + ", responseLoyalty.getStamp_number());
                presentIcon.setVisibility(View.VISIBLE);

                imageLoader.DisplaySVG(String.format("%s/templates/%s/prize.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "prize.svg", presentIcon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 36, 36, false);
                break;
            default:
                txtCardType = "";
                break;
        }

        cardType.setText(txtCardType);
        cardType.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        cardTypeWrapper.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        // Each regex removes a backslash before a quote, so the stored text \'Free\' is shown as
        // 'Free'. The same cleanup is applied to the main label, the disclaimer and the
        // description.
        cuponHeader.setText(String.format("%s", responseLoyalty.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
        cuponHeader.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        setMainLabel(String.format("%s", responseLoyalty.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));

        hoursLabel.setText(appHelpers.getSession("menu_label_118", activity));
        disclaimerLabel.setText(appHelpers.getSession("menu_label_119", activity));
        full_descriptionLabel.setText(appHelpers.getSession("menu_label_120", activity));

        seperetLine.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Only valid_to decides whether the date range shows. An empty or unparsable valid_from
        // throws ParseException, which is caught and leaves only the end date shown,
        // while the colors below still apply.
        if (responseLoyalty.getValid_to().equals("")) {
            hours.setVisibility(View.GONE);
            hoursLabel.setVisibility(View.GONE);
        } else {
            // Dates arrive as yyyy-MM-dd HH:mm:ss and are shown without a time. Month comes first
            // when userData.country is "1", and day comes first otherwise.
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            DateFormat localFormat;
            if (userData.country.equals("1")) {
                localFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            } else {
                localFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            }
            try {
                Date dTo = serverFormat.parse(responseLoyalty.getValid_to());
                hours.setText(localFormat.format(dTo));
                Date dFrom = serverFormat.parse(responseLoyalty.getValid_from());

                hours.setText(String.format("%s - %s", localFormat.format(dFrom), localFormat.format(dTo)));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            hours.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            hoursLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }

        // An empty disclaimer hides both the text and its label. The same rule applies to the
        // description below.
        if (responseLoyalty.getDisclaimer().equals("")) {
            disclaimer.setVisibility(View.GONE);
            disclaimerLabel.setVisibility(View.GONE);
        } else {
            disclaimer.setText(String.format("%s", responseLoyalty.getDisclaimer().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
            disclaimer.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            disclaimerLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }

        if (responseLoyalty.getDescription().equals("")) {
            full_description.setVisibility(View.GONE);
            full_descriptionLabel.setVisibility(View.GONE);
        } else {
            full_description.setText(String.format("%s", responseLoyalty.getDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
            full_description.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            full_descriptionLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }

        imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), responseLoyalty.getImage().trim()), responseLoyalty.getImage().trim()), activity, imageFile, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188, true);

        // The wrapper width is 0 until layout, so the stamps are built in the first pre-draw pass,
        // when getWidth() is known. widthSoFar is a field, so it is reset at the start of each
        // pass.
        stampsWrapper.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            // Runs after layout, when stampsWrapper has its real width. Cells 1 to stamp_number+1
            // are created, so there is one more cell than the number of stamps. Both stamp_number
            // and stamps go through Integer.parseInt, so non-numeric values throw
            // NumberFormatException inside this callback.
            @Override
            public boolean onPreDraw() {

                widthSoFar = 0;
                LinearLayout llAlso = new LinearLayout(activity);
                llAlso.setGravity(Gravity.CENTER_HORIZONTAL);
                llAlso.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                llAlso.setOrientation(LinearLayout.HORIZONTAL);

//              we get the measure of the entire width
                containerWidth = stampsWrapper.getWidth();
                // With stamp_number N and stamps S, the loop runs for i from 1 to N+1. For
                // example, N=5 and S=2 gives cells 1–2 claimed, 3 current, 4–5 not claimed and 6
                // free.
                for (int i = 1; i < Integer.parseInt(responseLoyalty.getStamp_number()) + 2; i++) {
                    stamp = myInflater.inflate(R.layout.stamp_layout, localContainer, false);

                    //CLAIMED
                    if (i <= Integer.parseInt(responseLoyalty.getStamps())) {
                        // Claimed branch: every cell numbered up to the stamp count. If S were
                        // larger than N, cell N+1 would also land here and no free cell would be
                        // drawn.
                        RelativeLayout stampWrapper = (RelativeLayout) stamp.findViewById(R.id.stamp_Claimed_Wrapper);
                        TextView stampText = (TextView) stamp.findViewById(R.id.stampText);
                        stampWrapper.getBackground().setColorFilter(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), PorterDuff.Mode.SRC_IN);
                        stampText.setText(String.valueOf(i));
                        stampText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                        stampWrapper.setVisibility(View.VISIBLE);
                    }
                    //CURRENT
                    else if ((i == (Integer.parseInt(responseLoyalty.getStamps()) + 1)) && !((Integer.parseInt(responseLoyalty.getStamp_number()) + 1) == i)) {
                        // Current branch: the cell right after the last claimed one, unless that
                        // cell is N+1, the reward slot. With S equal to N, cell N+1 therefore
                        // skips this branch and falls through to the free branch.
                        RelativeLayout stampWrapper = (RelativeLayout) stamp.findViewById(R.id.stamp_current_Wrapper);
                        TextView stampText = (TextView) stamp.findViewById(R.id.stampCurrentText);
                        stampWrapper.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
                        stampText.setText(String.valueOf(i));
                        stampText.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
                        stampWrapper.setVisibility(View.VISIBLE);

                        //	we have to add click event to the button so the user will understand what is required from him
                        stampWrapper.setOnClickListener(new View.OnClickListener() {
                            // A tap on the current cell shows session text menu_label_370. The
                            // #bizname# placeholder is replaced with the business short name and
                            // #nl# with the platform line separator.
                            @Override
                            public void onClick(View v) {
                                appHelpers.mess(getActivity(),
                                        (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                        appHelpers.getSession("menu_label_370", getActivity()).replace("#bizname#", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()).replace("#nl#", System.getProperty("line.separator")), "error", false);
                            }
                        });
                    }
                    //NOT CLAIMED
                    else if (i < (Integer.parseInt(responseLoyalty.getStamp_number()) + 1)) {
                        // Not-claimed branch: the remaining numbered cells, N+1 excluded by the
                        // strict comparison. The background must be a GradientDrawable for the
                        // cast to succeed.
                        RelativeLayout stampWrapper = (RelativeLayout) stamp.findViewById(R.id.stamp_not_claimed_Wrapper);
                        TextView stampText = (TextView) stamp.findViewById(R.id.stampNotClaimedText);
                        stampText.setText(String.valueOf(i));
                        stampText.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                        stampWrapper.setVisibility(View.VISIBLE);

                        GradientDrawable searchBackground = (GradientDrawable) stampWrapper.getBackground();
                        searchBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
                        searchBackground.setStroke(4, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    }
                    //FREE
                    else {
                        // Free branch: reached only by i == N+1 when S is at most N. Its content
                        // depends on the program type. Plus shows the session text menu_label_270,
                        // discount shows the reward number with a percent sign, and gift shows the
                        // prize SVG. Any other type leaves the text unset.
                        RelativeLayout stampWrapper = (RelativeLayout) stamp.findViewById(R.id.stamp_free_Wrapper);
                        TextView stampText = (TextView) stamp.findViewById(R.id.freeText);

                        ImageView stampWave = (ImageView) stamp.findViewById(R.id.stampWave);
                        ImageView stampInner = (ImageView) stamp.findViewById(R.id.stampInner);
                        ImageView pIcon = (ImageView) stamp.findViewById(R.id.pIcon);

                        switch (responseLoyalty.getProgram_type()) {
                            case "plus":
                                stampText.setText(appHelpers.getSession("menu_label_270", getActivity()));
                                stampText.setVisibility(View.VISIBLE);
                                break;
                            case "discount":
                                stampText.setText(String.format("%s%%", responseLoyalty.getReward_number()));
                                stampText.setVisibility(View.VISIBLE);
                                break;
                            case "gift":
                                pIcon.setVisibility(View.VISIBLE);

                                imageLoader.DisplaySVG(String.format("%s/templates/%s/prize.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "prize.svg", pIcon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 36, 36, false);
                                break;
                        }

                        stampText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                        // When the second theme color is written as six hex digits, replacing #
                        // with #66 makes a #AARRGGBB string whose alpha byte is 66. This lets the
                        // outer wave be drawn as a translucent version of that color.
                        imageLoader.DisplaySVG(String.format("%s/templates/%s/stampouter.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "stampouter.svg", stampWave, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color2().replace("#", "#66"), 50, 50);
                        imageLoader.DisplaySVG(String.format("%s/templates/%s/stamp.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "stamp.svg", stampInner, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color4(), 50, 50);


                        stampWrapper.setVisibility(View.VISIBLE);

                        // The hint on the free cell is attached only when the stamp count equals
                        // the required number as strings and no customer code exists yet. A count
                        // of "5" against "05" would not match.
                        if (responseLoyalty.getStamp_number().equals(responseLoyalty.getStamps()) && responseLoyalty.getCustomer_card_code().equals("")) {
                            //	we have to add click event to the button so the user will understand what is required from him
                            stampWrapper.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    appHelpers.mess(getActivity(),
                                            (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                            appHelpers.getSession("menu_label_371", getActivity()).replace("#bizname#", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()).replace("#nl#", System.getProperty("line.separator")), "error", false);
                                }
                            });
                        }
                    }


                    // measure(0, 0) passes UNSPECIFIED specs, so each cell reports its natural
                    // width whatever the container is. A new row starts when adding a cell would
                    // pass the container width. With a width of 300 and cells of 80, cells 1–3
                    // make 240, cell 4 makes 320, so the first row is added with three cells and
                    // cell 4 starts the next row at 80.
                    stamp.measure(0, 0);
                    widthSoFar += stamp.getMeasuredWidth();
                    if (widthSoFar > containerWidth) {
                        stampsWrapper.addView(llAlso);
                        llAlso = new LinearLayout(activity);
                        llAlso.setGravity(Gravity.CENTER_HORIZONTAL);
                        llAlso.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        llAlso.setOrientation(LinearLayout.HORIZONTAL);
                        llAlso.addView(stamp);

                        widthSoFar = stamp.getMeasuredWidth();
                    } else {
                        llAlso.addView(stamp);
                    }

                }

                // The last row is never added inside the loop, so it is attached here. The
                // listener then removes itself, which keeps later redraws from appending the cells
                // again. Returning true lets the current frame draw.
                stampsWrapper.addView(llAlso);
                stampsWrapper.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        ((extendLayouts) getActivity()).closePB();
    }

    /**
     * Only delegates to the superclass. Nothing on this screen is refreshed on resume.
     */
    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Restores the top menu buttons hidden in onCreateView, once the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        showTopMenuButtons();
    }

    /**
     * Only result codes 2 and 4 have an effect: the cart icon is updated and globalGoBack(true) is
     * called on the host activity. Any other result code is ignored, and the host activity must be
     * an extendLayouts or the cast throws ClassCastException.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 2 || resultCode == 4) {
            ((extendLayouts) getActivity()).updateCartIcon();
            ((extendLayouts) getActivity()).globalGoBack(true);
        }
    }
}
