/*
 * Lets the user pick one source for a new app: pages fetched through FacebookManager, a website
 * address, or a typed app name. onCreateView inflates the layout and calls setImportLayout, which
 * binds the views, sets their text from appHelpers.getSession and attaches all click listeners.
 * Each choice writes into the shared FacebookManager.appObject, then asks the hosting MarketMain
 * to move on to the publish screen, the page list or back to sign-up. The website and name inputs
 * are shown one pair at a time, since each reveal first calls resetStyle.
 */
package com.DalriNor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.market.MarketMain;
import com.talnonor.R;

import devTools.appHelpers;

import java.lang.ref.WeakReference;

public class ImportFragment extends Fragment {

    View mainView;
    LayoutInflater myInflater;

    ScrollView mainScrollView;
    RelativeLayout containerView;

    TextView titleLabel;

    TextView grabFromFacebookButton;
    TextView grabFromWebsiteButton;
    TextView appNameButton;

    TextView websiteTF;
    TextView appNameTF;

    TextView goWebsite;
    TextView goAppName;

    private final mainHandler handler = new mainHandler(this);
    /**
     * Holds the fragment only through a WeakReference, so a queued message does not keep a
     * destroyed fragment in memory; handleMessage returns early once the fragment is gone.
     */
    private static class mainHandler extends Handler
    {
        private final WeakReference<ImportFragment> myClassWeakReference;

        public mainHandler(ImportFragment myClassInstance)
        {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }


