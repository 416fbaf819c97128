package com.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;

import ui.objects.RoundedImageView;

/**
 * The in-app rating window of the market build: the business icon and a rating bar. Confirming
 * sends the rating to the server, which answers with the business's new average; a bar handed in
 * by the caller then shows that average. Used by the market's business page and by the business
 * apps' "rate" action, so it needs nothing but an Activity.
 */
public class Rating {

    private final Activity activity;
    private RatingBar barToUpdate;
    private AlertDialog dialog;
    private String apiResult = "";
    private final ratingHandler handler;

    public Rating(Activity activity) {
        this.activity = activity;
        this.handler = new ratingHandler(this);
    }

    /**
     * Holds the window only weakly. what 1: the rating was stored and apiResult is the new average;
     * what 0: it failed and apiResult is the text to show.
     */
    private static class ratingHandler extends Handler {
        private final WeakReference<Rating> myClassWeakReference;

        ratingHandler(Rating myClassInstance) {
            super(Looper.getMainLooper());
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Rating myClass = myClassWeakReference.get();
            if (myClass != null) {
                if (msg.what == 1) {
                    if (myClass.barToUpdate != null) {
                        try {
                            myClass.barToUpdate.setRating(Float.parseFloat(myClass.apiResult));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    myClass.dialog.dismiss();
                }
                if (msg.what == 0) {
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiResult, "error");
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Opens the window for bizId. iconFileName is the business icon's file name on the server;
     * barToUpdateOrNull, when given, shows the new average once the server has stored the rating.
     */
    public void openRatingWindow(final String bizId, String iconFileName, RatingBar barToUpdateOrNull) {
        barToUpdate = barToUpdateOrNull;
        View formView = activity.getLayoutInflater().inflate(R.layout.rating_window, null);

        TextView text = (TextView) formView.findViewById(R.id.ratingText);
        text.setText(appHelpers.getSession("menu_label_139", activity));

        RoundedImageView icon = (RoundedImageView) formView.findViewById(R.id.ratingIcon);
        String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", activity), iconFileName), iconFileName);
        icon.setTag(iconURL);
        new myImageLoader(activity).DisplayLiveImage(iconURL, activity, icon, 80, 80);

        final RatingBar ratingBar = (RatingBar) formView.findViewById(R.id.ratingBar);

        dialog = new AlertDialog.Builder(activity)
                .setPositiveButton(appHelpers.getSession("menu_label_139", activity), null)
                .setNegativeButton(appHelpers.getSession("menu_label_9", activity), null).create();
        dialog.setView(formView);
        dialog.show();

        // Replaces the default dismiss: the window stays open while offline or until the server
        // has answered.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!appHelpers.isOnline(activity)) {
                    appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_15", activity), "error");
                    return;
                }
                final String rate = String.valueOf(ratingBar.getRating());
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            apiResult = appApi.set_rate(bizId, rate, activity);
                            handler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            apiResult = appHelpers.getSession("menu_label_85", activity);
                            handler.sendEmptyMessage(0);
                        }
                    }
                }).start();
            }
        });
    }
}
