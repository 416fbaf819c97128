/*
 * Runs a pop-up activity that, depending on the "Layout" extra, either hosts a registration
 * fragment or drives a full shop checkout. For checkout it first asks the payment partner API
 * which payment methods the merchant's program accepts, then builds an accordion of summary,
 * shipping and billing steps from the cart held in OrderObject. Pressing buy saves the customer
 * locally and on the server, opens a Zooz payment, adds a new card or starts a PayPal redirect,
 * authorizes the sale and records the order. Network work runs on worker threads, which report
 * back through integer message codes handled on the main thread by mainHandler. Fields such as
 * paymentToken, jsMain, items and the have* flags carry state from one step to the next, so the
 * steps must run in this order.
 */
package com.jaltaTix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldeto.AppointmentAdapter;
import com.meldeto.spinnerAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OrderObject;
import com.talnonor.R;
import com.zooz.api.external.control.ControllerConfiguration;
import com.zooz.api.external.requests.AbstractPaymentMethod;
import com.zooz.api.external.requests.AddPaymentMethod;
import com.zooz.api.internal.exceptions.ZoozException;
import com.zooz.common.client.ecomm.beans.client.beans.ClientPaymentMethodDetails;
import com.zooz.common.client.ecomm.beans.responses.AddPaymentMethodResponse;
import com.zooz.common.client.ecomm.beans.responses.ZoozResponseObject;
import com.zooz.common.client.ecomm.beans.server.response.ZoozServerResponse;
import com.zooz.common.client.ecomm.utils.UniqueTransactionId;

import devTools.CCUtils;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * One activity class serves both the checkout and the registration pop-up. Members used here but
 * not declared here, such as apiError, spiFields, pd, biz_id, layoutID, themeiml and
 * setMenuButtons, come from extendLayouts. Worker threads write fields like apiError,
 * paymentToken, jsMain and shippingOptions and then post a message. The handler reads those fields
 * on the main thread, so each field must be written before its message is sent.
 */
public class ActionPopUp extends extendLayouts {

    public LayoutInflater myInflater;
    String address = "";
    String functionLabel = "";
    String pLayout = "";
    Cursor customerRow;
    dbUtils db;
    myImageLoader imageLoader;
    /**
     * Holds the expiry field's text as it stood after the previous watcher pass. The date watcher
     * checks whether this ends with "/" to tell a newly typed second month digit apart from a
     * backspace over the auto-inserted slash.
     */
    String mLastInput = "";
    /**
     * When true, the saved-card panel replaces the card entry fields, checkBillingForm skips the
     * card-number, date and CVV checks, and postToZooz skips adding a new payment method. The
     * cbUseSavedCC button resets it to false.
     */
    boolean haveCC = false;
    /**
     * Set by the PayPal and card buttons. When true, checkBillingForm does not require the card
     * fields, because PayPal collects payment on its own page.
     */
    boolean havePP = false;
    String customerID;
    RadioButton ccRB;
    RadioButton ppRB;
    TextView totalToPayLabel;
    /**
     * The container of product rows. fillProductsCart clears and rebuilds it on every cart change,
     * and finishPurchase walks its children to lock the quantity spinners and hide the delete
     * buttons.
     */
    LinearLayout productsLayout;
    String pushHTML;
    String pushMessage;
    /**
     * The server-side order id returned by set_customer_purchase. finishClaim writes it unquoted
     * into tbl_orders.ord_server_id, so it is expected to be numeric by the time message 9 is
     * handled.
     */
    String newOrderId = "";
    /**
     * Written by the PayPal commit thread just before message 12 is sent. finishPayPal2 reads it,
     * together with payPalError, to choose between the confirmation screen and an error toast.
     */
    boolean payPalCommited = false;
    String payPalError = "";
    Spinner spinnerCountry;
    Spinner spinnerState;
    String themeNameOrigin;
    String themeName;
    /**
     * The shipping options last returned by get_shipping. Each radio button in radioGroupBox gets
     * its index in this array as its view id, so a checked id can be used directly to look up the
     * option.
     */
    JSONArray shippingOptions = new JSONArray();
    TextView stateShippingLabel;
    TextView countryShippingLabel;
    /**
     * Created with the activity, so messages from worker threads are delivered to the main
     * thread's looper and UI changes happen there.
     */
    private final mainHandler handler = new mainHandler(this);
    private String cvv;
    /**
     * Holds only a weak reference to the activity, so a worker thread that finishes after the
     * screen is gone does not keep it in memory, and its message is simply dropped. Every
     * delivered message closes the progress dialog first, so each code path that opened it ends by
     * sending some message. Codes: 0 and 13 show apiError, 1 closes with result 1, 2 rebuilds the
     * shipping options, 7 closes with result 3, 8 finishes a card purchase, 9 records the order,
     * 10 opens PayPal, 11 builds the checkout, and 12 handles the PayPal commit.
     */
    private static class mainHandler extends Handler{
        private final WeakReference<ActionPopUp> myClassWeakReference;
        public mainHandler(ActionPopUp myClassInstance){
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }
        @Override
        public void handleMessage(Message msg) {
            // get() returns null once the activity has been garbage-collected, and in that case
            // the message is ignored without any UI work.
            final ActionPopUp myClass = myClassWeakReference.get();
            if (myClass != null){
                myClass.closePB();
                if (msg.what == 0){
                    // Code 0 is the generic failure path. apiError must already hold the text to
                    // show, set by the sender just before sending.
                    appHelpers.mess(myClass,(ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id),myClass.apiError,"error");
                }
                if (msg.what == 1){
                    // Result code 1 tells the calling screen that the pop-up closed after success
                    // with no further data.
                    myClass.setResult(1, null);
                    myClass.finish();
                }
                if (msg.what == 2){
                    myClass.fillShipmentForm();
                }
                if (msg.what == 7){
                    // Code 7 closes the screen with result 3.
                    myClass.setResult(3, null);
                    myClass.finish();
                }
                if (msg.what == 8){
                    myClass.finishPurchase();
                }
                if (msg.what == 9){
                    // false keeps the confirmation screen open after the order is stored locally.
                    // Passing true would close the activity instead.
                    myClass.finishClaim(false);
                }
                if (msg.what == 10){
                    myClass.finishPayPal();
                }
                if (msg.what == 11){
                    myClass.startPurchase();
                }
                if (msg.what == 12){
                    myClass.finishPayPal2();
                }
                if (msg.what == 13){
                    // Same toast as code 0 but with the extra false argument. It is used for error
                    // text that comes straight from the payment API's errorDescription.
                    appHelpers.mess(myClass,(ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id),myClass.apiError,"error",false);
                }
                super.handleMessage(msg);
            }
        }
    }
    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<>();
    AppointmentAdapter adapter = null;
    /**
     * Static, so it is shared by every ZoozPostExecute task. doInBackground clears it before each
     * request and onPostExecute reads it straight after, which tells a thrown SDK exception apart
     * from an error response.
     */
    private static ZoozException zoozException = null;
    private String merchant_id;
    private String programId;
    private String programKey;
    private String zoozServer = "https://app.zooz.com/";
    private String payPalUrl;
    /**
     * The token of a newly added card, taken from the AddPaymentMethod response. zoozmakesake
     * sends it in the card sale, and setPurchaseCustomer reports it as the order's
     * paymentMethodToken.
     */
    private String paymentMethodToken;
    /**
     * The cart as a JSON array, rebuilt by fillItems. It is null until fillItems first runs, so
     * fillShippingTypes and setPurchaseCustomer depend on fillItems having been called before
     * them.
     */
    private JSONArray items;
    /**
     * The last authorize/sale or commit response. setPurchaseCustomer reads captureCode,
     * authorizationCode and reconciliationId from its responseObject. postToZooz declares a local
     * with the same name, so the openPayment response is not stored here.
     */
    JSONObject jsMain;
    /**
     * The payment session token returned by openPayment. Every later request (add card, sale,
     * authorize, commit) and the PayPal redirect URL are tied to it.
     */
    private String paymentToken;
    /**
     * Base URL and header values for the partner merchants lookup in zoozGetMerchant. They are
     * separate from programId and programKey, which are used for payment calls.
     */
    private String ZOOZ_URL_PAPI = "https://api.zooz.com";
    private String ZOOZ_USR_PAPI = "YOUR_PARTNER_NAME";
    private String ZOOZ_PAS_PAPI = "YOUR_PARTNER_PASSWORD";
    /**
     * Set to true only by zoozGetMerchant when the program lists Visa, MasterCard or American
     * express. If it stays false, startPurchase preselects PayPal.
     */
    private boolean haveCreditCard;
    private boolean havePayPal;
    /**
     * Becomes true once fillProductsCart sees any product with toShip "1", and nothing in this
     * class resets it. It decides whether checkout goes through the shipping step and whether
     * shipping fields are validated.
     */
    private boolean haveshipping = false;
    /**
     * The device's public address, fetched in zoozmakesake. It is sent with the card sale and the
     * purchase record, and is an empty string if the lookup fails.
     */
    private String ip;
    /**
     * Set when the user deletes a product or changes a quantity. The next fillProductsCart then
     * refreshes item JSON and shipping options, because prices and totals have changed.
     */
    boolean needRefreshShipingTypes = false;
    /**
     * The id of the shipping option checked before the radio group is rebuilt. fillShipmentForm
     * rechecks the matching option, so a cart edit does not reset the user's choice to the first
     * option.
     */
    String selectedShippingType = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        address = b.getString("Address");
        functionLabel = b.getString("Label");
        pLayout = b.getString("Layout");
        customerID = b.getString("cust_id");
        pushHTML = b.getString("html");
        pushMessage = b.getString("push_message");
        imageLoader = new myImageLoader(this);
        themeNameOrigin = BizInfo.BizProperty.themeObject.getBiz_theme_name_origin();
        themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();
        // layoutID "0" marks this screen as not tied to a specific module layout.
        this.layoutID = "0";
        biz_id = BizInfo.BizProperty.bizGeneralInfoData.getBiz_id();

