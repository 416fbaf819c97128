/*
 * Runs an appointment-booking screen. It loads employees and meeting types from the server on
 * worker threads, fills two spinners, searches free slots for the chosen pair and date, and books
 * a chosen slot through appApi.set_meeting, also writing it into the local tbl_events table.
 * Worker threads store results in fields such as responseLevel and newEventRsponse, then post a
 * message code to mainHandler, which acts on the looper thread: 1 fills the spinners, 5 shows
 * search results, 6 reports the booking, and 0 and 2 report errors. The usual order is
 * onCreateView, fillInfo, getData, message 1, the two spinner fills, a search, message 5,
 * searchAppointmentsDo.
 */
package com.jaltaTix;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.AppointmentAdapter;
import com.meldeto.employeeAdapter;
import com.meldeto.meetingAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTMeetingDetail;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.talnonor.R;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import user.userData;

public class Add_Event_Fragment extends extendBaseFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Created as a field initializer, so the Handler is bound to the looper of the thread that
     * constructs the fragment. Every worker thread in this class reports back through it.
     */
    private final mainHandler
            handler = new mainHandler(this);
    ListView list;
    LinearLayout
            imageLayout;
    /**
     * Slot rows from get_meetings_list. It is cleared before each search and then replaced by a
     * new list from the search thread, which is why searchAppointmentsDo builds a new adapter
     * instead of reusing the old one.
     */
    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>();
    private LinearLayout
        overlayShade;
    myImageLoader imageLoader;
    AppointmentAdapter
        adapter = null;
    private LinearLayout resultLayout;
    private ListView
        searchResultsList;
    /**
     * Tag under which the date picker is shown in the activity's fragment manager.
     */
    public final String DATEPICKER_TAG = "datepicker";
    private CheckBox
        checkBoxSaveLocal;
    private TextView
        changeMeetingButton,
        changeEmployeeButton;
    private boolean
        isResultLayoutVisible,
        isLayoutReady;
    private int
        employeesLayoutInitialHeight,
        meetingsLayoutInitialHeight;
    private float
        resultLayoutHeight;
    private LinearLayout
            appDetais;
    /**
     * selectingObject records which spinner last changed the filter, either employee or meeting.
     * The two preselected ids use -1 to mean no preselection. fillMeetingsCB resets them to -1
     * after its single automatic search.
     */
    private String
            selectingObject = "",
            preSelectedEmployeeId,
            preSelectedMeetingTypeId;
    /**
     * Current employee choice. It stays null until getData matches preSelectedEmployeeId or a
     * spinner callback stores a row. Row 0 is a placeholder whose id is empty.
     */
    private PTEmployee
            employeSelected;
    private PTMeetingDetail
            meetingDetailSelected;
    private boolean
            inProgressEmployee = false,
            inProgressMeeting = false;
    /**
     * Raw server rows. The same field is reused for the employee call and then the meeting-type
     * call inside getData.
     */
    private ArrayList<HashMap<String, String>>
            responseData = new ArrayList<HashMap<String, String>>();
    private ArrayList<PTEmployee>
            employeesArray = new ArrayList<PTEmployee>();
    private ArrayList<PTMeetingDetail>
            appointmentTypesArray = new ArrayList<PTMeetingDetail>();
    /**
     * Booking response written by the booking thread and read by mainHandler on message 6. Null
     * means set_meeting threw an IOException. Otherwise its code entry decides between success and
     * an error label.
     */
    private HashMap<String, Object>
            newEventRsponse;
    /**
     * Timestamp string derived from the date button text by the TextWatcher and passed to
     * get_meetings_list. It stays empty until a date is picked.
     */
    private String selectedDate = "";
    /**
     * The date button last clicked. btn_date_Select writes the picked date into this view.
     */
    private TextView prevDate = null;
    final int OpeningReasonAddMeeting = 2;

    public Add_Event_Fragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout, copies references into fields inherited from the base fragment,
     * resolves any preselection, and starts loading when online. Otherwise it shows an offline
     * message instead.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.addappointment, container, false);
        mainLayout = view;

        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;
        myContainer = container;

        db = new dbUtils(activity);
        imageLoader = new myImageLoader(activity);
        // The device id is sent as the customer id when a meeting is booked.
        customerID = userData.deviceID;

        showNested(false);

        // Hides the host activity's floating button while this screen is shown.
        getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);

        Bundle arguments = getArguments();

        // A missing argument becomes the -1 sentinel, which the later preselection checks compare
        // against.
        preSelectedEmployeeId = arguments.getString("preSelectedEmployeeId") == null ? "-1" : arguments.getString("preSelectedEmployeeId");
        preSelectedMeetingTypeId = arguments.getString("preSelectedMeetingTypeId") == null ? "-1" : arguments.getString("preSelectedMeetingTypeId");

        fillBundele();
        // A module id of 0 means the screen was opened as the main menu entry. The module id is
        // forced to 17, the header comes from the business properties, and the business default
        // employee and meeting override any passed arguments. That makes fillMeetingsCB run an
        // automatic search unless both defaults are -1.
        if (modID.equals("0")) {
            modID = "17";
            biz_mod_mod_name = BizInfo.BizProperty.get_biz_menu_header();

            preSelectedEmployeeId = BizInfo.BizProperty.get_biz_cal_def_employee();
            preSelectedMeetingTypeId = BizInfo.BizProperty.get_biz_cal_def_meeting();

            isMainMenu = true;
        }
        // When offline, no data is requested at all. A themed message replaces the search area and
        // the progress indicator is closed.
        if (appHelpers.isOnline(activity)) {
            // Top menu buttons are hidden and customer data is filled only outside main menu mode.
            // onDetach shows the buttons again.
            if (!isMainMenu) {
                hideTopMenuButtons();

                fillCustData(false);
            }

            fillInfo();
        } else {
            TextView noInternetText = (TextView) mainLayout.findViewById(R.id.noInternetText);
            noInternetText.setVisibility(View.VISIBLE);
            noInternetText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            noInternetText.setText(appHelpers.getSession("menu_label_374", activity));
            mainLayout.findViewById(R.id.searchWrapper).setVisibility(View.GONE);
            ((extendLayouts) getActivity()).closePB();
        }
        return view;

    }

    /**
     * Themes and labels every static view, wires the search, date, close and book buttons, and
     * finally starts the unfiltered data load with getData(true).
     */
    private void fillInfo() {

        final RelativeLayout headerTextWrapper = (RelativeLayout) mainLayout.findViewById(R.id.headerTextWrapper);
        TextView
                selectApoitmentsTXT = (TextView) mainLayout.findViewById(R.id.selectApoitmentsTXT);
        final LinearLayout searchWrapper = (LinearLayout) mainLayout.findViewById(R.id.searchWrapper);
        LinearLayout imageMainLogoShade = (LinearLayout) mainLayout.findViewById(R.id.imageMainLogoShade);
        final TextView btn_rechoose = (TextView) mainLayout.findViewById(R.id.btn_rechoose);

        // In main menu mode, a header with a re-choose button is shown and the search controls
        // start hidden. Tapping the button swaps the two.
        if (isMainMenu) {
            setMainLabel(biz_mod_mod_name);

            headerTextWrapper.setVisibility(View.VISIBLE);

            selectApoitmentsTXT.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            selectApoitmentsTXT.setText(String.format("%s:", appHelpers.getSession("menu_label_217", activity)));

            searchWrapper.setVisibility(View.GONE);

            btn_rechoose.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            btn_rechoose.setText(appHelpers.getSession("menu_label_325", activity));

            imageMainLogoShade.setVisibility(View.VISIBLE);

            btn_rechoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    headerTextWrapper.setVisibility(View.GONE);
                    searchWrapper.setVisibility(View.VISIBLE);
                }
            });
        } else {
            setMainLabel(appHelpers.getSession("menu_label_231", activity));
        }

        resultLayout = (LinearLayout) mainLayout.findViewById(R.id.resultLayout);

        // Search button
        final TextView searchButton = (TextView) mainLayout.findViewById(R.id.searchButton);
        TextView appointmentWithText = (TextView) mainLayout.findViewById(R.id.appointmentWithText);
        TextView appointmentTypeText = (TextView) mainLayout.findViewById(R.id.appointmentTypeText);
        LinearLayout seperator = (LinearLayout) mainLayout.findViewById(R.id.seperator);
        LinearLayout seperator_two = (LinearLayout) mainLayout.findViewById(R.id.seperator_two);

        this.appDetais = (LinearLayout) mainLayout.findViewById(R.id.appDetais);
        this.overlayShade = (LinearLayout) mainLayout.findViewById(R.id.overlayEventsShade);

        this.checkBoxSaveLocal = (CheckBox) this.appDetais.findViewById(R.id.checkBoxSaveLocal);

        appointmentWithText.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        appointmentWithText.setText(appHelpers.getSession("menu_label_213", getActivity()));

        appointmentTypeText.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        appointmentTypeText.setText(appHelpers.getSession("menu_label_214", getActivity()));

        seperator.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        seperator_two.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        searchButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        searchButton.setText(appHelpers.getSession("menu_label_80", getActivity()));

        // Assumes the button background is a GradientDrawable shape, so its fill can be recoloured
        // with the theme colour.
        GradientDrawable searchBackground = (GradientDrawable) searchButton.getBackground();
        searchBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAppointments();
            }
        });

        searchResultsList = (ListView) mainLayout.findViewById(R.id.listBtnList);

        ColorDrawable devider = new ColorDrawable(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        searchResultsList.setDivider(devider);
        // The divider colour is set, but a height of 0 means no divider line is drawn.
        searchResultsList.setDividerHeight(0);

        TextView btn_dates = (TextView) mainLayout.findViewById(R.id.btn_dates);
        btn_dates.setText(appHelpers.getSession("menu_label_216", getActivity()));
        btn_dates.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        GradientDrawable searchBackground1 = (GradientDrawable) btn_dates.getBackground();
        searchBackground1.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

        // Opens the date picker seeded either from the date already on the button or from today.
        btn_dates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevDate = (TextView) v;

                String qureDta = "";

                // The button text holds a date only after a pick. Until then, the label text has
                // no slash, so the current timestamp formatted as a date is used.
                if (prevDate.getText().toString().contains("/")) {
                    qureDta = prevDate.getText().toString();
                } else {
                    qureDta = appHelpers.getDateFromTimestamp((System.currentTimeMillis() / 1000));
                }

                Calendar calendar = Calendar.getInstance();

                int pYear = calendar.get(Calendar.YEAR);
                int pMonth = calendar.get(Calendar.MONTH);
                int pDay = calendar.get(Calendar.DAY_OF_MONTH);

                // The Calendar defaults above remain when the text is null or empty.
                if (!appHelpers.isNullOrEmpty(qureDta)) {
                    String[] dateParts = qureDta.split("/");

                    // Country 1 uses month/day/year, and other countries use day/month/year. For
                    // text 12/05/Y, country 1 gives pMonth 12-1=11 and pDay 5. Elsewhere it gives
                    // pDay 12 and pMonth 4. One is subtracted because Calendar months start at 0.
                    if (userData.country.equals("1")) {
                        pYear = Integer.parseInt(dateParts[2]);
                        pMonth = Integer.parseInt(dateParts[0]) - 1;
                        pDay = Integer.parseInt(dateParts[1]);
                    } else {
                        pYear = Integer.parseInt(dateParts[2]);
                        pMonth = Integer.parseInt(dateParts[1]) - 1;
                        pDay = Integer.parseInt(dateParts[0]);
                    }
                }

                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(Add_Event_Fragment.this, pYear, pMonth, pDay, true);
                datePickerDialog.setVibrate(true);
                // The picker only offers years from 1930 to 2028.
                datePickerDialog.setYearRange(1930, 2028);
                datePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_TAG);
            }
        });

        // Any change to the button text, including the one made by btn_date_Select, converts the
        // text to a timestamp and starts a search. The label set earlier does not trigger it,
        // because this watcher is added afterwards.
        btn_dates.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                selectedDate = appHelpers.getTimestampFromDate(s.toString()).toString();

                searchAppointments();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        GradientDrawable searchBackground2 = (GradientDrawable) this.appDetais.getBackground();
        searchBackground2.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));

        TextView textDetailsEvents = (TextView) this.appDetais.findViewById(R.id.textDetailsEvents);
        textDetailsEvents.setText(appHelpers.getSession("menu_label_218", getActivity()));
        textDetailsEvents.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView textDetailsMeetingLabel = (TextView) this.appDetais.findViewById(R.id.textDetailsMeetingLabel);
        textDetailsMeetingLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_400", getActivity())));
        textDetailsMeetingLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView textDetailsWithLabel = (TextView) this.appDetais.findViewById(R.id.textDetailsWithLabel);
        textDetailsWithLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_209", getActivity())));
        textDetailsWithLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView txtDateDetailsLabel = (TextView) this.appDetais.findViewById(R.id.txtDateDetailsLabel);
        txtDateDetailsLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_398", getActivity())));
        txtDateDetailsLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView txtTimeDetailsLabel = (TextView) this.appDetais.findViewById(R.id.txtTimeDetailsLabel);
        txtTimeDetailsLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_399", getActivity())));
        txtTimeDetailsLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView textSpecReq = (TextView) this.appDetais.findViewById(R.id.textSpecReq);
        textSpecReq.setText(appHelpers.getSession("menu_label_219", getActivity()));
        textSpecReq.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView txtAddToCalendar = (TextView) this.appDetais.findViewById(R.id.txtAddToCalendar);
        txtAddToCalendar.setText(appHelpers.getSession("menu_label_235", getActivity()));
        txtAddToCalendar.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView btn_close = (TextView) this.appDetais.findViewById(R.id.btn_close);
        btn_close.setText(appHelpers.getSession("menu_label_60", getActivity()));
        btn_close.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // Hides the soft keyboard before hiding the details panel and its shade, so the keyboard
        // does not stay over the list.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                appDetais.setVisibility(View.GONE);
                overlayShade.setVisibility(View.GONE);
            }
        });

        TextView btn_setmeet = (TextView) this.appDetais.findViewById(R.id.btn_setmeet);
        btn_setmeet.setText(appHelpers.getSession("menu_label_236", getActivity()));
        btn_setmeet.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // Books the slot shown in the details panel. A blocking progress dialog is shown first and
        // is closed by message 6.
        btn_setmeet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Stored in a field so the worker thread can read the slot tag from the clicked
                // view.
                lastClickedView = v;

                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                ((extendLayouts) getActivity()).pd = ProgressDialog.show(getActivity(), "", appHelpers.getSession("menu_label_258", getActivity()), true, false);

                new Thread(new Runnable() {
                    public void run() {
                        TextView textDetailsMeeting = (TextView) appDetais.findViewById(R.id.textDetailsMeeting);
                        TextView textDetailsWith = (TextView) appDetais.findViewById(R.id.textDetailsWith);
                        EditText edittextRequest = (EditText) appDetais.findViewById(R.id.edittextRequest);

                        // The detail TextViews carry the meeting-type id and employee id in their
                        // tags, and their text carries the display names.
                        String meetID = textDetailsMeeting.getTag().toString();
                        String empID = textDetailsWith.getTag().toString();
                        // Tag holds "start,end" timestamps of the chosen slot
                        String times = lastClickedView.getTag().toString();
                        String[] dateParts = times.split(",");

                        try {
                            // dateParts[0] and dateParts[1] are the start and end timestamps split
                            // from the tag. A tag without a comma would make dateParts[1] throw.
                            newEventRsponse = appApi.set_meeting(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), empID, meetID, textDetailsMeeting.getText().toString(), dateParts[0], dateParts[1], customerID, edittextRequest.getText().toString(), getActivity());

                            // Code 0 marks success. Only then is the meeting stored locally. Other
                            // codes are reported by mainHandler using the response's localized_no.
                            if (newEventRsponse.get("code").toString().equals("0")) {
                                db = new dbUtils(getActivity());

                                // insert or replace keeps one row per meeting id. Ids go through
                                // sqlNumberOrText, and names and timestamps are quoted with
                                // sqlEscapeString. The customer name is always written as an
                                // escaped empty string.
                                String SQLupdateString = String.format(
                                        "insert or replace into tbl_events (meet_id, meet_biz_id, meet_emp_id , meet_emp_name , meet_type_id , meet_type_name , meet_start_timestamp , meet_end_timestamp, meet_cust_name) values (%s,%s,%s,%s,%s,%s,%s,%s,%s)",
                                        sqlNumberOrText(newEventRsponse.get("meeting_id")),
                                        sqlNumberOrText(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                                        sqlNumberOrText(empID),
                                        DatabaseUtils.sqlEscapeString(textDetailsWith.getText().toString()),
                                        sqlNumberOrText(meetID),
                                        DatabaseUtils.sqlEscapeString(textDetailsMeeting.getText().toString()),
                                        DatabaseUtils.sqlEscapeString(dateParts[0]),
                                        DatabaseUtils.sqlEscapeString(dateParts[1]),
                                        DatabaseUtils.sqlEscapeString("")
                                );
                                db.dbExecuteSQL(SQLupdateString);
                            }
                        } catch (IOException e) {
                            newEventRsponse = null;
                            if (e.getMessage() != null) {
                                Log.e("error", e.getMessage());
                            }
                        }

                        // Sent after the try whether set_meeting succeeded, failed with a code, or
                        // threw an IOException.
                        handler.sendEmptyMessage(6);
                    }
                }).start();
            }
        });

        getData(true);
    }

    /**
     * Formats a value as a SQL literal. Null becomes NULL. Text made of an optional minus sign and
     * digits is inserted bare, so 42 stays 42 and -7 stays -7. Anything else is quoted by
     * sqlEscapeString, so 3.5 and abc become quoted strings.
     */
    private static String sqlNumberOrText(Object value) {
        if (value == null) {
            return "NULL";
        }
        String text = value.toString();
        return text.matches("-?\\d+") ? text : DatabaseUtils.sqlEscapeString(text);
    }

    /**
     * Loads employees and then meeting types on a worker thread. With ignoreFilters false, each
     * list is filtered by the current choice in the other list. Results go back through a posted
     * swap and message 1, and any exception goes back through message 2.
     */
    private void getData(final Boolean ignoreFilters) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The meeting filter is empty when ignoring filters or when no meeting is
                    // chosen yet.
                    responseData = appApi.get_employees(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), (ignoreFilters ? "" : (meetingDetailSelected != null ? meetingDetailSelected.getMeetingId() : "")), getActivity());

                    final ArrayList<PTEmployee> newEmployeesArray = new ArrayList<PTEmployee>();

                    // Row 0 of each list is a placeholder with an empty id. searchAppointments
                    // rejects a search in which both chosen ids are empty.
                    PTEmployee emptyEmployee = new PTEmployee();
                    emptyEmployee.setName("");
                    emptyEmployee.setEmployeeId("");
                    emptyEmployee.setEmployeePic("");

                    newEmployeesArray.add(emptyEmployee);

                    for (int i = 0; i < responseData.size(); i++) {
                        HashMap<String, String> dictionary = (HashMap<String, String>) responseData.get(i);

                        PTEmployee employee = new PTEmployee();
                        employee.setName(dictionary.get("_value"));
                        employee.setEmployeeId(dictionary.get("_id"));
                        employee.setEmployeePic(dictionary.get("_pic"));

                        newEmployeesArray.add(employee);

                        // A row whose id equals preSelectedEmployeeId becomes the selection.
                        // Because this runs before the meeting-type call, that employee already
                        // filters the meeting types when filters apply.
                        if (dictionary.get("_id").equals(preSelectedEmployeeId)) {
                            employeSelected = employee;
                        }
                    }


                    // Reads employeSelected as left by the loop above, so the employee request
                    // must come first.
                    responseData = appApi.get_meet_types(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), (ignoreFilters ? "" : (employeSelected != null ? employeSelected.getEmployeeId() : "")), getActivity());

                    final ArrayList<PTMeetingDetail> newAppointmentTypesArray = new ArrayList<PTMeetingDetail>();

                    PTMeetingDetail emptyMeeting = new PTMeetingDetail();
                    emptyMeeting.setName("");
                    emptyMeeting.setMeetingId("");

                    newAppointmentTypesArray.add(emptyMeeting);

                    for (int i = 0; i < responseData.size(); i++) {
                        HashMap<String, String> dictionary = (HashMap<String, String>) responseData.get(i);

                        PTMeetingDetail meeting = new PTMeetingDetail();
                        meeting.setName(dictionary.get("_value"));
                        meeting.setMeetingId(dictionary.get("_id"));

                        newAppointmentTypesArray.add(meeting);

                        if (dictionary.get("_id").equals(preSelectedMeetingTypeId)) {
                            meetingDetailSelected = meeting;
                        }
                    }

                    // Close PB
                    ((extendLayouts) getActivity()).closePB();


                    // The new lists are swapped in on the handler's thread. The post is queued
                    // before message 1 on the same queue, so the fill methods always see the new
                    // arrays.
                    handler.post(new Runnable() {
                        public void run() {
                            employeesArray = newEmployeesArray;
                            appointmentTypesArray = newAppointmentTypesArray;
                        }
                    });
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e.getMessage() != null) {
                        Log.e("Error", e.getMessage());
                    }
                    apiError = appHelpers.getSession("menu_label_85", getActivity());
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Binds employeesArray to the employee spinner, restores the current selection by id, and
     * reloads the lists with filters whenever the user picks a different employee.
     */
    private void fillEmployeeCB() {
        Spinner spinnerEmployee = (Spinner) mainLayout.findViewById(R.id.spinnerEmployee);

        // Limit the dropdown height through the spinner's private popup field
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinnerEmployee);
            popupWindow.setHeight(700);
        } catch (NoClassDefFoundError e) {
        } catch (ClassCastException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        spinnerEmployee.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_ATOP);

        Drawable spinnerBackground = ContextCompat.getDrawable(getActivity(), R.drawable.spinner_background);
        spinnerBackground.setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()), PorterDuff.Mode.SRC_ATOP);

        spinnerEmployee.setPopupBackgroundDrawable(spinnerBackground);

        // Defaults to the placeholder row. Matching by id rather than object identity keeps the
        // choice after the list is rebuilt.
        int spinnerPosition = 0;

        if (employeSelected != null) {
            for (int i = 0; i < employeesArray.size(); i++) {
                if (employeesArray.get(i).getEmployeeId().equals(employeSelected.getEmployeeId())) {
                    spinnerPosition = i;

                    break;
                }
            }
        }

        employeeAdapter adapter = new employeeAdapter(getActivity(), employeesArray, spinnerPosition);

        spinnerEmployee.setAdapter(adapter);

        spinnerEmployee.setSelection(spinnerPosition);
        spinnerEmployee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A changed id records the choice and calls getData(false), which rebuilds both
                // spinners through message 1. An equal id does nothing, so re-reporting the same
                // row after a rebuild starts no new load. With no prior choice, row 0 is stored
                // without a reload.
                if (employeSelected != null) {
                    if (!employeSelected.getEmployeeId().equals((((PTEmployee) employeesArray.get(position)).getEmployeeId()))) {
                        selectingObject = "employee";

                        employeSelected = employeesArray.get(position);

                        getData(false);
                    }
                } else {
                    employeSelected = employeesArray.get(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Mirrors fillEmployeeCB for meeting types. It also runs the single automatic search for a
     * preselection once both spinners are filled, since message 1 calls it second.
     */
    private void fillMeetingsCB() {
        Spinner spinnerMeeting = (Spinner) mainLayout.findViewById(R.id.spinnerMeeting);

        // Limit the dropdown height through the spinner's private popup field
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinnerMeeting);
            popupWindow.setHeight(700);
        } catch (NoClassDefFoundError e) {
        } catch (ClassCastException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        spinnerMeeting.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_ATOP);

        Drawable spinnerBackground = ContextCompat.getDrawable(getActivity(), R.drawable.spinner_background);
        spinnerBackground.setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()), PorterDuff.Mode.SRC_ATOP);

        spinnerMeeting.setPopupBackgroundDrawable(spinnerBackground);

        int spinnerPosition = 0;

        // Same id-based lookup as for employees, defaulting to the placeholder row 0.
        if (meetingDetailSelected != null) {
            for (int i = 0; i < appointmentTypesArray.size(); i++) {
                if (appointmentTypesArray.get(i).getMeetingId().equals(meetingDetailSelected.getMeetingId())) {
                    spinnerPosition = i;

                    break;
                }
            }
        }

        meetingAdapter adapter = new meetingAdapter(getActivity(), appointmentTypesArray, spinnerPosition);

        spinnerMeeting.setAdapter(adapter);

        spinnerMeeting.setSelection(spinnerPosition);
        spinnerMeeting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A different meeting type triggers a filtered reload. With no prior choice, the
                // placeholder row 0 is stored.
                if (meetingDetailSelected != null) {
                    if (!meetingDetailSelected.getMeetingId().equals((((PTMeetingDetail) appointmentTypesArray.get(position)).getMeetingId()))) {
                        selectingObject = "meeting";

                        meetingDetailSelected = appointmentTypesArray.get(position);

                        getData(false);
                    }
                } else {
                    meetingDetailSelected = appointmentTypesArray.get(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A passed or default preselection starts one search. Missing choices become the
        // placeholder rows so the search has non-null selections. Both ids are then reset to -1,
        // so later reloads from spinner changes do not search again.
        if (!preSelectedEmployeeId.equals("-1") || !preSelectedMeetingTypeId.equals("-1")) {
            if (employeSelected == null) {
                employeSelected = employeesArray.get(0);
            }
            if (meetingDetailSelected == null) {
                meetingDetailSelected = appointmentTypesArray.get(0);
            }
            searchAppointments();

            preSelectedEmployeeId = "-1";
            preSelectedMeetingTypeId = "-1";
        }
    }

    /**
     * Validates connectivity and the current choices, resets the result list, and fetches slots on
     * a worker thread. Success sends message 5, and failure sends message 0.
     */
    private void searchAppointments() {
        if (!appHelpers.isOnline(getActivity())) {
            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_15", getActivity()), "error");
        } else if (employeSelected.getEmployeeId().isEmpty() && meetingDetailSelected.getMeetingId().isEmpty()) {
            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_328", getActivity()), "error");
        } else {
            // A fromPush value other than 0 skips the dialog for this one search and clears the
            // flag, so later searches show it.
            if (appHelpers.isNullOrEmpty(fromPush) || fromPush.equals("0")) {
                ((extendLayouts) getActivity()).pd = ProgressDialog.show(getActivity(), "", appHelpers.getSession("menu_label_234", getActivity()), true, false);
            } else {
                fromPush = "0";
            }

            // Clearing and notifying empties the visible list while the new request runs.
            responseLevel.clear();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            if (isMainMenu) {
                fillLogo();
            }

            new Thread(new Runnable() {
                public void run() {
                    try {
                        responseLevel = appApi.get_meetings_list(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), employeSelected.getEmployeeId(), meetingDetailSelected.getMeetingId(), selectedDate, getActivity());

                        handler.sendEmptyMessage(5);
                    } catch (Exception e) {
                        if (e.getMessage() != null) {
                            Log.e("Error", e.getMessage());
                        }
                        handler.sendEmptyMessage(0);
                    }

                }
            }).start();

        }
    }

    /**
     * Runs on the handler thread after a search. It shows the error or the rows, and closes the
     * progress indicator in every branch.
     */
    private void searchAppointmentsDo() {
        // No rows closes the progress indicator and leaves the result area as it was.
        if (responseLevel.size() == 0) {
            ((extendLayouts) getActivity()).closePB();
            return;
        }

        // A first row whose employee id is the word error marks a failed search. The result area
        // is hidden and an error toast is shown.
        if (responseLevel.get(0).get("meet_emp_id").equals("error")) {
            resultLayout.setVisibility(View.GONE);

            Toast.makeText(getActivity(), appHelpers.getSession("menu_label_49", getActivity()), Toast.LENGTH_LONG).show();

            ((extendLayouts) getActivity()).closePB();
        } else {
            resultLayout.setVisibility(View.VISIBLE);

            // A new adapter wraps the freshly assigned list. It is handed the details panel and
            // shade so row actions can reveal them.
            adapter = new AppointmentAdapter(getActivity(), responseLevel, R.layout.appointment_selector);
            adapter.appDetais = this.appDetais;
            adapter.overlayShade = this.overlayShade;

            searchResultsList.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            // The progress indicator closes on the list's first pre-draw after the adapter is set,
            // so it stays up until rows are about to draw. The listener removes itself, and
            // returning true lets that draw go ahead.
            searchResultsList.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            try {
                                ((extendLayouts) getActivity()).closePB();

                                searchResultsList.getViewTreeObserver().removeOnPreDrawListener(this);
                            } catch (Exception e) {
                            }

                            return true;
                        }
                    });
        }
    }

    /**
     * Writes the picked date onto the last clicked date button in the country's order. That text
     * change fires the TextWatcher, which starts a search.
     */
    public void btn_date_Select(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The picker month is zero-based like Calendar. With month 2 and day 9, country 1 gets
        // 03/09/year and others get 09/03/year. Locale.ENGLISH keeps the digits ASCII so the later
        // split and parse work.
        int fMonth = month + 1;
        if (userData.country.equals("1")) {
            this.prevDate.setText(String.format(Locale.ENGLISH, "%02d", fMonth) + "/" + String.format(Locale.ENGLISH, "%02d", day) + "/" + year);
        } else {
            this.prevDate.setText(String.format(Locale.ENGLISH, "%02d", day) + "/" + String.format(Locale.ENGLISH, "%02d", fMonth) + "/" + year);
        }
    }

    /**
     * Handles a successful booking. The details panel closes and a confirmation toast is shown,
     * then the meeting is written to the device calendar if the checkbox asks for it and both
     * calendar permissions are held.
     */
    private void addToLocalCalendar() {
        boolean saveLocal = this.checkBoxSaveLocal.isChecked();

        overlayShade.setVisibility(View.GONE);
        appDetais.setVisibility(View.GONE);

        Toast.makeText(getActivity(), appHelpers.getSession("menu_label_225", getActivity()), Toast.LENGTH_LONG).show();

        if (saveLocal) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {

                addToLocalCalendarDo();
            } else {
                // Permission is not granted
                requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 2);
            }
        } else {
            ((extendLayouts) getActivity()).globalResult = 1;

            if (!isMainMenu) {
                ((extendLayouts) getActivity()).globalGoBack(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Restores the top menu buttons that onCreateView may have hidden.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        showTopMenuButtons();
    }

    /**
     * Pauses either inherited web view through a reflective call to WebView.onPause. Failures are
     * only logged, and super.onPause still runs.
     */
    @Override
    public void onPause() {
        if (webView != null) {
            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webView, (Object[]) null);

            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }

        if (webViewAudio != null) {
            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webViewAudio, (Object[]) null);

            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }

        super.onPause();
    }

    /**
     * The picker callback is forwarded to btn_date_Select.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month,
                          int day) {
        btn_date_Select(datePickerDialog, year, month, day);
    }

    /**
     * Required by TimePickerDialog.OnTimeSetListener. This class never opens a time picker.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

    }

    /**
     * Holds the fragment weakly, so queued messages do not keep it alive. Messages that arrive
     * after it is collected or detached from its activity are dropped.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<Add_Event_Fragment> myClassWeakReference;

        public mainHandler(Add_Event_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Add_Event_Fragment myClass = myClassWeakReference.get();

            if (myClass != null && myClass.getActivity() != null) {

                // Search failure. The progress indicator closes and a generic error is shown.
                // Outside main menu mode the screen also goes back.
                if (msg.what == 0) {
                    ((extendLayouts) myClass.getActivity()).closePB();

                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_85", myClass.activity), "error");

                    if (!myClass.isMainMenu) {
                        ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                    }
                }

                // Employee spinner first, then meetings, since fillMeetingsCB runs the
                // preselection search that needs both selections.
                if (msg.what == 1) {
                    myClass.fillEmployeeCB();
                    myClass.fillMeetingsCB();
                }

                if (msg.what == 2) {
                    ((extendLayouts) myClass.getActivity()).closePB();
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error", false);
                }

                if (msg.what == 5) {
                    myClass.searchAppointmentsDo();
                }

                // Booking result. Null means an IO failure. A non-zero code shows the label named
                // by the response's localized_no, so 412 would load menu_label_412. Code 0
                // continues to addToLocalCalendar.
                if (msg.what == 6) {
                    ((extendLayouts) myClass.getActivity()).closePB();

                    if (myClass.newEventRsponse == null) {
                        appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_85", myClass.activity), "error", false);
                    } else if (!myClass.newEventRsponse.get("code").toString().equals("0")) {
                        appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_" + myClass.newEventRsponse.get("localized_no").toString(), myClass.activity), "error", false);
                    } else {
                        myClass.addToLocalCalendar();
                    }
                }

                super.handleMessage(msg);
            }
        }
    }
}
