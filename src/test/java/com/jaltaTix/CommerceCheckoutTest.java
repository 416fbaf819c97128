/*
 * Drives the checkout pop-up of business 103 from a filled cart through the cart totals, the
 * shipping form and the card payment form, then checks what the app stores locally and on the
 * server. The checkout helper fills the cart and starts the pop-up. The shipping and payment
 * helpers must run in that order, because each one clicks through to the next form.
 * acceptingGateway starts a local HTTP server that answers the gateway calls. setPaid flips a
 * static flag that decides the payment outcome. The @After method resets the spinner property, the
 * flag and the server so that every test starts declined.
 */
package com.jaltaTix;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTCouponObject;
import com.sun.net.httpserver.HttpServer;
import com.talnonor.R;
import com.zooz.api.external.requests.AbstractPaymentMethod;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import devTools.appApi;
import user.userData;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J70-J73: the checkout pop-up of business 103 (cart, shipping, payment) and its orders. The payment
 * stand-in declines; the paid branch is reached only by this test switching it to paid. The gateway's own
 * HTTPS calls (open payment, sale), which reach nothing on this machine, are answered here by a small
 * test gateway the pop-up is pointed at.
 */
public class CommerceCheckoutTest extends CommerceTestBase {

    private HttpServer gateway;

    /** Spinners report their selection after layout, with the selected row's view, as on a device. */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** The payment stand-in answers declined; only a test switches it to paid. */
    private static void setPaid(boolean paid) throws Exception {
        // testPaid is a static field, so it is read by reflection and set with a null target
        // object. The value persists across tests until it is set again.
        java.lang.reflect.Field f = AbstractPaymentMethod.class.getDeclaredField("testPaid");
        f.setAccessible(true);
        f.setBoolean(null, paid);
    }

    /**
     * This cleanup must run after every test: a paid flag left at true would make a later decline
     * test pay, and a running server would keep its port open.
     */
    @After
    public void declineAgain() throws Exception {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        setPaid(false);
        if (gateway != null) {
            gateway.stop(0);
        }
    }

    /** Business 103 open, the white shirt (size M) in its cart, the checkout pop-up started as the header cart does. */
    private ActionPopUp checkout(boolean withPaidCoupon) throws Exception {
        // Opens business 103's shop, builds the cart and starts the pop-up, then waits until the
        // pop-up's checkout button layout is visible, so that callers start on the cart screen.
        extendLayouts shop = open(3, "103", "MobileShop");
        PTBizLevelData shirt = null;
        // Keeps the last row whose type is "product". If no row has that type, shirt stays null.
        for (PTBizLevelData row : appApi.get_levels("103", "9", "3", "62", "0", "0", "", shop)) {
            shirt = row.getLd_type().equals("product") ? row : shirt;
        }
        // The fill and add calls that follow are static. The OrderObject is built on the shop
        // before them.
        new OrderObject(shop);
        OrderObject.fillProduct(shirt, "Size: M");
        OrderObject.addToCart();
        if (withPaidCoupon) {
            // Takes the first coupon the server returns for this query and adds it as a second
            // cart line. The paid-order test therefore expects two products on the server.
            PTCouponObject voucher = appApi.get_coupons("103", "", "", "3", shop).get(0);
            OrderObject.fillProductCoupon(voucher);
            OrderObject.addToCart();
        }
        shop.showPurchase();
        // showPurchase only records the start of an activity. Its intent is taken and built into a
        // running ActionPopUp through create, start and resume.
        Intent i = shadowOf(shop).getNextStartedActivity();
        final ActionPopUp popUp = Robolectric.buildActivity(ActionPopUp.class, i).setup().get();
        settle(() -> popUp.findViewById(R.id.checkout_button_layout).getVisibility() == View.VISIBLE);
        return popUp;
    }

    /**
     * An activity overload of the base class's View helper, so lookups go through the pop-up's own
     * views.
     */
    private static String text(ActionPopUp a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void set(ActionPopUp a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Picks the country with this id in the shipping form. */
    private void country(ActionPopUp a, final String id) throws Exception {
        // Scans the country adapter, whose rows are maps, for the row whose "_id" matches. Every
        // match is selected in turn, so the last match wins; with no match, the wait below times
        // out after 20 seconds.
        final Spinner s = (Spinner) a.findViewById(R.id.spinnerCountry);
        SpinnerAdapter adapter = s.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((HashMap<?, ?>) adapter.getItem(i)).get("_id").equals(id)) {
                s.setSelection(i);
            }
        }
        // The selected view's tag carries the country id. It can only be read once the
        // real-spinner property from @Before has let the selection lay out.
        settle(() -> s.getSelectedView() != null && s.getSelectedView().getTag().toString().equals(id));
    }

