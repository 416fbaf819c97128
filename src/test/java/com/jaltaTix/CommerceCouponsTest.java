/*
 * Tests business 101's coupons and loyalty cards, and a paid coupon of business 103, against the
 * server data. Each test opens a module from the business's main menu and waits until its list
 * fills. For coupons, it then taps a row to open the detail fragment and claims, unclaims or buys
 * from there. Claims are checked both in tbl_coupons and through the server's claim count. Tests
 * that change server rows undo the change in a finally block so that the fixed counts hold for
 * other tests.
 */
package com.jaltaTix;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.biz.dataManagement.PTCouponObject;
import com.costum.android.widget.PullAndLoadListView;
import com.talnonor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import devTools.appApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J61-J66: a business's coupons (list, detail, claim, paid coupon) and loyalty cards, against the server. */
public class CommerceCouponsTest extends CommerceTestBase {

    /** The coupons in the list (its adapter without the pull-to-refresh header and load-more footer). */
    private static int items(ListView list) {
        // The unwrapped count leaves out the header and footer rows. A missing adapter gives -1,
        // so a wait for more than 0 items keeps polling until one is set.
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a == null ? -1 : a.getCount();
    }

    /** The coupon module of the business shown, opened from its main menu (stack fromStack). */
    private ListView coupons(extendLayouts activity, String fromStack) throws Exception {
        // Module 26 is the coupon list. The call returns once at least one coupon is listed.
        View v = openModule(activity, fromStack, "26", "Coupons").getView();
        final ListView list = (ListView) v.findViewById(R.id.listCoupons);
        settle(() -> items(list) > 0);
        return list;
    }

    /** Taps a coupon row (row 1 is the first coupon, under the header) and waits for its detail. */
    private View couponInfo(extendLayouts activity, ListView list, int row) throws Exception {
        // Position 0 is the header, so the first coupon is row 1. The click passes no view and id
        // 0.
        list.performItemClick(null, row, 0);
        return shown(activity, "Coupons_Info").getView();
    }

    @Test
    public void j61_couponsListedFromServerAndMine() throws Exception {
        extendLayouts activity = open(1, "101", "Menu");
        final ListView list = coupons(activity, "Menu");
        // both coupons of business 101
        assertEquals(2, items(list));

        // "mine": the coupons kept in tbl_coupons (none yet)
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab 1 lists tbl_coupons, which holds nothing before any claim.
        settle(() -> items(list) == 0);
    }

    @Test
    public void j61_pullShowsANewerCouponOnTopOnce() throws Exception {
        extendLayouts activity = open(1, "101", "Menu");
        final PullAndLoadListView list = (PullAndLoadListView) coupons(activity, "Menu");
        // Adds coupon 9 to the server's coupon table. The finally block deletes it so other tests
        // still see two coupons.
        update("INSERT INTO coupon (cou_id, biz_id, header) VALUES (?, 101, ?)", 9, "Fresh muffin");
        try {
            drag(list, 10, 400);
            settle(() -> items(list) == 3);
            assertEquals("Fresh muffin", text(list.getAdapter().getView(1, null, list), R.id.cuponHeader));
            // a second pull asks for coupons newer than that one: none, so none comes twice
            final View spinner = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
            drag(list, 10, 400);
            assertEquals(View.VISIBLE, spinner.getVisibility());
            settle(() -> spinner.getVisibility() == View.GONE);
            assertEquals(3, items(list));
        } finally {
            update("DELETE FROM coupon WHERE cou_id = ?", 9);
        }
    }

