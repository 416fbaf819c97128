/*
 * Builds the tab buttons of the business app from its navigation items, and routes a tap on one to
 * the hosting activity. fillButtons clears the tabButtons container and paints it in theme colour
 * 4. It then adds one button per qualifying item, each with a label, a colour, an icon, a tap
 * listener and a long-press listener. The mainLayout, activity and myInflater fields must be set
 * before any fillButtons call, and activity must be an extendLayouts.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizNavigationObject;
import com.biz.dataManagement.PTBizModData;
import com.global.Utils;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Base of the business app's navigation (TabBarButtons1-4). It fills mainLayout with one button
 * per tab-bar item of the business (navigation items whose index is "1"): a bottom bar in layout 1,
 * side menus in layouts 2-4. markedPos is the item's position in the navigation list; -1 marks
 * none. A tap records the tapped module and position, which extendLayouts.changeFragment reads to
 * mark the tab, and opens the module.
 */
public abstract class extendTabBarFragment extends Fragment {

    /**
     * Must contain the LinearLayout with id tabButtons that fillButtons fills.
     */
    public View mainLayout;
    public Activity activity;
    public LayoutInflater myInflater;

    public void fillButtons1(int markedPos) {
        fillButtons(markedPos);
    }

    public void fillButtons2(int markedPos) {
        fillButtons(markedPos);
    }

    public void fillButtons3(int markedPos) {
        fillButtons(markedPos);
    }

    /**
     * -1 never equals a loop index, so no tab gets the marked colour.
     */
    public void fillButtons4() {
        fillButtons(-1);
    }

    private void fillButtons(int markedPos) {
        LinearLayout buttons = (LinearLayout) mainLayout.findViewById(R.id.tabButtons);
        // Clearing first makes a repeated call replace the buttons instead of appending a second
        // set.
        buttons.removeAllViews();
        buttons.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

        ArrayList<BizNavigationObject> items = BizInfo.BizProperty.getNavigationItemsArray();
        for (int i = 0; i < items.size(); i++) {
            BizNavigationObject item = items.get(i);
            PTBizModData mod = BizInfo.BizProperty.get_biz_module_with_id(item.getModId());
            // Skipped items still advance i, so markedPos counts the whole navigation list: with
            // markedPos 3, the item at list position 3 is marked even if only one tab was added
            // before it.
            if (!item.getIndex().equals("1") || mod == null) {
                continue;
            }
            View button = myInflater.inflate(R.layout.tabbar_button, buttons, false);
            TextView label = (TextView) button.findViewById(R.id.tabLabel);
            // Undoes escaped quotes: the name "It\'s" is shown as "It's", and a backslash before a
            // double quote is dropped the same way.
            label.setText(mod.getBiz_mod_name().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
            // Example: markedPos 2 gives theme colour 3 to the item at i 2 and colour 2 to every
            // other tab.
            label.setTextColor(Color.parseColor(i == markedPos
                    ? BizInfo.BizProperty.themeObject.getBiz_theme_color3()
                    : BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            showIcon(mod, (ImageView) button.findViewById(R.id.tabIcon));

            // These final copies fix this iteration's position and module id for the listener.
            final int position = i;
            final String modId = item.getModId();
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTab(position, modId);
                }
            });
            // A long press on a tab opens the business admin code dialog of the screen shown
            button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((extendBaseFragment) getFragmentManager().findFragmentById(R.id.mainLayout)).adminCode();
                    // Returning true consumes the long press, so the tap listener does not also
                    // open the tab.
                    return true;
                }
            });
            buttons.addView(button);
        }
    }

    private void openTab(int position, String modId) {
        // The module and position are stored before the module opens, so they are in place when
        // the new screen is shown.
        extendLayouts layout = (extendLayouts) activity;
        layout.chousenModule = modId;
        layout.chousenID = position;
        if (layout.layoutID.equals("4")) {
            ((Layout4) layout).closeMenu();
        }
        // The module is looked up again by id at tap time rather than kept from the loop.
        PTBizModData mod = BizInfo.BizProperty.get_biz_module_with_id(modId);
        new Utils(activity, this).openModule(mod, "0");
    }

    private void showIcon(PTBizModData mod, ImageView icon) {
        String assetPath = String.format("graphics/modules/%s", mod.getBiz_mod_pic());
        myImageLoader imageLoader = new myImageLoader(activity);
        // The bundled icon is used only when the picture name contains "mod" and that asset
        // exists; otherwise the picture comes from the server's modimg folder and is cached under
        // modimg/<business id>.
        if (mod.getBiz_mod_pic().contains("mod") && imageLoader.assetsExist(activity, assetPath)) {
            imageLoader.DisplayAssetImage(assetPath, activity, icon, 100, 100);
        } else {
            imageLoader.DisplayLocalImage(appHelpers.returnImageURL(String.format("%s/modimg/%s", appHelpers.getSession("talnonorUrl", activity), mod.getBiz_mod_pic()), mod.getBiz_mod_pic()), icon, String.format("modimg/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100);
        }
    }
}
