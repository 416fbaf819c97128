/*
 * Loads one shop product's level rows, shows the product's details and one row of buttons per
 * variation, and adds the product to the cart with the chosen values. onCreate creates the helpers
 * and reads the arguments. onCreateView either starts getData on a worker thread or reuses rows
 * already in responseLevel. The handler's message 1 runs fillProduct on the main thread, which
 * splits the rows into product and variations, then builds the info area and the variation
 * buttons. Tapping a value records it in selected. addToCart reads variations and selected, and
 * goes on only when every variation has a value.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.ValueObject;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The product page, opened as a shop product's next view type ("Product") from Products or
 * MobileShop with the product's row as md_parent and the level below it as ms_level_no. The rows
 * of that level are the product's detail (ld_type "product") and its variation values (ld_type
 * "variation": ld_desc names the variation, ld_header is one value). One value of each variation
 * must be picked before the product goes into the cart (tbl_cart); the cart icon animation then
 * opens the checkout.
 */
public class Product_Fragment extends extendBaseFragment {

    /**
     * Handler that moves the worker thread's result (what 0 or 1) onto the main thread.
     */
    private final mainHandler handler = new mainHandler(this);
    /**
     * Kept on the fragment, so a view recreated from the back stack reuses the rows instead of
     * calling the server again.
     */
    ArrayList<PTBizLevelData> responseLevel = new ArrayList<>();
    /**
     * The first row whose ld_type is "product"; null when the level has none.
     */
    PTBizLevelData product;
    /**
     * The values of each variation, by variation name, in the server's order.
     */
    LinkedHashMap<String, ArrayList<ValueObject>> variations = new LinkedHashMap<>();
    /**
     * The value picked for each variation, by variation name.
     */
    LinkedHashMap<String, ValueObject> selected = new LinkedHashMap<>();

