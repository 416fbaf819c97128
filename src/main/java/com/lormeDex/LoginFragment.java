/*
 * Builds the admin login screen: a pulsing background image, labels and hints read from session
 * keys, and email and password fields. Tapping login forwards both fields to the AdminPreview
 * activity only when neither is empty; otherwise an error message is shown. Tapping forgot
 * forwards the email text as typed. The hosting activity must be an AdminPreview, since both
 * actions cast to it.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnonor.R;

import devTools.appHelpers;

public class LoginFragment extends Fragment implements View.OnClickListener {

    EditText emailText;
    EditText passwordText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admin_preview_login_fregment, container, false);

        final ImageView blurView = (ImageView) view.findViewById(R.id.blurView);

        //init transform animation
        ScaleAnimation bubble = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // All three animations pivot at half the view's width and height, so the image shrinks and
        // stretches around its centre; each repeats forever and reverses direction at the end of
        // every pass.
        bubble.setDuration(5000);
        bubble.setRepeatCount(Animation.INFINITE);
        bubble.setRepeatMode(Animation.REVERSE);

        ScaleAnimation scaleX = new ScaleAnimation(1, 0.9f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleX.setDuration(3000);
        scaleX.setRepeatCount(Animation.INFINITE);
        scaleX.setRepeatMode(Animation.REVERSE);

        ScaleAnimation scaleY = new ScaleAnimation(1, 1.1f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleY.setDuration(4000);
        scaleY.setRepeatCount(Animation.INFINITE);
        scaleY.setRepeatMode(Animation.REVERSE);

        // With false, each child keeps its own interpolator instead of sharing one. The children's
        // scales multiply, so when all three are at their end values the width is 0.8 × 0.9 × 1.1
        // = 0.792 of the original and the height 0.8 × 1.1 × 0.9 = 0.792.
        AnimationSet s = new AnimationSet(false);
        s.addAnimation(bubble);
        s.addAnimation(scaleX);
        s.addAnimation(scaleY);



        blurView.startAnimation(s);


        TextView adminDescription = (TextView) view.findViewById(R.id.adminDescriptionTextView);
        adminDescription.setText(appHelpers.getSession("menu_label_326", getActivity()));

        emailText = (EditText) view.findViewById(R.id.emailText);
        emailText.setHint(appHelpers.getSession("menu_label_37", getActivity()));

        // The stored admin email fills the field only when it is non-empty, so an empty stored
        // value leaves the hint visible.
        if (!appHelpers.getSession("AdminEmail", getActivity()).isEmpty()) {
            emailText.setText(appHelpers.getSession("AdminEmail", getActivity()));
        }

        passwordText = (EditText) view.findViewById(R.id.passwordText);
        passwordText.setHint(appHelpers.getSession("menu_label_161", getActivity()));

        TextView loginButton = (TextView) view.findViewById(R.id.adminLoginButton);
        loginButton.setText(appHelpers.getSession("menu_label_320", getActivity()));
        loginButton.setOnClickListener(this);

        TextView forgotButton = (TextView) view.findViewById(R.id.adminForgotButton);
        forgotButton.setText(appHelpers.getSession("menu_label_327", getActivity()));
        forgotButton.setOnClickListener(this);

        return view;
    }

    /**
     * Only the login action checks its input; forgot passes the email text to the activity even
     * when it is empty.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.adminLoginButton) {
            // Both fields must contain text; nothing is trimmed, so a single space counts as
            // filled.
            if (!emailText.getText().toString().isEmpty() && !passwordText.getText().toString().isEmpty()) {
                ((AdminPreview) getActivity()).sendLogin(
                        emailText.getText().toString(), passwordText.getText().toString());
            } else {
                appHelpers.mess(getActivity(),((ViewGroup)getActivity().
                                findViewById(R.id.custom_toast_layout_id)),
                        appHelpers.getSession("menu_label_322", getActivity()), "error");
            }
        } else if (v.getId() == R.id.adminForgotButton) {
            ((AdminPreview) getActivity()).forgotPassword(emailText.getText().toString());
        }
    }
}
