/*
 * Builds a menu screen of up to five round buttons (sizes XS, S, M, L and XL) from the business's
 * engagement configuration list, matching each list entry to a button by its size code.
 * onCreateView inflates the layout and finds the buttons, then, only when checkOnline reports a
 * connection, calls fillBundele and fillInfo, which runs bubbles. bubbles fills bubbleButtonArray
 * and the text-view fields, paints a radial white glow and themed backgrounds, sets titles, wires
 * click dispatch and starts a grow-in animation per button. onResume reads that same list and
 * those text views to refresh titles, so it depends on bubbles having run first.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OneButtonConfigurationData;
import com.biz.dataManagement.PTBizModData;
import com.global.Utils;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Bubbles_Fragment extends extendBaseFragment {

    myImageLoader themeiml;
    /**
     * Each bubble container is both the animated view and the click target; which ones are shown
     * depends on the size codes in the configuration list.
     */
    LinearLayout largeButton;
    LinearLayout mediumButton;
    LinearLayout xlButton;
    LinearLayout smallButton;
    LinearLayout xsButton;

    /**
     * Looked up inside bubbles(), so these stay null until it runs; only the XL bubble has a
     * second, bottom text line.
     */
    TextView xlButtonText;
    TextView xlButtonBottomText;
    TextView largeButtonText;
    TextView mediumButtonText;
    TextView smallButtonText;
    TextView xsButtonText;

    /**
     * Buttons in the order their sizes appear in the engagement list, rebuilt from scratch on
     * every bubbles() call and read again by updateBubblesTitle on resume.
     */
    ArrayList<LinearLayout> bubbleButtonArray;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.bubbles_layout, container, false);

        xsButton = (LinearLayout) v.findViewById(R.id.xsButton);
        smallButton = (LinearLayout) v.findViewById(R.id.smallButton);
        mediumButton = (LinearLayout) v.findViewById(R.id.mediumButton);
        largeButton = (LinearLayout) v.findViewById(R.id.largeButton);
        xlButton = (LinearLayout) v.findViewById(R.id.xlButton);


        mainLayout = v;
        activity = (Activity) v.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);
        themeiml = new myImageLoader(getActivity());

        // A zero from checkOnline skips all setup and asks the host activity to go back, so no
        // bubble is filled or shown.
        if (checkOnline() != 0)
        {
            fillBundele();
            fillInfo();
        }
        else {
            ((extendLayouts)getActivity()).globalGoBack(true);
        }


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        hideNested();

        // Runs after onCreateView, so the titles set in bubbles() are overwritten here, and the XL
        // bubble can switch texts as coupon or event state changes between visits.
        updateBubblesTitle();
    }

    /**
     * Walks the shown buttons and looks each one's data up again by size code; only XL takes the
     * extra check that picks its regular or engagement texts, the others always use getTitle.
     */
    private void updateBubblesTitle() {
        OneButtonConfigurationData currentButtonData;
        for (LinearLayout currentButton : bubbleButtonArray) {
            if (currentButton.equals(mediumButton)) {
                currentButtonData = getCurrentButtonDataForSize("M");
                mediumButtonText.setText(currentButtonData.getTitle());
            } else if (currentButton.equals(largeButton)) {
                currentButtonData = getCurrentButtonDataForSize("L");
                largeButtonText.setText(currentButtonData.getTitle());
            } else if (currentButton.equals(xlButton)) {
                // For example, an XL entry of type addMeeting shows getRegularTitle and
                // getRegularText while events exist, and getTitle and getText once there are none.
                currentButtonData = getCurrentButtonDataForSize("XL");
                if (shouldUseRegularBehaviourForButtonData(currentButtonData)) {
                    xlButtonText.setText(currentButtonData.getRegularTitle());
                    xlButtonBottomText.setText(currentButtonData.getRegularText());
                } else {
                    xlButtonText.setText(currentButtonData.getTitle());
                    xlButtonBottomText.setText(currentButtonData.getText());
                }
            } else if (currentButton.equals(smallButton)) {
                currentButtonData = getCurrentButtonDataForSize("S");
                smallButtonText.setText(currentButtonData.getTitle());
            } else if (currentButton.equals(xsButton)) {
                currentButtonData = getCurrentButtonDataForSize("XS");
                xsButtonText.setText(currentButtonData.getTitle());
            }

        }

    }

    /**
     * Sets the screen label from the business menu header before building the bubbles.
     */
    private void fillInfo()
    {
        setMainLabel(BizInfo.BizProperty.get_biz_menu_header());
        bubbles();
    }

    /**
     * Runs the whole setup in one pass: map entries to buttons, draw the shared glow, theme the
     * backgrounds and texts, then per shown button set its title, click handler and animation, and
     * finally call closePB on the host activity.
     */
    public void bubbles ()
    {
        bubbleButtonArray = new ArrayList<>();


        // Size codes outside XS, S, M, L and XL are skipped; a repeated size code adds the same
        // button twice, so the loop below handles it twice and attaches a second listener.
        for (int i = 0; i < BizInfo.BizProperty.getEngagementDataArray().size(); i++) {
            final OneButtonConfigurationData currentButtonData = (OneButtonConfigurationData)BizInfo.BizProperty.getEngagementDataArray().get(i);
            switch (currentButtonData.getSize()) {
                case "XS":
                    bubbleButtonArray.add(xsButton);
                    break;
                case "S":
                    bubbleButtonArray.add(smallButton);
                    break;
                case "M":
                    bubbleButtonArray.add(mediumButton);
                    break;
                case "L":
                    bubbleButtonArray.add(largeButton);
                    break;
                case "XL":
                    bubbleButtonArray.add(xlButton);
                    break;
            }
        }



        // ARGB colors: white at high, medium and zero opacity, placed at gradient positions 0, 0.6
        // and 1; with the radius of 300 below, the middle stop sits 180 px from the center and the
        // edge fades to fully transparent.
        int[] Colors = new int[3];
        Colors[0] = Color.parseColor("#E6FFFFFF");
        Colors[1] = Color.parseColor("#B3FFFFFF");
        Colors[2] = Color.parseColor("#00FFFFFF");

        float[] ColorPosition = new float[3];
        ColorPosition[0] = 0.0f;
        ColorPosition[1] = 0.6f;
        ColorPosition[2] = 1.0f;

        // A 600 by 600 bitmap with a circle of radius 300 at its center, so the glow just touches
        // every edge and the corners stay transparent.
        Bitmap newBitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        RadialGradient gradient = new RadialGradient(300f, 300f, 300f, Colors, ColorPosition, Shader.TileMode.CLAMP);

        Paint gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);

        gradientPaint.setShader(gradient);

        Canvas buttonCanvas = new Canvas(newBitmap);

        buttonCanvas.drawCircle(300f, 300f, 300f, gradientPaint);

        Drawable shade = new BitmapDrawable(getResources(), newBitmap);

        // The glow bitmap goes only on the mainShadow container behind the bubbles.
        LinearLayout mainShadow = (LinearLayout)mainLayout.findViewById(R.id.mainShadow);

        appHelpers.setBackgroundDrawableToObject(mainShadow, shade);

        // One text color, taken from headerColor applied to theme color 1, is used for every
        // bubble label.
        int textColor = Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));

        LinearLayout myView = (LinearLayout)xsButton.findViewById(R.id.xsButtonBackground);

        // Each background gets its own createButton() result instead of sharing a single drawable.
        appHelpers.setBackgroundDrawableToObject(myView, createButton());

        myView = (LinearLayout)smallButton.findViewById(R.id.smallButtonBackground);
        appHelpers.setBackgroundDrawableToObject(myView, createButton());

        myView = (LinearLayout)mediumButton.findViewById(R.id.mediumButtonBackground);
        appHelpers.setBackgroundDrawableToObject(myView, createButton());

        myView = (LinearLayout)largeButton.findViewById(R.id.largeButtonBackground);
        appHelpers.setBackgroundDrawableToObject(myView, createButton());

        myView = (LinearLayout)xlButton.findViewById(R.id.xlButtonBackground);
        appHelpers.setBackgroundDrawableToObject(myView, createButton());

        xsButtonText = (TextView)xsButton.findViewById(R.id.xsButtonText);
        smallButtonText = (TextView)smallButton.findViewById(R.id.smallButtonText);
        mediumButtonText = (TextView)mediumButton.findViewById(R.id.mediumButtonText);
        largeButtonText = (TextView)largeButton.findViewById(R.id.largeButtonText);
        xlButtonText = (TextView)xlButton.findViewById(R.id.xlButtonText);
        xlButtonBottomText = (TextView)xlButton.findViewById(R.id.xlButtonBottomText);

        xsButtonText.setTextColor(textColor);
        smallButtonText.setTextColor(textColor);
        mediumButtonText.setTextColor(textColor);
        largeButtonText.setTextColor(textColor);
        xlButtonText.setTextColor(textColor);
        xlButtonBottomText.setTextColor(textColor);

        OneButtonConfigurationData currentButtonData;
        // Only buttons collected above are made visible; the others keep the visibility the layout
        // gives them.
        for (LinearLayout currentButton : bubbleButtonArray) {
            currentButton.setVisibility(View.VISIBLE);
            if (currentButton.equals(mediumButton)) {
                currentButtonData = getCurrentButtonDataForSize("M");
                mediumButtonText.setText(currentButtonData.getTitle());
            } else if (currentButton.equals(largeButton)) {
                currentButtonData = getCurrentButtonDataForSize("L");
                largeButtonText.setText(currentButtonData.getTitle());
            } else if (currentButton.equals(xlButton)) {
                currentButtonData = getCurrentButtonDataForSize("XL");
                // Sets the plain title and text first; the resume pass may then swap in the
                // regular texts.
                xlButtonText.setText(currentButtonData.getTitle());
                xlButtonBottomText.setText(currentButtonData.getText());
            } else if (currentButton.equals(smallButton)) {
                currentButtonData = getCurrentButtonDataForSize("S");
                smallButtonText.setText(currentButtonData.getTitle());
            } else if (currentButton.equals(xsButton)) {
                currentButtonData = getCurrentButtonDataForSize("XS");
                xsButtonText.setText(currentButtonData.getTitle());
            }

            // Returns the button itself, so the whole bubble receives clicks and the clicked view
            // maps straight back to a size code.
            LinearLayout clickArea = getClickAreaForBubble(currentButton);

            assert clickArea != null;
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up at click time, so it reads the configuration list as it is when
                    // the tap happens.
                    final OneButtonConfigurationData buttonData = getButtonDataForClickArea(v);

                    // A new Utils per click carries the pressed entry's data, title and text into
                    // whatever action it runs.
                    Utils utils = new Utils(activity, Bubbles_Fragment.this);
                    utils.setButtonData(buttonData);
                    utils.setClickedActionName(buttonData.getTitle());
                    utils.setClickedInfo(buttonData.getText());

                    // Entity type chooses the action: "module" opens the module by entity id,
                    // "function" calls the action selector by name, and "engage" is handled in the
                    // default branch; any other type does nothing.
                    switch (buttonData.getEntityType()) {
                        case "module":
                            openModule(buttonData.getEntityId());
                            break;
                        case "function":
                            try {
                                utils.callByName(buttonData.getActionSeclector());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            // Engage entries run their regular action while
                            // shouldUseRegularBehaviourForButtonData holds, and the engagement
                            // selector otherwise; a regular selector other than "openModule" does
                            // nothing.
                            if (buttonData.getEntityType().equals("engage")) {
                                if (shouldUseRegularBehaviourForButtonData(buttonData)) {
                                    try {
                                        if (buttonData.getRegularSelector().equals("openModule")) {
                                            PTBizModData selectedMod = BizInfo.BizProperty.get_biz_module_with_id(buttonData.getEntityId());
                                            utils.openModule(selectedMod, "0");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        utils.callByName(buttonData.getActionSeclector());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                    }
                }
            });

// Animation

            ScaleAnimation scale = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 1.5f);
            // Each bubble grows from 10% to full size around a pivot at 1.5 times its own width
            // and height, a point past its bottom-right corner; durations differ (S 2000, XS 2100,
            // M 2300, L 2500, XL 2700 ms) so they settle at different moments.
            if (currentButton.equals(mediumButton)) {
                scale.setDuration(2300);
            } else if (currentButton.equals(largeButton)) {
                scale.setDuration(2500);
            } else if (currentButton.equals(xlButton)) {
                scale.setDuration(2700);
            } else if (currentButton.equals(smallButton)) {
                scale.setDuration(2000);
            } else if (currentButton.equals(xsButton)) {
                scale.setDuration(2100);
            }

            // The overshoot interpolator lets each bubble pass its full size briefly before
            // settling back.
            scale.setInterpolator(new OvershootInterpolator());

            currentButton.startAnimation(scale);
            scale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {

                }
            });

