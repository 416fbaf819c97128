/*
 * Builds and saves a customer registration form whose fields come from the business's field
 * definitions, and adds phone-number verification and profile-image picking. onCreateView sets up
 * shared state and calls startCustomers, which looks up the customer's local row, chooses insert
 * or update mode and calls add_formField once per field definition. Each field view carries a
 * ViewHolder tag, which saveCustomer later reads back to validate the input and build SQL for
 * tbl_Customers. Worker threads for the server calls report back through mainHandler message
 * codes. Those codes drive the two-step phone verification and close the screen after a successful
 * save.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.spinnerAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizRegistrationFieldsData;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import user.userData;

/**
 * Implements both picker callbacks because the date dialog is built with this fragment as its
 * listener; only the date callback does any work.
 */
public class Registration_Fragment extends extendBaseFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult and
     * setCustomerImage. selectImage issues PICK_IMAGE below API 19 and
     * GALLERY_KITKAT_INTENT_CALLED from 19 up; the camera code takes its URI from the activity
     * rather than from the result intent.
     */
    public static final int PICK_IMAGE = 3;
    public static final int PICK_Camera_IMAGE = 4;
    public static final int GALLERY_KITKAT_INTENT_CALLED = 7;
    /**
     * Container for the inflated field views; saveCustomer and the country listener walk its
     * children in order and read each child's ViewHolder tag.
     */
    LinearLayout customerFieldsList;
    /**
     * Cursor over this customer's local row, opened in startCustomers and read by add_formField
     * while prefilling in update mode; it is closed once every field is built, so no later code
     * may read from it.
     */
    Cursor customerRow;
    /**
     * Either "insert" or "update"; switched to "update" when the customer row exists, and it
     * decides both the prefilling of fields and whether saveCustomer runs an UPDATE or an INSERT.
     */
    String customerState = "insert";
    /**
     * Image chosen through setCustomerImage; when non-null, saveCustomer writes it to local
     * storage as user_<id>.png and also passes it to the server call.
     */
    public Bitmap cutomersBitmap = null;
    /**
     * Maps each field's database column name to the value entered, rebuilt on every saveCustomer
     * call and handed to appApi.set_customer on the worker thread.
     */
    HashMap<String, String> spiFields;
    /**
     * These phone widgets are assigned only when a field with db name cust_phone1 is built;
     * setValidLine, afterValidation and afterValidationCode dereference them, so they depend on
     * that field being in the form.
     */
    private TextView verifyPhoneButton;
    private ImageView icon;
    private TextView validText;
    private EditText phoneEditField;
    /**
     * Created in onCreateView and used by worker threads to get results back onto the main thread.
     */
    private mainHandler handler;

    /**
     * Date view whose picker is open; the date click listener sets it before showing the dialog,
     * and btn_date_Select writes the chosen date back into it.
     */
    public TextView prevDate=null;
    public final String DATEPICKER_TAG = "datepicker";

    public Registration_Fragment() {
    }

    /**
     * Assigns mainLayout, activity, myInflater, imageLoader and handler before startCustomers
     * runs, because building the form and saving both use them. The arguments bundle must be
     * present; without a cust_id entry, customerID is left for startCustomers to default.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View main_frame = inflater.inflate(R.layout.customers, container, false);
        mainLayout = main_frame;
        activity = (Activity) main_frame.getContext();
        myInflater=inflater;
        imageLoader = new myImageLoader(activity);
        handler = new mainHandler(this);

        fillBundele();

        Bundle localBundle = this.getArguments();
        if (localBundle.getString("cust_id") != null) {
            customerID = localBundle.getString("cust_id");
        }

        showNested(false);
        hideAppBar();

        startCustomers();
        return main_frame;
    }

    /**
     * Themes the save button, opens the customer's row, picks insert or update mode and then
     * builds one field view per definition. The mode must be set before the field loop, because
     * add_formField prefills from customerRow only in update mode.
     */
    public void startCustomers() {

        setMainLabel(biz_mod_mod_name);

        // Without an explicit customer id the device id becomes the key, so the same device always
        // edits the same row.
        if (customerID == null) {
            customerID = userData.deviceID;
        }

        TextView okButton =  (TextView) mainLayout.findViewById(R.id.btn_ok);
        GradientDrawable bgShape = (GradientDrawable)  okButton.getBackground();
        bgShape.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        okButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));

        LinearLayout saveLayout = (LinearLayout) mainLayout.findViewById(R.id.saveLayout);
        saveLayout.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

        // Admin users get no save bar, so they can view the form but have no way to call
        // saveCustomer from it.
        if (BizInfo.BizProperty.get_is_admin())
            saveLayout.setVisibility(View.GONE);

        db = new dbUtils(getActivity());
        // The customer id is embedded inside quotes, so sqlText doubles any single quote in it;
        // for example an id of ab'c becomes ab''c in the query.
        customerRow = db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), sqlText(customerID)));

        // Any matching row switches the form into update mode and changes the button label; with
        // no row the form stays in insert mode.
        if (customerRow.getCount() > 0) {
            customerState = "update";
            okButton.setText(appHelpers.getSession("menu_label_177", getActivity()));

        } else {
            okButton.setText(appHelpers.getSession("menu_label_10", getActivity()));
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveCustomer();
            }
        });

        customerFieldsList = (LinearLayout) mainLayout.findViewById(R.id.listBtnFields);

        // Fields are added in list order, and saveCustomer reads them back in that same order, so
        // a country field placed before the state field lets the state check see the chosen
        // country.
        ArrayList<BizRegistrationFieldsData> fieldsList = BizInfo.BizProperty.get_biz_fields();

        int numberOfFields = fieldsList.size();
        for (int i = 0; i < numberOfFields; i++) {
            BizRegistrationFieldsData bizReg = fieldsList.get(i);
            add_formField(bizReg);
        }
        // Closed only after every add_formField call has finished reading from it.
        customerRow.close();

        ((extendLayouts) getActivity()).closePB();
    }

    /**
     * Inflates the layout for one field definition, fills a ViewHolder from it, applies theme
     * colours, prefills from customerRow in update mode, wires the type-specific behaviour and
     * appends the view to customerFieldsList with the holder as its tag.
     */
    private void add_formField( BizRegistrationFieldsData bizReg)
    {

            String cfi_type = "";
            // A failure reading the type is logged and leaves cfi_type empty rather than stopping
            // the form build.
            try {
                cfi_type = bizReg.getF_type().trim();
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error",e.getMessage());
                }
            }
            View vi = null;
            if (appHelpers.getSession("appDir",getActivity()).equals("rtl")) {
                    // The layout is looked up by name, customer_ followed by the field type; for
                    // example a field of type date inflates the layout named customer_date.
                    int resourceId = getActivity().getResources().getIdentifier(String.format("customer_%s", cfi_type), "layout", getActivity().getPackageName());
                    vi = myInflater.inflate(resourceId, null);
            }
            else
            {
                int resourceId = getActivity().getResources().getIdentifier(String.format("customer_%s", cfi_type), "layout", getActivity().getPackageName());
                vi = myInflater.inflate(resourceId, null);
            }
            ViewHolder holder = new ViewHolder();

            // findViewById returns null for any widget the chosen layout lacks, so each type
            // branch below touches only the widgets its own layout provides.
            holder.textBox = (EditText) vi.findViewById(R.id.textBox);
            holder.textLabel = (TextView) vi.findViewById(R.id.textLabel);
            holder.textReq = (TextView) vi.findViewById(R.id.textReq);
            holder.dateBox =  (TextView) vi.findViewById(R.id.dateBox);
            holder.spinnerBox = (Spinner) vi.findViewById(R.id.spinnerBox);
            holder.radioGroupBox = (RadioGroup) vi.findViewById(R.id.radioGroupBox);
            holder.imgBox = (ImageView) vi.findViewById(R.id.imgBox);
            holder.pencil = (ImageView) vi.findViewById(R.id.pencil);

            // These trimmed values are what saveCustomer and the country listener compare against
            // ("1" for required, "5" for state, "7" for country, "13" for email).
            try {
                holder.fid = bizReg.getF_id().trim();
                holder.ftype = bizReg.getF_type().trim();
                holder.freq = bizReg.getF_req().trim();
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error",e.getMessage());
                }
            }

            // Each helper creates its own dbUtils and stores it in the shared db field, which
            // later queries then use.
            db = new dbUtils(getActivity());

            // The asterisk is shown only when the definition marks the field as required with "1".
            if (holder.textReq != null) {
                if (bizReg.getF_req().equals("1")) {
                    holder.textReq.setText("*");
                    holder.textReq.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                }
            }

            if (holder.textLabel != null) {
                holder.textLabel.setText(bizReg.getF_label());
                // f_db_name is stored only when the layout has a label, and every later prefill
                // and save step uses it as the column name.
                holder.f_db_name = bizReg.getF_db_name();
                holder.textLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            }

            // Image field: in update mode it shows the stored picture, and it lets non-admin users
            // open the picker from either the wrapper or the pencil icon.
            if (holder.ftype.equals("image")) {

                if (customerState.equals("update")) {
                    // The stored path has talnonor-thumbs replaced by talnonor before the URL is
                    // built, so the full-size file is requested; it is shown at 200 by 200, with
                    // the avatar drawable as the fallback.
                    if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex(holder.f_db_name)))) {
                        try {
                            imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/%s/%s", appHelpers.getSession("themeUrl", getActivity()), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerRow.getString(customerRow.getColumnIndex(holder.f_db_name)).replace("talnonor-thumbs", "talnonor")), customerRow.getString(customerRow.getColumnIndex(holder.f_db_name)).replace("talnonor-thumbs", "talnonor")), getActivity(), holder.imgBox, String.format("customers/%s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 200, 200, R.drawable.avatar);
                        }
                        catch (Exception e) {
                            if (e.getMessage() != null) {
                                Log.e("error",e.getMessage());
                            }
                        }
                    }
                }

                ((extendLayouts) getActivity()).globalCustomerImage = holder.imgBox;
                // The activity keeps a reference to this ImageView (globalCustomerImage), which
                // setCustomerImage later draws the picked image into.
                RelativeLayout floatingWrapper = (RelativeLayout) vi.findViewById(R.id.floatingWrapper);
                if (BizInfo.BizProperty.get_is_admin())
                    floatingWrapper.setVisibility(View.GONE);
                RelativeLayout imgCustLayout = (RelativeLayout) vi.findViewById(R.id.imgCustLayout);
                imgCustLayout.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                // a new customer has no row yet to greet by name
                if (holder.textLabel != null && customerState.equals("update")) {
                    // The label shows a greeting followed by the stored first name, replacing the
                    // field label.
                    String helloText = String.format("%s %s", appHelpers.getSession("menu_label_232", activity), customerRow.getString(customerRow.getColumnIndex("cust_first_name")));
                    holder.textLabel.setText(helloText);
                    holder.textLabel.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
                }
                String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();
                LinearLayout  pencilColor =  (LinearLayout) vi.findViewById(R.id.pencilColor);
                if (pencilColor != null) {
                    GradientDrawable bgShape = (GradientDrawable)  pencilColor.getBackground();
                    bgShape.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                }
                // The pencil icon is a themed SVG, tinted with the header colour and drawn at 55
                // by 70.
                imageLoader.DisplaySVG(String.format("%s/templates/%s/pencil.svg", appHelpers.getSession("themeUrl",activity), themeName), "pencil.svg", holder.pencil, String.format("theme/%s", themeName),appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 55, 70);
                    RelativeLayout imgWrapper = (RelativeLayout) vi.findViewById(R.id.imgWrapper);
                if (imgWrapper != null) {
                    // The wrapper and the pencil both call selectImage, which does nothing for
                    // admins.
                    imgWrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectImage();
                        }
                    });
                }
                holder.pencil.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectImage();
                    }
                });

            }

            // Name, email and phone text fields share prefilling and colouring; the phone column
            // cust_phone1 gets the extra verification widgets below.
            if (holder.ftype.equals("textfieldname") || holder.ftype.equals("textfieldemail") || holder.ftype.equals("textfieldphone")) {
                if (customerState.equals("update")) {
                    holder.textBox.setText(customerRow.getString(customerRow.getColumnIndex(holder.f_db_name)));
                    // For admins, a non-empty email or phone gets an underlined label whose tag
                    // holds the stored value.
                    if (BizInfo.BizProperty.get_is_admin() && (holder.ftype.equals("textfieldemail") || holder.ftype.equals("textfieldphone"))) {
                        if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex(holder.f_db_name)))) {
                            holder.textLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                            holder.textLabel.setPaintFlags(holder.textLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            holder.textLabel.setTag(customerRow.getString(customerRow.getColumnIndex(holder.f_db_name)));
                        }
                    }
                }
                holder.textBox.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                holder.textBox.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);

                // The phone box cannot be edited directly; it always shows the session's
                // tempPhoneNumber, which overwrites any value prefilled from the row, and it
                // changes only through the verification overlay.
                if (holder.f_db_name.equals("cust_phone1")) {
                    phoneEditField = holder.textBox;
                    holder.textBox.setEnabled(false);
                    holder.textBox.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    holder.textBox.setText(appHelpers.getSession("tempPhoneNumber", getActivity()));
                    validText =  (TextView) vi.findViewById(R.id.validText);
                    vi.findViewById(R.id.validatePhoneWrapper).setVisibility(View.VISIBLE);
                    verifyPhoneButton = (TextView) vi.findViewById(R.id.verifyPhoneButton);
                    verifyPhoneButton.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
                    icon = (ImageView) vi.findViewById(R.id.validIcon);
                    GradientDrawable searchBackground = (GradientDrawable) verifyPhoneButton.getBackground();
                    searchBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                    // Opens the credentials overlay on top of container_main at step 1 (phone
                    // entry); afterValidation moves it to step 2 (code entry).
                    verifyPhoneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Resets the flow to step 1 each time the overlay opens, even if an
                            // earlier attempt reached step 2.
                            credentialsStep = 1;

                            container_main = (RelativeLayout) getActivity().findViewById(R.id.container_main);
                            if (container_main != null) {
                                /*The view that we want to display*/
                                credentials = myInflater.inflate(R.layout.credentials, myContainer, false);
                                ((extendLayouts) getActivity()).credentialsOpen = true;
                                // The overlay is shared with other screens, so its unrelated
                                // sections are hidden here and its buttons are moved down.
                                credentials.findViewById(R.id.textDetailsEvents).setVisibility(View.GONE);
                                credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);
                                credentials.findViewById(R.id.buttonsWrapper).setPadding(0, 40, 0, 0);
                                final TextView textSentToPhone = (TextView) credentials.findViewById(R.id.textSentToPhone);
                                textSentToPhone.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                                TextView texTypePhoneLabel = (TextView) credentials.findViewById(R.id.texTypePhoneLabel);
                                texTypePhoneLabel.setText(appHelpers.getSession("menu_label_408", getActivity()));
                                texTypePhoneLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                                texTypePhoneLabel.setPadding(0, 0, 0, 40);

                                TextView btn_not_now = (TextView) credentials.findViewById(R.id.btn_not_now);
                                btn_not_now.setText(appHelpers.getSession("menu_label_409", getActivity()));
                                btn_not_now.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                                GradientDrawable searchBackground = (GradientDrawable) btn_not_now.getBackground();
                                searchBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

                                // Closing the overlay without verifying removes it and clears the
                                // activity's credentialsOpen flag.
                                btn_not_now.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        container_main.removeView(credentials);
                                        ((extendLayouts) getActivity()).credentialsOpen = false;
                                    }
                                });

                                final TextView verifyButton = (TextView) credentials.findViewById(R.id.verifyButton);
                                verifyButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
                                verifyButton.setText(appHelpers.getSession("menu_label_410", getActivity()));
                                GradientDrawable searchBackground1 = (GradientDrawable) verifyButton.getBackground();
                                searchBackground1.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
                                TextView textSentLabel = (TextView) credentials.findViewById(R.id.textSentLabel);
                                textSentLabel.setText(appHelpers.getSession("menu_label_413", getActivity()));
                                textSentLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                                final EditText editPhone = (EditText) credentials.findViewById(R.id.editPhone);
                                editPhone.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                                editPhone.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
                                editPhone.setHint("+XXXXXXXXXXXX");
                                editPhone.setHintTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "33"));
                                // One button serves both steps. credentialsStep only changes in
                                // afterValidation, after the worker thread has finished, so a
                                // single click never runs both the step 1 and step 2 branches.
                                verifyButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {


                                        appHelpers.closeKeyboard(activity.getSystemService(Context.INPUT_METHOD_SERVICE), editPhone.getWindowToken());

                                        if (appHelpers.isOnline(activity)) {

                                            if (credentialsStep == 1) {
                                                phone = editPhone.getText().toString();

                                                // The number is checked locally before any request;
                                                // a number that fails appHelpers.checkPhone shows a
                                                // toast and sends nothing.
                                                if (!appHelpers.checkPhone(phone)) {
                                                    Toast.makeText(getActivity(), appHelpers.getSession("menu_label_254", getActivity()), Toast.LENGTH_LONG).show();
                                                } else {
                                                    // Stores the number as tempPhoneNumber before the
                                                    // request, so afterValidation and later setValidLine
                                                    // checks compare against the number that was just
                                                    // submitted.
                                                    appHelpers.setSession("tempPhoneNumber", phone, getActivity());
                                                    textSentToPhone.setText(phone);
                                                    new Thread(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                // On success, message 2 makes the handler call
                                                                // afterValidation; any exception instead sets
                                                                // apiError and sends message 0, which shows the
                                                                // error.
                                                                appApi.validate_phone_number(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),phone,activity);
                                                                handler.sendEmptyMessage(2);
                                                            }
                                                            catch (Exception e) {
                                                                if (e.getMessage() != null) {
                                                                    Log.e("error",e.getMessage());
                                                                }
                                                                apiError = appHelpers.getSession("menu_label_85", activity);
                                                                handler.sendEmptyMessage(0);
                                                            }
                                                        }
                                                    }).start();
                                                }
                                            }
                                            if (credentialsStep == 2) {

                                                new Thread(new Runnable() {
                                                    public void run() {
                                                        // At step 2 the same edit box holds the code, which
                                                        // is read on the worker thread.
                                                        String code = editPhone.getText().toString();
                                                        try {
                                                            responseValidation = appApi.validate_phone_code(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),code,activity);
                                                            // Only a "1" response reloads the business info and
                                                            // customer data before message 3 is sent; message 3
                                                            // is sent for any response, and afterValidationCode
                                                            // then treats "0" as a wrong code.
                                                            if (responseValidation.equals("1")) {
                                                                bi = new BizInfo(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),activity);
                                                                ArrayList<HashMap<String, Object>> responseLevel = appApi.get_customers(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),"1",activity);
                                                                bi.fillDataCustomers(responseLevel,activity);
                                                            }
                                                            handler.sendEmptyMessage(3);
                                                        }
                                                        catch (Exception e) {
                                                            if (e.getMessage() != null) {
                                                                Log.e("error",e.getMessage());
                                                            }
                                                            apiError = appHelpers.getSession("menu_label_85", activity);
                                                            handler.sendEmptyMessage(0);
                                                        }
                                                    }
                                                }).start();

                                            }

                                        } else {
                                            // When offline, no request is made and only the
                                            // connection message is shown.
                                            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_15", activity), "error");
                                        }
                                    }
                                });

                                /*Finally displaying the view*/
                                container_main.addView(credentials);
                            }
                        }
                    });


                    // The initial mark is valid only when the row is in update mode, has a phone
                    // value and that value equals the session's tempPhoneNumber; every other case
                    // shows the unverified state.
                    if (!appHelpers.getSession("tempPhoneNumber", getActivity()).equals("")) {
                        if (customerState.equals("update") && customerRow.getString(customerRow.getColumnIndex(holder.f_db_name)) != null) {
                            if (customerRow.getString(customerRow.getColumnIndex(holder.f_db_name)).equals(appHelpers.getSession("tempPhoneNumber", getActivity())))
                                setValidLine(true);
                            else
                                setValidLine(false);
                        }
                        else
                        {
                            setValidLine(false);
                        }
                    } else {
                        setValidLine(false);
                    }

                }
            }


            // Date field: clicking opens a date picker seeded with the current text, or with
            // today's date when the text contains no slash.
            if (holder.ftype.equals("date")) {

                if (customerState.equals("update")) {
                    holder.dateBox.setText(customerRow.getString(customerRow.getColumnIndex(holder.f_db_name)));
                }

                holder.dateBox.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                holder.dateBox.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
                holder.dateBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        prevDate = (TextView) v;

                        String qureDta;

                        // Text containing a slash is taken as a stored date; otherwise today's
                        // date string from appHelpers is parsed instead.
                        if (prevDate.getText().toString().contains("/"))
                            qureDta = prevDate.getText().toString();
                        else
                            qureDta = appHelpers.getDateFromTimestamp(System.currentTimeMillis() / 1000);

                        Calendar calendar = Calendar.getInstance();
                        int pYear = calendar.get(Calendar.YEAR);
                        int pMonth = calendar.get(Calendar.MONTH);
                        int pDay = calendar.get(Calendar.DAY_OF_MONTH);
                        if (!appHelpers.isNullOrEmpty(qureDta)) {
                            String[] dateParts = qureDta.split("/");
                            // When country is "1" the text is read as month/day/year, otherwise as
                            // day/month/year. For example 03/07/1990 gives March 7 in the first
                            // case and July 3 in the second; the month is reduced by one because
                            // Calendar months start at zero.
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
                        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(Registration_Fragment.this, pYear, pMonth, pDay, true);
                        datePickerDialog.setVibrate(true);
                        // Years outside 1930 to 2028 cannot be picked.
                        datePickerDialog.setYearRange(1930, 2028);
                        datePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_TAG);
                    }
                });
            }

            if (holder.ftype.equals("radiobox")) {

                // The field with id "1" gets its two option labels from session strings
                // menu_label_104 and menu_label_105, and on Lollipop and later a themed button
                // tint.
                if (bizReg.getF_id().equals("1")) {
                    RadioButton rb1 = (RadioButton) holder.radioGroupBox.getChildAt(0);
                    rb1.setText(appHelpers.getSession("menu_label_104", getActivity()));
                    rb1.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        rb1.setButtonTintList(ColorStateList.valueOf(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3())));

                    RadioButton rb2 = (RadioButton) holder.radioGroupBox.getChildAt(1);
                    rb2.setText(appHelpers.getSession("menu_label_105", getActivity()));
                    rb2.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        rb2.setButtonTintList(ColorStateList.valueOf(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3())));

                }

                // The stored value is the index of the checked child button, so a stored "1"
                // checks the second button; this matches how saveCustomer writes it back with
                // indexOfChild.
                if (customerState.equals("update")) {
                    String rbtID = customerRow.getString(customerRow.getColumnIndex(holder.f_db_name));
                    if (!appHelpers.isNullOrEmpty(rbtID)) {
                        int realID = Integer.parseInt(rbtID);
                        RadioButton rb1 = (RadioButton) holder.radioGroupBox.getChildAt(realID);
                        rb1.setChecked(true);
                    }

                }
            }

            if (holder.ftype.equals("combobox")) {

                // Country and state start at 0, the id of the blank placeholder row, unless update
                // mode reads the stored ids from the cust_country and cust_state columns.
                int pCountry = 0;
                int pState = 0;

                if (customerState.equals("update")) {
                    pCountry = customerRow.getInt(customerRow.getColumnIndex("cust_country"));
                    pState = customerRow.getInt(customerRow.getColumnIndex("cust_state"));
                }

                // Field id "7" is the country spinner; it also gets the saved state id, so that
                // choosing country "1" again can restore that state.
                if (bizReg.getF_id().equals("7")) {
                    fillCountry(pState, pCountry, holder.spinnerBox);
                }
                if (bizReg.getF_id().equals("5")) {
                    if (holder.textReq != null) {
                        // The state field's asterisk is cleared for any country other than "1",
                        // because the state list is only offered for that country.
                        if (pCountry != 1) {
                            holder.textReq.setText("");
                        }
                    }
                    fillState(pState, String.valueOf(pCountry), holder.spinnerBox);
                }
            }

            // The holder is stored as the view's tag so saveCustomer and the country listener can
            // recover each field's widgets and metadata from customerFieldsList.
            vi.setTag(holder);
            customerFieldsList.addView(vi);
    }

    /**
     * Switches the phone field's status line between verified (green text, done icon, the
     * menu_label_265 button text) and unverified (yellow text, error icon, the verify label). It
     * needs validText, verifyPhoneButton and icon, which only the cust_phone1 field sets.
     */
    private void setValidLine(boolean valid)
    {
        if (valid) {
            validText.setText(appHelpers.getSession("menu_label_419", getActivity()));
            validText.setTextColor(Color.parseColor("#4cc600"));
            verifyPhoneButton.setText(appHelpers.getSession("menu_label_265", getActivity()));
            imageLoader.DisplaySVG(String.format("%s/templates/%s/done.svg", appHelpers.getSession("themeUrl",activity),BizInfo.BizProperty.themeObject.getBiz_theme_name()), "done.svg", icon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()),"#4cc600", 36, 36);
        } else {
            validText.setText(appHelpers.getSession("menu_label_418", getActivity()));
            validText.setTextColor(Color.parseColor("#ffe100"));
            verifyPhoneButton.setText(appHelpers.getSession("menu_label_410", getActivity()));
            imageLoader.DisplaySVG(String.format("%s/templates/%s/error.svg", appHelpers.getSession("themeUrl",activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "error.svg", icon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()),"#ffe100", 36, 36);
        }

    }


    /**
     * Admins cannot change the image. Below API 19 a chooser for ACTION_GET_CONTENT is opened with
     * PICK_IMAGE; from API 19 up, ACTION_OPEN_DOCUMENT is used with GALLERY_KITKAT_INTENT_CALLED
     * so that setCustomerImage can keep a persistable grant.
     */
    private void selectImage() {
        if (!BizInfo.BizProperty.get_is_admin()) {

            if (Build.VERSION.SDK_INT < 19) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE);
            }
            else {

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
            }
        }
    }


 	/**
 	 * Fills the country spinner from the local Country table, selects settingsCountryID and
 	 * refreshes the state spinner whenever the country changes.
 	 */
 	private void fillCountry(int pStateID,int settingsCountryID,Spinner spCountry) {

        db = new dbUtils(getActivity());
        // The first SELECT yields one blank row with id 0 (the country_id = 1 filter only supplies
        // a single source row); the union adds every country, and sorting by name puts the empty
        // name first, so the placeholder is the top entry.
        String SQL = "SELECT 0 AS _id,'' AS _value FROM Country where country_id = 1  union SELECT country_id AS _id,country_name AS _value FROM Country order by country_name";
        Cursor dt = db.dbGetRows(SQL);

        ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map;

        // Each cursor row becomes a map with _id and _value keys; only _value is bound to the text
        // view.
        if (dt != null && dt.moveToFirst()) {
            do {
                map = new HashMap<String, String>();
                map.put("_id", dt.getString(0));
                map.put("_value", dt.getString(1));
                MyArrList.add(map);
            } while (dt.moveToNext());
        }

        spinnerAdapter adapter = new spinnerAdapter(getActivity(), MyArrList, R.layout.custom_spinner_item_text, new String[]{"_value"}, new int[]{R.id.text1}, false);
        spCountry.setAdapter(adapter);
        spCountry.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_ATOP);
        // The position is computed from the cursor before it is closed, because cbPosition reads
        // the same cursor.
        int spinnerPosition = appHelpers.cbPosition(dt, String.valueOf(settingsCountryID));
        if (dt != null) {
            dt.close();
        }
        spCountry.setSelection(spinnerPosition);

        // Touching the spinner hides the keyboard; returning false leaves the touch unconsumed, so
        // the spinner still opens.
        spCountry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });

        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // The selected row view's tag is read as the country id, the same tag saveCustomer
            // reads. The listener finds the state field (id "5") among the form's children,
            // updates its required asterisk and reloads its list for the new country.
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long pID) {

                boolean haveState = false;
                Spinner spState = null;
                String id = view.getTag().toString();
                for (int i = 0; i < customerFieldsList.getChildCount(); i++) {
                    View child = customerFieldsList.getChildAt(i);
                    ViewHolder holder = (ViewHolder) child.getTag();
                    if (holder.fid.equals("5")) {
                        haveState = true;
                        LinearLayout oneField = (LinearLayout) child;
                        if (appHelpers.getSession("appDir",getActivity()).equals("rtl")) {
                            // The state spinner is taken as the second child of the field's
                            // layout, in either text direction.
                            spState = (Spinner) oneField.getChildAt(1);
                        } else {
                            spState = (Spinner) oneField.getChildAt(1);
                        }
                        // Any country except "1" clears the asterisk; for country "1" it returns
                        // only if the definition marks the state as required.
                        if (!id.equals("1")) {
                            holder.textReq.setText("");
                        } else {
                            if (holder.freq.equals("1")) {
                                holder.textReq.setText("*");
                            }
                        }
                    }

                }
                // Switching to another country resets the state to the placeholder (id 0); for
                // country "1" the state id passed to fillCountry is selected again.
                if (haveState) {
                    if (!id.equals("1")) {
                        fillState(0, id, spState);
                    }
                    else {
                        fillState(pStateID, id, spState);
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Fills the state spinner. For country "1" it offers the blank placeholder plus every state
     * sorted by name; for any other country it offers only the placeholder and disables the
     * spinner.
     */
    private void fillState(int settingsStateID,String settingsCountryID,Spinner spState) {

        db = new dbUtils(getActivity());
        String SQL = "SELECT 0 AS _id,'' AS _value FROM state where state_id = 1  union SELECT state_id AS _id,state_name AS _value FROM state order by state_name";

        if (!settingsCountryID.equals("1")) {
            SQL = "SELECT 0 AS _id,'' AS _value FROM state where state_id = 1";
            spState.setEnabled(false);
        }
        else {
            spState.setEnabled(true);
        }

        Cursor dt = db.dbGetRows(SQL);

        ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map;

        if (dt != null && dt.moveToFirst()) {
            do {
                map = new HashMap<String, String>();
                map.put("_id", dt.getString(0));
                map.put("_value", dt.getString(1));
                MyArrList.add(map);
            } while (dt.moveToNext());
        }

        spinnerAdapter adapter = new spinnerAdapter(getActivity(), MyArrList, R.layout.custom_spinner_item_text, new String[]{"_value"}, new int[]{R.id.text1}, false);
        spState.setAdapter(adapter);
        spState.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_ATOP);
        int spinnerPosition = appHelpers.cbPosition(dt, String.valueOf(settingsStateID));
        if (dt != null) {
            dt.close();
        }
        spState.setSelection(spinnerPosition);

        spState.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });
    }

    /**
     * Validates each field in form order, stopping at the first failure with a message and focus
     * on that field. It then writes the row locally (UPDATE or INSERT), stores any picked image
     * and sends the data to the server on a worker thread, whose result comes back as handler
     * message 16 or 0.
     */
    public void saveCustomer() {

        if (appHelpers.isOnline(getActivity())) {

            String fValue = "";
            String fLabel = "";
            String fCountry = "0";
            String errorMess = "";

            ArrayList<String> updateSQL = new ArrayList<String>();
            ArrayList<String> insertFields = new ArrayList<String>();
            ArrayList<String> insertVal = new ArrayList<String>();
            spiFields = new HashMap<String, String>();

            db = new dbUtils(getActivity());

            // fValue and errorMess are reset per field, so a field whose type matches no branch
            // reaches the checks below with an empty value.
            for (int i = 0; i < customerFieldsList.getChildCount(); i++) {

                View child = customerFieldsList.getChildAt(i);
                fValue = "";
                errorMess = "";

                ViewHolder holder = (ViewHolder) child.getTag();

                fLabel = holder.textLabel.getText().toString().trim();

                if (holder.ftype.equals("textfieldname") || holder.ftype.equals("textfieldemail") || holder.ftype.equals("textfieldphone")) {
                    fValue = holder.textBox.getText().toString().trim();
                    errorMess = appHelpers.getSession("menu_label_102", getActivity()).replace("#fname#", fLabel);
                    // Text values are quoted with single quotes doubled for SQL, while spiFields
                    // keeps the raw trimmed text for the server.
                    updateSQL.add(String.format("%s='%s'", holder.f_db_name, fValue.replace("'", "''")));
                    insertFields.add(holder.f_db_name);
                    insertVal.add(String.format("'%s'", fValue.replace("'", "''")));
                    spiFields.put(holder.f_db_name, fValue);
                }

                if (holder.ftype.equals("radiobox")) {
                    int selectedId = holder.radioGroupBox.getCheckedRadioButtonId();
                    // The checked button's index becomes the value; with nothing checked
                    // indexOfChild returns -1, which becomes empty so the required check can
                    // reject it.
                    fValue = Integer.toString(holder.radioGroupBox.indexOfChild(holder.radioGroupBox.findViewById(selectedId)));
                    if (fValue.equals("-1")) {
                        fValue = "";
                    }
                    errorMess = appHelpers.getSession("menu_label_103", getActivity()).replace("#fname#", fLabel);
                    updateSQL.add(String.format("%s='%s'", holder.f_db_name, fValue));
                    insertFields.add(holder.f_db_name);
                    insertVal.add(String.format("'%s'", fValue));
                    spiFields.put(holder.f_db_name, fValue);
                }

                if (holder.ftype.equals("date")) {
                    fValue = holder.dateBox.getText().toString().trim();
                    errorMess = appHelpers.getSession("menu_label_102", getActivity()).replace("#fname#", fLabel);
                    updateSQL.add(String.format("%s='%s'", holder.f_db_name, fValue));
                    insertFields.add(holder.f_db_name);
                    insertVal.add(String.format("'%s'", fValue));
                    spiFields.put(holder.f_db_name, fValue);
                }

                if (holder.ftype.equals("combobox")) {
                    // The spinner's selected view tag holds the id, which goes into the SQL
                    // unquoted. The conversions below change only the value used for validation:
                    // SQL and spiFields already hold the raw id.
                    fValue = holder.spinnerBox.getSelectedView().getTag().toString();
                    updateSQL.add(String.format("%s=%s", holder.f_db_name, fValue));
                    insertFields.add(holder.f_db_name);
                    insertVal.add(String.format("%s", fValue));
                    spiFields.put(holder.f_db_name, fValue);
                    // Example: with country 5 chosen, the state spinner sits on its placeholder id
                    // 0, so fValue becomes empty. The country is not "1", so fValue is set to "0",
                    // which is non-empty and passes the required check. Under country "1", an
                    // unselected state stays empty and is rejected.
                    if (fValue.equals("0")) {
                        fValue = "";
                    }
                    if (holder.fid.equals("7")) {
                        fCountry = fValue;
                    }
                    if (holder.fid.equals("5")) {
                        if (!fCountry.equals("1")) {
                            fValue = "0";
                        }
                    }
                    errorMess = appHelpers.getSession("menu_label_103", getActivity()).replace("#fname#", fLabel);
                }

                // Field id "13" is the email field: a non-empty value that fails checkEmail stops
                // the save, while an empty one is left to the required check.
                if (holder.fid.equals("13")) {
                    if (!appHelpers.checkEmail(fValue)) {
                        if (!fValue.equals("")) {
                            errorMess = appHelpers.getSession("menu_label_25", getActivity());
                            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), errorMess, "error", false);
                            LinearLayout oneField = (LinearLayout) child;
                            if (appHelpers.getSession("appDir",getActivity()).equals("rtl")) {
                                (oneField.getChildAt(1)).requestFocus();
                            } else {
                                (oneField.getChildAt(1)).requestFocus();
                            }
                            return;
                        }
                    }
                }

                // The required check uses the message chosen by the field's type branch, with
                // #fname# replaced by the field label.
                if (holder.freq.equals("1")) {
                    if (fValue.equals("")) {
                        appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), errorMess, "error", false);

                        LinearLayout oneField = (LinearLayout) child;
                        if (appHelpers.getSession("appDir",getActivity()).equals("rtl")) {
                            (oneField.getChildAt(1)).requestFocus();
                        } else {
                            (oneField.getChildAt(1)).requestFocus();
                        }
                        return;
                    }
                }

            }

            ((extendLayouts) getActivity()).pd = ProgressDialog.show(getActivity(), "", appHelpers.getSession("menu_label_27", getActivity()), true, false);

            // Runs after every field has passed validation; the progress dialog shown just before
            // is closed by the handler when the server result arrives.
            if (customerState.equals("update")) {
                String SqlFields = appHelpers.listArrayToSQL(updateSQL);
                String SQLupdateString = String.format("update tbl_Customers set %s where cust_id='%s' and cust_biz_id=%s", SqlFields, sqlText(customerID), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                db.dbExecuteSQL(SQLupdateString);

            } else {
                String SqlFields = appHelpers.listArrayToSQL(insertFields);
                String SqlVal = appHelpers.listArrayToSQL(insertVal);
                // A new row is keyed by customerID and the business id, and always starts with
                // cust_send_email set to 1.
                String SQLupdateString = String.format("insert into tbl_Customers (cust_id,cust_biz_id,cust_send_email,%s) values ('%s',%s,1,%s)",SqlFields, sqlText(customerID), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),SqlVal);
                db.dbExecuteSQL(SQLupdateString);
            }

            // The picked bitmap is saved as user_<customerID>.png under customers/<biz id>, and
            // the row's cust_pic is pointed at it; a failure here is only logged, and the server
            // upload still runs.
            if (cutomersBitmap != null) {
                try {
                    imageLoader.SaveBitmap(cutomersBitmap, String.format("customers/%s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), String.format("user_%s.png", customerID));
                    String SQLupdateString = String.format("update tbl_Customers set cust_pic='user_%s.png' where cust_id='%s' and cust_biz_id=%s", sqlText(customerID), sqlText(customerID), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    db.dbExecuteSQL(SQLupdateString);
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        Log.e("error",e.getMessage());
                    }
                }
            }

            // The server call runs off the main thread. Only the exact result "ok" sends message
            // 16 (close screen); any other result, or the message set after an IOException, is
            // shown through message 0.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        apiError = appApi.set_customer(cutomersBitmap,BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),customerID,spiFields,getActivity());
                    }
                    catch (IOException e) {
                        if (e.getMessage() != null) {
                            Log.e("error",e.getMessage());
                        }
                        apiError = appHelpers.getSession("menu_label_85", activity);
                    }
                    if (apiError.equals("ok")) {
                        handler.sendEmptyMessage(16);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();
        } else {
            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_15", getActivity()), "error");
        }

    }

    /**
     * Escapes a value for use inside single quotes by doubling each quote, for example O'Neil
     * becomes O''Neil; null is returned unchanged.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Writes the picked date into prevDate in the same order the click listener parses:
     * month/day/year when country is "1", otherwise day/month/year. The month arrives zero-based,
     * so July 3 1990 becomes 07/03/1990 or 03/07/1990.
     */
    public void btn_date_Select(DatePickerDialog datePickerDialog, int year, int month, int day) {

        month = month + 1;

        if (userData.country.equals("1")) {
            prevDate.setText(String.format(Locale.ENGLISH,"%02d", month) + "/" + String.format(Locale.ENGLISH,"%02d", day) + "/" + year);
        } else {
            prevDate.setText(String.format(Locale.ENGLISH,"%02d", day) + "/" + String.format(Locale.ENGLISH,"%02d", month) + "/" + year);
        }
    }

    /**
     * Per-field state stored as the field view's tag: its widgets (any may be null when its layout
     * lacks them), plus the trimmed type, required flag, field id and database column name.
     */
    public static class ViewHolder {
        public EditText textBox;
        TextView textLabel;
        TextView textReq;
        String ftype;
        String freq;
        String fid;
        Spinner spinnerBox;
        RadioGroup radioGroupBox;
        String f_db_name;
        ImageView imgBox;
        ImageView pencil;
        TextView dateBox;
    }


    /**
     * Handler callback for message 2, after the phone number was sent: moves the overlay to step
     * 2, clears the box for the code, sets the status line and shows the submitted number in the
     * phone field.
     */
    public void afterValidation() {
        credentialsStep = 2;
        (credentials).findViewById(R.id.textDetailsEvents).setVisibility(View.GONE);
        (credentials).findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);
        (credentials).findViewById(R.id.stageTwoWrapper).setVisibility(View.VISIBLE);
        ((TextView) (credentials).findViewById(R.id.texTypePhoneLabel)).setText(appHelpers.getSession("menu_label_414", getActivity()));
        ((EditText) (credentials).findViewById(R.id.editPhone)).setText("");
        ((EditText) (credentials).findViewById(R.id.editPhone)).setHint("######");
        // The status counts as verified only when a previously verified number exists and equals
        // the number just submitted.
        if (!appHelpers.getSession("validPhoneNumber", getActivity()).equals("")) {
            if (appHelpers.getSession("validPhoneNumber", getActivity()).equals(appHelpers.getSession("tempPhoneNumber", getActivity())))
                setValidLine(true);
            else
                setValidLine(false);
        } else {
            setValidLine(false);
        }
        phoneEditField.setText(appHelpers.getSession("tempPhoneNumber", getActivity()));
    }
    /**
     * Handler callback for message 3. A "0" response keeps the overlay open with an error toast;
     * any other response records the number as verified, saves it to the local row, closes the
     * overlay and leaves the screen through globalGoBack.
     */
    public void afterValidationCode() {

        if (responseValidation.equals("0")) {
            Toast.makeText(getActivity(), appHelpers.getSession("menu_label_420", getActivity()), Toast.LENGTH_LONG).show();
        } else {
            appHelpers.setSession("validPhoneNumber", phone, getActivity());

            // Uses the same device-id fallback as startCustomers, so the phone update targets the
            // row this form edits.
            if (customerID == null) {
                customerID = userData.deviceID;
            }
            // Updates only cust_phone1; a customer with no row yet changes nothing here.
            String SQLupdateString = String.format("update tbl_Customers set cust_phone1='%s' where cust_id='%s' and cust_biz_id=%s", phone.replace("'", "''"), sqlText(customerID), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            db.dbExecuteSQL(SQLupdateString);
            setValidLine(true);
            phoneEditField.setText(phone);
            Toast.makeText(getActivity(), appHelpers.getSession("menu_label_419", getActivity()), Toast.LENGTH_LONG).show();
            container_main.removeView(credentials);
            ((extendLayouts) getActivity()).credentialsOpen = false;
            ((extendLayouts) getActivity()).globalGoBack(true);

        }
    }

    /**
     * Turns a picker or camera result into a URI, shows that image in the activity's
     * globalCustomerImage view and keeps its bitmap in cutomersBitmap for saveCustomer. Cancelled
     * or failed results leave the URI null, and nothing changes.
     */
    @SuppressLint("NewApi")
    public void setCustomerImage(int requestCode, int resultCode, Intent data) {
        Uri selectedImageUri = null;

        switch (requestCode) {
            case PICK_IMAGE:

                if (resultCode == Activity.RESULT_OK) {
                    selectedImageUri = data.getData();
                }

                break;

            // A camera result carries its URI in the activity's imageUri field rather than in the
            // returned intent.
            case PICK_Camera_IMAGE:

                if (resultCode == Activity.RESULT_OK) {
                    selectedImageUri = ((extendLayouts) getActivity()).imageUri;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(), "Picture was not taken", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Picture was not taken", Toast.LENGTH_SHORT).show();
                }
                break;

            case GALLERY_KITKAT_INTENT_CALLED:
                if (resultCode == Activity.RESULT_OK) {
                    selectedImageUri = data.getData();
                    // Keeps only the read and write flags actually present on the result, so the
                    // persistable permission asks for no more than was granted.
                    final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // OPEN_DOCUMENT results allow the grant to be kept across restarts. It is
                    // requested with the read and write flags the result actually granted.
                    getActivity().getContentResolver().takePersistableUriPermission(selectedImageUri, takeFlags);
                }
                break;
            default:
                break;
        }
        if (selectedImageUri != null) {
            try {
                // Document-picker URIs are decoded straight from the URI, and the bitmap is then
                // copied out of the ImageView's drawable; this relies on the loader having drawn a
                // BitmapDrawable synchronously.
                if (requestCode == GALLERY_KITKAT_INTENT_CALLED) {
                    imageLoader.DisplayLocalImage(selectedImageUri, getActivity(), ((extendLayouts) getActivity()).globalCustomerImage, true, 200, 200);
                    cutomersBitmap = ((BitmapDrawable) ((extendLayouts) getActivity()).globalCustomerImage.getDrawable()).getBitmap();

                    ((extendLayouts) getActivity()).globalCustomerImage.setImageBitmap(cutomersBitmap);
                } else {
                    // Other results are resolved through the MediaStore DATA column to a file
                    // path, which the offline loader reads; when the query returns no cursor the
                    // path stays empty.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    String picturePath = "";

                    Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = cursor.getString(columnIndex);
                        cursor.close();
                    }

                    imageLoader.DisplayImageOfline(picturePath, ((extendLayouts) getActivity()).globalCustomerImage, true, true, 200, 200, 0);
                    cutomersBitmap = ((BitmapDrawable) ((extendLayouts) getActivity()).globalCustomerImage.getDrawable()).getBitmap();
                }
            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }

        }

    }

    /**
     * Restores the app bar and top menu buttons that onCreateView and onResume hid.
     */
    public void onDetach() {
        showAppBar();
        showTopMenuButtons();
        super.onDetach();
    }

    /**
     * Hides the top menu buttons again each time the screen returns to the foreground.
     */
    public void onResume() {
        super.onResume();
        hideTopMenuButtons();
    }

    public void onPause(){
        super.onPause();
    }

    /**
     * Passes only the three image request codes on to setCustomerImage; all other codes are
     * ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PICK_IMAGE:
            case PICK_Camera_IMAGE:
            case GALLERY_KITKAT_INTENT_CALLED:
                setCustomerImage(requestCode, resultCode, data);
                break;
            default:
                break;

        }
    }

    /**
     * Date picker callback; delegates to btn_date_Select, which writes into prevDate.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        btn_date_Select(datePickerDialog, year, month, day);
    }


    /**
     * Left empty: this screen opens no time picker, but the interface requires the method.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
    }

    /**
     * Handler bound to the main thread that holds the fragment weakly, so a queued message never
     * keeps a finished fragment alive.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<Registration_Fragment> myClassWeakReference;


        public mainHandler(Registration_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<Registration_Fragment>(myClassInstance);
        }


        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment is gone or detached are dropped; otherwise
            // the progress indicator is closed first, whatever the message code.
            Registration_Fragment myClass = myClassWeakReference.get();
            if (myClass != null && myClass.getActivity() != null) {
                ((extendLayouts) myClass.getActivity()).closePB();
                // Codes: 0 shows apiError, 2 goes to afterValidation, 3 goes to
                // afterValidationCode, and 16 reports a successful save.
                if (msg.what == 0) {
                    appHelpers.mess(myClass.getActivity(), (ViewGroup) myClass.mainLayout.findViewById(R.id.custom_toast_layout_id), myClass.apiError,"error");
                }
                if (msg.what == 2) {
                    myClass.afterValidation();
                }
                if (msg.what == 3) {
                    myClass.afterValidationCode();
                }
                // A successful save sets result code 123 on the activity, and closes that activity
                // only when it is an ActionPopUp.
                if (msg.what == 16) {
                    myClass.getActivity().setResult(123, null);
                    if (myClass.getActivity() instanceof ActionPopUp)
                        myClass.getActivity().finish();
                }

                super.handleMessage(msg);
            }
        }
    }

}