    @Test
    public void j62_couponDetailShowsTextsAndClaimButton() throws Exception {
        extendLayouts activity = open(1, "101", "Menu");
        // Row 2 is the second coupon, "Free cookie".
        View info = couponInfo(activity, coupons(activity, "Menu"), 2);
        assertEquals("Free cookie", text(info, R.id.cuponHeader));
        assertEquals("Get a cookie with any coffee.", text(info, R.id.full_description));
        assertEquals(label(270), text(info, R.id.btn_ok));
        assertTrue(text(info, R.id.cuponClaimed).contains(label(116)));
        // not claimed: the claim button shows, the code panel does not
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floatingButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cuponCodeLayout).getVisibility());
    }

    @Test
    public void j63_claimStoredLocallyAndOnServerThenCodeShown() throws Exception {
        final extendLayouts activity = open(1, "101", "Menu");
        couponInfo(activity, coupons(activity, "Menu"), 2);
        activity.findViewById(R.id.floatingButtonIcon).performClick();
        // The claim is done once tbl_coupons has the row for coupon 1. Its redeem code must match
        // the code the server returns.
        settle(() -> count("select count(*) from tbl_coupons where cou_id='1'") == 1);
        final String code = db().dbGetString("select redeem_code from tbl_coupons where cou_id='1'");

        ArrayList<PTCouponObject> server = appApi.get_coupons("101", "", "", "1", RuntimeEnvironment.getApplication());
        // The server's claim count rises from 3 to 4 on claiming and returns to 3 after the
        // unclaim at the end.
        assertEquals("4", server.get(0).getNumberOfClaims());
        assertEquals(code, server.get(0).getRedeem_code());

        // back on the list, now "mine" (tbl_coupons): the claimed coupon shows its code (not redeemed yet)
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag("Coupons_Info") == null);
        final ListView list = (ListView) shown(activity, "Coupons").getView().findViewById(R.id.listCoupons);
        settle(() -> items(list) == 1);
        couponInfo(activity, list, 1);
        settle(() -> code.equals(text(activity.getWindow().getDecorView(), R.id.cuponCodeNumber)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cuponCodeLayout).getVisibility());
        assertEquals(label(123), text(activity.getWindow().getDecorView(), R.id.cuponCodeLabel));

        // unclaimed again: gone from tbl_coupons and from the server's claims
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unclaimBtn).getVisibility());
        activity.findViewById(R.id.unclaimBtn).performClick();
        // Unclaiming empties tbl_coupons and shows the label(198) toast.
        settle(() -> count("select count(*) from tbl_coupons") == 0);
        assertEquals(label(198), lastToast());
        assertEquals("3", appApi.get_coupons("101", "", "", "1", RuntimeEnvironment.getApplication()).get(0).getNumberOfClaims());
    }

    @Test
    public void j64_paidCouponGoesToCartAndCheckout() throws Exception {
        extendLayouts activity = open(3, "103", "MobileShop");
        View info = couponInfo(activity, coupons(activity, "MobileShop"), 1);
        // Business 103's first coupon is paid, so its button shows the 8 USD price instead of the
        // claim label.
        assertEquals("8 USD", text(info, R.id.btn_ok));

        activity.findViewById(R.id.floatingButtonIcon).performClick();
        // Buying puts one cart row with order id 0 for business 103 and starts the pop-up in its
        // "purchase" layout.
        assertEquals(1, count("select count(*) from tbl_cart where cart_biz_id=103 and cart_order_id=0"));
        Intent checkout = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActionPopUp.class.getName(), checkout.getComponent().getClassName());
        assertEquals("purchase", checkout.getStringExtra("Layout"));
    }

    /**
     * Module 6, from the main menu, is the loyalty card list. The call waits until at least one
     * card is listed.
     */
    private ListView cards(extendLayouts activity) throws Exception {
        View v = openModule(activity, "Menu", "6", "LoyaltyCards").getView();
        final ListView list = (ListView) v.findViewById(R.id.listLoyalty);
        settle(() -> items(list) > 0);
        return list;
    }

    @Test
    public void j65_loyaltyCardsListedFromServer() throws Exception {
        ListView list = cards(open(1, "101", "Menu"));
        assertEquals(1, items(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Coffee card", text(row, R.id.cardHeader));
        // "0/10": no stamp collected out of ten.
        assertEquals("0/10 " + label(386), text(row, R.id.cardClaimed));
    }

    @Test
    public void j66_cardShowsItsStamps() throws Exception {
        extendLayouts activity = open(1, "101", "Menu");
        cards(activity).performItemClick(null, 0, 0);
        View card = shown(activity, "Loyalty_Info").getView();
        assertEquals("Coffee card", text(card, R.id.cardHeader));
        final View stamps = card.findViewById(R.id.stampsWrapper);
        // Each polling round dispatches a pre-draw pass on the stamps view before counting its
        // children again.
        settle(() -> {
            stamps.getViewTreeObserver().dispatchOnPreDraw();
            return ((ViewGroup) stamps).getChildCount() > 0;
        });
        // 10 stamps and the free one; none collected, so stamp 1 is the current one
        assertEquals(1, visible(all(stamps, R.id.stamp_current_Wrapper)));
        // 1 current stamp + 9 uncollected ones makes the 10, plus 1 free stamp.
        assertEquals(9, visible(all(stamps, R.id.stamp_not_claimed_Wrapper)));
        assertEquals(1, visible(all(stamps, R.id.stamp_free_Wrapper)));

        all(stamps, R.id.stamp_current_Wrapper).get(0).performClick();
        // Only the part of label 370 before its first "#" is compared, so whatever follows in the
        // toast does not matter.
        assertTrue(lastToast().startsWith(label(370).split("#")[0]));
    }

    /**
     * Counts only views whose visibility is VISIBLE. Hidden and gone views are skipped.
     */
    private static int visible(ArrayList<View> views) {
        int n = 0;
        for (View v : views) {
            n += v.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }
}