    /**
     * what 0: the load failed (apiError shown, back); what 1: the rows are ready.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<Product_Fragment> myClassWeakReference;

        public mainHandler(Product_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Product_Fragment myClass = myClassWeakReference.get();
            // Messages arriving after the fragment has lost its activity are dropped.
            if (myClass != null && myClass.getActivity() != null) {
                if (msg.what == 0) {
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts) myClass.getActivity()).closePB();
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                if (msg.what == 1) {
                    myClass.fillProduct();
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once per fragment instance, while onCreateView may run again; the helpers
        // and arguments are therefore set up here only.
        activity = getActivity();
        db = new dbUtils(activity);
        imageLoader = new myImageLoader(activity);
        // keeps the context addToCart uses
        ordObject = new OrderObject(activity);
        // Fills the ids read by getData (biz_id, modID, ms_level_no, md_parent) and
        // biz_mod_mod_name.
        fillBundele();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.frame_product, container, false);
        myInflater = inflater;

        setMainLabel(biz_mod_mod_name);
        showNested(false);
        // call api only if there is no exist data
        if (responseLevel.size() == 0) {
            getData();
        } else {
            fillProduct();
        }
        return mainLayout;
    }

    private void getData() {
        new Thread(new Runnable() {
            @SuppressLint("FloatMath")
            @Override
            public void run() {
                try {
                    // Asks the server for this level under the product row, passing the category
                    // and subcategory stored in the session.
                    appApi.get_levels(biz_id, modID, ms_level_no, md_parent,
                            appHelpers.getSession("CAT_ID", activity),
                            appHelpers.getSession("SUB_CAT_ID", activity),
                            "", activity);
                    // read back from the level store, as Products_Fragment does
                    responseLevel = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);
                    // responseLevel is replaced on the worker thread; what 1 then hands the
                    // parsing to the main thread.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    // Any exception, including one from the read-back, shows session text
                    // menu_label_85 and goes back (what 0).
                    apiError = appHelpers.getSession("menu_label_85", activity);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private void fillProduct() {
        // Resets everything derived from the rows, so a second call after the view is recreated
        // does not add the values twice.
        product = null;
        variations.clear();
        selected.clear();
        for (PTBizLevelData row : responseLevel) {
            // Only the first product row is kept; later product rows and rows of any other type
            // are ignored.
            if (row.getLd_type().equals("product") && product == null) {
                product = row;
            }
            if (row.getLd_type().equals("variation")) {
                ValueObject value = new ValueObject();
                value.setName(row.getLd_desc());
                value.setValue(row.getLd_header());
                // Groups values by their variation name. Example: rows (Size, S), (Size, M),
                // (Color, Red) give Size=[S, M] and Color=[Red], with Size first because it was
                // inserted first.
                if (!variations.containsKey(value.getName())) {
                    variations.put(value.getName(), new ArrayList<ValueObject>());
                }
                variations.get(value.getName()).add(value);
            }
        }

        TextView addToCartButton = (TextView) mainLayout.findViewById(R.id.addToCartButton);
        if (product == null) {
            // no product row (the "error" row of an empty level): nothing to buy here
            TextView nothing_here = (TextView) mainLayout.findViewById(R.id.nothing_here);
            nothing_here.setText(appHelpers.getSession("menu_label_267", activity));
            nothing_here.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            nothing_here.setVisibility(View.VISIBLE);
            addToCartButton.setVisibility(View.GONE);
        } else {
            fillInfo(addToCartButton);
            fillVariations();
        }
        ((extendLayouts) getActivity()).closePB();
    }

    private void fillInfo(TextView addToCartButton) {
        int color2 = Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2());

        // Loads the product icon into productImage at 300x200, with gallery_placeholder shown
        // until it arrives.
        imageLoader.DisplayImage(product.getLd_icon(), activity, (ImageView) mainLayout.findViewById(R.id.productImage),
                String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 200, R.drawable.gallery_placeholder);

        TextView productTitle = (TextView) mainLayout.findViewById(R.id.productTitle);
        productTitle.setText(appHelpers.stripSlashes(product.getLd_header()));
        productTitle.setTextColor(color2);

        TextView productDescription = (TextView) mainLayout.findViewById(R.id.productDescription);
        productDescription.setText(appHelpers.stripSlashes(product.getLd_desc()));
        productDescription.setTextColor(color2);

        TextView productPrice = (TextView) mainLayout.findViewById(R.id.productPrice);
        try {
            // Locale.ENGLISH fixes a dot as the decimal mark: price "12.5" with currency "USD"
            // shows "12.50 USD".
            productPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(product.getLd_price()), product.getLd_currency()));
            // the sale rule of the product cells (MobileShopMainAdapter): equal prices = no sale
            if (Float.compare(Float.parseFloat(product.getLd_price()), Float.parseFloat(product.getLd_old_price())) == 0) {
                productPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            } else {
                productPrice.setTextColor(Color.RED);
                TextView productOldPrice = (TextView) mainLayout.findViewById(R.id.productOldPrice);
                productOldPrice.setVisibility(View.VISIBLE);
                productOldPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(product.getLd_old_price()), product.getLd_currency()));
                productOldPrice.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                // OR keeps the view's existing paint flags and adds strike-through.
                productOldPrice.setPaintFlags(productOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                TextView saleTextView = (TextView) mainLayout.findViewById(R.id.saleTextView);
                saleTextView.setVisibility(View.VISIBLE);
                saleTextView.setTextColor(Color.WHITE);
                saleTextView.setBackgroundColor(Color.RED);
                saleTextView.setText(appHelpers.getSession("menu_label_394", activity));
            }
        } catch (NumberFormatException e) {
            // a price that is not a number is shown as given, with no sale (as in the cells)
            productPrice.setText(String.format("%s %s", product.getLd_price(), product.getLd_currency()));
            productPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        }

        addToCartButton.setText(appHelpers.getSession("menu_label_240", activity));
        addToCartButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3())));
        // The cast needs the button's background to be a GradientDrawable shape; its fill colour
        // is set to theme colour 3.
        GradientDrawable buttonBack = (GradientDrawable) addToCartButton.getBackground();
        buttonBack.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(v);
            }
        });
    }

    /**
     * One row of value buttons per variation. A tap resets the row (fillEmptyType) and marks the
     * tapped value.
     */
    private void fillVariations() {
        LinearLayout variationsWrapper = (LinearLayout) mainLayout.findViewById(R.id.variationsWrapper);
        variationsWrapper.removeAllViews();
        // Base spacing: 8dp in pixels. Labels get 8 above and 4 below, buttons 16 left and right
        // and 8 top and bottom, and an 8 right margin between buttons.
        int padding = appHelpers.convertDpToPx(8, activity);
        // Keys come back in insertion order, so the rows appear in the server's order.
        for (final String name : variations.keySet()) {
            TextView nameLabel = new TextView(activity);
            nameLabel.setText(appHelpers.stripSlashes(name));
            nameLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            nameLabel.setPadding(0, padding, 0, padding / 2);
            variationsWrapper.addView(nameLabel);

            final LinearLayout valuesRow = new LinearLayout(activity);
            valuesRow.setOrientation(LinearLayout.HORIZONTAL);
            for (final ValueObject value : variations.get(name)) {
                final TextView valueButton = new TextView(activity);
                valueButton.setText(appHelpers.stripSlashes(value.getValue()));
                valueButton.setPadding(padding * 2, padding, padding * 2, padding);
                valueButton.setBackgroundResource(R.drawable.variation_shape);
                // each button colours its own copy of the shape
                valueButton.getBackground().mutate();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, padding, 0);
                valueButton.setLayoutParams(params);
                valueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is reset before the tapped button is marked, so only one button
                        // per row is ever marked.
                        fillEmptyType(valuesRow);
                        markValue(valueButton);
                        // put replaces any earlier pick for the same variation; name and value are
                        // the final loop variables captured for this button.
                        selected.put(name, value);
                    }
                });
                valuesRow.addView(valueButton);
            }
            // Every row starts unmarked, which matches selected having been cleared in
            // fillProduct.
            fillEmptyType(valuesRow);
            variationsWrapper.addView(valuesRow);
        }
    }

    /**
     * The fill and a 2px stroke both use theme colour 3, and the text takes headerColor of that
     * same colour.
     */
    private void markValue(TextView valueButton) {
        int color3 = Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3());
        GradientDrawable back = (GradientDrawable) valueButton.getBackground();
        back.setColor(color3);
        back.setStroke(2, color3);
        valueButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3())));
    }

    /**
     * Puts the product with the picked values into the open cart of this business, then flies the
     * cart icon, which opens the checkout. A variation without a picked value is refused.
     */
    private void addToCart(View button) {
        // One "name: value" entry per variation, in the order of variations.
        ArrayList<String> values = new ArrayList<>();
        for (String name : variations.keySet()) {
            // Stops at the first variation with no pick and shows its name with session text
            // menu_label_107; nothing is added. A product with no variations passes at once.
            if (!selected.containsKey(name)) {
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                        String.format("%s - %s", appHelpers.stripSlashes(name), appHelpers.getSession("menu_label_107", activity)), "error");
                return;
            }
            // Example: Size→M and Color→Red build "Size: M" and "Color: Red", joined as "Size: M,
            // Color: Red".
            values.add(String.format("%s: %s", name, selected.get(name).getValue()));
        }
        // The static OrderObject calls rely on ordObject having been created in onCreate; the
        // product and its text must be filled in before addToCart is called.
        OrderObject.fillProduct(product, appHelpers.join(values, ", "));
        OrderObject.addToCart();
        // Runs only after the cart call, passing the tapped button to animateCartIcon.
        animateCartIcon(button);
    }
}
