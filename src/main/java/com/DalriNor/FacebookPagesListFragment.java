/*
 * Shows the Facebook pages collected by FacebookManager in a list, with a title and an underlined
 * skip link whose texts come from session-stored labels. The adapter is built over
 * FacebookManager.pagesArray, so it shows whatever the last accounts fetch left there, or nothing
 * if no fetch has completed. The skip link moves the host MarketMain activity to the import
 * screen.
 */
package com.DalriNor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.market.AppAdapter;
import com.market.MarketMain;
import com.talnonor.R;

import devTools.appHelpers;

public class FacebookPagesListFragment extends Fragment {
    View mainView;
    LayoutInflater myInflater;
    ScrollView mainScrollView;
    RelativeLayout containerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myInflater = inflater;
        mainView = inflater.inflate(R.layout.create_app_facebook_pages,container,false);
        mainScrollView = (ScrollView)mainView.findViewById(R.id.mainScrollView);
        containerView = (RelativeLayout)mainScrollView.findViewById(R.id.containerView);

        setFacebookPagesLayout();
        return mainView;
    }

    public void setFacebookPagesLayout()
    {
        ListView facebookPages = (ListView)mainView.findViewById(R.id.facebookPagesList);
        TextView facebookPagesTitleTextView = (TextView)mainView.findViewById(R.id.facebookPagesTitleTextView);
        TextView skipButton = (TextView)mainView.findViewById(R.id.skipButton);
        facebookPagesTitleTextView.setText(appHelpers.getSession("menu_label_345",getActivity()));
        SpannableString content = new SpannableString(appHelpers.getSession("menu_label_156",getActivity()));
        // The underline covers the whole label, from 0 to its length, so the plain text view reads
        // as a link.
        content.setSpan(new UnderlineSpan(),0,content.length(),0);
        skipButton.setText(content);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MarketMain)getActivity()).showImportFragment();
            }
        });

        // The adapter is handed the shared static list itself; nothing here copies it.
        AppAdapter facebookAdapter = new AppAdapter(getActivity(), FacebookManager.pagesArray);
        facebookPages.setAdapter(facebookAdapter);
    }
}
