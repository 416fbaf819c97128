/*
 * Tests business 103's shop front, its categories, search and the product page. Each test opens
 * the shop as the main menu and waits on views that fill asynchronously. categories waits for the
 * drawer to hold three rows. products waits for the "Products" fragment's grid adapter. Child 1 of
 * the drawer is the category with the two shirts, and child 2 is the one a search is started from.
 * Tests that change product prices restore them in a finally block.
 */
package com.jaltaTix;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.biz.dataManagement.OrderObject;
import com.jess.ui.TwoWayGridView;
import com.talnonor.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J67-J69: the shop front of business 103 (its main menu), a category's products, search, the product page. */
public class CommerceShopTest extends CommerceTestBase {

    /** The shop front's category drawer, filled (all products + 2 categories). */
    private LinearLayout categories(extendLayouts activity) throws Exception {
        // The drawer fills only after the shop front fragment is shown. Three rows means the
        // all-products row plus two categories.
        shown(activity, "MobileShop");
        final LinearLayout container = (LinearLayout) activity.findViewById(R.id.categoryContainer);
        settle(() -> container.getChildCount() == 3);
        return container;
    }

    private GridView products(extendLayouts activity) throws Exception {
        // Looks up the fragment currently tagged "Products". A new search replaces it, so each
        // call sees the latest one.
        final GridView grid = (GridView) shown(activity, "Products").getView().findViewById(R.id.gridview);
        settle(() -> grid.getAdapter() != null);
        return grid;
    }

    @Test
    public void j67_shopFrontShowsDealsAndFeatured() throws Exception {
        extendLayouts activity = open(3, "103", "MobileShop");
        final View front = shown(activity, "MobileShop").getView();
        final TwoWayGridView deals = (TwoWayGridView) front.findViewById(R.id.dealsOfTheDaySlider);
        settle(() -> deals.getAdapter() != null);
        // one discounted product (the blue shirt), two featured ones
        assertEquals(1, deals.getAdapter().getCount());
        assertEquals(2, ((TwoWayGridView) front.findViewById(R.id.featuredSlider)).getAdapter().getCount());
        assertEquals(View.VISIBLE, front.findViewById(R.id.dealsWrapper).getVisibility());
        View cell = deals.getAdapter().getView(0, null, deals);
        assertEquals("Blue shirt", text(cell, R.id.dealTitle));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.dealOldPrice).getVisibility());
    }

    @Test
    public void j68_categoryShowsItsProducts() throws Exception {
        extendLayouts activity = open(3, "103", "MobileShop");
        categories(activity).getChildAt(1).performClick();
        GridView grid = products(activity);
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("White shirt", text(cell, R.id.dealTitle));
        // the white shirt has a size to pick: its price reads "from"
        assertTrue(text(cell, R.id.dealPrice).startsWith(label(390)));
    }

    @Test
    public void j68_searchFindsProductsAndIgnoresEmptyText() throws Exception {
        final extendLayouts activity = open(3, "103", "MobileShop");
        // the shop as main menu has no search; a category's screen has
        categories(activity).getChildAt(2).performClick();
        products(activity);
        final EditText search = (EditText) activity.findViewById(R.id.editTextSearch);

        // an empty search opens nothing
        final Fragment shoes = activity.getSupportFragmentManager().findFragmentByTag("Products");
        search.setText("  ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(() -> true);
        assertEquals(shoes, activity.getSupportFragmentManager().findFragmentByTag("Products"));

        search.setText("shirt");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A real query replaces the Products fragment. Waiting on a new instance avoids reading
        // the old grid.
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag("Products") != shoes);
        assertEquals(2, products(activity).getAdapter().getCount());

        final Fragment shirts = activity.getSupportFragmentManager().findFragmentByTag("Products");
        search.setText("umbrella");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag("Products") != shirts);
        final View none = shown(activity, "Products").getView();
        // "umbrella" matches nothing, so the new screen shows the empty-result text.
        settle(() -> none.findViewById(R.id.nothing_here).getVisibility() == View.VISIBLE);
        assertEquals(label(267), text(none, R.id.nothing_here));
    }

    @Test
    public void j68_priceThatIsNoNumberShownAsGivenWithNoSale() throws Exception {
        // "24,50" is set on both shirt rows. The finally block restores "25" so other tests see a
        // price of 25.00.
        update("UPDATE level_row SET ld_price = ? WHERE ld_row_id IN (62, 66)", "24,50");
        try {
            extendLayouts activity = open(3, "103", "MobileShop");
            categories(activity).getChildAt(1).performClick();
            GridView grid = products(activity);
            // the blue shirt's cell (on sale) used again for the white shirt
            View cell = grid.getAdapter().getView(1, null, grid);
            // The sale cell from position 1 is reused for position 0. The asserts check that reuse
            // hides the old price and sale views and shows the price text as given.
            cell = grid.getAdapter().getView(0, cell, grid);
            assertEquals(label(390) + " 24,50 USD", text(cell, R.id.dealPrice));
            assertEquals(View.GONE, cell.findViewById(R.id.dealOldPrice).getVisibility());
            assertEquals(View.GONE, cell.findViewById(R.id.saleTextView).getVisibility());
            grid.performItemClick(null, 0, 0);
            assertEquals("24,50 USD", text(shown(activity, "Product").getView(), R.id.productPrice));
        } finally {
            update("UPDATE level_row SET ld_price = ? WHERE ld_row_id IN (62, 66)", "25");
        }
    }

    @Test
    public void j69_productWithSizeAddedToCart() throws Exception {
        final extendLayouts activity = open(3, "103", "MobileShop");
        categories(activity).getChildAt(1).performClick();
        products(activity).performItemClick(null, 0, 0);

        final View page = shown(activity, "Product").getView();
        final LinearLayout variations = (LinearLayout) page.findViewById(R.id.variationsWrapper);
        // The variations wrapper holds two children. Child 1 is the size row with three options.
        settle(() -> variations.getChildCount() == 2);
        assertEquals("White shirt", text(page, R.id.productTitle));
        assertEquals("25.00 USD", text(page, R.id.productPrice));
        LinearLayout sizes = (LinearLayout) variations.getChildAt(1);
        assertEquals(3, sizes.getChildCount());

        // no size picked: refused
        page.findViewById(R.id.addToCartButton).performClick();
        // The refusal toast names the missing variation. No cart row is written.
        assertEquals("Size - " + label(107), lastToast());
        assertEquals(0, count("select count(*) from tbl_cart"));

        // Child 1 of the size row is the one stored as "Size: M".
        sizes.getChildAt(1).performClick();
        page.findViewById(R.id.addToCartButton).performClick();
        assertEquals(1, count("select count(*) from tbl_cart where cart_biz_id=103 and cart_order_id=0 and cart_quantity=1"));
        // Loads the cart into the order data so that the stored product's name and variation can
        // be read back.
        OrderObject.fillOrder(activity);
        assertEquals("White shirt", OrderObject.OrdertData.products().get(0).get("header"));
        assertEquals("Size: M", OrderObject.OrdertData.products().get(0).get("variationValues"));

        // the cart icon flies, then the checkout opens
        final Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ActionPopUp.class.getName(), next[0].getComponent().getClassName());
        // The cart badge shows the one item added.
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.num_txt));
    }
}
