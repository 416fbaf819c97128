/*
 * Keeps a cart of staged products in the local tbl_cart table and derives the order totals from
 * it. fillProduct or fillProductCoupon first stages one product in the static pendingProduct;
 * addToCart then inserts it as an open row (order id 0, quantity 1) for the current business and
 * clears it. fillOrder reads the open rows back and writes products, currency, sub-total, tax,
 * total and a fallback payment method into the static OrdertData. PRODUCT_COLUMNS drives both the
 * insert and the read-back, so keys and columns stay paired. addToCart needs a context, set by the
 * constructor or by fillOrder.
 */
package com.biz.dataManagement;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import devTools.dbUtils;

/**
 * The shopping cart of the current business (tbl_cart rows with cart_order_id 0) and the order being
 * checked out (OrdertData). The context is kept statically, as addToCart and fillProductCoupon take none.
 */
public class OrderObject {

    /**
     * Shared by every instance and every static call; the application context is kept when
     * available so no activity is held.
     */
    private static Context context;
    /**
     * The product staged for the next addToCart, or null when none is staged; a second fill call
     * before addToCart replaces the first.
     */
    private static HashMap<String, String> pendingProduct;

    /**
     * Keys of a cart product and the tbl_cart columns that hold them.
     */
    private static final String[][] PRODUCT_COLUMNS = {
            {"item_type", "cart_item_type"}, {"item_id", "cart_item_id"}, {"recordId", "cart_recordId"},
            {"header", "cart_header"}, {"variationValues", "cart_variationValues"}, {"productImage", "cart_productImage"},
            {"price", "cart_price"}, {"old_price", "cart_old_price"}, {"currency", "cart_currency"},
            {"toShip", "cart_toShip"}, {"redeemCode", "cart_redeemCode"},
            {"cuponType", "cart_cuponType"}, {"cuponClaimed", "cart_cuponClaimed"},
            {"productDescription", "cart_productDescription"}, {"timeLeft", "cart_timeLeft"}, {"hours", "cart_hours"},
            {"disclaimer", "cart_disclaimer"}, {"full_description", "cart_full_description"}, {"terms", "cart_terms"},
            {"enddate", "cart_enddate"}};

