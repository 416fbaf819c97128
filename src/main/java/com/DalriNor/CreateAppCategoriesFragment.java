/*
 * Shows a scrollable accordion of app categories and their sub-categories, loaded from the server
 * on a background thread. onCreateView sets the title and starts downloadData. The worker thread
 * fills categoryObjectsArray and sends message 1 to handler, which runs reloadCategories on its
 * looper thread to build the rows. Sub-category rows start collapsed. Clicking a header opens it
 * and closes any other open one, tracked by each object's isVisible flag. Clicking a sub-category
 * stores it in the shared FacebookManager.appObject and moves the host MarketMain activity to the
 * sign-up screen.
 */
package com.DalriNor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltaTix.HeightAnimation;
import com.market.MarketMain;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

public class CreateAppCategoriesFragment extends Fragment {
    View mainView;
    LayoutInflater myInflater;
    ScrollView mainScrollView;
    LinearLayout containerView;
    int sectionHeight;
    /**
     * Written by the download thread and read on the handler thread; both reloadCategories and the
     * header click listener walk it.
     */
    ArrayList<CategorySectionObject> categoryObjectsArray;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myInflater = inflater;
        mainView = inflater.inflate(R.layout.create_app_categories,container,false);
        mainScrollView = (ScrollView)mainView.findViewById(R.id.mainScrollView);
        containerView = (LinearLayout)mainScrollView.findViewById(R.id.containerView);
        setCategoriesLayout();
        downloadData();
        return mainView;
    }

    public void setCategoriesLayout()
    {
        TextView titleLabel = (TextView)mainView.findViewById(R.id.titleLabel);
        titleLabel.setText(appHelpers.getSession("menu_label_334",getActivity()));
    }

    public void downloadData()
    {
        // Reset to an empty list first, so a download that throws leaves no earlier result behind
        // and no rows get built.
        categoryObjectsArray = new ArrayList<CategorySectionObject>();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String language = appHelpers.getSession("lang",getActivity());
                    // Network and JSON work run here, off the thread that owns handler; the field
                    // is replaced before message 1 is sent, so reloadCategories sees the new list.
                    categoryObjectsArray = appApi.get_catergories(language,getActivity());
                    handler.sendEmptyMessage(1);
                    animateTableViewVisibility();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    public void animateTableViewVisibility()
    {

    }

    /**
     * Here it is reached only through handler, so it runs on the thread that owns the views.
     * containerView ends up as a flat sequence such as header A, A1, A2, header B, B1, with each
     * row tagged with its data object.
     */
    public void reloadCategories()
    {
        for(int i=0; i<categoryObjectsArray.size(); i++)
        {
            CategorySectionObject currentCategoryObj = categoryObjectsArray.get(i);
            View categoryLayout = myInflater.inflate(R.layout.create_app_category_section, null);
            // The tag lets the shared click logic get the category object back from the clicked
            // view.
            categoryLayout.setTag(currentCategoryObj);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            categoryLayout.setLayoutParams(param);
            sectionHeight = categoryLayout.getHeight();
            TextView catNameText = (TextView)categoryLayout.findViewById(R.id.categoryNameText);
            catNameText.setText(currentCategoryObj.getTitle());
            containerView.addView(categoryLayout);
            for(int j=0; j<currentCategoryObj.items.size(); j++)
            {
                final SubCategoryData currentSubCatObj = currentCategoryObj.items.get(j);
                View subCategoryLayout = myInflater.inflate(R.layout.create_app_sub_category, null);
                subCategoryLayout.setTag(currentSubCatObj);
                // A height of 1 pixel makes each sub-category row start collapsed until its header
                // is clicked.
                LinearLayout.LayoutParams tempSubParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                subCategoryLayout.setLayoutParams(tempSubParam);
                TextView subCatNameText = (TextView)subCategoryLayout.findViewById(R.id.subCategoryNameText);
                subCatNameText.setText(currentSubCatObj.getSubCatName());
                containerView.addView(subCategoryLayout);
                subCategoryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubCategoryData curSubCatObj = (SubCategoryData)v.getTag();
                        // The shared appObject is reset with cleanData and then given the chosen
                        // sub-category id and name. The cast requires the host activity to be a
                        // MarketMain.
                        FacebookManager.appObject.cleanData();
                        FacebookManager.appObject.setSubcategoryId(curSubCatObj.getSubCatId());
                        FacebookManager.appObject.setSubcategoryName(curSubCatObj.getSubCatName());
                        ((MarketMain)getActivity()).showSignUpFragment();
                    }
                });
            }
            // Accordion toggle. For example, with A open and B closed, a click on B collapses A's
            // rows and clears A.isVisible, then expands B's rows and sets B.isVisible. A second
            // click on B skips B in the loop and takes the else branch, which collapses it.
            categoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CategorySectionObject curCatObj = (CategorySectionObject)v.getTag();
                    for (int i = 0; i < categoryObjectsArray.size(); i++) {
                        CategorySectionObject currentCatObj =  categoryObjectsArray.get(i);
                        if(currentCatObj.isVisible && currentCatObj != curCatObj)
                        {
                            for(int j=0; j<currentCatObj.items.size(); j++)
                            {
                                SubCategoryData curSubCatObj = currentCatObj.items.get(j);
                                // findViewWithTag locates the row through the same SubCategoryData
                                // object it was tagged with when it was built.
                                View curSubCatLayout = containerView.findViewWithTag(curSubCatObj);
                                // The arguments run from 100 to 1, the reverse of the expanding
                                // branch, so this closes the row over 300 ms.
                                HeightAnimation heightAnim = new HeightAnimation(curSubCatLayout, 100, 1);
                                heightAnim.setDuration(300);
                                curSubCatLayout.startAnimation(heightAnim);
                            }
                            currentCatObj.isVisible = false;
                        }
                    }
                    if(!curCatObj.isVisible) {
                        for (int i = 0; i < curCatObj.items.size(); i++) {
                            SubCategoryData curSubCatObj = curCatObj.items.get(i);
                            View curSubCatLayout = containerView.findViewWithTag(curSubCatObj);
                            HeightAnimation heightAnim = new HeightAnimation(curSubCatLayout, 1, 100);
                            heightAnim.setDuration(300);
                            curSubCatLayout.startAnimation(heightAnim);
                        }
                        curCatObj.isVisible = true;
                    }
                    else
                    {
                        for(int i=0; i<curCatObj.items.size(); i++)
                        {
                            SubCategoryData curSubCatObj = curCatObj.items.get(i);
                            View curSubCatLayout = containerView.findViewWithTag(curSubCatObj);
                            HeightAnimation heightAnim = new HeightAnimation(curSubCatLayout, 100, 1);
                            heightAnim.setDuration(300);
                            curSubCatLayout.startAnimation(heightAnim);
                        }
                        curCatObj.isVisible = false;
                    }
                }
            });
        }
    }

    /**
     * The Handler is created with the fragment, so it is bound to the looper of the thread that
     * constructs the fragment, and reloadCategories runs there.
     */
    private final mainHandler handler = new mainHandler(this);

    /**
     * Holds the fragment weakly, so a queued message does not keep it alive; if the fragment is
     * gone, the message is dropped. Only what == 1 triggers a rebuild.
     */
    private static class mainHandler extends Handler {

        private final WeakReference<CreateAppCategoriesFragment> myClassWeakReference;

        public mainHandler(CreateAppCategoriesFragment myClassInstance) {
            myClassWeakReference = new WeakReference<CreateAppCategoriesFragment>(myClassInstance);
        }
        @Override
        public void handleMessage(Message msg) {
            CreateAppCategoriesFragment myClass = myClassWeakReference.get();
            if (myClass != null && msg.what != 0) {
                if(msg.what == 1)
                {
                    myClass.reloadCategories();
                }
            }
            super.handleMessage(msg);
        }
    }
}
