/*
 * Exercises the market app's jobs one test at a time against the seeded server. These cover
 * favourites and their pinned shortcuts, tab and menu navigation, the offline screen, featured
 * lists, shared-link offers, business pages with rating and install, coupons, the feed, the two
 * near-me maps, categories, search, favourites offline, about, blog and settings. Screens are Main
 * activities reached through the MarketTestBase helpers home, screen, bizPage and open. Where an
 * expected count depends on seed data, it comes from a server query, and device state is read with
 * local queries. The SpinnerSelectsOnLayout shadow is installed for every test in the class.
 */
package com.market;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.jess.ui.TwoWayGridView;
import com.news.ParallaxScollListView;
import com.talnonor.R;

import devTools.sGridView.StaggeredGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per market job (J7-J28 of shared/inventory/jobs.md), against the replacement server. */
@Config(shadows = SpinnerSelectsOnLayout.class)
public class MarketJobsTest extends MarketTestBase {

    /** The business page of Cafe Aroma after its Install button has saved it as a favourite. */
    private Main installed() throws Exception {
        final Main page = bizPage();
        // Install saves the favourite and then hides itself, so the button turning GONE marks that
        // the save has finished.
        page.findViewById(R.id.bizinfoInstall).performClick();
        waitFor(() -> page.findViewById(R.id.bizinfoInstall).getVisibility() == View.GONE);
        return page;
    }

    /** The favourites screen's first row's remove control, confirmed in its dialog. */
    private Main removeFirstFavourite() throws Exception {
        final Main favorites = screen("favorites");
        ListView list = (ListView) favorites.findViewById(R.id.favorites_list);
        // Builds the first row directly from the adapter and hands its remove control to
        // btnRemove_click, which asks for confirmation in a dialog.
        favorites.btnRemove_click(list.getAdapter().getView(0, null, list).findViewById(R.id.favoritesRemove));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for both an empty list and a hidden loading overlay, so the removal and the
        // refresh have both completed.
        waitFor(() -> list.getAdapter().getCount() == 0 && favorites.findViewById(R.id.loadingOverLayout).getVisibility() == View.GONE);
        return favorites;
    }