        // The keyboard stays hidden when the screen opens, and the window resizes rather than pans
        // when the keyboard appears, so the long billing form can scroll to the focused field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Lets content draw under the status bar. From Lollipop the bar is tinted semi-transparent
        // black so its icons stay readable over the theme background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(Color.parseColor("#99000000"));
        }

        // Any other value leaves no content view set.
        switch (pLayout) {
            case "purchase":
                setContentView(R.layout.billing_page);

                // The merchant id, program id and program key come from the business settings.
                // zoozGetMerchant and zoozRequest need them, so they are read before the worker
                // thread starts.
                merchant_id = BizInfo.BizProperty.get_owner_zooz_merchant_id();
                programId = BizInfo.BizProperty.get_biz_zooz_unique_id();
                programKey = BizInfo.BizProperty.get_biz_zooz_app_key();
                // The merchant lookup is network I/O and cannot run on the main thread. Message 11
                // is sent even when the lookup throws, so checkout still opens: haveCreditCard and
                // havePayPal stay false, and PayPal becomes the preselected method.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            zoozGetMerchant();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(11);
                    }
                }).start();

                break;
            case "customers":
                // the registration gate: the form in the pop-up; a saved customer closes it
                // (Registration_Fragment, message 16) and returns to the gated screen
                setContentView(R.layout.customers_popup);
                Bundle registration = new Bundle();
                registration.putString("biz_id", biz_id);
                registration.putString("ms_view_type", "Registration");
                registration.putString("modID", "16");
                registration.putString("biz_mod_mod_name", functionLabel);
                changeFragment(registration, false);
                break;
        }

        // Theme colors and header are applied only after setContentView, because they look up
        // views in the inflated layout.
        changeThemeMain();
        final TextView mapAddress = (TextView) findViewById(R.id.textAboutUsHeader);
        mapAddress.setText(functionLabel);

        RelativeLayout container_main = (RelativeLayout) findViewById(R.id.container_main);
        // Builds a URL like "<themeUrl>/templates/<originTheme>/new_background.jpg". It is loaded
        // as the container background and cached under "theme/<themeName>" at a 320x568 base size.
        String url = String.format("%s/templates/%s/new_background.jpg", appHelpers.getSession("themeUrl", this), themeNameOrigin);
        themeiml.DisplayImage(url, this, container_main, String.format("theme/%s", themeName), 320, 568);

        View gradientShade = findViewById(R.id.gradientShade);
        if (gradientShade != null) {
            // A top-to-bottom fade from half-transparent black (alpha 0x80) to fully transparent.
            // It is added only when the layout has a gradientShade view.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {0x80000000 ,0x00000000});
            gd.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientShade, gd);
        }
    }

    /**
     * Runs on the main thread when message 11 arrives, after the payment-method flags are known.
     * fillOrder must run first because every total, currency and product list below is read from
     * OrderObject.OrdertData. All listeners are attached here, and fillProductsCart later rebuilds
     * only the product rows.
     */
    public void startPurchase(){
        db = new dbUtils(this);
        OrderObject.fillOrder(this);
        final ArrayList<HashMap<String, String>> productsArray = OrderObject.OrdertData.products();

        // The close button is wired before the empty-cart check, so it works even when nothing
        // else is set up.
        ImageView closeButton = (ImageView) findViewById(R.id.imgButtonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 4 is what this activity returns for every way of leaving checkout
                // without a completed step: close, back to shopping, back key, empty cart and the
                // final close.
                setResult(4, null);
                finish();
            }
        });

        // With an empty cart only the nothing_here message is shown. None of the form or payment
        // listeners below are attached.
        if (productsArray.size() == 0){
            TextView nothing_here = (TextView)findViewById(R.id.nothing_here);
            nothing_here.setText(appHelpers.getSession("menu_label_267",this));
            nothing_here.setVisibility(View.VISIBLE);
        }
        else{
            final RelativeLayout summeryCollaps = (RelativeLayout)findViewById(R.id.summeryCollaps);
            final LinearLayout shippingCollapse = (LinearLayout) findViewById(R.id.shippingCollapse);
            final LinearLayout finishCollapse = (LinearLayout) findViewById(R.id.finishCollapse);
            final RelativeLayout checkout_button_layout = (RelativeLayout)findViewById(R.id.checkout_button_layout);
            final RelativeLayout payment_type_button_layout = (RelativeLayout)findViewById(R.id.payment_type_button_layout);
            final LinearLayout shippingLayout = (LinearLayout)findViewById(R.id.shippingLayout);
            final RelativeLayout paymentLayout = (RelativeLayout)findViewById(R.id.paymentLayout);
            final RelativeLayout billingHeaderLayout = (RelativeLayout)findViewById(R.id.billingHeaderLayout);

            View totalSaparator = findViewById(R.id.totalSaparator);
            totalSaparator.setVisibility(View.VISIBLE);
            final ImageView arrow_summery_img = (ImageView)findViewById(R.id.arrow_summery_img);
            checkout_button_layout.setVisibility(View.VISIBLE);
            TextView checkoutBtn = (TextView)findViewById(R.id.checkoutBtn);
            checkoutBtn.setText(appHelpers.getSession("menu_label_314",this));
            checkoutBtn.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
            // The button background must be a GradientDrawable from the layout. Its fill and 1px
            // stroke both get theme color 5, and the text gets the header color derived from theme
            // color 1.
            GradientDrawable okButton_back = (GradientDrawable) checkoutBtn.getBackground();
            okButton_back.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
            okButton_back.setStroke(1, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));

            TextView backShoppingBtn = (TextView)findViewById(R.id.backShoppingBtn);
            backShoppingBtn.setText(appHelpers.getSession("menu_label_383",this));

            //~ Set arrow for the summery
            themeiml.DisplaySVG(String.format("%s/templates/%s/accordeon_arrow.svg", appHelpers.getSession("themeUrl", this), themeName), "accordeon_arrow.svg", arrow_summery_img, String.format("theme/%s", themeName), getResources().getString(R.string.cartBlack), 16, 16);

            final LinearLayout arrow_summery = (LinearLayout)findViewById(R.id.arrow_summery);
            arrow_summery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the summary panel. The arrow switches between accordeon_arrow
                    // (collapsed) and arrow_up (expanded).
                    if(summeryCollaps.getVisibility() == View.VISIBLE){
                        collapse(summeryCollaps);
                        themeiml.DisplaySVG(String.format("%s/templates/%s/accordeon_arrow.svg", appHelpers.getSession("themeUrl", ActionPopUp.this), themeName), "accordeon_arrow.svg", arrow_summery_img, String.format("theme/%s", themeName), getResources().getString(R.string.cartBlack), 16, 16);
                    }
                    else{
                        expand(summeryCollaps);
                        themeiml.DisplaySVG(String.format("%s/templates/%s/arrow_up.svg", appHelpers.getSession("themeUrl", ActionPopUp.this), themeName), "arrow_up.svg", arrow_summery_img, String.format("theme/%s", themeName), getResources().getString(R.string.cartBlack), 16, 16);
                    }
                }
            });

            //~ Set arrow for the shipping
            final ImageView arrow_shipping_img = (ImageView)findViewById(R.id.arrow_shipping_img);

            final LinearLayout arrow_shipping = (LinearLayout)findViewById(R.id.arrow_shipping);
            arrow_shipping.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle for the shipping panel. This arrow becomes visible only after
                    // the shipping step has passed validation.
                    if(shippingCollapse.getVisibility() == View.VISIBLE){
                        collapse(shippingCollapse);
                        themeiml.DisplaySVG(String.format("%s/templates/%s/accordeon_arrow.svg", appHelpers.getSession("themeUrl", ActionPopUp.this), themeName), "accordeon_arrow.svg", arrow_shipping_img, String.format("theme/%s", themeName), getResources().getString(R.string.cartBlack), 16, 16);
                    }
                    else{
                        expand(shippingCollapse);
                        themeiml.DisplaySVG(String.format("%s/templates/%s/arrow_up.svg", appHelpers.getSession("themeUrl", ActionPopUp.this), themeName), "arrow_up.svg", arrow_shipping_img, String.format("theme/%s", themeName), getResources().getString(R.string.cartBlack), 16, 16);
                    }
                }
            });

            backShoppingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(4, null);
                    finish();

                }
            });

            TextView txtBilling = (TextView)findViewById(R.id.txtBilling);
            // The billing step is numbered 3 when a shipping step exists and 2 otherwise.
            // haveshipping is read here before fillProductsCart runs further down, so the value
            // from any earlier fill is used.
            if (haveshipping){
                txtBilling.setText(String.format("3. %s", appHelpers.getSession("menu_label_309",this)));
            }
            else{
                txtBilling.setText(String.format("2. %s", appHelpers.getSession("menu_label_309",this)));
            }

            // Leaves the summary step. With shippable items the shipping step opens, followed by
            // the payment button. Without them the billing and payment panel opens directly and
            // the header takes focus so it scrolls into view.
            checkoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    checkout_button_layout.setVisibility(View.GONE);
                    arrow_summery.setVisibility(View.VISIBLE);
                    collapse(summeryCollaps);
                    if (haveshipping){
                        shippingLayout.setVisibility(View.VISIBLE);
                        payment_type_button_layout.setVisibility(View.VISIBLE);
                        expand(shippingCollapse);
                    }
                    else{
                        findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
                        paymentLayout.setVisibility(View.VISIBLE);
                        expand(finishCollapse);
                        billingHeaderLayout.requestFocus();
                    }

                }
            });

            TextView payment_button = (TextView)findViewById(R.id.payment_button);
            payment_button.setText(appHelpers.getSession("menu_label_248",this).toUpperCase());
            payment_button.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
            GradientDrawable okButton_back1 = (GradientDrawable) payment_button.getBackground();
            okButton_back1.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
            okButton_back1.setStroke(1, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));

            // The continue button of the shipping step. On a failed shipping check it turns orange
            // with the menu_label_253 text, which the next edit clears through defaultButton. On
            // success it collapses shipping, reveals the billing panel and the final buy button.
            payment_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!checkBillingFormShipping()){
                        GradientDrawable vButton_back = (GradientDrawable) v.getBackground();
                        vButton_back.setColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceOrange));
                        ((TextView)v).setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.white));
                        ((TextView)v).setText(appHelpers.getSession("menu_label_253",ActionPopUp.this));
                    }
                    else{
                        payment_type_button_layout.setVisibility(View.GONE);
                        findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
                        collapse(shippingCollapse);
                        themeiml.DisplaySVG(String.format("%s/templates/%s/accordeon_arrow.svg", appHelpers.getSession("themeUrl", ActionPopUp.this), themeName), "accordeon_arrow.svg", arrow_shipping_img, String.format("theme/%s", themeName), getResources().getString(R.string.cartBlack), 16, 16);
                        arrow_shipping.setVisibility(View.VISIBLE);
                        paymentLayout.setVisibility(View.VISIBLE);
                        expand(finishCollapse);
                        billingHeaderLayout.requestFocus();
                    }

                }
            });

            TextView terms = (TextView)findViewById(R.id.terms);
            final LinearLayout secondBlockLayout = (LinearLayout)findViewById(R.id.secondBlockLayout);
            totalToPayLabel = (TextView)findViewById(R.id.totalToPayLabel);
            final TextView labelPowered = (TextView) findViewById(R.id.labelPowered);
            final TextView zoozLink = (TextView) findViewById(R.id.zoozLink);
            final TextView termsLabel = (TextView)findViewById(R.id.termsLabel);
            final CheckBox termsCheckBox = (CheckBox)findViewById(R.id.termsCheckBox);
            final RelativeLayout ccppLayout = (RelativeLayout)findViewById(R.id.ccLayout);
            final RelativeLayout haveCCLayout = (RelativeLayout)findViewById(R.id.haveCCLayout);
            final Button cbUseSavedCC = (Button)findViewById(R.id.cbUseSavedCC);
            final TextView useSavedCC = (TextView)findViewById(R.id.useSavedCC);
            final TextView paymentMethodValue = (TextView)findViewById(R.id.paymentMethodValue);
            paymentMethodValue.setText(appHelpers.getSession("menu_label_264",this));
            cbUseSavedCC.setText(appHelpers.getSession("menu_label_265",this));
            useSavedCC.setText(String.format("%s %s", appHelpers.getSession("menu_label_246",this), OrderObject.OrdertData.paymentMethodLast4Digits()));

            // A saved card hides the new-card fields at first. The user can still switch back
            // through cbUseSavedCC.
            if(haveCC){
                ccppLayout.setVisibility(View.GONE);
                haveCCLayout.setVisibility(View.VISIBLE);
            }

            // Checking the terms box resets the buy button and removes the orange warning from the
            // terms label that checkBillingForm may have set.
            termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    defaultButton();
                    termsLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                }
            });

            // Choosing a new card sets haveCC to false, so the card fields are shown again and
            // become required in checkBillingForm.
            cbUseSavedCC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    haveCC = false;
                    ccppLayout.setVisibility(View.VISIBLE);
                    haveCCLayout.setVisibility(View.GONE);
                }
            });

            final LinearLayout ccButton = (LinearLayout)findViewById(R.id.ccButton);
            final LinearLayout paypalButton = (LinearLayout)findViewById(R.id.paypalButton);
            ccRB = (RadioButton)findViewById(R.id.ccRB);
            ppRB = (RadioButton)findViewById(R.id.ppRB);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ccRB.setButtonTintList (ColorStateList.valueOf(Color.parseColor(getResources().getString(R.string.cartBlack))));
                ppRB.setButtonTintList(ColorStateList.valueOf(Color.parseColor(getResources().getString(R.string.cartBlack))));
            }

            // Selecting card shows the card block and records "CreditCard" in the order. That
            // value decides the sale branch in postToZooz and zoozmakesake. The total line is
            // rewritten with the card wording.
            ccButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    secondBlockLayout.setVisibility(View.VISIBLE);
                    havePP = false;
                    OrderObject.OrdertData.paymentMethodType("CreditCard");
                    totalToPayLabel.setText(String.format("%s %s %s %s", appHelpers.getSession("menu_label_250",ActionPopUp.this), String.format("%s %s", OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()), appHelpers.getSession("menu_label_251",ActionPopUp.this), appHelpers.getSession("menu_label_246",ActionPopUp.this)));
                    ccRB.setChecked(true);
                    ppRB.setChecked(false);
                }
            });

            // Selecting PayPal hides the card block and records "PayPal". zoozmakesake then sends
            // authorizePayment with a redirect URL instead of a card sale.
            paypalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    secondBlockLayout.setVisibility(View.GONE);
                    havePP = true;
                    OrderObject.OrdertData.paymentMethodType("PayPal");
                    totalToPayLabel.setText(String.format("%s %s %s %s", appHelpers.getSession("menu_label_250",ActionPopUp.this), String.format("%s %s", OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()), appHelpers.getSession("menu_label_271",ActionPopUp.this), "PayPal"));
                    ccRB.setChecked(false);
                    ppRB.setChecked(true);
                }
            });

            final TextView emailLabel = (TextView)findViewById(R.id.emailLabel);
            final EditText emailEdit = (EditText)findViewById(R.id.emailEdit);
            final TextView phoneLabel = (TextView)findViewById(R.id.phoneLabel);
            final EditText phoneEdit = (EditText)findViewById(R.id.phoneEdit);
            final TextView ccLabel = (TextView)findViewById(R.id.ccLabel);
            final TextView creditLabel = (TextView)findViewById(R.id.creditLabel);
            final EditText creditEdit = (EditText)findViewById(R.id.creditEdit);
            final TextView nameLabel = (TextView)findViewById(R.id.nameLabel);
            final EditText nameEdit = (EditText)findViewById(R.id.nameEdit);
            final TextView dateLabel = (TextView)findViewById(R.id.dateLabel);
            final EditText dateEdit = (EditText)findViewById(R.id.dateEdit);
            final TextView cvvLabel = (TextView)findViewById(R.id.cvvLabel);
            final EditText cvvEdit = (EditText)findViewById(R.id.cvvEdit);

            final EditText nameShippingEdit = (EditText)findViewById(R.id.nameShippingEdit);
            final TextView nameShippingLabel = (TextView)findViewById(R.id.nameShippingLabel);
            final EditText address1ShippingEdit = (EditText)findViewById(R.id.address1ShippingEdit);
            final TextView address1ShippingLabel = (TextView)findViewById(R.id.address1ShippingLabel);
            final EditText address2ShippingEdit = (EditText)findViewById(R.id.address2ShippingEdit);
            final EditText cityShippingEdit = (EditText)findViewById(R.id.cityShippingEdit);
            final TextView cityShippingLabel = (TextView)findViewById(R.id.cityShippingLabel);
            final EditText zipShippingEdit = (EditText)findViewById(R.id.zipShippingEdit);
            final TextView zipShippingLabel = (TextView)findViewById(R.id.zipShippingLabel);
            stateShippingLabel = (TextView)findViewById(R.id.stateShippingLabel);
            countryShippingLabel = (TextView)findViewById(R.id.countryShippingLabel);
            final EditText phoneShippingEdit = (EditText)findViewById(R.id.phoneShippingEdit);
            final TextView phoneShippingLabel = (TextView)findViewById(R.id.phoneShippingLabel);
            final TextView shippingTypeLabel = (TextView)findViewById(R.id.shippingTypeLabel);
            TextView shippingTopLabel = (TextView)findViewById(R.id.shippingTopLabel);
            TextView shippingTopLabel2 = (TextView)findViewById(R.id.shippingTopLabel2);

            shippingTypeLabel.setText(appHelpers.getSession("menu_label_382",this));
            shippingTopLabel.setText(appHelpers.getSession("menu_label_364",this));
            shippingTopLabel2.setText(appHelpers.getSession("menu_label_364",this));

            spinnerCountry = (Spinner)findViewById(R.id.spinnerCountry);
            spinnerState = (Spinner)findViewById(R.id.spinnerState);


            // Without a cust_id extra, the device id identifies the customer. The same id is later
            // used for the local row and the server calls.
            if (customerID == null){
                customerID = userData.deviceID;
            }
            // Looks up this customer's saved row for the current business so the forms can be
            // prefilled. The id is escaped before being placed in the query.
            customerRow = db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), appHelpers.dbEscapeString(customerID)));
            if(customerRow.getCount() > 0){
                // Each saved value is copied only when non-empty. Its floating label is made
                // visible because the field now has text.
                if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_first_name")))){
                    nameEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_first_name")));
                    nameLabel.setVisibility(View.VISIBLE);
                }
                if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_email")))){
                    emailEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_email")));
                    emailLabel.setVisibility(View.VISIBLE);
                }
                if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_phone1")))){
                    phoneEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_phone1")));
                    phoneLabel.setVisibility(View.VISIBLE);
                }
                if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_name")))){
                    nameShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_ship_name")));
                    nameShippingLabel.setVisibility(View.VISIBLE);
                }
                if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_address1")))){
                    address1ShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_ship_address1")));
                    address1ShippingLabel.setVisibility(View.VISIBLE);
                }
                if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_address2")))){
                    address2ShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_ship_address2")));
                }
                if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_city")))){
                    cityShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_ship_city")));
                    cityShippingLabel.setVisibility(View.VISIBLE);
                }
                if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_zip")))){
                    zipShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_ship_zip")));
                    zipShippingLabel.setVisibility(View.VISIBLE);
                }
                // Country and state are stored as numeric ids. Missing values default to 0, which
                // selects the blank first row of each spinner. Text that is not a number would
                // throw in parseInt.
                int selectedState = 0;
                int selectedCountry = 0;
                if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_state")))){
                    selectedState = Integer.parseInt(customerRow.getString(customerRow.getColumnIndex("cust_ship_state")));
                }
                if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_country")))){
                    selectedCountry = Integer.parseInt(customerRow.getString(customerRow.getColumnIndex("cust_ship_country")));
                }
                // fillCountry runs only when a saved row exists. It fills the spinner and
                // preselects the saved country, and its selection listener then fills the state
                // spinner.
                fillCountry(selectedState, selectedCountry, spinnerCountry);

                if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_phone")))){
                    phoneShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_ship_phone")));
                    phoneShippingLabel.setVisibility(View.VISIBLE);
                }
            }



            nameShippingLabel.setText(appHelpers.getSession("menu_label_247",this));
            nameShippingEdit.setHint(appHelpers.getSession("menu_label_247",this));
            nameShippingEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
            nameShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
            // Every field uses this pattern: each edit resets the buy and payment buttons from any
            // error state, and the small label above the field shows only while the field has
            // text, standing in for the hidden hint.
            nameShippingEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    defaultButton();
                    if (nameShippingEdit.getText().toString().equals("")){
                        nameShippingLabel.setVisibility(View.INVISIBLE);
                    }
                    else{
                        nameShippingLabel.setVisibility(View.VISIBLE);
                    }
                }

            });
            // On focus the field's underline is re-tinted to the normal placeholder color,
            // clearing an orange error tint, and its label darkens. It turns grey again on blur.
            nameShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        nameShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                        nameShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                    }
                    else{
                        nameShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                    }
                }
            });

            address1ShippingLabel.setText(appHelpers.getSession("menu_label_86",this));
            address1ShippingEdit.setHint(appHelpers.getSession("menu_label_310",this));
            address1ShippingEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
            address1ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
            address1ShippingEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    defaultButton();
                    if (address1ShippingEdit.getText().toString().equals("")){
                        address1ShippingLabel.setVisibility(View.INVISIBLE);
                    }
                    else{
                        address1ShippingLabel.setVisibility(View.VISIBLE);
                    }
                }

            });
            address1ShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        address1ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                        address1ShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                    }
                    else{
                        address1ShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                    }
                }
            });

            address2ShippingEdit.setHint(appHelpers.getSession("menu_label_311",this));
            address2ShippingEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
            address2ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
            address2ShippingEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    defaultButton();
                    // The second address line has no label of its own, so it shares address1's
                    // label. The label hides only when both address lines are empty.
                    if (address1ShippingEdit.getText().toString().equals("") && address2ShippingEdit.getText().toString().equals("")){
                        address1ShippingLabel.setVisibility(View.INVISIBLE);
                    }
                    else{
                        address1ShippingLabel.setVisibility(View.VISIBLE);
                    }
                }

            });
            address2ShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        address2ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                        // Focus on the second address line darkens the shared address1 label, not
                        // a label of its own.
                        address1ShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                    }
                    else{
                        address1ShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                    }
                }
            });

            cityShippingLabel.setText(appHelpers.getSession("menu_label_87",this));
            cityShippingEdit.setHint(appHelpers.getSession("menu_label_87",this));
            cityShippingEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
            cityShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
            cityShippingEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    defaultButton();
                    if (cityShippingEdit.getText().toString().equals("")){
                        cityShippingLabel.setVisibility(View.INVISIBLE);
                    }
                    else{
                        cityShippingLabel.setVisibility(View.VISIBLE);
                    }
                }

            });
            cityShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        cityShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                        cityShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                    }
                    else{
                        cityShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                    }
                }
            });

            zipShippingLabel.setText(appHelpers.getSession("menu_label_88",this));
            zipShippingEdit.setHint(appHelpers.getSession("menu_label_88",this));
            zipShippingEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
            zipShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
            zipShippingEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    defaultButton();
                    if (zipShippingEdit.getText().toString().equals("")){
                        zipShippingLabel.setVisibility(View.INVISIBLE);
                    }
                    else{
                        zipShippingLabel.setVisibility(View.VISIBLE);
                    }
                }

            });
            zipShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        zipShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                        zipShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                    }
                    else{
                        zipShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                    }
                }


            });

            stateShippingLabel.setText(appHelpers.getSession("menu_label_13",this));
            spinnerState.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

            countryShippingLabel.setText(appHelpers.getSession("menu_label_12",this));
            spinnerCountry.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

            phoneShippingLabel.setText(appHelpers.getSession("menu_label_245",this));
            phoneShippingEdit.setHint(appHelpers.getSession("menu_label_245",this));
            phoneShippingEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
            phoneShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
            phoneShippingEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    defaultButton();
                    if (phoneShippingEdit.getText().toString().equals("")){
                        phoneShippingLabel.setVisibility(View.INVISIBLE);
                    }
                    else{
                        phoneShippingLabel.setVisibility(View.VISIBLE);
                    }
                }

            });
            phoneShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        phoneShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                        phoneShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                    }
                    else{
                        phoneShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                    }
                }
            });

            TextView txtSummary = (TextView)findViewById(R.id.txtSummary);
            txtSummary.setText(String.format("1. %s", appHelpers.getSession("menu_label_305",this)));

            TextView txtShipping = (TextView)findViewById(R.id.txtShipping);
            txtShipping.setText(String.format("2. %s", appHelpers.getSession("menu_label_308",this)));

            fillProductsCart();

            ccLabel.setText(appHelpers.getSession("menu_label_246",this));
            labelPowered.setText(appHelpers.getSession("menu_label_252",this));
            termsLabel.setText(appHelpers.getSession("menu_label_256",this));
            terms.setText(appHelpers.getSession("menu_label_257",this));



            emailLabel.setText(appHelpers.getSession("menu_label_37",this));
            emailEdit.setHint(appHelpers.getSession("menu_label_37",this));
            emailEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
            emailEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
            emailEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    defaultButton();
                    if (emailEdit.getText().toString().equals("")){
                        emailLabel.setVisibility(View.INVISIBLE);
                    }
                    else{
                        emailLabel.setVisibility(View.VISIBLE);
                    }
                }

            });
            emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        emailEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                        emailLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                    }
                    else{
                        emailLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                    }
                }
            });

            phoneLabel.setText(appHelpers.getSession("menu_label_245",this));
            phoneEdit.setHint(appHelpers.getSession("menu_label_245",this));
            phoneEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
            phoneEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
            phoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    defaultButton();
                    if (phoneEdit.getText().toString().equals("")){
                        phoneLabel.setVisibility(View.INVISIBLE);
                    }
                    else{
                        phoneLabel.setVisibility(View.VISIBLE);
                    }
                }

            });
            phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        phoneEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                        phoneLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                    }
                    else{
                        phoneLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                    }
                }
            });

            creditLabel.setText(appHelpers.getSession("menu_label_246",this));
            creditEdit.setHint(appHelpers.getSession("menu_label_246",this));
            creditEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
            creditEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
            creditEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    defaultButton();
                    if (creditEdit.getText().toString().equals("")){
                        creditLabel.setVisibility(View.INVISIBLE);
                    }
                    else{
                        creditLabel.setVisibility(View.VISIBLE);
                    }
                }

            });
            creditEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        creditEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                        creditLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                    }
                    else{
                        creditLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                    }
                }
            });

            nameLabel.setText(appHelpers.getSession("menu_label_247",this));
            nameEdit.setHint(appHelpers.getSession("menu_label_247",this));
            nameEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
            nameEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    defaultButton();
                    if (nameEdit.getText().toString().equals("")){
                        nameLabel.setVisibility(View.INVISIBLE);
                    }
                    else{
                        nameLabel.setVisibility(View.VISIBLE);
                    }
                }

            });
            nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        nameEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                        nameLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                    }
                    else{
                        nameLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                    }
                }
            });

            dateLabel.setText(appHelpers.getSession("menu_label_249",this));
            dateEdit.setHint("MM/YY");
            dateEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
            dateEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
            // Formats the expiry as MM/YY while typing. setText and delete inside this method
            // re-enter the watcher with the new text before the outer call continues, so each
            // branch must be stable when called again. mLastInput is updated at the end of every
            // pass.
            dateEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    defaultButton();
                    if (dateEdit.getText().toString().equals("")){
                        dateLabel.setVisibility(View.INVISIBLE);
                    }
                    else{
                        dateLabel.setVisibility(View.VISIBLE);
                    }
                    String input = s.toString();


                    // A second month digit was typed. "12" becomes "12/" with the cursor at the
                    // end. "15" is over 12, so the last digit is deleted and "1" remains.
                    if (s.length() == 2 && !mLastInput.endsWith("/"))
                    {
                        int month = Integer.parseInt(input);
                        if(month <=12){
                            dateEdit.setText(String.format("%s/", dateEdit.getText().toString()));
                            dateEdit.setSelection(dateEdit.getText().toString().length());
                        }else{
                            dateEdit.getText().delete(s.length()-1, s.length());
                        }
                    }
                    else if (s.length() == 2 && mLastInput.endsWith("/")){
                        dateEdit.setText(dateEdit.getText().delete(s.length()-1, s.length()).toString());
                        dateEdit.setSelection(dateEdit.getText().toString().length());
                    }
                    else if (s.length() == 1 ){
                        // A first digit of 2 to 9 can only be a single-digit month, so it is
                        // padded. "5" becomes "05/". A "0" or "1" waits for a second digit.
                        int month = Integer.parseInt(input);
                        if(month > 1){
                            dateEdit.setText("0" + dateEdit.getText().toString() + "/");

                        }
                        dateEdit.setSelection(dateEdit.getText().toString().length());

                    }


                    else if (s.length() == 5 ){
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/yy", Locale.getDefault());
                        simpleDateFormat.setLenient(false);
                        try {
                            Date expiry = simpleDateFormat.parse(input);
                            Date today = new Date();
                            if (expiry.before(today)) {
                                dateEdit.setText(dateEdit.getText().delete(s.length()-1, s.length()).toString());
                                dateEdit.setSelection(dateEdit.getText().toString().length());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Records the text after all edits in this pass, so the next pass can tell
                    // whether the slash was just removed.
                    mLastInput = dateEdit.getText().toString();
                }

            });
            dateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        dateEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                        dateLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                    }
                    else{
                        dateLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                    }
                }
            });

            cvvLabel.setText(getResources().getString(R.string.cvv));
            cvvEdit.setHint(getResources().getString(R.string.cvv));
            cvvEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
            cvvEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
            cvvEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    defaultButton();
                    if (cvvEdit.getText().toString().equals("")){
                        cvvLabel.setVisibility(View.INVISIBLE);
                    }
                    else{
                        cvvLabel.setVisibility(View.VISIBLE);
                    }
                }

            });
            cvvEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        cvvEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                        cvvLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                    }
                    else{
                        cvvLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                    }
                }
            });

            // Makes the "powered by" link tappable. It opens the payment provider's site in the
            // default browser with an ACTION_VIEW intent.
            zoozLink.setClickable(true);
            zoozLink.setMovementMethod(LinkMovementMethod.getInstance());
            zoozLink.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            zoozLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "http://zooz.com";
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            });

            terms.setClickable(true);
            terms.setMovementMethod(LinkMovementMethod.getInstance());
            terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shop terms are loaded from "<talnonorUrl>/MobileShopTerms.php?bizid=<biz
                    // id>" into a WebView inside a dialog.
                    final String url = String.format("%s/MobileShopTerms.php?bizid=%s", appHelpers.getSession("talnonorUrl", ActionPopUp.this), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    LayoutInflater inflater = getLayoutInflater();
                    View formView = inflater.inflate(R.layout.mobile_terms, (ViewGroup) findViewById(R.id.container_main), false);
                    final AlertDialog alert_d = new AlertDialog.Builder(ActionPopUp.this)
                            .setPositiveButton(appHelpers.getSession("menu_label_9",ActionPopUp.this), null).create();
                    // Zero padding lets the WebView fill the dialog.
                    alert_d.setView(formView, 0, 0, 0, 0);

                    alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    alert_d.show();
                    // The alert window starts with focus flags that stop the soft keyboard.
                    // Clearing them after show() lets text inputs inside the loaded page get
                    // keyboard input.
                    alert_d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    //----------------- WebView
                    final WebView InnerWV = (WebView) formView.findViewById(R.id.aboutTalnoNorWV);
                    InnerWV.setHorizontalScrollBarEnabled(false);
                    InnerWV.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                    InnerWV.setScrollbarFadingEnabled(false);

                    final WebSettings webSettings = InnerWV.getSettings();
                    webSettings.setLoadsImagesAutomatically(true);
                    webSettings.setUseWideViewPort(true);
                    webSettings.setSupportZoom(true);
                    webSettings.setBuiltInZoomControls(true);
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webSettings.setAppCacheEnabled(false);
                    webSettings.setJavaScriptEnabled(true);
                    InnerWV.loadUrl(url);
                    // Starts at 50% zoom so the page, laid out with a wide viewport, fits the
                    // dialog width. Built-in zoom lets the user enlarge it.
                    InnerWV.setInitialScale(50);

                    // AlertDialog buttons exist only after show(), so the positive button's
                    // handler is replaced here rather than in the builder.
                    alert_d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert_d.dismiss();
                        }
                    });
                }
            });

            TextView okButton = (TextView) findViewById(R.id.btn_ok_buy);
            okButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
            GradientDrawable okButton_back2 = (GradientDrawable) okButton.getBackground();
            okButton_back2.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
            okButton_back2.setStroke(1, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
            okButton.setText(appHelpers.getSession("menu_label_239",this).toUpperCase());
            // The buy button. It hides the keyboard, refuses to start offline, and validates the
            // whole form. It then copies every field into OrderObject on the main thread, because
            // the worker thread below reads only OrderObject and must not touch views.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager inputManager = (InputMethodManager) ActionPopUp.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    if(appHelpers.isOnline(ActionPopUp.this)) {
                        if(checkBillingForm()){
                            // The CVV is captured only when a new card is entered. With a saved
                            // card cvv keeps any earlier value, or null, and that value is still
                            // sent.
                            if (!haveCC){
                                cvv = cvvEdit.getText().toString();
                            }
                            OrderObject.OrdertData.CustPhone(phoneEdit.getText().toString());
                            OrderObject.OrdertData.CustEmail(emailEdit.getText().toString());
                            OrderObject.OrdertData.CustName(nameEdit.getText().toString());
                            OrderObject.OrdertData.ShipName(nameShippingEdit.getText().toString());
                            OrderObject.OrdertData.ShipAddress1(address1ShippingEdit.getText().toString());
                            OrderObject.OrdertData.ShipAddress2(address2ShippingEdit.getText().toString());
                            OrderObject.OrdertData.ShipZip(zipShippingEdit.getText().toString());
                            OrderObject.OrdertData.ShipCity(cityShippingEdit.getText().toString());
                            // The selected row's view may be absent when the spinner has no
                            // adapter or is not laid out. Its tag is taken as the id, and no
                            // country or state is written in that case.
                            if (spinnerCountry.getSelectedView() != null){
                                OrderObject.OrdertData.ShipCountry(spinnerCountry.getSelectedView().getTag().toString());
                            }
                            if (spinnerState.getSelectedView() != null) {
                                OrderObject.OrdertData.ShipState(spinnerState.getSelectedView().getTag().toString());
                            }
                            OrderObject.OrdertData.ShipPhone(phoneShippingEdit.getText().toString());

                            // Shows a progress dialog that cannot be cancelled. It closes when any
                            // handler message arrives, so every outcome of the thread below must
                            // lead to a message.
                            pd = ProgressDialog.show(ActionPopUp.this, "", appHelpers.getSession("menu_label_258",ActionPopUp.this), true, false);

                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        if (customerID == null){
                                            customerID = userData.deviceID;
                                        }
                                        // Uses the cursor read when the form was built. An
                                        // existing row is updated in place, otherwise a new row is
                                        // inserted with cust_send_email set to 1. Every value is
                                        // escaped before formatting.
                                        if(customerRow.getCount() > 0) {
                                            String SQLupdateString = String.format("update tbl_Customers set cust_first_name='%s',cust_email='%s',cust_phone1='%s',cust_ship_name='%s',cust_ship_address1='%s',cust_ship_address2='%s',cust_ship_country='%s',cust_ship_state='%s',cust_ship_zip='%s',cust_ship_phone='%s',cust_ship_city='%s' where cust_id='%s' and cust_biz_id=%s",
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.CustName()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.CustEmail()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.CustPhone()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.ShipName()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress1()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress2()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCountry()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.ShipState()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.ShipZip()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.ShipPhone()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCity()),
                                                    appHelpers.dbEscapeString(customerID),
                                                    BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                                            db.dbExecuteSQL(SQLupdateString);
                                        }
                                        else{
                                            //----------------- update DB
                                            String SQLupdateString = String.format("insert into tbl_Customers (cust_id,cust_biz_id,cust_send_email,cust_first_name,cust_email,cust_phone1,cust_ship_name,cust_ship_address1,cust_ship_address2,cust_ship_country,cust_ship_state,cust_ship_zip,cust_ship_phone,cust_ship_city) values ('%s',%s,1,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')",
                                                    appHelpers.dbEscapeString(customerID),
                                                    BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.CustName()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.CustEmail()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.CustPhone()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.ShipName()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress1()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress2()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCountry()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.ShipState()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.ShipZip()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.ShipPhone()),
                                                    appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCity()));
                                            db.dbExecuteSQL(SQLupdateString);
                                        }
                                        spiFields = new HashMap<String, String>();
                                        spiFields.put("cust_phone1", OrderObject.OrdertData.CustPhone());
                                        spiFields.put("cust_first_name", OrderObject.OrdertData.CustName());
                                        spiFields.put("cust_email", OrderObject.OrdertData.CustEmail());
                                        // Sends name, email and phone to the server. The returned
                                        // string is exactly "ok" on success, and anything else is
                                        // treated as error text and shown through message 0.
                                        apiError = appApi.set_customer(null, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),customerID, spiFields, ActionPopUp.this);

                                        if(apiError.equals("ok")) {

                                            // Starts the payment with the order total, customer
                                            // details and the raw expiry and card number from the
                                            // fields. postToZooz sends the later messages itself.
                                            postToZooz(OrderObject.OrdertData.Total(),
                                                    OrderObject.OrdertData.CustName(),
                                                    OrderObject.OrdertData.CustEmail(),
                                                    OrderObject.OrdertData.CustPhone(),
                                                    dateEdit.getText().toString(),
                                                    creditEdit.getText().toString(),
                                                    OrderObject.OrdertData.Currency()
                                            );
                                        }
                                        else{
                                            handler.sendEmptyMessage(0);
                                        }



                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                        // Any exception on this path (database, network, JSON)
                                        // shows the generic error label menu_label_85 instead of
                                        // the exception text.
                                        apiError = appHelpers.getSession("menu_label_85",ActionPopUp.this);
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            }).start();
                        }
                    }
                    else {
                        appHelpers.mess(ActionPopUp.this,(ViewGroup) findViewById(R.id.custom_toast_layout_id),appHelpers.getSession("menu_label_15",ActionPopUp.this),"error");
                    }
                }
            });

            //~ Set the total price
            if (haveCreditCard){
                totalToPayLabel.setText(String.format("%s %s %s %s",
                        appHelpers.getSession("menu_label_250",this),
                        String.format("%s %s",
                                OrderObject.OrdertData.Total(),
                                OrderObject.OrdertData.Currency()),
                        appHelpers.getSession("menu_label_251",this),
                        appHelpers.getSession("menu_label_246",this)));
                ccRB.setChecked(true);
            }
            else{
                totalToPayLabel.setText(String.format("%s %s %s %s",
                        appHelpers.getSession("menu_label_250",this),
                        String.format("%s %s",
                                OrderObject.OrdertData.Total(),
                                OrderObject.OrdertData.Currency()),
                        appHelpers.getSession("menu_label_271",this),
                        "PayPal"));
                ppRB.setChecked(true);
            }

            // When exactly one of the two methods is available, that one is forced: PayPal hides
            // the card block, while card shows it and switches to the saved-card panel if haveCC.
            if(havePayPal != haveCreditCard){
                if(havePayPal){
                    secondBlockLayout.setVisibility(View.GONE);
                    havePP = true;
                    OrderObject.OrdertData.paymentMethodType("PayPal");
                    ccppLayout.setVisibility(View.VISIBLE);
                    haveCCLayout.setVisibility(View.GONE);
                }
                if(haveCreditCard){
                    secondBlockLayout.setVisibility(View.VISIBLE);
                    havePP = false;
                    OrderObject.OrdertData.paymentMethodType("CreditCard");

                    if (haveCC){
                        ccppLayout.setVisibility(View.GONE);
                        haveCCLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Closes any progress dialog still open, for example after a rebuild.
            closePB();

        }
    }

    /**
     * Rebuilds the product rows and recomputes subtotal, tax and total into OrderObject. It is
     * called when checkout is built and again after every delete or quantity change. An empty cart
     * closes the screen with result 4, which also happens when the last item is deleted.
     */
    private void fillProductsCart() {
        db = new dbUtils(this);

        productsLayout = (LinearLayout)findViewById(R.id.productsLayout);
        deleteAllElements(productsLayout);

        TextView subTotalLabel = (TextView)findViewById(R.id.subTotalLabel);
        TextView subTotalLabel2 = (TextView)findViewById(R.id.subTotalLabel2);
        TextView subTotalValue = (TextView)findViewById(R.id.subTotalValue);
        TextView subTotalValue2 = (TextView)findViewById(R.id.subTotalValue2);

        TextView taxLabel = (TextView)findViewById(R.id.taxLabel);
        TextView taxLabel2 = (TextView)findViewById(R.id.taxLabel2);
        TextView taxValue = (TextView)findViewById(R.id.taxValue);
        TextView taxValue2 = (TextView)findViewById(R.id.taxValue2);

        TextView totalLabel = (TextView)findViewById(R.id.totalLabel);
        TextView totalLabel2 = (TextView)findViewById(R.id.totalLabel2);
        TextView totalValue = (TextView)findViewById(R.id.totalValue);
        TextView totalValue2 = (TextView)findViewById(R.id.totalValue2);

        TextView taxShippingStatus = (TextView)findViewById(R.id.taxShippingStatus);
        taxShippingStatus.setText(String.format("(%s)", appHelpers.getSession("menu_label_384",this)));

        final ArrayList<HashMap<String, String>> products = OrderObject.OrdertData.products();
        Float subtotal = 0f;
        if (products.size() == 0){
            setResult(4, null);
            finish();
        }
        else{

            for (int i = 0; i < products.size(); i++){
                View product_layout;
                HashMap<String, String> product = products.get(i);

                product_layout = getLayoutInflater().inflate(R.layout.layout_shop_product, (ViewGroup) this.findViewById(R.id.container_main), false);
                // Each row is tagged with its item_type.
                product_layout.setTag(product.get("item_type"));

                ImageView productsImage = (ImageView)product_layout.findViewById(R.id.productsImage);
                // Remote image URLs are shown full size through the live loader. Other values are
                // business images cached under "bizImages/<biz id>" at a 43x27 base size.
                if (product.get("productImage").startsWith("http")){
                    productsImage.setTag(product.get("productImage"));
                    imageLoader.DisplayLiveFullImage(product.get("productImage"), this, productsImage);
                }
                else{

                    imageLoader.DisplayImage(product.get("productImage"), this, productsImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),43,27,true);
                }

                TextView txtProductName = (TextView)product_layout.findViewById(R.id.txtProductName);
                txtProductName.setText(appHelpers.stripSlashes(product.get("header")));

                TextView txtVariations = (TextView)product_layout.findViewById(R.id.txtVariations);
                txtVariations.setText(appHelpers.stripSlashes(product.get("variationValues")));

                TextView txtQuantity = (TextView)product_layout.findViewById(R.id.txtQuantity);
                txtQuantity.setText(String.format("%s:", appHelpers.getSession("menu_label_307",this)));

                TextView totalUnitPrice = (TextView)product_layout.findViewById(R.id.totalUnitPrice);
                // Line total is quantity times unit price. Quantity "2" at "9.99" shows "19.98
                // <currency>". Locale.ENGLISH keeps "." as the decimal separator, because these
                // strings are parsed back with Float.parseFloat.
                totalUnitPrice.setText(String.format(Locale.ENGLISH,"%.2f %s",(Float.parseFloat(product.get("quantity")) * Float.parseFloat(product.get("price"))),product.get("currency")));
                subtotal += (Float.parseFloat(product.get("quantity")) * Float.parseFloat(product.get("price")));
                // Any single shippable product switches on the shipping step for the whole order.
                if (product.get("toShip").equals("1")){
                    haveshipping = true;
                }

                TextView saleTextView = (TextView)product_layout.findViewById(R.id.saleTextView);
                saleTextView.setVisibility(View.VISIBLE);
                saleTextView.setTextColor(Color.WHITE);
                saleTextView.setBackgroundColor(Color.RED);
                saleTextView.setText(appHelpers.getSession("menu_label_394",this));

                float oldPrice = 0;
                // The sale badge stays only when old_price is present, non-zero and different from
                // price. Price 8 with old price 10 shows it. An empty old price becomes 0 and
                // hides it.
                if (!product.get("old_price").isEmpty()){
                    oldPrice = Float.parseFloat(product.get("old_price"));
                }
                if(Float.parseFloat(product.get("price")) == oldPrice || oldPrice == 0){
                    saleTextView.setVisibility(View.GONE);
                }
                else{
                    saleTextView.setVisibility(View.VISIBLE);
                }

                TextView productsDelete = (TextView)product_layout.findViewById(R.id.btnDelete);
                productsDelete.setText(appHelpers.getSession("menu_label_385", ActionPopUp.this));
                productsDelete.setTag(product.get("id"));
                productsDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete button's tag is the cart row id. After the delete,
                        // OrderObject is reloaded and the list rebuilt, and the refresh flag makes
                        // that rebuild fetch new shipping options.
                        String recordID = v.getTag().toString();
                        db.dbExecuteSQL(String.format("delete from tbl_cart where cart_id=%s", recordID));
                        OrderObject.fillOrder(ActionPopUp.this);
                        needRefreshShipingTypes = true;
                        fillProductsCart();
                    }
                });


                // The quantity choices are 1 to 20. Spinner position is quantity minus one, so
                // quantity 3 selects position 2.
                String[] values = {"1", "2", "3", "4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20"};

                Spinner spinnerQuntity = (Spinner)product_layout.findViewById(R.id.spinnerQuntity);
                ArrayAdapter<String> numbers_adapter = new ArrayAdapter<>(this,
                        R.layout.spinner_item_numbers, values);
                spinnerQuntity.setAdapter(numbers_adapter);
                spinnerQuntity.setSelection(Integer.parseInt(product.get("quantity")) - 1);
                spinnerQuntity.setTag(product.get("id"));
                spinnerQuntity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // skips the selection event fired when the adapter is first set
                    int check = 0;
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long pID) {
                        // Only calls after the first one are treated as user changes. The new
                        // quantity is position plus one, so picking position 4 stores 5. The list
                        // is then rebuilt in the same way as after a delete.
                        check ++;
                        if (check > 1){
                            String recordID = parent.getTag().toString();
                            db.dbExecuteSQL(String.format("update tbl_cart set cart_quantity=%s where cart_id=%s", position + 1, recordID));
                            OrderObject.fillOrder(ActionPopUp.this);
                            needRefreshShipingTypes = true;
                            fillProductsCart();
                        }

                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                productsLayout.addView(product_layout);

            }

            subTotalLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_241", this)));
            subTotalLabel2.setText(String.format("%s:", appHelpers.getSession("menu_label_241", this)));
            subTotalValue.setText(String.format(Locale.ENGLISH,"%.2f %s",subtotal,OrderObject.OrdertData.Currency()));
            subTotalValue2.setText(String.format(Locale.ENGLISH,"%.2f %s",subtotal,OrderObject.OrdertData.Currency()));
            // The subtotal is stored rounded to two decimals as a string. Tax and total below are
            // computed from the stored strings.
            OrderObject.OrdertData.SubTotal(String.format(Locale.ENGLISH, "%.2f",subtotal));


            taxLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_242", this)));
            taxLabel2.setText(String.format("%s:", appHelpers.getSession("menu_label_242", this)));
            // Tax is the business tax rate as a percentage of the subtotal. A subtotal of 50.00 at
            // rate "17" gives 8.50.
            taxValue.setText(String.format(Locale.ENGLISH, "+ %.2f %s",(subtotal / 100 *  Float.parseFloat(BizInfo.BizProperty.get_ess_tax())),OrderObject.OrdertData.Currency()));
            taxValue2.setText(String.format(Locale.ENGLISH, "+ %.2f %s",(subtotal / 100 *  Float.parseFloat(BizInfo.BizProperty.get_ess_tax())),OrderObject.OrdertData.Currency()));
            OrderObject.OrdertData.vat(String.format(Locale.ENGLISH, "%.2f",(subtotal / 100 *  Float.parseFloat(BizInfo.BizProperty.get_ess_tax()))));

            totalLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_243", this)));
            totalLabel2.setText(String.format("%s:", appHelpers.getSession("menu_label_243", this)));
            // Total is the rounded subtotal plus the rounded tax: 50.00 + 8.50 = 58.50. Shipping
            // is added later in recalculateOrder.
            totalValue.setText(String.format(Locale.ENGLISH, "%.2f %s",((Float.parseFloat(OrderObject.OrdertData.SubTotal()) + Float.parseFloat(OrderObject.OrdertData.vat()))),OrderObject.OrdertData.Currency()));
            totalValue2.setText(String.format(Locale.ENGLISH, "%.2f %s",((Float.parseFloat(OrderObject.OrdertData.SubTotal()) + Float.parseFloat(OrderObject.OrdertData.vat()))),OrderObject.OrdertData.Currency()));
            OrderObject.OrdertData.Total(String.format(Locale.ENGLISH, "%.2f",((Float.parseFloat(OrderObject.OrdertData.SubTotal()) + Float.parseFloat(OrderObject.OrdertData.vat())))));

            // Before refreshing shipping, the id of the checked option is saved. If nothing is
            // checked the index is -1, the lookup throws, and the exception is caught and printed,
            // leaving the previous selectedShippingType.
            if (needRefreshShipingTypes){
                RadioGroup radioGroupBox = (RadioGroup)findViewById(R.id.radioGroupBox);
                if (radioGroupBox.getChildCount() > 0 ){
                    RadioButton checkedRadioButton = (RadioButton)findViewById(radioGroupBox.getCheckedRadioButtonId());
                    int idx = radioGroupBox.indexOfChild(checkedRadioButton);
                    try {
                        selectedShippingType = ((JSONObject)shippingOptions.get(idx)).getString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // fillItems must run first, because fillShippingTypes sends the item JSON for the
                // new cart to the server.
                fillItems();
                fillShippingTypes();
            }

        }

    }

    /**
     * Shows the confirmation once payment has succeeded, reached through message 8 for cards or
     * finishPayPal2 for PayPal. It hides every form step, locks the cart rows and clears the local
     * cart, then starts the server-side purchase record, which reports back with message 9.
     */
    public void finishPurchase(){

        LinearLayout okLayout = (LinearLayout) findViewById(R.id.okLayout);
        okLayout.setVisibility(View.VISIBLE);

        final RelativeLayout summeryCollaps = (RelativeLayout)findViewById(R.id.summeryCollaps);
        expand(summeryCollaps);
        LinearLayout finishButtonLayout = (LinearLayout)findViewById(R.id.finishButtonLayout);
        finishButtonLayout.setVisibility(View.VISIBLE);

        TextView itsworsblack = (TextView)findViewById(R.id.itsworsblack);
        TextView itsworsgreen = (TextView)findViewById(R.id.itsworsgreen);
        TextView congratulation1 = (TextView)findViewById(R.id.congratulation1);
        TextView congratulation2 = (TextView)findViewById(R.id.congratulation2);
        TextView close_billing_ok = (TextView)findViewById(R.id.close_billing_ok);

        itsworsblack.setText(appHelpers.getSession("menu_label_259",this));
        itsworsgreen.setText(appHelpers.getSession("menu_label_260",this));
        congratulation1.setText(appHelpers.getSession("menu_label_261",this));
        congratulation2.setText(appHelpers.getSession("menu_label_262",this));
        // The business short name is shown in upper case. Backslash-escaped quotes are unescaped,
        // so "CAFE\'S" becomes "CAFE'S".
        close_billing_ok.setText(String.format("%s %s", appHelpers.getSession("menu_label_263",this), BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name().toUpperCase().replaceAll("\\\\'","'").replaceAll("\\\\\"","\"")));
        close_billing_ok.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable okButton_back = (GradientDrawable) close_billing_ok.getBackground();
        okButton_back.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        okButton_back.setStroke(1, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        close_billing_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(4, null);
                finish();
            }
        });


        LinearLayout firstBlockLayout = (LinearLayout) findViewById(R.id.firstBlockLayout);
        firstBlockLayout.setVisibility(View.GONE);
        LinearLayout ccppLayout = (LinearLayout) findViewById(R.id.ccppLayout);
        ccppLayout.setVisibility(View.GONE);
        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        buttonLayout.setVisibility(View.GONE);
        LinearLayout termsLayout = (LinearLayout) findViewById(R.id.termsLayout);
        termsLayout.setVisibility(View.GONE);
        LinearLayout shippingLayout = (LinearLayout) findViewById(R.id.shippingLayout);
        shippingLayout.setVisibility(View.GONE);

        RelativeLayout billingHeaderLayout = (RelativeLayout)findViewById(R.id.billingHeaderLayout);
        billingHeaderLayout.setVisibility(View.GONE);

        final LinearLayout arrow_summery = (LinearLayout)findViewById(R.id.arrow_summery);
        arrow_summery.setVisibility(View.GONE);

        ImageView close_congratulation = (ImageView) findViewById(R.id.close_congratulation);
        close_congratulation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The congratulation banner's close icon hides only the banner. The summary stays
                // on screen until the close button is pressed.
                okLayout.setVisibility(View.GONE);
            }
        });

        View subTotalLayout2 = findViewById(R.id.subTotalLayout2);
        subTotalLayout2.setVisibility(View.GONE);

        // Cart rows are locked in place: quantity spinners disabled and delete buttons hidden,
        // since the order is already paid.
        for(int index = 0; index < productsLayout.getChildCount(); index++) {
            productsLayout.getChildAt(index).findViewById(R.id.spinnerQuntity).setEnabled(false);
            productsLayout.getChildAt(index).findViewById(R.id.btnDelete).setVisibility(View.GONE);
        }

        // Deletes every row in tbl_cart, with no business filter.
        db.dbExecuteSQL("delete from tbl_cart");

        // Needs jsMain from the successful sale or commit, because captureCode and
        // authorizationCode are read from it.
        setPurchaseCustomer();


    }

    /**
     * Handles message 10, sent once authorizePayment has returned a redirect URL. The form is
     * swapped for an in-app browser showing the PayPal page. The client watches for the return to
     * verify_sale.php, which is the redirect URL that zoozmakesake gave the payment.
     */
    public void finishPayPal(){
        final WebView InnerWV = (WebView) findViewById(R.id.browser);
        final ScrollView main_scroll = (ScrollView) findViewById(R.id.main_scroll);
        InnerWV.setVisibility(View.VISIBLE);
        main_scroll.setVisibility(View.GONE);
        InnerWV.setHorizontalScrollBarEnabled(false);
        InnerWV.setVerticalScrollBarEnabled(true);
        InnerWV.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        InnerWV.setScrollbarFadingEnabled(false);

        final WebSettings webSettings = InnerWV.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        InnerWV.loadUrl(payPalUrl);
        InnerWV.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // A status of "-1" in the return URL means the buyer did not approve. The form
                // comes back and a dialog that cannot be dismissed closes the activity when its
                // button is pressed.
                if (url.contains("verify_sale.php")){
                    Uri output = Uri.parse(url);
                    String success = output.getQueryParameter("status");
                    if (success.equals("-1")){
                        AlertDialog.Builder lBuilder = new AlertDialog.Builder(ActionPopUp.this);
                        lBuilder.setTitle(appHelpers.getSession("menu_label_272",ActionPopUp.this));
                        lBuilder.setCancelable(false);
                        lBuilder.setMessage(appHelpers.getSession("menu_label_273",ActionPopUp.this));
                        lBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface pDialog, int pWhich) {
                                finish();
                            }});
                        InnerWV.setVisibility(View.GONE);
                        main_scroll.setVisibility(View.VISIBLE);
                        AlertDialog lDialog = lBuilder.create();
                        lDialog.show();
                    }
                    else{
                        // Any other status means the buyer approved. commitPayment is sent on a
                        // worker thread with a new unique transaction id, and the result is stored
                        // in jsMain for setPurchaseCustomer.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String uID;
                                JSONObject comitObject;
                                try {
                                    uID = UniqueTransactionId.generateId();
                                    comitObject = new JSONObject();

                                    comitObject.put("command", "commitPayment");
                                    comitObject.put("paymentToken", paymentToken);
                                    comitObject.put("uniqueTransactionID", uID);
                                    String postData = comitObject.toString();
                                    StringBuilder zoozResponse = zoozRequest(postData);
                                    jsMain = new JSONObject(String.valueOf(zoozResponse));
                                    // A responseStatus of "0" means success for every payment
                                    // command here. On failure the API's errorDescription is kept
                                    // for the toast.
                                    payPalCommited = jsMain.get("responseStatus").toString().equals("0");
                                    if (!jsMain.get("responseStatus").toString().equals("0")){
                                        payPalError = ((JSONObject)jsMain.get("responseObject")).get("errorDescription").toString();
                                    }
                                    // Message 12 is sent on both commit success and commit
                                    // failure, so finishPayPal2 can restore the form and show the
                                    // right outcome.
                                    handler.sendEmptyMessage(12);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }

            }
        });
    }

    /**
     * Hides the PayPal browser and shows the form again. A committed payment continues exactly
     * like a card sale, and a failed one shows payPalError in a toast.
     */
    public void finishPayPal2(){
        final WebView InnerWV = (WebView) findViewById(R.id.browser);
        final ScrollView main_scroll = (ScrollView) findViewById(R.id.main_scroll);
        InnerWV.setVisibility(View.GONE);
        main_scroll.setVisibility(View.VISIBLE);
        if (payPalCommited){
            finishPurchase();
        }
        else{
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), payPalError, "error", false);
        }
    }

    /**
     * Runs on message 9, after the server has recorded the purchase. Coupon items are copied into
     * tbl_coupons, an order row is inserted, and any cart rows still open for this business are
     * linked to it. The result becomes 2, and closeScreen false keeps the confirmation visible.
     */
    private void finishClaim(boolean closeScreen){
        db = new dbUtils(this);
        String SQL;
        final ArrayList<HashMap<String, String>> products = OrderObject.OrdertData.products();
        for (int i = 0; i < products.size(); i++){
            HashMap<String, String> product;
            int claimed;
            product = products.get(i);
            // Only item type "1" is stored as a coupon. Its claimed count is the cart value plus
            // one, so "4" is stored as 5.
            if (product.get("item_type").equals("1")){
                claimed = Integer.parseInt(product.get("cuponClaimed"));
                claimed++;
                //----------------- Cupon
                SQL = String.format("INSERT INTO tbl_coupons " +
                                "(cou_id," +
                                "cou_biz_id," +
                                "cou_type," +
                                "cou_laimed," +
                                "cou_header," +
                                "cou_image," +
                                "cou_description," +
                                "cou_timeLeft," +
                                "cou_hours," +
                                "cou_disclaimer," +
                                "cou_fulldescription," +
                                "cou_terms," +
                                "cou_enddate," +

                                "cou_bizIcon," +
                                "cou_cat_name," +

                                "cou_long," +
                                "cou_lati," +
                                "cou_call," +
                                "cou_sms," +
                                "cou_email," +
                                "cou_bizShortName," +
                                "price," +
                                "vat," +
                                "item_id," +
                                "redeem_code ) VALUES ( " +
                                "'%s'," +
                                "'%s'," +
                                "'%s'," +
                                "'%s'," +
                                "'%s'," +
                                "'%s'," +
                                "'%s'," +
                                "'%s'," +
                                "'%s'," +
                                "'%s'," +
                                "'%s'," +
                                "'%s'," +
                                "'%s'," +

                                "'%s'," +
                                "'%s'," +

                                "'%s'," +
                                "'%s'," +
                                "'%s'," +
                                "'%s'," +
                                "'%s'," +
                                "'%s'," +
                                "%s," +
                                "%s," +
                                "%s," +
                                "'%s')",
                        appHelpers.dbEscapeString(product.get("recordId")),
                        BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                        appHelpers.dbEscapeString(product.get("cuponType")),
                        claimed,
                        appHelpers.dbEscapeString(product.get("header")),
                        appHelpers.dbEscapeString(product.get("productImage")),
                        appHelpers.dbEscapeString(product.get("productDescription")),
                        appHelpers.dbEscapeString(product.get("timeLeft")),
                        appHelpers.dbEscapeString(product.get("hours")),
                        appHelpers.dbEscapeString(product.get("disclaimer")),
                        appHelpers.dbEscapeString(product.get("full_description")),
                        appHelpers.dbEscapeString(product.get("terms")),
                        appHelpers.dbEscapeString(product.get("enddate")),

                        BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon(),
                        "",

                        "0",
                        "0",
                        appHelpers.dbEscapeString(BizInfo.BizProperty.bizGeneralInfoData.getBiz_office_tele()),
                        appHelpers.dbEscapeString(BizInfo.BizProperty.bizGeneralInfoData.getBiz_mobile_tele()),
                        BizInfo.BizProperty.bizGeneralInfoData.getBiz_email(),
                        appHelpers.dbEscapeString(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()),
                        appHelpers.dbEscapeString(product.get("price")),
                        BizInfo.BizProperty.get_ess_tax(),
                        product.get("item_id"),
                        product.get("redeemCode")
                );

                db.dbExecuteSQL(SQL);

            }
        }

        // The two "datetime('now')" values are inserted without quotes, so SQLite evaluates them
        // to the current time. Biz id, server order id and status date are the unquoted
        // placeholders, and all other values are quoted strings.
        SQL = String.format("INSERT INTO tbl_orders (" +
                        "ord_biz_id," +
                        "ord_server_id," +
                        "ord_date," +
                        "ord_sub_total," +
                        "ord_vat," +
                        "ord_total," +
                        "ord_status," +
                        "ord_status_date," +
                        "ord_paymentMethodType," +
                        "ord_paymentMethodLast4Digits," +
                        "ord_paymentStatus," +
                        "ord_sip_name," +
                        "ord_sip_country," +
                        "ord_sip_state," +
                        "ord_sip_city," +
                        "ord_sip_address1," +
                        "ord_sip_address2," +
                        "ord_sip_zip," +
                        "ord_sip_phone," +
                        "ord_SippingPrice," +
                        "ord_ShippingTypeID," +
                        "ord_ShippingTypeName," +
                        "ord_ShippingTypeDays" +
                        ") VALUES ( %s,%s,%s,'%s','%s','%s','%s',%s,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')",
                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                newOrderId,
                "datetime('now')",
                appHelpers.dbEscapeString(OrderObject.OrdertData.SubTotal()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.vat()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.Total()),
                "1",
                "datetime('now')",
                appHelpers.dbEscapeString(OrderObject.OrdertData.paymentMethodType()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.paymentMethodLast4Digits()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.paymentStatus()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipName()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCountry()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipState()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCity()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress1()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress2()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipZip()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipPhone()),
                appHelpers.dbEscapeString(String.valueOf(OrderObject.OrdertData.getSippingPrice())),
                appHelpers.dbEscapeString(OrderObject.OrdertData.getShippingTypeID()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.getShippingTypeName()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.getShippingTypeDays())
                );
        db.dbExecuteSQL(SQL);

        // The newest order id is taken as the row just inserted. This relies on nothing else
        // inserting orders in between.
        SQL = "select max(ord_id) from tbl_orders";
        final String lastLocalID = db.dbGetString(SQL);

        // Cart rows with cart_order_id 0 are the ones not yet attached to an order. They are
        // linked to the new local order id.
        SQL = String.format("update tbl_cart set cart_order_id=%s where cart_biz_id=%s and cart_order_id=0",lastLocalID, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        db.dbExecuteSQL(SQL);

        setResult(2, null);
        if (closeScreen){
            finish();

        }

    }

    /**
     * Stores the card's last four digits and the payment type in tbl_settings. The purchase is
     * then reported on a worker thread: success sends message 9 so finishClaim stores it locally,
     * and failure sends message 0.
     */
    private void setPurchaseCustomer() {
        db = new dbUtils(this);
        String updateSQL;
        // The purchase is always filed under the device id, replacing any cust_id passed in the
        // launch extras.
        customerID = userData.deviceID;
        updateSQL = String.format("update tbl_settings set USR_CC='%s',USR_PAYMENT_TYPE='%s'",
                OrderObject.OrdertData.paymentMethodLast4Digits(),
                OrderObject.OrdertData.paymentMethodType());
        db.dbExecuteSQL(updateSQL);

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    spiFields = new HashMap<>();

                    try {
                        spiFields.put("reconciliationId", "");
                        spiFields.put("amount", OrderObject.OrdertData.Total());
                        spiFields.put("subTotal", OrderObject.OrdertData.SubTotal());
                        spiFields.put("tax", OrderObject.OrdertData.vat());
                        spiFields.put("shipCountry", OrderObject.OrdertData.ShipCountry());
                        spiFields.put("shipState", OrderObject.OrdertData.ShipState());
                        spiFields.put("shipCity", OrderObject.OrdertData.ShipCity());
                        spiFields.put("shipLine1", OrderObject.OrdertData.ShipAddress1());
                        spiFields.put("shipLine2", OrderObject.OrdertData.ShipAddress2());
                        spiFields.put("shipZip", OrderObject.OrdertData.ShipZip());
                        spiFields.put("shipName", OrderObject.OrdertData.ShipName());
                        spiFields.put("shipPhone", OrderObject.OrdertData.ShipPhone());
                        spiFields.put("currency", OrderObject.OrdertData.Currency());
                        spiFields.put("paymentMethodType", OrderObject.OrdertData.paymentMethodType());
                        spiFields.put("paymentMethodLastDigits", OrderObject.OrdertData.paymentMethodLast4Digits());
                        spiFields.put("cvvNumber", cvv);
                        spiFields.put("ipAddress", ip);
                        spiFields.put("phone", OrderObject.OrdertData.CustPhone());
                        spiFields.put("email", OrderObject.OrdertData.CustEmail());
                        spiFields.put("name", OrderObject.OrdertData.CustName());
                        spiFields.put("items", items.toString());
                        spiFields.put("shipMethodId", OrderObject.OrdertData.getShippingTypeID());
                        spiFields.put("shipMethodPrice", String.valueOf(OrderObject.OrdertData.getSippingPrice()));
                        // The capture and authorization codes come from the last sale or commit
                        // response, and an empty string is sent when a key is absent.
                        spiFields.put("captureCode", ((JSONObject)jsMain.get("responseObject")).has("captureCode") ? ((JSONObject)jsMain.get("responseObject")).get("captureCode").toString():"");
                        spiFields.put("processorReferenceId", ((JSONObject)jsMain.get("responseObject")).has("authorizationCode") ? ((JSONObject)jsMain.get("responseObject")).get("authorizationCode").toString():"");
                        // For PayPal the reconciliation id from the commit response becomes the
                        // payment method token. For cards it is the token of the added card.
                        if (OrderObject.OrdertData.paymentMethodType().equals("PayPal")){
                            spiFields.put("paymentMethodToken", ((JSONObject)jsMain.get("responseObject")).has("reconciliationId") ? ((JSONObject)jsMain.get("responseObject")).get("reconciliationId").toString():"");
                        }
                        else{
                            spiFields.put("paymentMethodToken", paymentMethodToken);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String localeCountry;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                        // this should be for android version 24 or higher (24 = 7.0)
                        localeCountry = getResources().getConfiguration().getLocales().get(0).getCountry();
                    } else{
                        // this should be for android version 23 or lower (23 = 6.0 or older)
                        localeCountry = getResources().getConfiguration().locale.getCountry();
                    }
                    // Any returned value counts as success. Only an IOException turns the result
                    // into the generic menu_label_85 error.
                    newOrderId = appApi.set_customer_purchase(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),customerID, localeCountry, spiFields, ActionPopUp.this);
                    apiError = "ok";
                } catch (IOException e) {
                    apiError = appHelpers.getSession("menu_label_85",ActionPopUp.this);
                }
                if(apiError.equals("ok")) {
                    handler.sendEmptyMessage(9);
                }
                else{
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private void deleteAllElements(LinearLayout v){
        v.removeAllViews();
    }

    /**
     * Validates the billing step for the buy button. Every label and underline is first reset to
     * normal, and every rule is then checked without stopping early, so all failing fields are
     * marked orange at once. Returns false if any rule failed and turns the buy button into an
     * orange warning.
     */
    private boolean checkBillingForm(){
        boolean checkOK = true;
        TextView emailLabel = (TextView)findViewById(R.id.emailLabel);
        EditText emailEdit = (EditText)findViewById(R.id.emailEdit);
        TextView phoneLabel = (TextView)findViewById(R.id.phoneLabel);
        EditText phoneEdit = (EditText)findViewById(R.id.phoneEdit);
        TextView creditLabel = (TextView)findViewById(R.id.creditLabel);
        EditText creditEdit = (EditText)findViewById(R.id.creditEdit);
        TextView nameLabel = (TextView)findViewById(R.id.nameLabel);
        EditText nameEdit = (EditText)findViewById(R.id.nameEdit);
        TextView dateLabel = (TextView)findViewById(R.id.dateLabel);
        EditText dateEdit = (EditText)findViewById(R.id.dateEdit);
        TextView cvvLabel = (TextView)findViewById(R.id.cvvLabel);
        EditText cvvEdit = (EditText)findViewById(R.id.cvvEdit);

        TextView termsLabel = (TextView)findViewById(R.id.termsLabel);
        CheckBox termsCheckBox = (CheckBox)findViewById(R.id.termsCheckBox);

        //~ normal color and text
        emailLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        emailEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        emailLabel.setText(appHelpers.getSession("menu_label_37",ActionPopUp.this));

        phoneLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        phoneEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        phoneLabel.setText(appHelpers.getSession("menu_label_245",ActionPopUp.this));

        creditLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        creditEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        creditLabel.setText(appHelpers.getSession("menu_label_246",ActionPopUp.this));

        nameLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        nameEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        nameLabel.setText(appHelpers.getSession("menu_label_247",ActionPopUp.this));

        dateLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        dateEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

        cvvLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        cvvEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

        termsLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));

        // The shipping result is assigned first. The checks below can only lower it to false, so a
        // shipping failure is never overwritten.
        if (haveshipping){
            checkOK = checkBillingFormShipping();
        }

        if (!termsCheckBox.isChecked()){
            termsLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            checkOK = false;
        }

        // An empty email gets the menu_label_107 suffix. A non-empty but malformed email gets the
        // menu_label_244 suffix from the next check instead.
        if (emailEdit.getText().toString().equals("")){
            emailLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            emailEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
            emailLabel.setVisibility(View.VISIBLE);
            emailLabel.setText(String.format("%s - %s", appHelpers.getSession("menu_label_37",ActionPopUp.this), appHelpers.getSession("menu_label_107",ActionPopUp.this)));
            checkOK = false;
        }

        if (!appHelpers.checkEmail(emailEdit.getText().toString()) && !emailEdit.getText().toString().equals("")){
            emailLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            emailEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
            emailLabel.setVisibility(View.VISIBLE);
            emailLabel.setText(String.format("%s - %s", appHelpers.getSession("menu_label_37",ActionPopUp.this), appHelpers.getSession("menu_label_244",ActionPopUp.this)));
            checkOK = false;
        }

        // Phone is optional. Only a non-empty value that fails checkPhone is marked.
        if (!appHelpers.checkPhone(phoneEdit.getText().toString()) && !phoneEdit.getText().toString().equals("")){
            phoneLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            phoneEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
            phoneLabel.setVisibility(View.VISIBLE);
            phoneLabel.setText(String.format("%s - %s", appHelpers.getSession("menu_label_245",ActionPopUp.this), appHelpers.getSession("menu_label_254",ActionPopUp.this)));
            checkOK = false;
        }

        // The billing name needs at least 4 characters: "abc" fails, "abcd" passes.
        if (nameEdit.getText().toString().length() < 4){
            nameLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            nameEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
            nameLabel.setVisibility(View.VISIBLE);
            nameLabel.setText(String.format("%s - %s", appHelpers.getSession("menu_label_247",ActionPopUp.this), appHelpers.getSession("menu_label_107",ActionPopUp.this)));
            checkOK = false;
        }

        // Card fields are required only when entering a new card, not with a saved card and not
        // for PayPal.
        if(!haveCC && !havePP){
            // The card number must have at least 4 characters and pass CCUtils.validCC.
            if (creditEdit.getText().toString().length() < 4 || !CCUtils.validCC(creditEdit.getText().toString())){
                creditLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
                creditEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
                creditLabel.setVisibility(View.VISIBLE);
                creditLabel.setText(String.format("%s - %s", appHelpers.getSession("menu_label_246",ActionPopUp.this), appHelpers.getSession("menu_label_255",ActionPopUp.this)));
                checkOK = false;
            }

            // The expiry must be a complete "MM/YY", which is 5 characters. The date watcher has
            // already removed dates in the past.
            if (dateEdit.getText().toString().length() < 5){
                dateLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
                dateEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
                dateLabel.setVisibility(View.VISIBLE);
                checkOK = false;
            }

            if (cvvEdit.getText().toString().length() < 3){
                cvvLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
                cvvEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
                cvvLabel.setVisibility(View.VISIBLE);
                checkOK = false;
            }
        }

        if (!checkOK){
            TextView okButton = (TextView) findViewById(R.id.btn_ok_buy);
            okButton.setText(appHelpers.getSession("menu_label_253",ActionPopUp.this));
            okButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            GradientDrawable okButton_back = (GradientDrawable) okButton.getBackground();
            okButton_back.setColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            okButton_back.setStroke(1, ContextCompat.getColor(this, R.color.purchaceOrange));
        }
        return checkOK;
    }

    /**
     * Validates the shipping step, both from the shipping continue button and from
     * checkBillingForm when items ship. It resets shipping labels, marks each failing field
     * orange, and returns false if any rule failed.
     */
    private boolean checkBillingFormShipping(){
        boolean checkOK = true;

        EditText address1ShippingEdit = (EditText)findViewById(R.id.address1ShippingEdit);
        TextView address1ShippingLabel = (TextView)findViewById(R.id.address1ShippingLabel);
        EditText cityShippingEdit = (EditText)findViewById(R.id.cityShippingEdit);
        TextView cityShippingLabel = (TextView)findViewById(R.id.cityShippingLabel);
        TextView stateShippingLabel = (TextView)findViewById(R.id.stateShippingLabel);
        TextView countryShippingLabel = (TextView)findViewById(R.id.countryShippingLabel);
        final EditText phoneShippingEdit = (EditText)findViewById(R.id.phoneShippingEdit);
        final TextView phoneShippingLabel = (TextView)findViewById(R.id.phoneShippingLabel);

        final EditText nameShippingEdit = (EditText)findViewById(R.id.nameShippingEdit);
        final EditText nameEdit = (EditText)findViewById(R.id.nameEdit);

        address1ShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        address1ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        address1ShippingLabel.setText(appHelpers.getSession("menu_label_86",ActionPopUp.this));

        cityShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        cityShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        cityShippingLabel.setText(appHelpers.getSession("menu_label_87",ActionPopUp.this));

        stateShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        stateShippingLabel.setText(appHelpers.getSession("menu_label_13",ActionPopUp.this));

        countryShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        countryShippingLabel.setText(appHelpers.getSession("menu_label_12",ActionPopUp.this));

        phoneShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        phoneShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        phoneShippingLabel.setText(appHelpers.getSession("menu_label_245",ActionPopUp.this));

        // A blank shipping name is filled from the billing name. The check therefore has a side
        // effect on the form and never fails on this field.
        if (nameShippingEdit.getText().toString().equals("")){
            nameShippingEdit.setText(nameEdit.getText().toString());
        }

        if (!appHelpers.checkPhone(phoneShippingEdit.getText().toString()) && !phoneShippingEdit.getText().toString().equals("")){
            phoneShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            phoneShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
            phoneShippingLabel.setVisibility(View.VISIBLE);
            phoneShippingLabel.setText(String.format("%s - %s", appHelpers.getSession("menu_label_245",ActionPopUp.this), appHelpers.getSession("menu_label_254",ActionPopUp.this)));
            checkOK = false;
        }

        // The first address line needs at least 4 characters. The second line is not checked.
        if (address1ShippingEdit.getText().toString().length() < 4){
            address1ShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            address1ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
            address1ShippingLabel.setVisibility(View.VISIBLE);
            address1ShippingLabel.setText(String.format("%s - %s", appHelpers.getSession("menu_label_86",ActionPopUp.this), appHelpers.getSession("menu_label_107",ActionPopUp.this)));
            checkOK = false;
        }

        // City is trimmed before measuring, so " a " fails and "NY" passes.
        if (cityShippingEdit.getText().toString().trim().length() < 2){
            cityShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            cityShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
            cityShippingLabel.setVisibility(View.VISIBLE);
            cityShippingLabel.setText(String.format("%s - %s", appHelpers.getSession("menu_label_87",ActionPopUp.this), appHelpers.getSession("menu_label_107",ActionPopUp.this)));
            checkOK = false;
        }

        // A state is required only for country id "1", the only country whose state list fillState
        // loads. A tag of "0" is the blank first row.
        if (spinnerCountry.getSelectedView().getTag().toString().equals("1") && spinnerState.getSelectedView().getTag().toString().equals("0")){
            stateShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            spinnerState.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
            stateShippingLabel.setText(String.format("%s - %s", appHelpers.getSession("menu_label_13",ActionPopUp.this), appHelpers.getSession("menu_label_107",ActionPopUp.this)));
            checkOK = false;
        }

        // Country tag "0" is the blank first row, meaning no country was chosen.
        if (spinnerCountry.getSelectedView().getTag().toString().equals("0")){
            countryShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            spinnerCountry.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
            countryShippingLabel.setText(String.format("%s - %s", appHelpers.getSession("menu_label_12",ActionPopUp.this), appHelpers.getSession("menu_label_107",ActionPopUp.this)));
            checkOK = false;
        }

        return checkOK;
    }

    /**
     * Restores the buy button to its normal label and theme colors, and the shipping continue
     * button as well when present. Every field edit and selection calls it, so an orange warning
     * disappears as soon as the user changes something.
     */
    private void defaultButton(){
        TextView okButton = (TextView) findViewById(R.id.btn_ok_buy);
        okButton.setText(appHelpers.getSession("menu_label_239",ActionPopUp.this).toUpperCase());
        okButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable okButton_back = (GradientDrawable) okButton.getBackground();
        okButton_back.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        okButton_back.setStroke(1, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));

        TextView payment_button = (TextView)findViewById(R.id.payment_button);
        if (payment_button != null){
            payment_button.setText(appHelpers.getSession("menu_label_248",ActionPopUp.this).toUpperCase());
            payment_button.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
            GradientDrawable okButton_back1 = (GradientDrawable) payment_button.getBackground();
            okButton_back1.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
            okButton_back1.setStroke(1, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        }
    }

    /**
     * Runs on the buy button's worker thread. It gets the customer number and opens a payment
     * session to obtain paymentToken. A new card is then added through the SDK, after which
     * ZoozPostExecute authorizes it. A saved card or PayPal goes straight to zoozmakesake.
     * Exceptions reach the caller's catch and show the generic error.
     */
    private void postToZooz(
            String amount,
            String custName,
            String custEmail,
            String custPhone,
            String expdate,
            String creditNumber,
            String currencyCode) throws Exception {

        String localeCountry;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
            // this should be for android version 24 or higher (24 = 7.0)
            localeCountry = getResources().getConfiguration().getLocales().get(0).getCountry();
        } else{
            // this should be for android version 23 or lower (23 = 6.0 or older)
            localeCountry = getResources().getConfiguration().locale.getCountry();
        }

        spiFields= new HashMap<>();
        spiFields.put("cust_first_name", custName);
        spiFields.put("cust_email", custEmail);
        spiFields.put("cust_phone1", custPhone);
        spiFields.put("country", localeCountry);

        // The server returns the customer's number as a string. It becomes the login id, and its
        // offset form is sent as additional user details.
        String custID = appApi.get_customer_number(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), userData.deviceID, spiFields, this);

        // Rebuilds the item JSON from the current cart so the invoice matches what is shown.
        fillItems();

        JSONObject invoiceDetails = new JSONObject();
        invoiceDetails.put("number", "");
        invoiceDetails.put("additionalDetails", "");
        invoiceDetails.put("items",items);

        JSONObject shippingDetails = new JSONObject();
        shippingDetails.put("amount", OrderObject.OrdertData.getSippingPrice());
        shippingDetails.put("method", OrderObject.OrdertData.getShippingTypeName());
        invoiceDetails.put("shippingDetails",shippingDetails);

        JSONObject userDetails = new JSONObject();
        userDetails.put("firstName", custName);
        // Sends the customer number minus 10000, so "10025" becomes "25". A non-numeric reply
        // throws NumberFormatException here.
        userDetails.put("additionalDetails",String.valueOf(Integer.parseInt(custID) - 10000));

        JSONObject paymentDetails = new JSONObject();
        paymentDetails.put("amount", amount);
        paymentDetails.put("currencyCode", currencyCode);
        paymentDetails.put("invoice", invoiceDetails);
        paymentDetails.put("user", userDetails);

        JSONObject customerDetails = new JSONObject();
        customerDetails.put("customerLoginID", custID);
        // Backslash-escaped quotes in the business short name are unescaped before sending, as on
        // the confirmation button.
        customerDetails.put("customerLoginName",BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name().replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));

        JSONObject openPayment = new JSONObject();
        openPayment.put("command", "openPayment");
        openPayment.put("paymentDetails",paymentDetails);
        openPayment.put("customerDetails", customerDetails);

        String postData = openPayment.toString();
        StringBuilder zoozResponse = zoozRequest(postData);
        // This local copy shadows the jsMain field, so the openPayment response is read here but
        // not stored for later steps.
        JSONObject jsMain = new JSONObject(String.valueOf(zoozResponse));
        if (jsMain.get("responseStatus").toString().equals("0")){
            paymentToken = ((JSONObject)jsMain.get("responseObject")).get("paymentToken").toString();


            if (!haveCC && OrderObject.OrdertData.paymentMethodType().equals("CreditCard")){
                Context context = getApplicationContext();

                ControllerConfiguration configuration =  new ControllerConfiguration(zoozServer, programId, paymentToken, context);
                // The expiry "MM/YY" is split at the slash, so "07/27" gives month "07" and year
                // "27". The date watcher makes sure the slash is present.
                String[] dateParts = expdate.split("/");
                ClientPaymentMethodDetails paymentMethodDetails = new ClientPaymentMethodDetails(custName,dateParts[0],dateParts[1], cvv,creditNumber);
                paymentMethodDetails.setUserIdNumber(custID);

                // The SDK call runs in an AsyncTask because it posts to the network. The card is
                // attached to paymentToken together with the customer's email.
                AddPaymentMethod addPaymentMethod = new AddPaymentMethod(paymentToken, custEmail, null, paymentMethodDetails, true, configuration);
                new ZoozPostExecute().execute(addPaymentMethod);
            }
            else{
                zoozmakesake();
            }
        }
        else{
            // An error response shows the API's own errorDescription through message 13.
            apiError = ((JSONObject)jsMain.get("responseObject")).get("errorDescription").toString();
            handler.sendEmptyMessage(13);
        }

    }

    /**
     * Converts the cart into the JSON item list sent with payments, shipping queries and the
     * purchase record. A failure to add a key is printed and the partial item is still added.
     */
    private void fillItems(){
        items = new JSONArray();
        final ArrayList<HashMap<String, String>> products = OrderObject.OrdertData.products();
        for (int i = 0; i < products.size(); i++){
            HashMap<String, String> product = products.get(i);
            JSONObject item = new JSONObject();
            try {
                item.put("name", product.get("header"));
                item.put("quantity", product.get("quantity"));
                item.put("totalPrice", product.get("price"));
                item.put("price", product.get("price"));
                item.put("item_id", product.get("item_id"));
                item.put("redeemCode", product.get("redeemCode"));
                item.put("item_type", product.get("item_type"));
                item.put("recordId", product.get("recordId"));
                item.put("productSKU", product.get("productSKU"));
                item.put("variationValues", product.get("variationValues"));
                item.put("redeemCode", product.get("redeemCode"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            items.put(item);
        }
    }

    /**
     * Asks the server for shipping options for the selected country, the tax and the items, on a
     * worker thread. The result replaces shippingOptions and message 2 rebuilds the radio group.
     * If nothing is selected, or the call fails, no message is sent and the previous options stay.
     */
    private void fillShippingTypes(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (spinnerCountry.getSelectedView() != null){
                    spiFields = new HashMap<>();
                    spiFields.put("tax", OrderObject.OrdertData.vat());
                    spiFields.put("shipCountry", spinnerCountry.getSelectedView().getTag().toString());
                    spiFields.put("items", items.toString());

                    try {
                        // The response is parsed as a JSON array of options, each holding id,
                        // name, price and time.
                        shippingOptions = new JSONArray(appApi.get_shipping(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerID, spiFields, ActionPopUp.this));
                        handler.sendEmptyMessage(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();

    }

    /**
     * Runs on message 2. It rebuilds the shipping radio buttons from shippingOptions and stores
     * the checked option's price, id, delivery time and name in OrderObject, then refreshes the
     * totals. With no options, shipping is cleared to zero and its panels are hidden.
     */
    private void fillShipmentForm() {
        RadioGroup radioGroupBox = (RadioGroup)findViewById(R.id.radioGroupBox);
        radioGroupBox.removeAllViews();
        radioGroupBox.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                try {
                    JSONObject oneOption;
                    // The checked id is the option's index in shippingOptions, because each
                    // button's id is set to its index below.
                    oneOption = (JSONObject) shippingOptions.get(i);
                    OrderObject.OrdertData.setSippingPrice(Float.parseFloat(oneOption.getString("price")));
                    OrderObject.OrdertData.setShippingTypeID(oneOption.getString("id"));
                    OrderObject.OrdertData.setShippingTypeDays(oneOption.getString("time"));
                    OrderObject.OrdertData.setShippingTypeName(oneOption.getString("name"));
                    recalculateOrder();
                } catch (Exception ignored) {}
            }
        });
        if (shippingOptions.length() > 0){
            findViewById(R.id.shippingTopLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.shippingTopLayout2).setVisibility(View.VISIBLE);
            findViewById(R.id.shippingTypeLayout).setVisibility(View.VISIBLE);
            for (int i = 0; i < shippingOptions.length(); i++){
                try {
                    JSONObject oneOption = (JSONObject) shippingOptions.get(i);
                    RadioButton rb = new RadioButton(this);
                    rb.setText(String.format("%s: %s %s (%s %s)",
                            oneOption.getString("name"),
                            oneOption.getString("price"),
                            OrderObject.OrdertData.Currency(),
                            oneOption.getString("time"),
                            appHelpers.getSession("menu_label_381",ActionPopUp.this)));
                    rb.setTextColor(Color.parseColor(getResources().getString(R.string.cartBlack)));

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        rb.setButtonTintList (ColorStateList.valueOf(Color.parseColor(getResources().getString(R.string.cartBlack))));
                    }
                    rb.setId(i);
                    // The first option is checked and a later option matching selectedShippingType
                    // is checked too. A radio group keeps only one checked button, so the later
                    // match wins: with options A, B and C and B chosen before, B ends up checked.
                    if (i == 0){
                        rb.setChecked(true);
                    }
                    else if (selectedShippingType.equals(oneOption.getString("id"))){
                        rb.setChecked(true);
                    }

                    radioGroupBox.addView(rb);
                } catch (Exception ignored) {}
            }
        }
        else{
            // No shipping applies, so price, id, time and name are cleared and the total falls
            // back to subtotal plus tax.
            OrderObject.OrdertData.setSippingPrice(0.0F);
            OrderObject.OrdertData.setShippingTypeID("");
            OrderObject.OrdertData.setShippingTypeDays("");
            OrderObject.OrdertData.setShippingTypeName("");

            findViewById(R.id.shippingTypeLayout).setVisibility(View.GONE);
            findViewById(R.id.shippingTopLayout).setVisibility(View.GONE);
            findViewById(R.id.shippingTopLayout2).setVisibility(View.GONE);
            recalculateOrder();
        }
    }

    /**
     * Adds the chosen shipping price to the stored subtotal and tax, shows the sum in both total
     * views and stores it as the order total. The total shown at payment is the amount charged.
     * Subtotal 50.00, tax 8.50 and shipping 5.00 give "63.50".
     */
    private void recalculateOrder(){
        TextView totalValue = (TextView)findViewById(R.id.totalValue);
        TextView totalValue2 = (TextView)findViewById(R.id.totalValue2);
        TextView shippingTopValue = (TextView)findViewById(R.id.shippingTopValue);
        TextView shippingTopValue2 = (TextView)findViewById(R.id.shippingTopValue2);

        final String calculatedTotal = String.format(Locale.ENGLISH,"%.2f", ((Float.parseFloat(OrderObject.OrdertData.SubTotal()) + Float.parseFloat(OrderObject.OrdertData.vat())) + OrderObject.OrdertData.getSippingPrice()));
        totalValue.setText(calculatedTotal);
        totalValue2.setText(calculatedTotal);
        shippingTopValue.setText(String.format(Locale.ENGLISH, "+ %.2f %s",OrderObject.OrdertData.getSippingPrice(),OrderObject.OrdertData.Currency()));
        shippingTopValue2.setText(String.format(Locale.ENGLISH, "+ %.2f %s",OrderObject.OrdertData.getSippingPrice(),OrderObject.OrdertData.Currency()));
        OrderObject.OrdertData.Total(calculatedTotal);

        // The radio button choice is kept as it was, and only the total-to-pay line is rewritten
        // for the method currently selected.
        if (ccRB.isChecked()){
            totalToPayLabel.setText(String.format("%s %s %s %s",
                    appHelpers.getSession("menu_label_250",this),
                    String.format("%s %s",
                            OrderObject.OrdertData.Total(),
                            OrderObject.OrdertData.Currency()),
                    appHelpers.getSession("menu_label_271",this),
                    appHelpers.getSession("menu_label_246",this)));
            ccRB.setChecked(true);
        }
        else{
            totalToPayLabel.setText(String.format("%s %s %s %s",
                    appHelpers.getSession("menu_label_250",this),
                    String.format("%s %s",
                            OrderObject.OrdertData.Total(),
                            OrderObject.OrdertData.Currency()),
                    appHelpers.getSession("menu_label_271",this),
                    "PayPal"));
            ppRB.setChecked(true);
        }
    }

    /**
     * Posts one JSON command to the payment API and returns the whole response body as one string
     * with its line breaks removed. The program id and key are sent as headers on every request.
     * HttpURLConnection throws on an error HTTP status when the input stream is opened, so callers
     * must handle exceptions.
     */
    private StringBuilder zoozRequest(String postData) throws Exception {
        URL obj = new URL( String.format("%smobile/ZooZPaymentAPI", zoozServer));
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        con.setRequestMethod("POST");
        con.setRequestProperty("User-Agent", "Mozilla/5.0");
        con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

        con.setRequestProperty("programId", programId);
        con.setRequestProperty("programKey", programKey);
        con.setRequestProperty("ZooZResponseType", "JSon");
        con.setRequestProperty("Content-Type", "application/json");

        con.setDoOutput(true);
        OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
        wr.write(postData);
        wr.flush();
        wr.close();

        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuilder response = new StringBuilder();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        return response;
    }

    /**
     * Runs on a worker thread after paymentToken exists, and after paymentMethodToken too for a
     * new card. It sends "sale" for cards and "authorizePayment" for PayPal. A successful card
     * sale sends message 8. A successful PayPal authorization stores the redirect URL and sends
     * message 10. API errors send 13 and exceptions send 0.
     */
    private void zoozmakesake(){
        try {
            // Reads the device's public address from the checkip service. Any failure leaves it as
            // an empty string and the payment continues without it.
            URL whatismyip = new URL("http://checkip.amazonaws.com");
            BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream()));
            ip = in.readLine();
        } catch (Exception e) {
            ip = "";
            e.printStackTrace();
        }
        try{
            JSONObject paymentMethodDetails =new JSONObject();

            if(OrderObject.OrdertData.paymentMethodType().equals("CreditCard")){
                paymentMethodDetails.put("cvvNumber", cvv);
                paymentMethodDetails.put("redirectUrl", "");
                // Card sales explicitly turn off 3-D Secure and send no redirect, so the sale
                // completes in a single call.
                paymentMethodDetails.put("authorize3DSecure", false);
            }
            else{
                // PayPal returns the buyer to
                // "<talnonorUrl>/checkout/verify_sale.php?bizid=<id>&pytoken=<token>".
                // finishPayPal watches for this URL to learn whether the buyer approved.
                paymentMethodDetails.put("redirectUrl", String.format("%s/checkout/verify_sale.php?bizid=%s&pytoken=%s",appHelpers.getSession("talnonorUrl", this),BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), paymentToken));
            }

            JSONObject paymentMethod = new JSONObject();
            if(OrderObject.OrdertData.paymentMethodType().equals("CreditCard")){
                paymentMethod.put("paymentMethodToken", paymentMethodToken);
                paymentMethod.put("paymentMethodType", OrderObject.OrdertData.paymentMethodType());
                paymentMethod.put("paymentMethodDetails", paymentMethodDetails);
            }
            else{
                paymentMethod.put("paymentMethodType", OrderObject.OrdertData.paymentMethodType());
                paymentMethod.put("paymentMethodDetails", paymentMethodDetails);
            }

            JSONObject authorizeRequest = new JSONObject();
            if(OrderObject.OrdertData.paymentMethodType().equals("CreditCard")){
                authorizeRequest.put("command", "sale");
                authorizeRequest.put("paymentToken", paymentToken);
                authorizeRequest.put("ipAddress", ip);
                authorizeRequest.put("paymentMethod", paymentMethod);
            }
            else{
                authorizeRequest.put("command", "authorizePayment");
                authorizeRequest.put("paymentToken", paymentToken);
                authorizeRequest.put("paymentMethod", paymentMethod);
            }
            String postData = authorizeRequest.toString();

            StringBuilder zoozResponse = zoozRequest(postData);
            // The response is kept in the jsMain field, because setPurchaseCustomer later reads
            // the authorization and capture codes from it.
            jsMain = new JSONObject(String.valueOf(zoozResponse));
            if (jsMain.get("responseStatus").toString().equals("0")){
                if(OrderObject.OrdertData.paymentMethodType().equals("CreditCard")){
                    handler.sendEmptyMessage(8);
                }
                else{
                    payPalUrl = ((JSONObject)jsMain.get("responseObject")).get("redirectUrl").toString();
                    handler.sendEmptyMessage(10);
                }
            }
            else{
                apiError = ((JSONObject)jsMain.get("responseObject")).get("errorDescription").toString();
                handler.sendEmptyMessage(13);
            }


        } catch (Exception e) {
            apiError = e.getMessage();
            handler.sendEmptyMessage(0);
            e.printStackTrace();
        }
    }

    /**
     * Adds a new card through the SDK off the main thread. onPostExecute runs on the main thread,
     * so on success it starts another thread for zoozmakesake, which does network I/O.
     */
    private class ZoozPostExecute extends AsyncTask<AbstractPaymentMethod, Void, ZoozServerResponse<? extends ZoozResponseObject>>{
        @Override
        protected ZoozServerResponse<? extends ZoozResponseObject> doInBackground(AbstractPaymentMethod... params) {
            ZoozServerResponse<? extends ZoozResponseObject> zoozServerResponse = null;
            AbstractPaymentMethod paymentMethodRequest = params[0];
            // Cleared before each request so that an exception from an earlier run is not reported
            // again.
            zoozException = null;
            try {
                zoozServerResponse = paymentMethodRequest.postToZooz();
            } catch (ZoozException e) {
                zoozException = e;
            }
            return zoozServerResponse;
        }
        @Override
        protected void onPostExecute(final ZoozServerResponse<? extends ZoozResponseObject> zoozServerResponse) {
            if (zoozException != null){
                apiError = zoozException.getErrorDescription();
                handler.sendEmptyMessage(0);
            }
            else if (zoozServerResponse.getResponseStatus() == 0){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final AddPaymentMethodResponse addPaymentMethodResponse = (AddPaymentMethodResponse) zoozServerResponse.getResponseObject();
                        paymentMethodToken = addPaymentMethodResponse.getPaymentMethodToken();
                        OrderObject.OrdertData.paymentMethodType(addPaymentMethodResponse.getPaymentMethodType());
                        OrderObject.OrdertData.paymentMethodLast4Digits(addPaymentMethodResponse.getLastFourDigits());
                        zoozmakesake();
                    }
                }).start();
            }
            else{
                apiError = zoozServerResponse.getResponseObject().getErrorDescription();
                handler.sendEmptyMessage(13);
            }
        }
    }

    /**
     * Fetches the merchant from the partner API and looks for the program whose id equals
     * programId. It scans each processor's acceptable methods by exact display name: "Pay Pal"
     * sets havePayPal, and "Visa", "MasterCard" or "American express" set haveCreditCard. The
     * flags are only ever set to true, and JSON or HTTP errors propagate to onCreate's thread.
     */
    private void zoozGetMerchant() throws Exception {
        URL obj = new URL( String.format("%s/partners/merchants/%s", ZOOZ_URL_PAPI, merchant_id));
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        con.setRequestMethod("GET");
        con.setRequestProperty("Partner-Name", ZOOZ_USR_PAPI);
        con.setRequestProperty("Partner-Password", ZOOZ_PAS_PAPI);
        con.setRequestProperty("ZooZResponseType", "JSon");
        con.setRequestProperty("Content-Type", "application/json");
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuilder response = new StringBuilder();
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        JSONObject json = new JSONObject(String.valueOf(response));
        JSONArray jsPrograms = json.getJSONArray("programs");
        for (int i = 0; i < jsPrograms.length(); i++) {
            JSONObject jsOneProgram = jsPrograms.getJSONObject(i);
            String pID = jsOneProgram.getString("programId");
            if (pID.equals(programId)){
                JSONArray jsProcessors = jsOneProgram.getJSONArray("processors");
                for (int x = 0; x < jsProcessors.length(); x++){
                    JSONArray acceptablePaymentMethods = jsProcessors.getJSONObject(x).getJSONArray("acceptablePaymentMethods");
                    for (int y = 0; y < acceptablePaymentMethods.length(); y++){
                        if (((JSONObject)acceptablePaymentMethods.get(y)).getString("displayName").equals("Pay Pal")){
                            havePayPal = true;
                        }
                        if (((JSONObject)acceptablePaymentMethods.get(y)).getString("displayName").equals("Visa") ||
                                ((JSONObject)acceptablePaymentMethods.get(y)).getString("displayName").equals("MasterCard") ||
                                ((JSONObject)acceptablePaymentMethods.get(y)).getString("displayName").equals("American express")){
                            haveCreditCard = true;
                        }

                    }
                }
            }
        }
    }

    /**
     * Fills the country spinner and preselects settingsCountryID. Its listener runs on every
     * selection, including the initial one. It fetches shipping options for a real country and
     * refills the state spinner, always passing the saved state id so it is reselected when
     * present.
     */
    private void fillCountry(int pStateID,int settingsCountryID,Spinner spCountry) {
        Cursor dt;
        db = new dbUtils(this);
        // The union adds a blank row with id 0, provided a country with id 1 exists. Ordering by
        // name puts the empty name first, so the blank row is the spinner's first choice.
        dt = db.dbGetRows("SELECT 0 AS _id,'' AS _value FROM Country where country_id = 1  union SELECT country_id AS _id,country_name AS _value FROM Country order by country_name");
        final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

        if (dt != null && dt.moveToFirst()){
            do{
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("_id", dt.getString(0));
                map.put("_value", dt.getString(1));
                MyArrList.add(map);

            }while (dt.moveToNext());
        }
        spinnerAdapter adapter = new spinnerAdapter(
                this,
                MyArrList,
                R.layout.custom_spinner_item_text,
                new String[]{ "_value" },
                new int[]{ R.id.text1 },true);
        spCountry.setAdapter(adapter);
        int spinnerPosition;
        // cbPosition finds the row in the cursor matching the saved id. An id of 0 selects the
        // blank row.
        spinnerPosition = appHelpers.cbPosition(dt,String.valueOf(settingsCountryID));
        spCountry.setSelection(spinnerPosition);
        spCountry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the spinner closes the soft keyboard so the dropdown is not hidden
                // behind it. Returning false lets the spinner handle the touch as usual.
                appHelpers.closeKeyboard(getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });
        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long pID) {
                final Spinner spState = (Spinner)findViewById(R.id.spinnerState);
                String id = view.getTag().toString();
                defaultButton();
                // The blank country shows the tax-and-shipping status note and skips fetching
                // shipping options. Any real country hides the note and reloads shipping options
                // for the current items.
                if (id.equals("0")){
                    findViewById(R.id.taxShippingStatus).setVisibility(View.VISIBLE);
                    countryShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                }
                else{
                    findViewById(R.id.taxShippingStatus).setVisibility(View.GONE);
                    fillItems();
                    fillShippingTypes();
                    countryShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                    spinnerCountry.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                }
                fillState(pStateID, id,spState);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });
    }

    /**
     * Fills the state spinner for the given country. Only country "1" gets the full, name-ordered
     * state list and stays enabled. Any other country gets just the blank row and the spinner is
     * disabled. The saved state id is preselected through cbPosition.
     */
    private void fillState(int settingsStateID,String settingsCountryID,Spinner spState) {
        Cursor dt;
        db = new dbUtils(this);
        String SQL = "SELECT 0 AS _id,'' AS _value FROM state where state_id = 1  union SELECT state_id AS _id,state_name AS _value FROM state order by state_name";
        if (!settingsCountryID.equals("1")){
            SQL = "SELECT 0 AS _id,'' AS _value FROM state where state_id = 1";
            spState.setEnabled(false);
        }
        else{
            spState.setEnabled(true);
        }
        dt = db.dbGetRows(SQL);
        final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
        if (dt != null && dt.moveToFirst()){
            do{
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("_id", dt.getString(0));
                map.put("_value", dt.getString(1));
                MyArrList.add(map);
            }while (dt.moveToNext());
        }
        spinnerAdapter adapter = new spinnerAdapter(
                this,
                MyArrList,
                R.layout.custom_spinner_item_text,
                new String[]{ "_value" },
                new int[]{ R.id.text1 },true);
        spState.setAdapter(adapter);
        int spinnerPosition;
        spinnerPosition = appHelpers.cbPosition(dt,String.valueOf(settingsStateID));
        spState.setSelection(spinnerPosition);
        spState.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                appHelpers.closeKeyboard(getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });
        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long pID) {
                // Picking a real state darkens the state label and restores the normal spinner
                // tint, clearing any orange error from checkBillingFormShipping. The blank row
                // only greys the label.
                String id = view.getTag().toString();
                defaultButton();
                if (id.equals("0")){
                    stateShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                }
                else{
                    stateShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                    spinnerState.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The back key returns result 4 like the other cancel paths, and setMenuButtons is cleared
     * before the activity closes.
     */
    @Override
    public void onBackPressed() {
        setResult(4, null);
        setMenuButtons = false;
        super.onBackPressed();
    }


}
