/*
 * Shows the business's loyalty cards as a list and opens a card's details screen when one is
 * tapped. onCreateView reads the bundle arguments and calls fillInfo, which sets the title and
 * starts fillData. fillData fetches the cards into responseCards on a worker thread, from appApi
 * when the device is online and from BizInfo's local store otherwise. The worker then sends a code
 * to mainHandler, which either builds the list through fillList or shows an error and goes back.
 */
package com.jaltaTix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldeto.ListAdapter;
import com.meldeto.LoyaltyAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTLoyaltyObject;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoyaltyCards_Fragment extends extendBaseFragment {

    /////////////////////////////////////////////////////////////////////////////// Declarations /////////////////////////////////////////


    ListView list;



    /**
     * Created together with the fragment, so it is bound to the looper of the constructing thread;
     * the worker thread in fillData sends its result codes here.
     */
    private final mainHandler handler        = new mainHandler(this);
    /**
     * Written by the worker thread in fillData; read by fillList and the click listener only after
     * code 1 arrives.
     */
    ArrayList<PTLoyaltyObject> responseCards = new ArrayList<PTLoyaltyObject>();

    LoyaltyAdapter adapterLoyalty = null;
    ListAdapter adapter = null;

    /**
     * Index of the row tapped most recently.
     */
    int position;
    
    String oldestID = "";
    String lastID = "";


    /////////////////////////////////////////////////////////////////////////////// OnCreate /////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mainLayout = inflater.inflate(R.layout.frame_loyalty, container, false);

        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;

        db = new dbUtils(activity);
        
		showNested(false);

        // Find layout's objects
        list         = (ListView)mainLayout.findViewById(R.id.listLoyalty);


        // Get post vars
        fillBundele();

        // Fill Data
        fillInfo();

        return mainLayout;
    }  // end onCreateView()



    /////////////////////////////////////////////////////////////////////////////// fill Info /////////////////////////////////////////

    private void fillInfo() {

        setMainLabel(biz_mod_mod_name);

        fillData();
    }



    //////////////////////////////////////////////////////////////////////////// Get Data from WS Thread ///////////////////////////////


    private void fillData() {

		// A new progress dialog is shown only when the activity already holds a dialog object that
		// is not showing; if pd is null, no dialog is shown here.
		if (((extendLayouts) getActivity()).pd != null && !((extendLayouts) getActivity()).pd.isShowing()) {
			((extendLayouts) getActivity()).pd = ProgressDialog.show(getActivity(), "", appHelpers.getSession("menu_label_26", getActivity()), true, false);
		}

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {


                // Online, cards come from appApi.get_loyalty for biz_id; offline, they come from
                // BizInfo.get_loyaltys_db; both paths send code 1.
                try {

                    // Call the function which will make the API call
                    if (appHelpers.isOnline(activity)) {

                        responseCards = appApi.get_loyalty(biz_id, activity);

                    } else {
                          responseCards = BizInfo.get_loyaltys_db(getActivity());
                    }

					handler.sendEmptyMessage(1);

                } catch (Exception e) {
                    // Any exception stores the session label menu_label_85 as the error text and
                    // sends code 0.
                    apiError = appHelpers.getSession("menu_label_85",activity);
                    handler.sendEmptyMessage(0);
                }

            }
        });
        t.start();

    }



    //////////////////////////////////////////////////////////////////// fill Cards List //////////////////////////////////////////////////////


    private void fillList(){

        // The adapter wraps responseCards as the worker left it.
        adapterLoyalty = new LoyaltyAdapter(activity, responseCards);
        list.setAdapter(adapterLoyalty);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  // Item click
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int index, long arg3) {
                position = index;

                    Bundle bundle = new Bundle();
                    // The tapped card's trimmed header becomes the label; the same header with \'
                    // and \" unescaped (It\'s becomes It's) becomes the title of the next screen.
                    bundle.putString("Label", responseCards.get(position).getHeader().trim());
                    bundle.putString("Layout", "coupon");
                    bundle.putString("ms_view_type", "Loyalty_Info");
                    // The inherited workingOnLocal value is passed on unchanged.
                    bundle.putInt("workingOnLocal", workingOnLocal);

                    bundle.putString("modID", modID);
                    bundle.putString("biz_id", biz_id);
                    bundle.putString("biz_num_mod", biz_num_mod);
                    bundle.putString("biz_mod_mod_name", responseCards.get(position).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));

                    // The whole card object is sent as a Serializable under card_data.
                    bundle.putSerializable("card_data", responseCards.get(position));



                    ((extendLayouts) getActivity()).changeFragment(bundle);


            }
        });

		((extendLayouts)getActivity()).closePB();
    }


    ///////////////////////////////////////////////////////////////////////// on pause ////////////////////////////////////////////////////////////


    @Override
    public void onPause() {
        super.onPause();
    }


    ///////////////////////////////////////////// main Handler ////////////////////////////////////////////////////////////

    private static class mainHandler extends Handler {
        /**
         * A weak reference, so messages still queued do not keep a destroyed fragment alive.
         */
        private final WeakReference<LoyaltyCards_Fragment> myClassWeakReference;

        public mainHandler(LoyaltyCards_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<LoyaltyCards_Fragment>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            LoyaltyCards_Fragment myClass = myClassWeakReference.get();
            // Only a collected fragment is skipped here; whether it is attached is checked only
            // inside the code 0 branch.
            if (myClass != null) {



                if (msg.what == 0) {
                    // Code 0 shows the error toast through the fragment's stored activity, then,
                    // if the fragment is still attached, closes the progress dialog and goes back.
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    if (myClass.getActivity() != null) {
					((extendLayouts)myClass.getActivity()).closePB();
                    ((extendLayouts)myClass.getActivity()).globalGoBack(true);
                    }
                }

                // Code 1 builds the list, and fillList closes the progress dialog when it
                // finishes.
                if (msg.what == 1) {
                    myClass.fillList();
                }
                

                super.handleMessage(msg);
            }
        }
    }

}