    /** The pinned home-screen shortcut of a business, or null. */
    private static ShortcutInfo shortcut(String bizId) {
        // Shortcuts are pinned with the business id as their id; the helper returns null when none
        // matches.
        for (ShortcutInfo info : RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            if (info.getId().equals(bizId)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void j7_shortcutMadeWithFavouriteAndRemovedWithIt() throws Exception {
        installed();
        // Installing pins a shortcut labelled with the business name, whose intent carries biz_id.
        ShortcutInfo made = shortcut("101");
        assertEquals("Cafe Aroma", made.getShortLabel().toString());
        assertEquals("101", made.getIntent().getStringExtra("biz_id"));

        removeFirstFavourite();
        // the host keeps disabled pinned shortcuts apart (ShortcutInfo carries no flag for it there)
        java.util.Map<String, ?> disabled = org.robolectric.util.ReflectionHelpers.getStaticField(org.robolectric.shadows.ShadowShortcutManager.class, "disabledPinnedShortcuts");
        // Removing the favourite disables the shortcut, so its id shows up in the shadow's map of
        // disabled pinned shortcuts.
        assertTrue(disabled.containsKey("101"));
    }

    @Test
    public void j8_tabsMenuAndBackNavigate() throws Exception {
        Main home = home();
        home.findViewById(R.id.btncoupons).performClick();
        // The coupons tab starts a new Main with the layout extra "cupons" and finishes the
        // current screen.
        Intent coupons = shadowOf(home).getNextStartedActivity();
        assertEquals("cupons", coupons.getStringExtra("layout"));
        assertTrue(home.isFinishing());

        Main couponsScreen = open(coupons);
        couponsScreen.findViewById(R.id.btncoupons).performClick();
        assertNull("the current tab does nothing", shadowOf(couponsScreen).getNextStartedActivity());

        // the slide-up menu: its rows come in once the panel is up; a row opens its screen once it is down
        couponsScreen.btn_menu_click(null);
        // Three seconds of looper time lets the slide-up panel finish, and only then does the menu
        // get its rows.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        ListView menu = (ListView) couponsScreen.findViewById(R.id.pack_menu_list);
        // The menu has six rows, and the last one, row 5, leads to settings.
        assertEquals(6, menu.getAdapter().getCount());
        menu.performItemClick(null, 5, 5);
        // Five seconds lets the panel slide back down, and only then is the row's screen started.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals("settings", shadowOf(couponsScreen).getNextStartedActivity().getStringExtra("layout"));

        Main settings = screen("settings");
        // The settings back button finishes the screen and starts nothing new.
        settings.findViewById(R.id.imgButtonBack).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void j9_offlineScreenReloadsTheSameLayout() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, home shows label 15 as its offline message.
        shadowOf(cm).setActiveNetworkInfo(null);
        Main home = home();
        assertEquals(label(15, home), text(home, R.id.offline_message));
        home.findViewById(R.id.offline_reload).performClick();
        // Reload starts the featured layout again and finishes the offline screen.
        assertEquals("featured", shadowOf(home).getNextStartedActivity().getStringExtra("layout"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void j10_featuredShowsServerListsAndFiltersByCategory() throws Exception {
        final Main home = home();
        TwoWayGridView fav = (TwoWayGridView) home.findViewById(R.id.gridviewFav);
        // The featured grid has one cell per featured business on the server, and the first is
        // Cafe Aroma.
        assertEquals(server("SELECT COUNT(*) FROM business WHERE featured = 1"), String.valueOf(fav.getAdapter().getCount()));
        assertEquals("Cafe Aroma", text(home, R.id.featuredFavAppName));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.pager);
        assertEquals(3 + 2, pager.getAdapter().getCount());

        // a category page reloads the lists for that category and shows the "All" label
        pager.findViewWithTag("2").performClick();
        // The view tagged "2" is a category page inside the pager; backLabel becoming visible
        // marks that the category reload has finished.
        waitFor(() -> home.findViewById(R.id.backLabel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.featuredFavText).getVisibility());
        TwoWayGridView newest = (TwoWayGridView) home.findViewById(R.id.gridviewNewst);
        // The newest grid then holds exactly the server's businesses of category 2.
        assertEquals(server("SELECT COUNT(*) FROM business WHERE cat_id = 2"), String.valueOf(newest.getAdapter().getCount()));
    }

    @Test
    public void j11_redirectOfferOpensTheSharedBusiness() throws Exception {
        // Requests the QR link and reads its response to the end, so the request has completed
        // before home opens and offers City Gym.
        try (InputStream in = new URL("https://localhost:8443/qr/?SESS=GF87687-102-98767698HG").openStream()) {
            while (in.read() >= 0) {
            }
        }
        try {
            Main home = home();
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            // The offer dialog reads label 204 followed by the shared business name.
            assertEquals(label(204, home) + " City Gym", ((TextView) offer.findViewById(R.id.text)).getText().toString());
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent preview = shadowOf(home).getNextStartedActivity();
            assertEquals("com.jaltaTix.Layout2", preview.getComponent().getClassName());
            assertEquals("102", preview.getStringExtra("biz_id"));
        } finally {
            // Resets the server in finally, so the state left by the QR request is cleared even
            // when an assertion fails; the class is loaded through the system class loader because
            // the server runs outside the sandbox.
            ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
        }
    }

    @Test
    public void j12_businessPageShowsServerCard() throws Exception {
        final Main page = bizPage();
        assertEquals("Cafe Aroma", text(page, R.id.bizinfoAppName));
        assertEquals("Food & Drink", text(page, R.id.bizinfoCategory));
        // The expected rating is the server's average of all rate events for business 101, and the
        // bar fills in later, so the test polls until it is within 0.2.
        final float rate = Float.parseFloat(server("SELECT AVG(CAST(val AS DOUBLE)) FROM event WHERE type = 'rate' AND biz_id = 101"));
        waitFor(() -> Math.abs(((RatingBar) page.findViewById(R.id.bizinfoRating)).getRating() - rate) < 0.2);
        // The page shows one in-app row per module the server lists for the business.
        assertEquals(server("SELECT COUNT(*) FROM biz_module WHERE biz_id = 101"),
                String.valueOf(((android.view.ViewGroup) page.findViewById(R.id.bizinfoInappLayout)).getChildCount()));
    }

    @Test
    public void j13_ratingIsStoredAndShownAsTheNewAverage() throws Exception {
        final Main page = bizPage();
        page.findViewById(R.id.bizinfoRatItbutton).performClick();
        AlertDialog window = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) window.findViewById(R.id.ratingBar)).setRating(1);
        window.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close before reading the server, so the new rate event is
        // already stored.
        waitFor(() -> !window.isShowing());
        String average = server("SELECT AVG(CAST(val AS DOUBLE)) FROM event WHERE type = 'rate' AND biz_id = 101");
        // The bar then shows the new server average, and the newest rate event holds 1.0.
        assertEquals(Float.parseFloat(average), ((RatingBar) page.findViewById(R.id.bizinfoRating)).getRating(), 0.1f);
        assertEquals("1.0", server("SELECT val FROM event WHERE type = 'rate' AND biz_id = 101 ORDER BY id DESC LIMIT 1"));
    }

    @Test
    public void j14_installSavesTheFavouriteLocallyAndOnTheServer() throws Exception {
        // Counts favorite_add events before installing, so the check expects exactly one more
        // event, whatever the seed holds.
        int before = Integer.parseInt(server("SELECT COUNT(*) FROM event WHERE type = 'favorite_add' AND biz_id = 101"));
        Main page = installed();
        assertEquals("1", local(page, "select count(*) from tbl_favorites where biz_id = 101"));
        assertEquals(String.valueOf(before + 1), server("SELECT COUNT(*) FROM event WHERE type = 'favorite_add' AND biz_id = 101"));
        // After install, the preview button shows label 137.
        assertEquals(label(137, page), text(page, R.id.bizinfoPreview));
    }

    @Test
    public void j15_removeDeletesTheFavouriteAndRefreshesTheList() throws Exception {
        int before = Integer.parseInt(server("SELECT COUNT(*) FROM event WHERE type = 'favorite_remove' AND biz_id = 101"));
        installed();
        Main favorites = removeFirstFavourite();
        // Removing the favourite empties the local table, toasts label 45 and adds one
        // favorite_remove event.
        assertEquals("0", local(favorites, "select count(*) from tbl_favorites"));
        assertEquals(label(45, favorites), toast());
        assertEquals(String.valueOf(before + 1), server("SELECT COUNT(*) FROM event WHERE type = 'favorite_remove' AND biz_id = 101"));
    }

    @Test
    public void j16_previewOpensTheBusinessLayout() throws Exception {
        Main page = bizPage();
        page.findViewById(R.id.bizinfoPreview).performClick();
        // Preview starts the layout for a result, so the intent is read from the for-result
        // record.
        Intent app = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("com.jaltaTix.Layout1", app.getComponent().getClassName());
        assertEquals("101", app.getStringExtra("biz_id"));
        // The preview opens the business at its Menu home.
        assertEquals("Menu", app.getStringExtra("ms_view_type"));
    }

    @Test
    public void j17_couponsListAllFromServerAndMineFromDevice() throws Exception {
        final Main coupons = screen("cupons");
        loaded(coupons);
        android.widget.GridView list = (android.widget.GridView) coupons.findViewById(R.id.listNews);
        // All coupons means every active coupon on the server.
        assertEquals(server("SELECT COUNT(*) FROM coupon WHERE active = 1"), String.valueOf(list.getAdapter().getCount()));

        coupons.findViewById(R.id.my_cupons_menu).performClick();
        loaded(coupons);
        // My coupons is read from the device, and with nothing claimed yet it toasts label 111.
        assertEquals("no coupon claimed on this device yet", label(111, coupons), toast());

        coupons.findViewById(R.id.all_cupons_menu).performClick();
        loaded(coupons);
        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1".equals(local(coupons, "select count(*) from tbl_coupons")));
        coupons.findViewById(R.id.my_cupons_menu).performClick();
        loaded(coupons);
        // My coupons then lists only that one claimed coupon.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void j18_claimStoresTheCouponAndUnclaimRemovesIt() throws Exception {
        final Main coupons = screen("cupons");
        loaded(coupons);
        final android.widget.GridView list = (android.widget.GridView) coupons.findViewById(R.id.listNews);
        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1".equals(local(coupons, "select count(*) from tbl_coupons")));
        // The device's redeem code must be the one the server records for the claim; it is bound
        // as a query parameter.
        String code = local(coupons, "select redeem_code from tbl_coupons");
        assertEquals("1", server("SELECT COUNT(*) FROM coupon_claim WHERE redeem_code = ?", code));

        // reloaded, the coupon carries this device's code: the same button now unclaims it
        coupons.findViewById(R.id.all_cupons_menu).performClick();
        loaded(coupons);
        list.performItemClick(null, 0, 0);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // Once the coupon is claimed, its dialog's positive button reads label 113 and unclaims
        // it.
        assertEquals(label(113, coupons), again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "0".equals(local(coupons, "select count(*) from tbl_coupons")));
        // Unclaiming removes every claim row on the server, not only the local one.
        assertEquals("0", server("SELECT COUNT(*) FROM coupon_claim"));
    }

    @Test
    public void j19_feedShowsServerStories() throws Exception {
        Main feed = screen("feed");
        loaded(feed);
        StaggeredGridView grid = (StaggeredGridView) feed.findViewById(R.id.grid_view);
        // The feed shows one card per level-1 row of module 3 on the server.
        assertEquals(server("SELECT COUNT(*) FROM level_row WHERE ld_mod_id = 3 AND ld_level_no = 1"), String.valueOf(grid.getAdapter().getCount()));
    }

    @Test
    public void j20_feedStoryOpensWithItsPicture() throws Exception {
        final Main feed = screen("feed");
        loaded(feed);
        final StaggeredGridView grid = (StaggeredGridView) feed.findViewById(R.id.grid_view);
        // Searches for the card whose item is "1"; the loop has no bound, so the seed must hold
        // such an item.
        int position = 0;
        while (!"1".equals(grid.getAdapter().getItem(position))) {
            position++;
        }
        final View card = grid.getAdapter().getView(position, null, grid);
        // Waits until the card's picture has loaded before clicking, so the story opens with the
        // picture.
        waitFor(() -> ((android.widget.ImageView) card.findViewById(R.id.feedImage)).getDrawable() != null);
        grid.performItemClick(card, position, position);
        // The story opens as Cafe Aroma's page, and row 1 of its list carries the story headline.
        Main story = open(shadowOf(feed).getNextStartedActivity());
        assertEquals("Cafe Aroma", text(story, R.id.bizinfoAppName));
        ParallaxScollListView body = (ParallaxScollListView) story.findViewById(R.id.layout_listview);
        View row = body.getAdapter().getView(1, null, body);
        assertEquals("New autumn blend", ((TextView) row.findViewById(R.id.feedInfoHeadLine)).getText().toString());
    }

    /** The near-me map with its markers drawn. */
    private GoogleMap nearMe(final Main main) throws Exception {
        loaded(main);
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void j21_nearMeMarksTheBusinessesWithinTheSetDistance() throws Exception {
        // Location permissions are granted first, so the screen can read the device position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GoogleMap map = nearMe(screen("nearme"));
        // the device stands at 0,0; Cafe Aroma and City Gym lie within the default 10 km
        assertEquals(2, map.getMarkers().size());
        // The circle drawn is 10000 m, the default distance, and the camera sits at zoom 12.
        assertEquals(10000, map.getCircles().get(0).getRadius(), 0.1);
        assertEquals(12f, map.getCameraZoom(), 0f);
    }

    @Test
    public void nearMeOnAmazonDevicesUsesTheAmazonMap() throws Exception {
        // With the manufacturer set to Amazon, the screen uses the other map library, whose
        // fragment is found through the platform fragment manager rather than the support one.
        org.robolectric.shadows.ShadowBuild.setManufacturer("Amazon");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Main main = screen("nearme");
        loaded(main);
        com.amazon.geo.mapsv2.AmazonMap map = ((com.amazon.geo.mapsv2.MapFragment) main.getFragmentManager().findFragmentById(R.id.mapview)).getMap();
        assertEquals(2, map.getMarkers().size());
        // Tapping the second marker fills both the strip and the info window with City Gym.
        map.performMarkerClick(map.getMarkers().get(1));
        assertEquals("City Gym", text(main, R.id.griditemtext));
        assertEquals("City Gym", ((TextView) map.getInfoWindow().findViewById(R.id.mapInfoTitle)).getText().toString());
    }

    @Test
    public void j22_markerTapShowsTheBusinessStripAndItsActions() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Main main = screen("nearme");
        GoogleMap map = nearMe(main);
        // Marker 0 is Cafe Aroma; the strip's call button dials its number, and info opens its
        // business page.
        map.performMarkerClick(map.getMarkers().get(0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bizinfoScroll).getVisibility());
        assertEquals("Cafe Aroma", text(main, R.id.griditemtext));
        assertEquals("Cafe Aroma", ((TextView) map.getInfoWindow().findViewById(R.id.mapInfoTitle)).getText().toString());
        main.findViewById(R.id.callBut).performClick();
        assertEquals("tel:+15550101", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.infoBut).performClick();
        assertEquals("bizinfo", shadowOf(main).getNextStartedActivity().getStringExtra("layout"));

        // with every business in range, Book Nook (no SMS number) shows no SMS button
        new devTools.dbUtils(main).dbExecuteSQL("update tbl_settings set USR_DISTANCE = ?", "20000");
        // Tapping LinearLayout03 reloads the map with the new distance, after which the last
        // marker is Book Nook.
        main.findViewById(R.id.LinearLayout03).performClick();
        loaded(main);
        map.performMarkerClick(map.getMarkers().get(map.getMarkers().size() - 1));
        assertEquals("Book Nook", text(main, R.id.griditemtext));
        assertEquals(View.GONE, main.findViewById(R.id.smsBut).getVisibility());
    }

    @Test
    public void j23_categoriesLeadToSubCategoriesAndBusinesses() throws Exception {
        Main categories = screen("category");
        loaded(categories);
        ListView list = (ListView) categories.findViewById(R.id.category_list);
        // There are three top categories; the first leads to Food & Drink, with two
        // sub-categories.
        assertEquals(3, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();

        Main subcategories = open(shadowOf(categories).getNextStartedActivity());
        loaded(subcategories);
        assertEquals("Food & Drink", text(subcategories, R.id.categoryName));
        list = (ListView) subcategories.findViewById(R.id.category_list);
        assertEquals(2, list.getAdapter().getCount());
        // The first sub-category opens a list of its businesses, with Cafe Aroma first.
        list.getAdapter().getView(0, null, list).performClick();

        Main businesses = open(shadowOf(subcategories).getNextStartedActivity());
        loaded(businesses);
        list = (ListView) businesses.findViewById(R.id.category_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Cafe Aroma", ((TextView) row.findViewById(R.id.bizlistName)).getText().toString());
        row.performClick();
        // A business row starts that business's page with biz_id 101.
        assertEquals("101", shadowOf(businesses).getNextStartedActivity().getStringExtra("biz_id"));
    }

    /** Types text into the header search box of a screen and returns the search screen it starts. */
    private Main search(Main from, String text) throws Exception {
        // The search button reveals the box; the IME search action submits the text, and the
        // results screen is started for a result.
        from.findViewById(R.id.searchButton).performClick();
        EditText box = (EditText) from.findViewById(R.id.searchString);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Main results = open(shadowOf(from).getNextStartedActivityForResult().intent);
        loaded(results);
        return results;
    }

    @Test
    public void j24_searchListsMatchingBusinesses() throws Exception {
        Main results = search(home(), "Gym");
        ListView list = (ListView) results.findViewById(R.id.category_list);
        // Only City Gym matches "Gym".
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("City Gym", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.bizlistName)).getText().toString());
    }

    @Test
    public void searchWithNoResultSaysSo() throws Exception {
        Main results = search(home(), "zzz");
        // When nothing matches, the noRecords view is shown with label 49.
        assertEquals(View.VISIBLE, results.findViewById(R.id.noRecords).getVisibility());
        assertEquals(label(49, results), text(results, R.id.noRecords));
    }

    @Test
    public void j25_favouritesListWorksOffline() throws Exception {
        installed();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is turned off only after installing, so the favourites screen must list from
        // the device database alone.
        shadowOf(cm).setActiveNetworkInfo(null);
        Main favorites = screen("favorites");
        ListView list = (ListView) favorites.findViewById(R.id.favorites_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Cafe Aroma", ((TextView) row.findViewById(R.id.favoritesName)).getText().toString());
        // The favourites header shows label 142.
        assertEquals(label(142, favorites), text(favorites, R.id.textAboutUsHeader));
    }

    @Test
    public void j26_aboutShowsServerTextAndVersionAndCachesIt() throws Exception {
        Main about = screen("aboutpappap");
        loaded(about);
        // The about text is loaded into the WebView as data; it holds the server text and label 56
        // with the version.
        String shown = shadowOf((WebView) about.findViewById(R.id.aboutTalnoNorWV)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown.contains("This market lists the apps of local businesses"));
        assertTrue(shown.contains(label(56, about) + ": Freestyle 2.0"));
        // The text is also cached in the local labels table, so it can be shown again later.
        assertTrue(local(about, "select label_eng from tbl_labels where id=6 and type=2").contains("This market lists"));
    }

    @Test
    public void j27_blogOpensTheSiteAndSendsOutsideLinksOut() throws Exception {
        Main blog = screen("blogpappap");
        WebView web = (WebView) blog.findViewById(R.id.aboutTalnoNorWV);
        // The blog opens the site's blog URL in its WebView.
        assertEquals("http://localhost:8443/blog/?market=1", shadowOf(web).getLastLoadedUrl());
        // A link outside the site, passed to the client's shouldOverrideUrlLoading, is started as
        // a new activity with that URL as its data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/page");
        assertEquals("https://example.org/page", shadowOf(blog).getNextStartedActivity().getDataString());
    }

    @Test
    public void j28_settingsSaveCountryLanguageAndDistance() throws Exception {
        final Main settings = screen("settings");
        Spinner country = (Spinner) settings.findViewById(R.id.tbCountry);
        // The spinner items are JSONObjects; the loop selects each match, so if several share
        // country_id 2 the last one wins.
        for (int i = 0; i < country.getCount(); i++) {
            if ("2".equals(((JSONObject) country.getItemAtPosition(i)).getString("country_id"))) {
                country.setSelection(i);
            }
        }
        // Idling the main looper delivers the selection before the save is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        settings.findViewById(R.id.btnMiles).performClick();
        settings.findViewById(R.id.btn_endStep).performClick();
        waitFor(settings::isFinishing);
        // Miles and save finish the screen with result code 6, storing country 2 and distance type
        // 1.
        assertEquals(6, shadowOf(settings).getResultCode());
        assertEquals("2|1", local(settings, "select USR_COUNTRY_ID || '|' || USR_DISTANCE_TYPE from tbl_settings"));
    }

    @Test
    public void settingsWithoutCountryAreRefused() throws Exception {
        Main settings = screen("settings");
        // Saving without choosing a country is refused with label 101, and the stored country
        // stays 0.
        settings.findViewById(R.id.btn_endStep).performClick();
        assertEquals(label(101, settings), toast());
        assertEquals("0", local(settings, "select USR_COUNTRY_ID from tbl_settings"));
    }
}