    /**
     * The instance holds no state of its own; constructing one only sets the shared static context
     * that addToCart needs.
     */
    public OrderObject(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * Rebuilds OrdertData from the open cart of the current business: its products, the currency,
     * the sub-total (quantity times price), the tax (ess_tax percent of it) and their total; until a
     * payment method is chosen, the one saved in tbl_settings.
     */
    public static void fillOrder(Activity activity) {
        context = activity.getApplicationContext() != null ? activity.getApplicationContext() : activity;
        dbUtils db = new dbUtils(activity);
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        float subtotal = 0f;
        Cursor c = db.dbGetRows("select * from tbl_cart where cart_biz_id=? and cart_order_id=0 order by cart_id",
                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        // The body runs for the cursor's current row when there are rows, then once per successful
        // moveToNext; no moveToFirst is called here.
        for (boolean more = c.getCount() > 0; more; more = c.moveToNext()) {
            HashMap<String, String> product = new HashMap<String, String>();
            product.put("id", BizInfo.text(c, "cart_id"));
            product.put("quantity", BizInfo.text(c, "cart_quantity"));
            // productSKU is not a tbl_cart column, so every product read back gets an empty SKU.
            product.put("productSKU", "");
            for (String[] pair : PRODUCT_COLUMNS) {
                product.put(pair[0], BizInfo.text(c, pair[1]));
            }
            // number turns an empty, null or non-numeric value into 0, so such a row adds nothing;
            // quantity "2" and price "9.99" add 19.98.
            subtotal += number(product.get("quantity")) * number(product.get("price"));
            list.add(product);
        }
        c.close();

        String currency = BizInfo.BizProperty.get_ess_currency();
        // The business currency wins; only when it is empty is the first cart row's currency used,
        // and an empty cart leaves it empty.
        if (currency.isEmpty() && !list.isEmpty()) {
            currency = list.get(0).get("currency");
        }
        // Tax is a percentage of the sub-total: 19.98 with ess_tax "17" gives 3.3966, shown as
        // "3.40", and the total 23.3766 is shown as "23.38".
        float vat = subtotal / 100 * number(BizInfo.BizProperty.get_ess_tax());
        // Replaces the previous product list entirely, so rows removed from tbl_cart also vanish
        // from the order.
        OrdertData.products = list;
        OrdertData.currency = currency;
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale; the
        // total is formatted from the unrounded sum, so it can differ by a cent from the two shown
        // parts added up.
        OrdertData.SubTotal(String.format(Locale.ENGLISH, "%.2f", subtotal));
        OrdertData.vat(String.format(Locale.ENGLISH, "%.2f", vat));
        OrdertData.Total(String.format(Locale.ENGLISH, "%.2f", subtotal + vat));

        // A payment method already chosen is kept; the saved one is read only when none is set,
        // from the settings cursor's current row.
        if (OrdertData.paymentMethodType().isEmpty()) {
            Cursor settings = db.dbGetRows("select USR_CC, USR_PAYMENT_TYPE from tbl_settings");
            if (settings.getCount() > 0) {
                OrdertData.paymentMethodLast4Digits(BizInfo.text(settings, "USR_CC"));
                OrdertData.paymentMethodType(BizInfo.text(settings, "USR_PAYMENT_TYPE"));
            }
            settings.close();
        }
    }

    /**
     * Makes a paid coupon the product that addToCart puts into the cart.
     */
    public static void fillProductCoupon(PTCouponObject coupon) {
        HashMap<String, String> product = new HashMap<String, String>();
        product.put("item_type", "1");
        product.put("item_id", coupon.getItem_id());
        product.put("recordId", coupon.getRecordId());
        product.put("header", coupon.getHeader());
        product.put("variationValues", "");
        product.put("productImage", coupon.getCouponImageName());
        product.put("price", coupon.getPrice());
        product.put("old_price", "");
        product.put("currency", BizInfo.BizProperty.get_ess_currency());
        product.put("toShip", "0");
        String redeemCode = coupon.getRedeem_code();
        // Without a code the coupon gets its record id followed by the last eight digits of the
        // current Unix seconds: record "42" at 1712345678 gives "4212345678".
        if (redeemCode == null || redeemCode.equals("")) {
            // a bought coupon gets its code as a claimed one does (Coupons_Info_Fragment.btn_claim)
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            redeemCode = coupon.getRecordId() + ts.substring(ts.length() - 8);
        }
        product.put("redeemCode", redeemCode);
        product.put("cuponType", coupon.getType());
        product.put("cuponClaimed", coupon.getNumberOfClaims());
        product.put("productDescription", coupon.getShortDescription());
        product.put("timeLeft", coupon.getTimeLeft());
        product.put("hours", coupon.getHours());
        product.put("disclaimer", coupon.getDisclaimer());
        product.put("full_description", coupon.getFulldescription());
        product.put("terms", coupon.getTermsLink());
        product.put("enddate", coupon.getDate());
        pendingProduct = product;
    }

    /**
     * Makes a shop product, with the variation values picked on its page (Product_Fragment), the
     * product that addToCart puts into the cart.
     */
    public static void fillProduct(PTBizLevelData level, String variationValues) {
        HashMap<String, String> product = new HashMap<String, String>();
        // Every key starts empty so the insert binds an empty string rather than null for the
        // coupon-only keys this method does not set.
        for (String[] pair : PRODUCT_COLUMNS) {
            product.put(pair[0], "");
        }
        // Item type "0" and toShip "1" mark a shop product, where a coupon gets "1" and "0"; both
        // item_id and recordId carry the level's row id.
        product.put("item_type", "0");
        product.put("item_id", String.valueOf(level.getLd_row_id()));
        product.put("recordId", String.valueOf(level.getLd_row_id()));
        product.put("header", level.getLd_header());
        product.put("variationValues", variationValues);
        product.put("productImage", level.getLd_icon());
        product.put("price", level.getLd_price());
        product.put("old_price", level.getLd_old_price());
        product.put("currency", level.getLd_currency());
        product.put("toShip", "1");
        product.put("cuponClaimed", "0");
        pendingProduct = product;
    }

    /**
     * Adds the product of fillProductCoupon or fillProduct to the open cart of the current business, quantity 1.
     */
    public static void addToCart() {
        // Nothing is inserted, silently, when no product was staged or no context was ever set.
        if (pendingProduct == null || context == null) {
            return;
        }
        // Slot 0 holds the business id for the first "?", since order id 0 and quantity 1 are
        // written as literals; 20 column pairs give 21 values and 21 marks.
        Object[] values = new Object[PRODUCT_COLUMNS.length + 1];
        StringBuilder columns = new StringBuilder("cart_biz_id, cart_order_id, cart_quantity");
        StringBuilder marks = new StringBuilder("?,0,1");
        values[0] = BizInfo.BizProperty.bizGeneralInfoData.getBiz_id();
        for (int i = 0; i < PRODUCT_COLUMNS.length; i++) {
            columns.append(", ").append(PRODUCT_COLUMNS[i][1]);
            marks.append(",?");
            // Values follow PRODUCT_COLUMNS order, the same order used to build the column list,
            // so each value lands in its own column.
            values[i + 1] = pendingProduct.get(PRODUCT_COLUMNS[i][0]);
        }
        new dbUtils(context).dbExecuteSQL("insert into tbl_cart (" + columns + ") values (" + marks + ")", values);
        // Cleared after the insert so repeating addToCart does not add the same product twice;
        // another fill call is needed first.
        pendingProduct = null;
    }

    /**
     * Returns 0 for null or non-numeric text such as "1,5", so totals never fail on a bad value.
     */
    private static float number(String s) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException | NullPointerException e) {
            return 0f;
        }
    }

