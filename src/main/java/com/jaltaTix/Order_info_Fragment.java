/*
 * Shows one order, passed in the fragment arguments under "order_data", as a read-only detail
 * screen. onCreateView inflates the layout, keeps the container, inflater and activity in fields,
 * reads the order and then calls displayOrder. displayOrder fills each field with a label text
 * from the session, a value from the order and a color from the business theme. It then inflates
 * one row per product into productsWrapper, writes the totals and closes the progress indicator.
 * The lifecycle overrides keep the app bar and top menu buttons hidden while the screen is in the
 * foreground and bring them back on pause and detach.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTOrderObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import user.userData;

public class Order_info_Fragment extends extendBaseFragment {
    /**
     * The order being displayed; it is null until onCreateView reads it from the arguments, so
     * displayOrder must run only after that.
     */
    public PTOrderObject responseOrder;
    /**
     * The container given to onCreateView, kept so each product row can be inflated with its
     * layout parameters without being attached to it.
     */
    public ViewGroup localContainer;

    public Order_info_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.order_full, container, false);
        this.localContainer = container;
        this.mainLayout = view;
        // The activity is taken from the inflated view's context; displayOrder needs it for every
        // session label lookup and for the image loader.
        this.activity = (Activity) this.mainLayout.getContext();
        this.myInflater = inflater;
        this.fillBundele();
        // If the fragment was created without arguments, getArguments() returns null and this line
        // throws, so callers must always supply "order_data".
        this.responseOrder = (PTOrderObject) getArguments().getSerializable("order_data");
        this.setMainLabel(biz_mod_mod_name);
        this.showNested(false);
        hideAppBar();
        // Runs last because it reads responseOrder, myInflater and activity, all of which are set
        // above.
        displayOrder();
        return this.mainLayout;
    }

    /*
    * show pt order information
    * */

    private void displayOrder() {

        // theme colors
        int theme_2_color = Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2());
        // Values use theme color 2 and field labels use the transColor form of it; theme color 3
        // is used only for the grand total.
        int theme_3_color = Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3());
        int theme_2_color_70 = appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2());

        //set main label 1
        TextView txtMainLabel = (TextView) mainLayout.findViewById(R.id.txtMainLabel);
        txtMainLabel.setText(appHelpers.getSession("menu_label_402", activity));
        txtMainLabel.setTextColor(theme_2_color);

        //set  date label 2
        TextView txtDateLabel = (TextView) mainLayout.findViewById(R.id.txtDateLabel);
        txtDateLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_358", activity)));
        txtDateLabel.setTextColor(theme_2_color_70);

        //set  date 2
        TextView txtDate = (TextView) mainLayout.findViewById(R.id.txtDate);
        txtDate.setTextColor(theme_2_color);
        // Both formats stay null unless an order date exists, and they are chosen by country
        // further down.
        DateFormat df = null, tf = null;
        Date mDate = null;
        // With no date the date text is left as the layout sets it.
        if (responseOrder.getOrderDate() != null) {
            String elementDescription = responseOrder.getOrderDate().trim();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // The stored string is read as UTC, while df and tf below print in the device's
            // default zone. A stored time of 14:30:00 therefore shows as 16:30 on a device two
            // hours ahead of UTC.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // On a parse failure the stack trace is printed and mDate stays null, so nothing
                // is written to the date field.
                mDate = sdf.parse(elementDescription);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Country "1" selects a month-first date and a 12-hour clock with an AM/PM marker; any
            // other value selects a day-first date and a 24-hour clock.
            if (userData.country.equals("1")) {
                df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                tf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            } else {
                df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            }
            if (mDate != null) {
                // Date and time are joined by one space, for example "dd/MM/yyyy HH:mm" outside
                // country "1".
                txtDate.setText(String.format("%s %s", df.format(mDate), tf.format(mDate)));
            }
        }

        //set id label 3
        TextView txtIDLabel = (TextView) mainLayout.findViewById(R.id.txtIDLabel);
        txtIDLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_359", activity)));
        txtIDLabel.setTextColor(theme_2_color_70);

        //set  id 2
        TextView txtID = (TextView) mainLayout.findViewById(R.id.txtID);
        txtID.setTextColor(theme_2_color);
        txtID.setText(responseOrder.getOrderLongID());

        //set method  label 3
        TextView txtMethodLabel = (TextView) mainLayout.findViewById(R.id.txtMethodLabel);
        txtMethodLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_264", activity)));
        txtMethodLabel.setTextColor(theme_2_color_70);

        //set  payment 2
        TextView txtMethod = (TextView) mainLayout.findViewById(R.id.txtMethod);
        txtMethod.setTextColor(theme_2_color);
        txtMethod.setText(responseOrder.getPaymentMethodType());

        //set status  label 3
        TextView txtStatusLabel = (TextView) mainLayout.findViewById(R.id.txtStatusLabel);
        txtStatusLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_403", activity)));
        txtStatusLabel.setTextColor(theme_2_color_70);

        //set  status 2
        TextView txtStatus = (TextView) mainLayout.findViewById(R.id.txtStatus);
        txtStatus.setTextColor(theme_2_color);
        // The order status text is a fixed session label rather than a value from the order; the
        // shipping status further down does come from the order.
        txtStatus.setText(appHelpers.getSession("menu_label_404", activity));


        //set  saparator
        LinearLayout saparator1 = (LinearLayout) mainLayout.findViewById(R.id.saparator1);
        // All separators on this screen use the same transColor call on theme color 2 with "CC".
        saparator1.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "CC"));

        //set label  shipping label 4
        TextView txtShippingLabel = (TextView) mainLayout.findViewById(R.id.txtShippingLabel);
        txtShippingLabel.setText(appHelpers.getSession("menu_label_405", activity));
        txtShippingLabel.setTextColor(theme_2_color);

        //set  name  label 5
        TextView txtNameLabel = (TextView) mainLayout.findViewById(R.id.txtNameLabel);
        txtNameLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_247", activity)));
        txtNameLabel.setTextColor(theme_2_color_70);

        //set  name 6
        TextView txtName = (TextView) mainLayout.findViewById(R.id.txtName);
        txtName.setTextColor(theme_2_color);
        txtName.setText(responseOrder.getShipName());

        //set  ship  label 5
        TextView txtShipLabel = (TextView) mainLayout.findViewById(R.id.txtShipLabel);
        txtShipLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_308", activity)));
        txtShipLabel.setTextColor(theme_2_color_70);

        //set  ship 6
        TextView txtShip = (TextView) mainLayout.findViewById(R.id.txtShip);
        txtShip.setTextColor(theme_2_color);
        txtShip.setText(responseOrder.getShipAddress1());
        // Each address part is hidden when its value is empty, so blank parts leave no gap. These
        // checks call equals on the getter results, so the order must hold non-null strings here.
        if (responseOrder.getShipAddress1().equals("")) {
            txtShip.setVisibility(View.GONE);
        }

        //set  ship2 6
        TextView txtShip2 = (TextView) mainLayout.findViewById(R.id.txtShip2);
        txtShip2.setTextColor(theme_2_color);
        txtShip2.setText(responseOrder.getShipAddress2());
        if (responseOrder.getShipAddress2().equals("")) {
            txtShip2.setVisibility(View.GONE);
        }

        //set  city 6
        TextView txtCity = (TextView) mainLayout.findViewById(R.id.txtCity);
        txtCity.setTextColor(theme_2_color);
        txtCity.setText(responseOrder.getShipCity());
        if (responseOrder.getShipCity().equals("")) {
            txtCity.setVisibility(View.GONE);
        }
        //set  country 6
        TextView txtCountry = (TextView) mainLayout.findViewById(R.id.txtCountry);
        txtCountry.setTextColor(theme_2_color);
        // The stored country value is turned into a display name, but visibility is decided on the
        // raw value.
        txtCountry.setText(appHelpers.getCountryName(responseOrder.getShipCountry(), getContext()));
        if (responseOrder.getShipCountry().equals("")) {
            txtCountry.setVisibility(View.GONE);
        }

        //set  zip 6
        TextView txtzip = (TextView) mainLayout.findViewById(R.id.txtzip);
        txtzip.setTextColor(theme_2_color);
        String coma = "";
        // The zip gets a ", " prefix only when a country is shown. With a country and zip "12345"
        // this prints ", 12345"; with no country it prints "12345". An empty zip hides the field
        // either way.
        if(!responseOrder.getShipCountry().equals("")){
            coma =", ";
        }
        txtzip.setText(String.format("%s%s", coma, responseOrder.getShipZip()));
        if (responseOrder.getShipZip().equals("")) {
            txtzip.setVisibility(View.GONE);
        }
        //set  ship status  label 5
        TextView txtShipStatusLabel = (TextView) mainLayout.findViewById(R.id.txtShipStatusLabel);
        txtShipStatusLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_360", activity)));
        txtShipStatusLabel.setTextColor(theme_2_color_70);

        //set  ship status 6
        TextView txtShipStatus = (TextView) mainLayout.findViewById(R.id.txtShipStatus);
        txtShipStatus.setTextColor(theme_2_color);
        txtShipStatus.setText(responseOrder.getOrderStatusName());


        //set  saparator
        LinearLayout saparator2 = (LinearLayout) mainLayout.findViewById(R.id.saparator2);
        saparator2.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "CC"));

        //set label  Summary
        TextView txtSummeryLabel = (TextView) mainLayout.findViewById(R.id.txtSummeryLabel);
        txtSummeryLabel.setText(appHelpers.getSession("menu_label_406", activity));
        txtSummeryLabel.setTextColor(theme_2_color);


        final LinearLayout productsWrapper = (LinearLayout) mainLayout.findViewById(R.id.productsWrapper);
        // A new loader is created on each displayOrder call and stored in the inherited field.
        imageLoader = new myImageLoader(activity);
        //loop to bring the product one by one
        for (int i = 0; i < responseOrder.getProducts().size(); i++) {
            // The row is inflated without being attached; addView at the end of the loop places it
            // in productsWrapper, in list order.
            View product_layout = myInflater.inflate(R.layout.layout_order_product, localContainer, false);

            // Each product is a string map read by key, so a missing key gives null and the calls
            // below on that value would throw.
            HashMap<String, String> item = responseOrder.getProducts().get(i);

            //set  product image
            ImageView productsImage = (ImageView) product_layout.findViewById(R.id.productsImage);
            // An icon starting with "http" is treated as a full URL: it is tagged on the view and
            // loaded live. Any other value is loaded by name under "bizImages/" plus the business
            // id.
            if (item.get("md_icon").startsWith("http")) {
                productsImage.setTag(item.get("md_icon"));
                imageLoader.DisplayLiveFullImage(item.get("md_icon"), activity, productsImage);
            } else {
                imageLoader.DisplayImage(item.get("md_icon"),
                        activity,
                        productsImage,
                        String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id())
                        , 43, 27, true);
            }
            //set  product name
            TextView txtProductName = (TextView) product_layout.findViewById(R.id.txtProductName);
            txtProductName.setTextColor(theme_2_color);
            txtProductName.setText(item.get("tri_name"));

            //set  product variations
            TextView txtVariations = (TextView) product_layout.findViewById(R.id.txtVariations);
            txtVariations.setTextColor(theme_2_color_70);
            txtVariations.setText(item.get("tri_variation_values"));

            //set  product Quantity label
            TextView txtQuantity = (TextView) product_layout.findViewById(R.id.txtQuantity);
            txtQuantity.setText(String.format("%s:", appHelpers.getSession("menu_label_307", activity)));
            txtQuantity.setTextColor(theme_2_color_70);

            //set  product Quantity
            TextView txtQuantityValue = (TextView) product_layout.findViewById(R.id.txtQuantityValue);
            txtQuantityValue.setText(item.get("tri_quantity"));
            txtQuantityValue.setTextColor(theme_2_color);

            //set  product Total unit label
            TextView totalUnitLabel = (TextView) product_layout.findViewById(R.id.totalUnitLabel);
            totalUnitLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_241", activity)));
            totalUnitLabel.setTextColor(theme_2_color_70);

            //set  product unite unit price
            TextView totalUnitPrice = (TextView) product_layout.findViewById(R.id.totalUnitPrice);
            // The row total is quantity times unit price in float, printed with two decimals and
            // the English locale so the separator is a dot. Quantity "3" and price "9.99" give
            // "29.97" followed by the currency. Non-numeric strings throw NumberFormatException.
            totalUnitPrice.setText(String.format(Locale.ENGLISH,"%.2f %s",Float.parseFloat(item.get("tri_quantity")) * Float.parseFloat(item.get("tri_price")),  responseOrder.getCurrency()));
            totalUnitPrice.setTextColor(theme_2_color);

            //set  Saparator
            LinearLayout saparatorProduct = (LinearLayout) product_layout.findViewById(R.id.saparatorProduct);
            saparatorProduct.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "CC"));

            productsWrapper.addView(product_layout);
        }
        //set  subtotal label
        TextView txtSubTotalLabel = (TextView) mainLayout.findViewById(R.id.txtSubTotalLabel);
        txtSubTotalLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_315", activity)));
        txtSubTotalLabel.setTextColor(theme_2_color);
        //set  subtotal
        TextView txtSubTotal = (TextView) mainLayout.findViewById(R.id.txtSubTotal);
        txtSubTotal.setTextColor(theme_2_color);
        // Subtotal, VAT, shipping and total are printed as stored in the order, not recomputed
        // from the rows; "12.5" is shown as "12.50" plus the currency.
        txtSubTotal.setText(String.format(Locale.ENGLISH,"%.2f %s",Float.parseFloat(responseOrder.getSubTotal()),  responseOrder.getCurrency()));

        //set  VAT Label
        TextView txtVatLabel = (TextView) mainLayout.findViewById(R.id.txtVatLabel);
        txtVatLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_242", activity)));
        txtVatLabel.setTextColor(theme_2_color);
        //set  VAT
        TextView txtVat = (TextView) mainLayout.findViewById(R.id.txtVat);
        txtVat.setTextColor(theme_2_color);
        txtVat.setText(String.format(Locale.ENGLISH,"%.2f %s",(Float.parseFloat(responseOrder.getVat())),  responseOrder.getCurrency()));

        //set  shipping Label
        TextView txtShippingPriceLabel = (TextView) mainLayout.findViewById(R.id.txtShippingPriceLabel);
        txtShippingPriceLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_364", activity)));
        txtShippingPriceLabel.setTextColor(theme_2_color);
        //set  shipping
        TextView txtShippingPrice = (TextView) mainLayout.findViewById(R.id.txtShippingPrice);
        txtShippingPrice.setTextColor(theme_2_color);
        txtShippingPrice.setText(String.format(Locale.ENGLISH,"%.2f %s",(Float.parseFloat(responseOrder.getSippingPrice())),  responseOrder.getCurrency()));

        //set  amount Label
        TextView txtAmountLabel = (TextView) mainLayout.findViewById(R.id.txtAmountLabel);
        txtAmountLabel.setText(String.format("%s:", appHelpers.getSession("menu_label_243", activity)));
        txtAmountLabel.setTextColor(theme_2_color);
        //set  amount
        TextView txtAmount = (TextView) mainLayout.findViewById(R.id.txtAmount);
        txtAmount.setTextColor(theme_3_color);
        txtAmount.setText(String.format(Locale.ENGLISH,"%.2f %s",(Float.parseFloat(responseOrder.getTotal())),  responseOrder.getCurrency()));



        ((extendLayouts) getActivity()).closePB();
    }



    @Override
    public void onDetach() {
        // Brings back the top menu buttons that onResume hid.
        showTopMenuButtons();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides everything again on each resume, because onPause shows the app bar when the screen
        // is left.
        hideTopMenuButtons();
        hideAppBar();
    }

    @Override
    public void onPause() {
        // Showing the app bar here means it is hidden only while this screen is in the foreground.
        showAppBar();
        super.onPause();
    }



}
