/*
 * Shows the customer's meetings for this business and lets a non-admin user open an add-event
 * screen from a floating button. When online, onCreateView calls fillInfo, which sets labels and
 * the themed add icon, then getData fetches meetings on a background thread. The thread stores the
 * response in responseLevel and posts a result code to mainHandler, which on the main thread
 * writes each meeting into the tbl_events SQLite table, deletes this business's rows the server no
 * longer returns, and rebuilds the list from BizInfo events. The host activity's globalResult
 * field tells onResume whether to rebuild the list after returning from the add screen.
 */
package com.jaltaTix;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldeto.EventsAdapter;
import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import user.userData;

public class Calendar_Fragment  extends extendBaseFragment {

    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs the
     * fragment, and messages from the fetch thread are handled there.
     */
    private final mainHandler handler = new mainHandler(this);

    myImageLoader imageLoader;
    LinearLayout imageLayout;

    ListView list;

    /**
     * Written by the fetch thread just before it posts message 2, and read only by the handler
     * afterwards.
     */
    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<>();;

    EventsAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.frame_events, container, false);



        mainLayout = v;
        activity = (Activity) v.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);

        imageLoader = new myImageLoader(activity);
        // Meetings are requested using the device id as the customer id.
        customerID = userData.deviceID;

        showNested(false);

        list = (ListView)mainLayout.findViewById(R.id.listBtnList);
        list.setDividerHeight(0);

        // A zero from checkOnline skips loading and asks the host activity to go back.
        if (checkOnline() != 0)
        {
            fillBundele();
            fillInfo();
        }
        else
            ((extendLayouts) getActivity()).globalGoBack(true);

        return v;
    }

    private void fillInfo()
    {
        // Screen title and the add-event caption come from stored session labels; the caption uses
        // theme color 2.
        setMainLabel(appHelpers.getSession("menu_label_231", activity));

        // add lable
        TextView textAddEvent=(TextView)mainLayout.findViewById(R.id.textAddEvent);
        textAddEvent.setText(appHelpers.getSession("menu_label_208",activity));
        textAddEvent.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // floating add button color icon
        ImageView floatingButtonIcon = (ImageView)getActivity().findViewById(R.id.floatingButtonIcon);
        // Loads calendar.svg from the current theme's template folder under themeUrl, tinted with
        // headerColor applied to theme color 1 and drawn at 50 by 50.
        imageLoader.DisplaySVG(String.format("%s/templates/%s/calendar.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "calendar.svg", floatingButtonIcon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 50, 50);
        
        // hide the floating add button for admins
         
        if (BizInfo.BizProperty.get_is_admin()==true)
            getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
 
 
        floatingButtonIcon.setOnClickListener(new View.OnClickListener() {
           
           @Override
           public void onClick(View v) {

               // Offline taps only show the error toast; online taps reset globalResult to 0
               // first, so onResume rebuilds the list only if something later sets it to 1.
               if (!appHelpers.isOnline(activity))
               {
                   appHelpers.mess(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_230", activity),"error");
               }
               else
               {
                   ((extendLayouts) getActivity()).globalResult = 0;

                   // open for add
                   Bundle passInfo = new Bundle();
                   // Tells the host activity to show the event layout in Add_Event mode for the
                   // current module and business.
                   passInfo.putString("Label", appHelpers.getSession("menu_label_215", activity));
                   passInfo.putString("Layout", "event");//layout name
                   passInfo.putString("ms_view_type","Add_Event");
                   passInfo.putString("modID", modID);
                   passInfo.putString("biz_id", biz_id);
                   passInfo.putString("biz_num_mod",biz_num_mod);
                   ((extendLayouts) getActivity()).changeFragment(passInfo, true, R.anim.slide_in_left_animation  , R.anim.slide_in_left_animation, false);
               }

            }
       });
  

 
      
        // Runs before the server fetch, so its work happens before any server data arrives.
        fillCustData(false);
        
        // get data from server
        getData();
    }

    /**
     * Runs the network call off the main thread and reports through the handler: 2 after a fetch,
     * 1 when offline, 0 on any exception.
     */
    private void getData()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    //check connection
                    if (appHelpers.isOnline(activity)==true)
                    {
                        // get data
                        responseLevel = appApi.get_cust_meetings(biz_id, customerID,activity);
                        handler.sendEmptyMessage(2);
                    }
                    else
                        handler.sendEmptyMessage(1);
                }
                catch (Exception e)
                {
                    // The error text is stored in a field because a message carries only its code;
                    // the handler reads apiError when it gets 0.
                    apiError = appHelpers.getSession("menu_label_85",activity);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Static, holding the fragment only through a WeakReference, so a pending message does not
     * keep a closed fragment alive; messages are dropped when the fragment is gone or detached.
     */
    private static class mainHandler extends Handler
    {
        private final WeakReference<Calendar_Fragment> myClassWeakReference;

        public mainHandler(Calendar_Fragment myClassInstance)
        {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg)
        {

            // Code 0 closes the progress indicator, shows apiError and goes back; code 1 shows
            // what BizInfo already holds without syncing; code 2 syncs the server data first.
            Calendar_Fragment myClass = myClassWeakReference.get();
            if (myClass != null && myClass.getActivity() != null)
            {
                //r Failed
                if (msg.what==0)
                {
                    ((extendLayouts) myClass.getActivity()).closePB();
                    appHelpers.mess(myClass.activity, (ViewGroup)myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError,"error");
                    // go back
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }

                // not online
                if (msg.what == 1)
                    myClass.fillList();

                //r Success - fill list and info from server and SQL list query from server/SQL
                if (msg.what==2)
                {
                    try
                    {
                        List<String> list = new ArrayList<>();
                        // A first entry without event_data ends loading with no SQLite changes and
                        // no list rebuild; an empty response throws on get(0) and lands in the
                        // catch below, which goes back.
                        if(myClass.responseLevel.get(0).get("event_data")==null)
                            ((extendLayouts) myClass.getActivity()).closePB();
                        else
                        {
                            // Copies each event JSON object into a map so its fields can be read
                            // by key when building the SQL.
                            for (int i = 0; i < myClass.responseLevel.size(); i++)
                            {
                               JSONObject oneBizObject = null;
                                oneBizObject = (JSONObject)myClass.responseLevel.get(i).get("event_data");
                               Iterator<String> x = oneBizObject.keys();
                               HashMap<String, Object> oneBiz = new HashMap<>();

                                while (x.hasNext())
                                {
                                    String key = x.next();
                                    oneBiz.put(key, oneBizObject.get(key));
                                }
                                
                                
                                // Ids are kept already quoted by sqlEscapeString, so joining them
                                // gives a ready SQL list for the delete below.
                                list.add(DatabaseUtils.sqlEscapeString(oneBiz.get("meet_id").toString()));
                                myClass.apiError = oneBiz.get("meet_id").toString();

                               //update SQLite
                               String SQLupdateString = String.format("insert or replace into tbl_events (meet_id, meet_biz_id, meet_emp_id , meet_emp_name , meet_type_id , meet_type_name , meet_start_timestamp , meet_end_timestamp, meet_cust_name,meet_emp_pic) values (%s,%s,%s,'%s',%s,'%s','%s','%s','%s','%s')" , DatabaseUtils.sqlEscapeString(String.valueOf(oneBiz.get("meet_id"))),myClass.biz_id,DatabaseUtils.sqlEscapeString(String.valueOf(oneBiz.get("meet_emp_id"))),oneBiz.get("meet_emp_name").toString().replace("'", "''"),DatabaseUtils.sqlEscapeString(String.valueOf(oneBiz.get("meet_type_id"))),oneBiz.get("meet_type_name").toString().replace("'", "''"),String.valueOf(oneBiz.get("meet_start_timestamp")).replace("'", "''"),String.valueOf(oneBiz.get("meet_end_timestamp")).replace("'", "''"),oneBiz.get("meet_cust_name").toString().replace("'", "''"),oneBiz.get("meet_emp_pic").toString().replace("'", "''"));
                               // Id fields pass through sqlEscapeString, which adds the quotes;
                               // text fields go inside quotes written in the format with each
                               // single quote doubled, so a value a'b becomes 'a''b'; biz_id is
                               // inserted as is.
                               myClass.db.dbExecuteSQL(SQLupdateString);
                           }

                            // delete all unmatched rows from SQL
                            if(list.size()>0)
                            {
                                // For example, ids 5 and 7 join to '5','7', and the delete then
                                // removes every other meeting row of this business while leaving
                                // other businesses' rows alone.
                                String existingIDs = appHelpers.join(list, ",");//delete rows where meet_id not in existingIDs
                                myClass.db.dbExecuteSQL(String.format("delete from tbl_events where meet_id not in (%s) and meet_biz_id=%s", existingIDs, myClass.biz_id));
                            }

                            // update list
                            myClass.fillList();
                        }
                    }
                    catch (Exception e)
                    {
                        ((extendLayouts) myClass.getActivity()).closePB();
                        e.printStackTrace();
                        ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                    }
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Builds a new adapter from the events BizInfo currently holds and replaces the list's
     * adapter, then calls closePB on the host activity.
     */
    private void fillList()
    {
        // create adapter
        adapter = new EventsAdapter(activity, BizInfo.BizProperty.get_events(), R.layout.event_selector);
        list.setAdapter(adapter);
        ((extendLayouts) getActivity()).closePB();
    }
    
 
   
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        // Shows the floating add button again for non-admins, and rebuilds the list once when
        // globalResult is 1, then resets it so later resumes do not rebuild again.
        super.onResume();

       // floating button show
        if (BizInfo.BizProperty.get_is_admin()!=true)
            getActivity().findViewById(R.id.floatingButton).setVisibility(View.VISIBLE);
        
        // update if return from add event fragment
        if (((extendLayouts) getActivity()).globalResult==1)
        {
            fillList();
            ((extendLayouts) getActivity()).globalResult = 0;
        }
    }
    
    
    
    @Override
    public void onPause()
    {
        // floating button hide
        getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);

        // pause web views via reflection
        if (webView != null)
        {
             try
             {
                // Calls WebView.onPause by reflection on the inherited webView and webViewAudio
                // fields; a failure is only logged, and only when the exception has a message.
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
             }
             catch(Exception e)
             {
                if (e.getMessage() != null)
                    Log.e("error", e.getMessage());
             }
        }

        if (webViewAudio != null)
        {
            try
            {
               Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webViewAudio, (Object[]) null);
            }
            catch(Exception e)
            {
                if (e.getMessage() != null)
                    Log.e("error", e.getMessage());
            }
        }
        
        super.onPause();
    }

    final  int OpeningReasonAddMeeting  = 2;

}