// end Animation
        }


        ((extendLayouts) getActivity()).closePB();
    }

    /**
     * Decides whether an entry uses its regular texts and action instead of the engagement ones;
     * only types claimCoupon and addMeeting can yield true, and every other type falls through to
     * false.
     */
    private boolean shouldUseRegularBehaviourForButtonData(OneButtonConfigurationData buttonData) {
        if (buttonData.getType().equals("claimCoupon")) {
            // check if there are coupons to claim
            if (((extendLayouts)activity).get_coupons_db(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "").size() == 0) {
                // With no coupons stored for this business there is nothing to claim, so the
                // engagement behaviour is kept.
                return false;
            }

            // An entry with no params has no coupon id to check and also keeps the engagement
            // behaviour.
            if (buttonData.getParams().size() > 0) {
                for (int i = 0; i < buttonData.getParams().size(); i++) {
                    JSONObject dic = (JSONObject)buttonData.getParams().get(i);

                    try {
                        // The first param named record_id decides the result; a param that fails
                        // JSON parsing is logged and the scan moves on to the next one.
                        if (dic.getString("paramName").equals("record_id")) {
                            String couponId = dic.getString("paramValue");

                            Utils utils = new Utils(activity, this);
                            // Returns the claimed state of that coupon, so a claimed coupon
                            // switches the bubble to its regular behaviour.
                            return utils.isCouponClaimedWithId(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), couponId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                return false;
            }

        } else if (buttonData.getType().equals("addMeeting")) {
            // check if there are events
            return BizInfo.BizProperty.get_events(false).size() != 0;

        }

        // Reached by any other type, and by a claimCoupon entry whose params hold no record_id.
        return false;
    }

    /**
     * Maps a button to itself when it is one of the five bubbles and to null for any other view.
     */
    private LinearLayout getClickAreaForBubble(LinearLayout button) {
        return button.equals(mediumButton) ? mediumButton :
                button.equals(largeButton) ? largeButton :
                        button.equals(xlButton) ? xlButton :
                                button.equals(smallButton) ? smallButton :
                                        button.equals(xsButton) ? xsButton : null;
    }

    /**
     * Reverse of the size switch in bubbles(): the clicked bubble becomes its size code and then
     * the first entry with that size; a view that is none of the five yields null.
     */
    private OneButtonConfigurationData getButtonDataForClickArea(View v) {
        return v.equals(xsButton) ? getCurrentButtonDataForSize("XS") :
                v.equals(smallButton) ? getCurrentButtonDataForSize("S") :
                        v.equals(mediumButton) ? getCurrentButtonDataForSize("M") :
                                v.equals(largeButton) ? getCurrentButtonDataForSize("L") :
                                        v.equals(xlButton) ? getCurrentButtonDataForSize("XL") : null;
    }
    
    /**
     * Linear scan returning the first entry whose size matches, so with duplicate sizes later
     * entries are never used; returns null when no entry has that size.
     */
    private OneButtonConfigurationData getCurrentButtonDataForSize(String size) {
        OneButtonConfigurationData data;
        for (int i = 0; i < BizInfo.BizProperty.getEngagementDataArray().size(); i++) {
            data = (OneButtonConfigurationData)BizInfo.BizProperty.getEngagementDataArray().get(i);
            if (data.getSize().equals(size)) {
                return data;
            }
        }

        return null;
    }
}
