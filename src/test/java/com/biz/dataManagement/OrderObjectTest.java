package com.biz.dataManagement;

import android.app.Activity;

import com.talnonor.R;
import com.talnonor.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import static org.junit.Assert.assertEquals;

/** The cart of the current business and the totals of the order being checked out. */
public class OrderObjectTest extends AppTestCase {

    @Test
    public void cartTotalsAndTaxComeFromTheOpenCartOfTheBusiness() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        appHelpers.setSession("talnonorUrl", String.format("https://%s", activity.getString(R.string.talnonor_domain)), activity);
        BizInfo bi = new BizInfo("103", activity);
        bi.fillData(appApi.get_biz("103", activity), activity);
        PTCouponObject voucher = appApi.get_coupons("103", "", "", "3", activity).get(0);

        // as Coupons_Info does for a paid coupon, twice
        new OrderObject(activity);
        OrderObject.fillProductCoupon(voucher);
        OrderObject.addToCart();
        OrderObject.fillProductCoupon(voucher);
        OrderObject.addToCart();
        dbUtils db = new dbUtils(activity);
        int first = db.dbGetInt("select min(cart_id) from tbl_cart");
        db.dbExecuteSQL(String.format("update tbl_cart set cart_quantity=%s where cart_id=%s", 3, first));
        // lines of another business and of a placed order stay out
        db.dbExecuteSQL("insert into tbl_cart (cart_biz_id, cart_order_id, cart_quantity, cart_price) values (101, 0, 1, '50')");
        db.dbExecuteSQL("insert into tbl_cart (cart_biz_id, cart_order_id, cart_quantity, cart_price) values (103, 7, 1, '50')");
        db.dbExecuteSQL("update tbl_settings set USR_CC='4242', USR_PAYMENT_TYPE='CreditCard'");

        OrderObject.fillOrder(activity);
        assertEquals(2, OrderObject.OrdertData.products().size());
        HashMap<String, String> line = OrderObject.OrdertData.products().get(0);
        assertEquals(String.valueOf(first), line.get("id"));
        assertEquals("3", line.get("quantity"));
        assertEquals("Shirt voucher", line.get("header"));
        assertEquals("1", line.get("item_type"));
        assertEquals("0", line.get("toShip"));
        assertEquals("32.00", OrderObject.OrdertData.SubTotal());
        assertEquals("5.44", OrderObject.OrdertData.vat());
        assertEquals("37.44", OrderObject.OrdertData.Total());
        assertEquals("USD", OrderObject.OrdertData.Currency());
        assertEquals("4242", OrderObject.OrdertData.paymentMethodLast4Digits());

        // a removed line, as ActionPopUp deletes it
        db.dbExecuteSQL(String.format("delete from tbl_cart where cart_id=%s", first));
        OrderObject.fillOrder(activity);
        assertEquals("8.00", OrderObject.OrdertData.SubTotal());
        assertEquals("9.36", OrderObject.OrdertData.Total());
    }
}
