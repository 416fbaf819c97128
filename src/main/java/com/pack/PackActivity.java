package com.pack;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

/**
 * Base of the pack screens (PackList), modelled on the market's MarketActivity: the header, the
 * loading overlay, the offline view, the back button and the pack menu. The menu lists the pack's
 * app list (its label) and its about page (menu entry 1); an entry restarts PackList on that
 * screen with the same pack.
 */
public abstract class PackActivity extends FragmentActivity {

    public PackInfo bi;
    public String pack_id = "";
    /**
     * Layout name of the current screen ("applist", "pack_about"); the menu does not reopen it.
     */
    public String workingOnScreen = "";
    public Typeface font;
    public Typeface talnonorFont;
    public LinearLayout loadingOverLayout;
    public ProgressBar mainProgressBarLoading;

    private ViewGroup hiddenPanel;
    private ListView menuListView;

    /**
     * The layout must hold the header (textAboutUsHeader, imgButtonBack), root, inclusionlayout and
     * the loading overlay. PackList sets pack_id before it calls this.
     */
    @Override
    public void setContentView(int pLayoutResID) {
        talnonorFont = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctregular.ttf");
        super.setContentView(pLayoutResID);
        bi = new PackInfo();

        loadingOverLayout = (LinearLayout) findViewById(R.id.loadingOverLayout);
        mainProgressBarLoading = (ProgressBar) findViewById(R.id.mainProgressBarLoading);

        // Menu: laid over the screen below the header, hidden until the menu button is tapped
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        hiddenPanel = (ViewGroup) getLayoutInflater().inflate(R.layout.pack_menu, root, false);
        hiddenPanel.setBackgroundColor(Color.WHITE);
        hiddenPanel.setVisibility(View.GONE);
        menuListView = (ListView) hiddenPanel.findViewById(R.id.pack_menu_list);
        root.addView(hiddenPanel);
    }

    public void hideLoading() {
        mainProgressBarLoading.clearAnimation();
        loadingOverLayout.setVisibility(View.GONE);
    }

    public void showLoading() {
        // one turn per second about the bar's centre, as in the market
        RotateAnimation anim = new RotateAnimation(0f, 1440f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(4000);
        anim.setRepeatCount(Animation.INFINITE);
        mainProgressBarLoading.startAnimation(anim);
        loadingOverLayout.setVisibility(View.VISIBLE);
    }

    public View offlineScreen() {
        View child1 = getLayoutInflater().inflate(R.layout.offline, null);
        TextView off_mess = (TextView) child1.findViewById(R.id.offline_message);
        off_mess.setText(appHelpers.getSession("menu_label_15", this));
        off_mess.setTypeface(talnonorFont);
        TextView off_mess_reload = (TextView) child1.findViewById(R.id.offline_reload);
        off_mess_reload.setText(appHelpers.getSession("menu_label_129", this));
        off_mess_reload.setTypeface(talnonorFont);
        return child1;
    }

    public void showBackButton() {
        ImageView backButton = (ImageView) findViewById(R.id.imgButtonBack);
        backButton.setImageResource(R.drawable.back_orange);
        backButton.setVisibility(View.VISIBLE);
    }

    public void btn_back_click(View view) {
        finish();
    }

    /** The offline view's reload: PackList again on the same screen and pack. */
    public void btn_reload_Click(View view) {
        openPackScreen(workingOnScreen);
        finish();
    }

    public void btn_menu_click(View view) {
        if (hiddenPanel.getVisibility() == View.VISIBLE) {
            hiddenPanel.setVisibility(View.GONE);
            return;
        }
        final String[] screens = {"applist", "pack_about"};
        ArrayList<String> menuValues = new ArrayList<String>();
        menuValues.add(PackInfo.PackProperty.get_pack_label());
        menuValues.add(PackInfo.PackProperty.get_pack_menu_1());
        menuListView.setAdapter(new ArrayAdapter<String>(this, R.layout.pack_menu_item, android.R.id.text1, menuValues));
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hiddenPanel.setVisibility(View.GONE);
                if (!workingOnScreen.equals(screens[position])) {
                    openPackScreen(screens[position]);
                }
            }
        });
        hiddenPanel.setVisibility(View.VISIBLE);
    }

    private void openPackScreen(String layout) {
        Intent x = new Intent(this, PackList.class);
        Bundle b = new Bundle();
        b.putString("layout", layout);
        b.putString("packid", pack_id);
        x.putExtras(b);
        startActivity(x);
    }
}