    /** Cart confirmed, a full shipping address (country 1) given, the payment form open. */
    private void shipping(final ActionPopUp a) throws Exception {
        a.findViewById(R.id.checkoutBtn).performClick();
        country(a, "1");
        // The shipping methods load after the country is chosen, so the address is filled only
        // once at least one radio button exists.
        settle(() -> ((RadioGroup) a.findViewById(R.id.radioGroupBox)).getChildCount() > 0);
        set(a, R.id.nameShippingEdit, "Ann Buyer");
        set(a, R.id.address1ShippingEdit, "12 Main Street");
        set(a, R.id.cityShippingEdit, "Springfield");
        set(a, R.id.zipShippingEdit, "12345");
        final Spinner state = (Spinner) a.findViewById(R.id.spinnerState);
        // Picks state row 1. The wait accepts any selected state whose tag is not "0".
        state.setSelection(1);
        settle(() -> state.getSelectedView() != null && !state.getSelectedView().getTag().toString().equals("0"));
        a.findViewById(R.id.payment_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.paymentLayout).getVisibility());
    }

    /** A complete payment form by card, terms accepted. */
    private static void payment(ActionPopUp a) {
        // Selects card payment first, so that the card fields that follow are the ones the form
        // checks.
        a.findViewById(R.id.ccButton).performClick();
        set(a, R.id.emailEdit, "ann@example.com");
        set(a, R.id.phoneEdit, "5551234567");
        set(a, R.id.nameEdit, "Ann Buyer");
        set(a, R.id.creditEdit, "4111111111111111");
        set(a, R.id.dateEdit, "12/39");
        set(a, R.id.cvvEdit, "123");
        ((CheckBox) a.findViewById(R.id.termsCheckBox)).setChecked(true);
    }

    /** Answers the gateway's open-payment and sale calls as accepted, and points the pop-up at it. */
    private void acceptingGateway(ActionPopUp a) throws Exception {
        gateway = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        gateway.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads the request body until read returns 0 or less, then decodes it as UTF-8 JSON.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            // A body that is not JSON, or has no "command", leaves the command empty. It then gets
            // the sale answer below.
            String command = "";
            try {
                command = new JSONObject(body.toString("UTF-8")).getString("command");
            } catch (Exception ignored) {
            }
            // "openPayment" gets a payment token, and every other command gets capture and
            // authorization codes. Both answers carry responseStatus 0.
            String answer = command.equals("openPayment")
                    ? "{\"responseStatus\":0,\"responseObject\":{\"paymentToken\":\"pt-1\"}}"
                    : "{\"responseStatus\":0,\"responseObject\":{\"captureCode\":\"cap-1\",\"authorizationCode\":\"auth-1\"}}";
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 answer. Closing the body stream
            // ends the exchange.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(out);
            }
        });
        gateway.start();
        // Points the pop-up's private server-address field at this local server. It must be set
        // before the buy button is pressed.
        Field server = ActionPopUp.class.getDeclaredField("zoozServer");
        server.setAccessible(true);
        server.set(a, "http://localhost:" + gateway.getAddress().getPort() + "/");
    }

    @Test
    public void j70_cartShowsTotalsWithTax() throws Exception {
        ActionPopUp a = checkout(false);
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.productsLayout)).getChildCount());
        // 25.00 with the business's 17% tax
        assertEquals("25.00 USD", text(a, R.id.subTotalValue));
        // 17% of 25.00 is 4.25, and 25.00 + 4.25 gives the 29.25 total.
        assertEquals("+ 4.25 USD", text(a, R.id.taxValue));
        assertEquals("29.25 USD", text(a, R.id.totalValue));
    }

    @Test
    public void j71_shippingOptionsFromServerAndShortAddressRefused() throws Exception {
        ActionPopUp a = checkout(false);
        a.findViewById(R.id.checkoutBtn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.shippingLayout).getVisibility());

        // country 1: both methods; another country: only the one for every country
        country(a, "1");
        final RadioGroup methods = (RadioGroup) a.findViewById(R.id.radioGroupBox);
        // Country 1 offers two methods. Child 1 is Express, priced at 15 USD.
        settle(() -> methods.getChildCount() == 2);
        assertEquals("Express: 15 USD (1-2 " + label(381) + ")", ((TextView) methods.getChildAt(1)).getText().toString());
        country(a, "2");
        settle(() -> methods.getChildCount() == 1);

        set(a, R.id.address1ShippingEdit, "12");
        set(a, R.id.cityShippingEdit, "Springfield");
        // A street of just "12" fails the address check. The button text changes, the street label
        // gets the error suffix, and the payment layout stays gone.
        a.findViewById(R.id.payment_button).performClick();
        assertEquals(label(253), text(a, R.id.payment_button));
        assertEquals(label(86) + " - " + label(107), text(a, R.id.address1ShippingLabel));
        assertEquals(View.GONE, a.findViewById(R.id.paymentLayout).getVisibility());
    }

    @Test
    public void j72_uncheckedTermsAndInvalidCardRefused() throws Exception {
        ActionPopUp a = checkout(false);
        shipping(a);
        payment(a);
        ((CheckBox) a.findViewById(R.id.termsCheckBox)).setChecked(false);
        set(a, R.id.creditEdit, "4111111111111112");
        a.findViewById(R.id.btn_ok_buy).performClick();

        assertEquals(label(253), text(a, R.id.btn_ok_buy));
        assertEquals(ContextCompat.getColor(a, R.color.purchaceOrange), ((TextView) a.findViewById(R.id.termsLabel)).getCurrentTextColor());
        assertEquals(label(246) + " - " + label(255), text(a, R.id.creditLabel));
        // A refused form leaves the single cart row in place.
        assertEquals(1, count("select count(*) from tbl_cart"));
    }

    @Test
    public void j72_paymentDeclinedKeepsTheCart() throws Exception {
        ActionPopUp a = checkout(false);
        shipping(a);
        payment(a);
        acceptingGateway(a);
        // The local server accepts both calls, yet the flag is still false. The decline therefore
        // comes from the flag, not from the server's answers.
        a.findViewById(R.id.btn_ok_buy).performClick();

        settle(() -> "Payment declined".equals(lastToast()));
        assertEquals(1, count("select count(*) from tbl_cart"));
        assertEquals(0, count("select count(*) from tbl_orders"));
        assertEquals(View.GONE, a.findViewById(R.id.okLayout).getVisibility());
    }

    @Test
    public void j72_paidOrderStoredWithItsCoupon() throws Exception {
        final ActionPopUp a = checkout(true);
        shipping(a);
        payment(a);
        acceptingGateway(a);
        // Set after the server is running and before the buy click, so that this payment is
        // accepted.
        setPaid(true);
        a.findViewById(R.id.btn_ok_buy).performClick();

        settle(() -> count("select count(*) from tbl_orders") == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.okLayout).getVisibility());
        // A paid order empties the cart and keeps the paid coupon in tbl_coupons under cou_id 3.
        // It also sets result code 2 on the pop-up.
        assertEquals(0, count("select count(*) from tbl_cart"));
        assertEquals(1, count("select count(*) from tbl_coupons where cou_id='3'"));
        assertEquals(2, shadowOf(a).getResultCode());
        String serverId = db().dbGetString("select ord_server_id from tbl_orders");

        JSONObject zone = appApi.get_get_personal_zone("103", "orders", "0", "0", "", RuntimeEnvironment.getApplication());
        JSONArray orders = new JSONArray(zone.get("orders").toString());
        // The server's newest order must carry the id stored locally. Its two products are the
        // shirt and the coupon.
        assertEquals(serverId, orders.getJSONObject(0).getString("orderID"));
        assertEquals(2, orders.getJSONObject(0).getJSONArray("products").length());
    }

    @Test
    @Config(shadows = {CustomerModulesTest.RealTabHost.class, CustomerModulesTest.RealTabSpec.class})
    public void j73_orderListedInPersonalZoneAndShown() throws Exception {
        // Posts an order straight to the server with no checkout. The amount is 25.00 subtotal +
        // 4.25 tax + 5.0 shipping = 34.25.
        HashMap<String, String> fields = new HashMap<>();
        fields.put("amount", "34.25");
        fields.put("subTotal", "25.00");
        fields.put("tax", "4.25");
        fields.put("shipMethodPrice", "5.0");
        fields.put("currency", "USD");
        fields.put("paymentMethodType", "CreditCard");
        fields.put("shipName", "Ann Buyer");
        fields.put("shipLine1", "12 Main Street");
        fields.put("shipCity", "Springfield");
        fields.put("shipCountry", "1");
        fields.put("shipZip", "12345");
        fields.put("items", "[{\"name\":\"White shirt\",\"quantity\":\"2\",\"price\":\"12.5\",\"recordId\":\"66\",\"variationValues\":\"Size: M\"}]");
        String id = appApi.set_customer_purchase("103", userData.deviceID, "US", fields, RuntimeEnvironment.getApplication());

        extendLayouts activity = open(3, "103", "MobileShop");
        // the phone check was put off before ("not now")
        devTools.appHelpers.setSession("showCredentials", "1", activity);
        // Module 31, opened from the shop's menu, shows the personal zone.
        final View zone = openModule(activity, "MobileShop", "31", "PersonalZone").getView();
        // newest first: this order
        settle(() -> !all(zone.findViewById(R.id.tabOrdersContent), R.id.card_view).isEmpty());
        all(zone.findViewById(R.id.tabOrdersContent), R.id.card_view).get(0).performClick();

        View order = shown(activity, "Order_info").getView();
        // The order id shown is the business id, a dash, then the id the server returned.
        assertEquals("103-" + id, text(order, R.id.txtID));
        assertEquals("12 Main Street", text(order, R.id.txtShip));
        assertEquals("25.00 USD", text(order, R.id.txtSubTotal));
        assertEquals("34.25 USD", text(order, R.id.txtAmount));
        View line = ((ViewGroup) order.findViewById(R.id.productsWrapper)).getChildAt(0);
        assertEquals("White shirt", text(line, R.id.txtProductName));
        assertEquals("25.00 USD", text(line, R.id.totalUnitPrice));
    }
}
