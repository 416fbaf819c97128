/*
 * Shows one customer's chat thread and keeps it current. On creation, when checkOnline returns
 * nonzero, fillInfo fetches the latest chat rows on a worker thread. mainHandler then stores them
 * with bi.fillDataChat and builds the list in fillList. While the fragment is resumed,
 * timerRunnable ticks every five seconds and posts message 2, which rebuilds the list only when
 * the stored last chat id has moved. btn_send_chat appends the typed text to the list at once,
 * then sends it through the same get_chat call and stores the reply via message 3. Worker threads
 * write lastChatID and responseChats, and the handler reads them.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ListView;

import com.meldeto.ChatAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.MessagesData;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import user.userData;

public class Chat_Fragment extends extendBaseFragment {

    //========================== common VARIABLES ==========================
    private final mainHandler handler = new mainHandler(this);
    /**
     * Newest chat id known to the list. Each timer tick compares it against the stored value, so a
     * difference means new rows have been saved. It starts as "0".
     */
    public String lastChatID = "0";
    /**
     * Raw rows returned by get_chat. Worker threads write it and handler messages 1 and 3 pass it
     * to fillDataChat.
     */
    ArrayList<HashMap<String, Object>> responseChats = new ArrayList<HashMap<String, Object>>();
    ListView list;
    /**
     * Rows behind the list. fillList replaces it on each rebuild, and btn_send_chat appends to it,
     * so sending relies on fillList having run at least once.
     */
    ArrayList<MessagesData> chatAdapterData = null;
    ChatAdapter chatAdapter = null;
    /**
     * Looked up in the host activity rather than in mainLayout, because the scrolling container
     * belongs to the activity's layout.
     */
    NestedScrollView nestedScrollView;

    //==========================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with attachToRoot false; the fragment framework attaches the returned view
        // itself.
        mainLayout = inflater.inflate(R.layout.frame_chat, container, false);
        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);
        nestedScrollView = (NestedScrollView) getActivity().findViewById(R.id.mainLayout);

        // A zero result sends the user back without loading anything. fillBundele runs before
        // fillInfo so fillInfo sees the bundle-derived fields.
        int canProceed = checkOnline();
        if (canProceed != 0) {
            fillBundele();
            fillInfo();
        } else {
            // Go Back
            ((extendLayouts) getActivity()).globalGoBack(true);
        }

        return mainLayout;
    }

    //==========================================================================
    private void fillInfo() {

        //set label
        setMainLabel(biz_mod_mod_name);

        //define main layout Items -------------------------------------
        list = (ListView) mainLayout.findViewById(R.id.listBtnList);

        // save cust_id
        if (cust_id == null) {
            // Without a customer id from the bundle, the chat is keyed by this device's id.
            cust_id = userData.deviceID;
        }
        appHelpers.setSession("chat_cust_id", cust_id, activity);
        // Page size used by fillList. A total above it adds the placeholder row at the top.
        userData.limitChatMessages = 20;

        // call api ---------------------------------------------
        new Thread(new Runnable() {
            @SuppressLint("FloatMath")
            public void run() {
                // When offline, message 0 is posted, which shows apiError, closes the progress
                // indicator and navigates back.
                boolean isOnline = appHelpers.isOnline(activity);
                if (isOnline == false) {
                    apiError = appHelpers.getSession("menu_label_230", activity); // errors!No connection provide
                    handler.sendEmptyMessage(0);
                } else {

                    // get_chat takes the last stored chat id. Here the text argument is empty;
                    // btn_send_chat passes the typed message instead.
                    lastChatID = ((extendLayouts) activity).bi.getLastChatId(cust_id);

                    try {

                        responseChats = appApi.get_chat(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                                cust_id, lastChatID, activity, "");
                        // Starts polling immediately, but only when get_chat returned without
                        // throwing; onResume also starts it.
                        timerHandler.postDelayed(timerRunnable, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Posted even after an exception, in which case message 1 stores whatever
                    // responseChats still holds.
                    handler.sendEmptyMessage(1);

                }
            }
        }).start();

    } //end fillInfo

    //==========================================================================
    private void fillList() {

        // The rows shown come from BizInfo's store for this customer, not directly from
        // responseChats, so fillDataChat must run before this.
        chatAdapterData = BizInfo.BizProperty.get_chat_messages(cust_id);

//if more messages
        MessagesData mess_oneelement = new MessagesData();
        // Marker row with id -99 and empty text. For example, totalChatMessages 35 against
        // limitChatMessages 20 inserts it at index 0, above the 20 loaded rows.
        mess_oneelement.setMessageID(-99);
        mess_oneelement.setMessageText("");
        mess_oneelement.setMessageSent(false);
        mess_oneelement.setMessageTimeStamp("");
        mess_oneelement.setNewMessage(false);
        mess_oneelement.setMessageCustID(cust_id);

        if (userData.totalChatMessages > userData.limitChatMessages) {
            chatAdapterData.add(0, mess_oneelement);
        }

        // Set adapter
        chatAdapter = new ChatAdapter(activity, chatAdapterData);
        // A new adapter is built on every rebuild, so the list always reflects the freshly read
        // chatAdapterData.
        list.setAdapter(chatAdapter);

        // Scrolling must wait until the list has laid out its rows, so it is deferred to the next
        // pre-draw.
        ViewTreeObserver vto = list.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                // With zero rows the listener stays registered and retries on the next draw. Once
                // rows exist it scrolls to the bottom and removes itself, so it fires only once
                // per fillList.
                int listSize = list.getCount();
                if (listSize > 0) {
                    nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                    list.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets the current frame draw as usual.
                return true;
            }
        });

/////////////////////////////////////////////////////////
        // End pb
        ((extendLayouts) getActivity()).closePB();
    } // end fillList

    //if user click on send btn
    public void btn_send_chat() {
        // Add New chat message
        EditText chatMessageText = (EditText) getActivity().findViewById(R.id.textBox);
        // Null or empty text does nothing at all. Otherwise the box is cleared before the
        // connectivity check.
        final String themessage = chatMessageText.getText().toString();
        if (appHelpers.isNullOrEmpty(themessage) == false) {
            chatMessageText.setText("");

            boolean isOnline = appHelpers.isOnline(activity);
            if (isOnline == false) {
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                        appHelpers.getSession("menu_label_15", activity), "error");
            } else {

                //get current date and time
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // Timestamps use UTC in the form yyyy-MM-dd HH:mm:ss, matching the string stored
                // on the local entry.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date now =  new Date();
                String currentDate=String.format("%s",sdf.format(now));

                //====================
                String direction = "0";
                // An admin's message gets direction "1", which sets messageSent true. A customer's
                // message stays "0", which sets it false.
                if (BizInfo.BizProperty.get_is_admin()) {
                    direction = "1";
                }
                //====================
                MessagesData mess_oneelement = new MessagesData();

                // The picture is looked up by the device id, while the message itself is tagged
                // with cust_id.
                String cust_pic = db.dbGetString(String.format("select cust_pic from tbl_customers where cust_id='%s'", userData.deviceID));

                // Id 0 marks a locally added entry. Server rows replace it only when fillList next
                // reads the store.
                mess_oneelement.setMessageID(0);
                mess_oneelement.setMessageText(themessage);
                mess_oneelement.setMessageSent(direction.equals("0") ? false : true);
                mess_oneelement.setMessageTimeStamp(currentDate);
                mess_oneelement.setNewMessage(false);
                mess_oneelement.setMessageCustID(cust_id);
                mess_oneelement.setMessageCustPic(cust_pic);
                chatAdapterData.add(mess_oneelement);
                // The entry shows before the network call, so the user sees the message at once.
                chatAdapter.notifyDataSetChanged();

                // scroll down
                nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);

                //-------------------call api to send
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Connectivity is checked again on the worker thread because it may
                            // have changed since the click.
                            boolean isOnline = appHelpers.isOnline(activity);
                            if (isOnline == true) {

                                lastChatID = ((extendLayouts) activity).bi.getLastChatId(cust_id);

                                responseChats = appApi.get_chat(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                                        cust_id, lastChatID, activity, themessage);
                                // Message 3 saves the reply and advances lastChatID.
                                handler.sendEmptyMessage(3);

                            } else {
                                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                                        appHelpers.getSession("menu_label_15", activity), "error");
                            }
                        } catch (Exception e) // problem in the connection
                        {
                            // Any failure during sending shows this error and navigates back
                            // through message 0.
                            apiError = appHelpers.getSession("menu_label_85", activity); //errors!Problem in the connection
                            handler.sendEmptyMessage(0);
                        }
                    }
                }).start();
            }

        } //empty
    } //btn_send_chat
    //==========================================================================

    private static class mainHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while messages are still queued.
         * Messages arriving after that are dropped.
         */
        private final WeakReference<Chat_Fragment> myClassWeakReference;

        public mainHandler(Chat_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<Chat_Fragment>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {

            Chat_Fragment myClass = myClassWeakReference.get();
            if (myClass != null) {

                // Message 0 is the error path: toast, close the progress indicator, go back.
                if (msg.what == 0) {

                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id),
                            myClass.apiError, "error");

                    // End pb
                    ((extendLayouts) myClass.getActivity()).closePB();

                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);

                }

                //==========================================================================
                if (msg.what == 1) {

                    // Message 1 is the first load. It stores the fetched rows, then builds the
                    // list from the store.
                    try {
                        //save
                        ((extendLayouts) myClass.getActivity()).bi.fillDataChat(myClass.responseChats, myClass.activity);

                        //fill list
                        myClass.fillList();

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                //==========================================================================
                if (msg.what == 2) {

                    // Message 2 is the timer tick. It does no network fetch and only compares the
                    // stored last id; on a change it rebuilds the list and records the new id.
                    String newChatID = ((extendLayouts) myClass.getActivity()).bi.getLastChatId(myClass.cust_id);
                    if (!newChatID.equals(myClass.lastChatID)) {
                        myClass.fillList();
                        myClass.lastChatID = newChatID;
                    }

                }

                //==========================================================================
                if (msg.what == 3) {

                    //save
                    ((extendLayouts) myClass.activity).bi.fillDataChat(myClass.responseChats, myClass.activity);
                    // Advancing lastChatID here means the next tick sees no change for the rows
                    // just stored. The list therefore keeps the locally appended entry instead of
                    // rebuilding.
                    myClass.lastChatID = ((extendLayouts) myClass.activity).bi.getLastChatId(myClass.cust_id);
                }
                super.handleMessage(msg);
            }
        }
    } // end mainHandler

    @Override
    public void onPause() {
        super.onPause();

        // With layout "1" the bottom bar is shown on pause and hidden on resume, so it is hidden
        // only while the chat is visible.
        if (((extendLayouts) getActivity()).layoutID.equals("1")) {
            showBottomBar();
        }

        // The message input row is visible only while this fragment is resumed.
        getActivity().findViewById(R.id.messagetype).setVisibility(View.GONE);
        // Stops the five-second loop. Without this it would keep rescheduling itself after the
        // fragment leaves the screen.
        timerHandler.removeCallbacks(timerRunnable);

    } // end onPause

    //==========================================================================

    @Override
    public void onResume() {
        super.onResume();

        showNested(false);
        if (((extendLayouts) getActivity()).layoutID.equals("1")) {
            hideBottomBar();
        }

        getActivity().findViewById(R.id.messagetype).setVisibility(View.VISIBLE);
        // Restarts polling with the first tick immediately.
        timerHandler.postDelayed(timerRunnable, 0);

    } // end onResume

    // checking for updates
    Handler timerHandler = new Handler();
    /**
     * Runs on timerHandler. Each run starts a short worker thread for the connectivity check, then
     * reschedules itself 5000 ms later until onPause removes it.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {

            new Thread(new Runnable() {
                @SuppressLint("FloatMath")
                public void run() {
                    try {

                        boolean isOnline = appHelpers.isOnline(activity);
                        if (isOnline == true) {

                            handler.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // Repeat this the same runnable code block again in another 5 seconds
            int timeToCheck = 5 * 1000; // in ms
            timerHandler.postDelayed(this, timeToCheck);
        }
    }; // end timerRunnable

//==========================================================================

} // end class