    /**
     * The order being checked out. All members are static.
     */
    public static class OrdertData {

        /**
         * All order state is static, so there is one order per process; fillOrder overwrites the
         * products, currency and totals, while customer and shipping fields change only through
         * their setters.
         */
        private static ArrayList<HashMap<String, String>> products = new ArrayList<HashMap<String, String>>();
        private static String currency = "";
        /**
         * Totals are kept as two-decimal strings as fillOrder formats them, and read "0.00" before
         * the first fill.
         */
        private static String total = "0.00";
        private static String subTotal = "0.00";
        private static String vat = "0.00";
        private static String paymentMethodType = "";
        private static String paymentMethodLast4Digits = "";
        /**
         * Has a getter but no setter, so it stays empty unless this class assigns it.
         */
        private static String paymentStatus = "";
        private static String custName = "";
        private static String custEmail = "";
        private static String custPhone = "";
        private static String shipName = "";
        private static String shipAddress1 = "";
        private static String shipAddress2 = "";
        private static String shipCity = "";
        private static String shipState = "";
        private static String shipZip = "";
        private static String shipCountry = "";
        private static String shipPhone = "";
        /**
         * Stored apart from the totals; fillOrder does not add it to Total.
         */
        private static float sippingPrice = 0.0F;
        private static String shippingTypeID = "";
        private static String shippingTypeName = "";
        private static String shippingTypeDays = "";

        public static ArrayList<HashMap<String, String>> products() {
            // Returns the live list, so changes through it alter the order until the next
            // fillOrder replaces it.
            return products;
        }

        public static String Currency() {
            return currency;
        }

        public static String Total() {
            return total;
        }

        public static void Total(String value) {
            total = value;
        }

        public static String SubTotal() {
            return subTotal;
        }

        public static void SubTotal(String value) {
            subTotal = value;
        }

        public static String vat() {
            return vat;
        }

        public static void vat(String value) {
            vat = value;
        }

        public static String paymentMethodType() {
            return paymentMethodType;
        }

        public static void paymentMethodType(String value) {
            paymentMethodType = value;
        }

        public static String paymentMethodLast4Digits() {
            return paymentMethodLast4Digits;
        }

        public static void paymentMethodLast4Digits(String value) {
            paymentMethodLast4Digits = value;
        }

        public static String paymentStatus() {
            return paymentStatus;
        }

        public static String CustName() {
            return custName;
        }

        public static void CustName(String value) {
            custName = value;
        }

        public static String CustEmail() {
            return custEmail;
        }

        public static void CustEmail(String value) {
            custEmail = value;
        }

        public static String CustPhone() {
            return custPhone;
        }

        public static void CustPhone(String value) {
            custPhone = value;
        }

        public static String ShipName() {
            return shipName;
        }

        public static void ShipName(String value) {
            shipName = value;
        }

        public static String ShipAddress1() {
            return shipAddress1;
        }

        public static void ShipAddress1(String value) {
            shipAddress1 = value;
        }

        public static String ShipAddress2() {
            return shipAddress2;
        }

        public static void ShipAddress2(String value) {
            shipAddress2 = value;
        }

        public static String ShipCity() {
            return shipCity;
        }

        public static void ShipCity(String value) {
            shipCity = value;
        }

        public static String ShipState() {
            return shipState;
        }

        public static void ShipState(String value) {
            shipState = value;
        }

        public static String ShipZip() {
            return shipZip;
        }

        public static void ShipZip(String value) {
            shipZip = value;
        }

        public static String ShipCountry() {
            return shipCountry;
        }

        public static void ShipCountry(String value) {
            shipCountry = value;
        }

        public static String ShipPhone() {
            return shipPhone;
        }

        public static void ShipPhone(String value) {
            shipPhone = value;
        }

        public static float getSippingPrice() {
            return sippingPrice;
        }

        public static void setSippingPrice(float value) {
            sippingPrice = value;
        }

        public static String getShippingTypeID() {
            return shippingTypeID;
        }

        public static void setShippingTypeID(String value) {
            shippingTypeID = value;
        }

        public static String getShippingTypeName() {
            return shippingTypeName;
        }

        public static void setShippingTypeName(String value) {
            shippingTypeName = value;
        }

        public static String getShippingTypeDays() {
            return shippingTypeDays;
        }

        public static void setShippingTypeDays(String value) {
            shippingTypeDays = value;
        }
    }
}
