/*
 * Opens each home-screen style through ShellTestBase.open and checks that it lists its items and
 * that a tap shows the tapped module. The styles covered are the cover flow and the bubbles of
 * layout 1, the grid and the module list of layout 2, and the one-button home of layout 4. shown
 * waits for a fragment by its stack tag, so each test ends by naming the tag that must appear
 * after the tap.
 */
package com.jaltaTix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import devTools.CoverFlow;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The business home screens (J42-J46): each lists the business's modules or actions and opens them. */
public class ShellHomeTest extends ShellTestBase {

    @Test
    public void j42_coverFlowMenuOpensTappedModule() throws Exception {
        Layout1 app = open(1, "101", "Menu");
        final CoverFlow flow = (CoverFlow) shown(app, "Menu").getView().findViewById(R.id.coverflow);
        // The cover flow gets its adapter only after loading, so the test polls for the adapter
        // before it compares counts.
        waitFor(() -> flow.getAdapter() != null);
        assertEquals(BizInfo.BizProperty.get_filtered_modules_array().size(), flow.getAdapter().getCount());
        // Position 0 is the first filtered module of business 101, and it opens News.
        flow.performItemClick(null, 0, 0);
        final News_Fragment news = (News_Fragment) shown(app, "News");
        waitFor(() -> news.adapterNews != null);
        // offline, leaving the module rebuilds the menu, which leaves the business app
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.onBackPressed();
        // Going back offline finishes the activity, and the toast it leaves is label 15, the same
        // label the other tests use for the offline message.
        waitFor(app::isFinishing);
        assertEquals(label(15), lastToast());
    }

    @Test
    public void j43_gridMenuOpensTappedModule() throws Exception {
        Layout2 app = open(2, "102", "MenuGrid");
        GridView grid = (GridView) shown(app, "Menu").getView().findViewById(R.id.gridList);
        assertEquals(BizInfo.BizProperty.get_filtered_modules_array().size(), grid.getAdapter().getCount());
        // Position 1 in business 102's grid opens the Registration module.
        grid.performItemClick(null, 1, 1);
        shown(app, "Registration");
    }

    @Test
    public void j44_moduleListOpensTappedModule() throws Exception {
        Layout2 app = open(2, "106", "Modules");
        ListView list = (ListView) shown(app, "Modules").getView().findViewById(R.id.pack_menu_list);
        // Business 106 lists three modules; row 1 opens News.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        shown(app, "News");
    }

    @Test
    public void j45_oneButtonShowsItsActionAndRunsIt() throws Exception {
        Layout4 app = open(4, "104", "OneButton");
        View home = shown(app, "Menu").getView();
        // The one-button home labels its centre with the action's text, and pressing the inner
        // fill opens Coupons_Info.
        assertEquals("Claim your gift", ((TextView) home.findViewById(R.id.centerText)).getText().toString());
        home.findViewById(R.id.baseButtonInnerFill).performClick();
        shown(app, "Coupons_Info");
    }

    @Test
    public void j46_bubblesShowTheirItemsAndOpenAModule() throws Exception {
        Layout1 app = open(1, "105", "Bubbles");
        View home = shown(app, "Bubbles").getView();
        // Business 105's Share bubble is visible and its XL bubble reads "Call us"; the small
        // bubble opens News.
        assertEquals(View.VISIBLE, home.findViewById(R.id.xsButton).getVisibility());
        assertEquals("Call us", ((TextView) home.findViewById(R.id.xlButtonText)).getText().toString());
        home.findViewById(R.id.smallButton).performClick();
        shown(app, "News");
    }
}