        @Override
        public void handleMessage(Message msg)
        {
            ImportFragment myClass = myClassWeakReference.get();
            if (myClass == null){
                return;
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myInflater = inflater;
        mainView = inflater.inflate(R.layout.create_app_imoprt,container,false);
        mainScrollView = (ScrollView) mainView.findViewById(R.id.mainScrollView);
        containerView = (RelativeLayout) mainScrollView.findViewById(R.id.containerView);
        // Must run after mainView is assigned, because setImportLayout finds every view through
        // mainView.
        setImportLayout();

        return mainView;

    }

    /**
     * Reads mainView and getActivity(), so it is meant to run from onCreateView while the fragment
     * is attached; it wires five listeners.
     */
    public void setImportLayout(){

        titleLabel = (TextView) mainView.findViewById(R.id.importTitleTextView);
        grabFromFacebookButton = (TextView) mainView.findViewById(R.id.grabFromFacebookButton);
        grabFromWebsiteButton = (TextView) mainView.findViewById(R.id.grabFromWebsiteButton);
        // The view with id noThanksButton is held as appNameButton; its listener reveals the app
        // name input.
        appNameButton = (TextView) mainView.findViewById(R.id.noThanksButton);
        websiteTF = (TextView) mainView.findViewById(R.id.websiteTF);
        appNameTF = (TextView) mainView.findViewById(R.id.appNameTF);
        goWebsite = (TextView) mainView.findViewById(R.id.goWebiste);
        goAppName = (TextView) mainView.findViewById(R.id.goAppName);

        // Hints and labels are read by key from the session through appHelpers.getSession, using
        // the activity as context.
        websiteTF.setHint(appHelpers.getSession("menu_label_341", getActivity()));
        appNameTF.setHint(appHelpers.getSession("menu_label_159", getActivity()));

        titleLabel.setText(appHelpers.getSession("menu_label_338", getActivity()));
        grabFromFacebookButton.setText(appHelpers.getSession("menu_label_339", getActivity()));
        grabFromWebsiteButton.setText(appHelpers.getSession("menu_label_340", getActivity()));
        appNameButton.setText(appHelpers.getSession("menu_label_343", getActivity()));

        websiteTF.setClickable(false);
        appNameTF.setClickable(false);
        goAppName.setClickable(false);
        goWebsite.setClickable(false);

        grabFromFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The handler is set before getAcounts is called so it is in place when the result
                // comes back; when success is false nothing runs and the screen stays as it is.
                FacebookManager.setCompletionHandler(new CompletionHandler() {
                    @Override
                    public void handle(boolean success) {
                        if (success) {
                            // No pages: the Facebook id, token and email on appObject are cleared
                            // to empty strings, an error message is shown, and nothing navigates.
                            if (FacebookManager.pagesArray.size() == 0) {
                                FacebookManager.appObject.facebookId = "";
                                FacebookManager.appObject.facebookToken = "";
                                FacebookManager.appObject.facebookEmail = "";
                                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_332", getActivity()), "error");

                            }else if (FacebookManager.pagesArray.size() >= 1){

                                // A typed emailString that differs from facebookEmail needs
                                // confirmation in a dialog; an equal email, or an empty
                                // emailString, goes straight to routing by page count.
                                if (!FacebookManager.appObject.emailString.isEmpty()) {
                                    if (!FacebookManager.appObject.emailString.toString().equals(FacebookManager.appObject.facebookEmail.toString())){
                                        String alerTextRaw = appHelpers.getSession("menu_label_350", getActivity());
                                        String alertText = alerTextRaw.replace("#fmail#", String.format("%s", FacebookManager.appObject.facebookEmail));

                                        AlertDialog.Builder lBuilder = new AlertDialog.Builder(getActivity());
                                        // Not cancelable, so back or an outside tap cannot dismiss
                                        // it; the user must pick one of the two buttons.
                                        lBuilder.setCancelable(false);
                                        lBuilder.setMessage(alertText);

                                        String continueText = appHelpers.getSession("menu_label_351", getActivity());
                                        String chooseNewText = appHelpers.getSession("menu_label_352", getActivity());

                                        lBuilder.setPositiveButton(continueText, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface pDialog, int pWhich) {
                                                // Continuing clears the typed email and password on
                                                // appObject, then routes by page count like the
                                                // branches below.
                                                FacebookManager.appObject.setEmailString("");
                                                FacebookManager.appObject.setPasswordString("");
                                                if (FacebookManager.pagesArray.size() == 1){
                                                    // With exactly one page its id becomes
                                                    // appObject.pageId and the page list is skipped;
                                                    // with two or more the user picks from the list
                                                    // screen.
                                                    FacebookPageData pageData = (FacebookPageData)FacebookManager.pagesArray.get(0);
                                                    FacebookManager.appObject.setPageId(pageData.getPageId());
                                                    ((MarketMain) getActivity()).showPublishFragment();
                                                }else if(FacebookManager.pagesArray.size() > 1){
                                                    ((MarketMain) getActivity()).showFacebookPagesListFragment();
                                                }
                                            }
                                        });
                                        // Choosing a new account returns to sign-up without
                                        // changing appObject.
                                        lBuilder.setNegativeButton(chooseNewText, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ((MarketMain) getActivity()).popToSignUpFragment();
                                            }
                                        });
                                        AlertDialog lDialog = lBuilder.create();
                                        lDialog.show();
                                    }else if (FacebookManager.pagesArray.size() == 1){
                                        FacebookPageData pageData = (FacebookPageData)FacebookManager.pagesArray.get(0);
                                        FacebookManager.appObject.setPageId(pageData.getPageId());
                                        ((MarketMain) getActivity()).showPublishFragment();
                                    }else{
                                        ((MarketMain) getActivity()).showFacebookPagesListFragment();
                                    }
                                }else{
                                    // The casts to MarketMain require that activity as host, or a
                                    // ClassCastException is thrown.
                                    if (FacebookManager.pagesArray.size() == 1){
                                        FacebookPageData pageData = (FacebookPageData)FacebookManager.pagesArray.get(0);
                                        FacebookManager.appObject.setPageId(pageData.getPageId());
                                        ((MarketMain) getActivity()).showPublishFragment();
                                    }else{
                                        ((MarketMain) getActivity()).showFacebookPagesListFragment();
                                    }
                                }
                            }
                        }
                    }
                });
                FacebookManager.getAcounts(getActivity());

            }
        });
        grabFromWebsiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetStyle hides both input pairs first, so only the website field and its go
                // button end up visible.
                resetStyle();
                websiteTF.setVisibility(View.VISIBLE);
                goWebsite.setVisibility(View.VISIBLE);
                // Focusing the field first gives showSoftInput a target; SHOW_IMPLICIT lets the
                // system decline to show the keyboard.
                websiteTF.requestFocus();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(websiteTF, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        appNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resetStyle();
                appNameTF.setVisibility(View.VISIBLE);
                goAppName.setVisibility(View.VISIBLE);
                appNameTF.requestFocus();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(appNameTF, InputMethodManager.SHOW_IMPLICIT);

            }
        });
        goWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rawValue = websiteTF.getText().toString();

                if (!rawValue.startsWith("http")) {
                    rawValue = String.format("http://%s", new Object[] { rawValue });
                }
                // The whole string must match Patterns.WEB_URL before it is stored and the publish
                // screen shown; otherwise an error appears and the field keeps its text.
                if (Patterns.WEB_URL.matcher(rawValue).matches()) {
                    FacebookManager.appObject.setWebsiteUrl(rawValue);
                    ((MarketMain) getActivity()).showPublishFragment();
                } else {
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_333", getActivity()), "error");
                }
            }
        });
        goAppName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused; the text is not trimmed, so a name of only
                // spaces is accepted and stored as typed.
                if (!appNameTF.getText().toString().isEmpty()){
                    FacebookManager.appObject.setAppName(appNameTF.getText().toString());
                    ((MarketMain) getActivity()).showPublishFragment();
                }else{
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_164", getActivity()), "error");
                }
            }
        });
    }

    /**
     * INVISIBLE keeps the hidden views' space in the layout, unlike GONE, so surrounding views do
     * not shift.
     */
    public void resetStyle(){
        appNameTF.setVisibility(TextView.INVISIBLE);
        websiteTF.setVisibility(TextView.INVISIBLE);
        goAppName.setVisibility(TextView.INVISIBLE);
        goWebsite.setVisibility(TextView.INVISIBLE);
    }
}
