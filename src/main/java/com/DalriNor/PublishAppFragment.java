/*
 * Shows a waiting screen while the app described by FacebookManager.appObject is created on the
 * server. setPublishLayout fills two labels from the session and a quote picked at random, then
 * starts publish once for the instance. publish runs appApi.create_app on a new thread, stores the
 * JSON reply in responseData and posts message 1, or 0 if an IOException is thrown. mainHandler
 * then copies reply fields into appObject and opens the next screen, or shows an error and
 * finishes the activity.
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
import android.widget.TextView;

import com.market.MarketMain;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishAppFragment extends Fragment {

    View mainView;
    LayoutInflater myInflater;

    TextView titleLabel;
    TextView thisMayTakeLabel;
    TextView quoteLabel;

    private final mainHandler handler = new mainHandler(this);
    JSONObject responseData;
    private boolean publishRequested;

    /**
     * The thread stores responseData before sending its message, so the handler reads the reply of
     * that request.
     */
    private static class mainHandler extends Handler
    {
        private final WeakReference<PublishAppFragment> myClassWeakReference;

        public mainHandler(PublishAppFragment myClassInstance)
        {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }


        @Override
        public void handleMessage(Message msg)
        {
            PublishAppFragment myClass = myClassWeakReference.get();
            if (myClass == null){
                return;
            }
            // Only what equal to 1 is treated as a reply; any other value shows the error and
            // closes the activity.
            if (msg.what == 1) {

                try {
                    // getString coerces a numeric responseCode to text, so both "1" and 1 in the
                    // JSON take the success branch.
                    if(myClass.responseData.getString ("responseCode").equals("1")){
                                 PTCreateAppObject appObject = FacebookManager.appObject;
                                 // All response fields are set before showGoToMyAppFragment so the
                                 // next screen can read them from appObject; a key missing partway
                                 // leaves the earlier setters applied.
                                 JSONObject responseAppDic = myClass.responseData.getJSONObject("responseAppData");
                                 appObject.setResponseBizID(responseAppDic.getString("biz_id"));
                                 appObject.setResponseBiz_first_mod(responseAppDic.getString("biz_first_id"));
                                 // the reply names no module: the first screen takes its title from the app, as in a preview
                                 appObject.setResponseBizModuleName("");
                                 appObject.setResponseBizLayout(responseAppDic.getString("biz_layout"));
                                 appObject.setResponseBizViewType(responseAppDic.getString("ms_view_type"));
                                 appObject.setResponseBizModCount(responseAppDic.getString("biz_num_mod"));
                                 ((MarketMain) myClass.getActivity()).showGoToMyAppFragment();
                    }else{
                        // A responseCode other than 1 shows the error message, then finishes the
                        // hosting activity.
                        appHelpers.mess(myClass.getActivity(), (ViewGroup) myClass.getActivity().findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_201", myClass.getActivity()), "error");
                        myClass.getActivity().finish();
                    }
                } catch (JSONException e) {
                    // A missing key shows the same error and closes the activity.
                    e.printStackTrace();
                    appHelpers.mess(myClass.getActivity(), (ViewGroup) myClass.getActivity().findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_201", myClass.getActivity()), "error");
                    myClass.getActivity().finish();
                }


            }else{
                appHelpers.mess(myClass.getActivity(), (ViewGroup) myClass.getActivity().findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_201", myClass.getActivity()), "error");
                myClass.getActivity().finish();

            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myInflater = inflater;
        mainView = inflater.inflate(R.layout.create_app_publish,container,false);
        setPublishLayout();

        return mainView;

    }

    public void setPublishLayout(){
        // Five fixed quotes; nextInt(5) returns 0 to 4, so randNumber 2 shows the third.
        ArrayList<String> quotesArray = new ArrayList<>();
        quotesArray.add("“44% of consumers say that they would like brands to deliver deals and coupons to their mobile devices”.");
        quotesArray.add("“One of the best and easiest ways to increase your revenue and profitability is to sell more to your existing customers”.");
        quotesArray.add("“86% of mobile usage is within apps”.");
        quotesArray.add("“About 62% of the world population can change their mind about the brand, if the brand provides opportunities for mobile access, mobile apps or purchase goods and services via smartphone”.");
        quotesArray.add("“Mobile marketing will become the new “must-have” for SMBs”.");

        titleLabel = (TextView) mainView.findViewById(R.id.creatingYourApp);
        thisMayTakeLabel = (TextView) mainView.findViewById(R.id.thisMayTakeLabel);
        quoteLabel = (TextView) mainView.findViewById(R.id.quoteLabel);

        titleLabel.setText(appHelpers.getSession("menu_label_346", getActivity()));
        thisMayTakeLabel.setText(appHelpers.getSession("menu_label_347", getActivity()));

        Random r = new Random();
        int randNumber = r.nextInt(quotesArray.size());
        String randomQuote = (String)quotesArray.get(randNumber);

        quoteLabel.setText(randomQuote);

        // Called from onCreateView; the request is sent only once per fragment instance.
        if (!publishRequested) {
            publishRequested = true;
            publish();
        }


    }

    private void publish(){
        // The request runs off the main thread; results come back only through handler messages.
        Thread thread = new Thread(new Runnable() {

            public void run() {
                try {
                    responseData = appApi.create_app(FacebookManager.appObject, getContext());
                    handler.sendEmptyMessage(1);
                } catch (IOException e) {
                    // responseData is not changed on this path, and message 0 takes the handler's
                    // error branch.
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

}
