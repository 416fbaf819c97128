/*
 * Hosts every screen of the market browser in one activity: the intent extra "layout" picks the
 * layout inflated into the inclusion area and the fill method that runs, covering featured,
 * coupons, near me, feed, business info, about, blog, settings, category lists, search and
 * favorites. Most fill methods start a worker thread that calls appApi or the local dbUtils
 * database, store the result in a shared field, and send a numbered message to mainHandler, which
 * runs the matching ...DO method on the main thread and hides the loading view. Moving to another
 * screen starts a new Main with a different layout extra instead of swapping views in place.
 * Fields such as oldestID, responseCategory, position and workingOnLocal are shared by worker
 * threads, click listeners and the handler, so each screen relies on its fetch having stored them
 * before its DO method reads them.
 */
package com.market;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.MapFragment;
import com.amazon.geo.mapsv2.model.LatLng;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTCouponObject;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.news.ButtonFeedAdapter;
import com.news.FeedInfoAdapter;
import com.news.ParallaxScollListView;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Account;

import devTools.CustomMapInfo;
import devTools.CustomMapInfoAmazon;
import devTools.CustomSpinnerAdapter;
import devTools.appApi;
import devTools.appHelpers;
import devTools.appShortcuts;
import devTools.dbUtils;
import devTools.myGridView;
import devTools.myImageLoader;
import devTools.sGridView.StaggeredGridView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.simple.JSONObject;

import ui.objects.RoundedImageView;
import ui.objects.myHorizontalScrollView;
import ui.objects.myScrollView;

import user.userData;

public class Main extends MarketActivity implements OnMapReadyCallback {

    /**
     * Asset folder for bundled category images; DisplayAssetImage gets this path joined to the
     * image file name as a second source next to the server URL.
     */
    private static final String ASSET_GRAPHICS_PATH = "graphics/category/";
    /**
     * Asset folder for bundled module icons, used the same way for the module rows on the business
     * info screen.
     */
    private static final String ASSET_GRAPHICS_MODULES_PATH = "graphics/modules/";

    /**
     * Language spinner rows; the first entry is a placeholder with LNG_ID "0" until the user picks
     * a real language.
     */
    JSONArray languageResult;
    JSONArray responseSubcat;


    myScrollView main_scroll;
    private TextView tbAbout;
    private GoogleMap mapView;
    private AmazonMap amMap;
    private MapFragment mMapFragment;
    private EditText tbAppName;
    private EditText tbEmail;
    /**
     * Featured API result; element 0 holds "cat", "editors_app", "new_app" and "top_app", where
     * each list key is either a JSON array or the text "0" when that list is empty.
     */
    ArrayList<HashMap<String, Object>> response;
    /**
     * IP check result read by checkRedirect; a biz_id of "0" in element 0 means no redirect dialog
     * is shown.
     */
    ArrayList<HashMap<String, Object>> redirectResponse;

    ArrayList<HashMap<String, String>> responseThemes;
    ArrayList<HashMap<String, String>> responseThemesNew;
    /**
     * Total item count at which the feed last asked for more items; onScroll compares against it
     * so one arrival at the end of the list starts only one request.
     */
    private int preLast;
    private myGridView list;
    PagerAdapter categoryAdapter;
    FeaturedAdapter favAdapter;
    FeaturedAdapter newestAdapter;
    FeaturedAdapter topAdapter;
    private ButtonFeedAdapter mAdapter;
    private FavoGridAdapter bizlistAdapter;


    private ParallaxScollListView mListView;
    ViewPager viewPager;
    WebView webView;
    private Bundle bParams;
    /**
     * Next page the auto-swipe timer moves to; instantiateItem overwrites it with the position of
     * each page it builds, and the timer increments it after every move.
     */
    private int currentPage = 0;
    private ImageView appImage;
    /**
     * Coupon detail dialog; closed by its own buttons and again by handler message 15 after a
     * claim.
     */
    private AlertDialog alert;
    /**
     * Confirmation dialog for the redirect offer or for removing a favorite; handler message 3
     * also dismisses it.
     */
    private AlertDialog alert_d = null;
    private RatingBar rate_bar = null;
    private dbUtils db = null;
    String responseCreateApp = "";
    private EditText tbPassword;
    private Button btnMiles;
    private Button btnKM;
    private Spinner tbCategory;
    String LangCode = "eng";
    String appDir = "lrt";
    /**
     * Receives every numbered message from the worker threads and runs the follow-up on the main
     * thread; it holds this activity only weakly.
     */
    private final mainHandler handler = new mainHandler(this);
    private Spinner tbCountry;
    private Spinner tbState;
    private Spinner tbLanguage;
    JSONArray countryResult;
    JSONArray stateResult;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_ACCESS_LOCATION = 1;
    private SimpleFacebook mSimpleFacebook;
    /**
     * Timer driving the category pager's auto-swipe; cancelled in onDestroy and when a category
     * page is tapped.
     */
    private Timer swipeTimer = null;
    private String lastThemeID = "0";
    private String lastLoadedThemeID = "0";
    private String lastLoadedCouponID = "0";
    /**
     * -1 while no module name is expanded on the business info screen, otherwise the index of the
     * expanded one.
     */
    private int lastOpenedModName = -1;
    private String app_name = "";
    private String app_email = "";
    private String responseAbout = "";
    /**
     * Shared result list for the category, subcategory, business list, search, favorites and near
     * me category screens; each screen overwrites it before its DO method reads it.
     */
    ArrayList<HashMap<String, String>> responseCategory = new ArrayList<>();
    /**
     * Businesses shown on the near me map; a first entry whose biz_id is "error" marks an empty
     * result.
     */
    ArrayList<HashMap<String, String>> responseNearMe = new ArrayList<>();
    /**
     * Stored state id; stays "0" unless the stored country id is "1" and a non-empty state id is
     * stored.
     */
    private String dbStateID = "0";
    /**
     * "0" for the km button and "1" for the miles button, as read from USR_DISTANCE_TYPE and
     * changed by setKM and setMILES until saved.
     */
    private String distance_type = "";
    private String catid = "";
    private String catName = "";
    private String subcatid = "";
    private String subcatName = "";
    private TextView distanceText;
    private String searchStringParam = "";
    /**
     * Coupons on screen; a single record whose id is "error" stands for an empty result.
     */
    ArrayList<PTCouponObject> responseCoupons = new ArrayList<>();
    ArrayList<PTCouponObject> responseCouponsNew = new ArrayList<>();
    LinkedList<HashMap<String, String>> responseFeed = new LinkedList<>();
    LinkedList<HashMap<String, String>> responseFeedNew = new LinkedList<>();
    /**
     * 0 shows coupons fetched from the server, 1 shows the coupons saved in the local tbl_coupons
     * table.
     */
    private int workingOnLocal = 0;
    private String lastID = "";
    List<Account> accountsResponse;
    /**
     * Code of the coupon in the open detail dialog: the stored barcode when the coupon is saved
     * locally, or the code built at claim time, which message 15 writes to tbl_coupons.
     */
    String redeemCode;
    /**
     * Index in responseCoupons of the coupon whose dialog was opened last; the claim thread and
     * message 15 read it after the click handler has returned.
     */
    private int position;
    /**
     * Record id of the last loaded coupon or feed item; sent to the API as the paging cursor and
     * compared with the lastLoaded ids so one cursor value is requested only once.
     */
    private String oldestID = "";
    private couponsAdapter adapterCoupons = null;
    private ProgressBar load_more_progressBar;
    /**
     * Radius from tbl_settings as text, the unit name sent to the API, and the factor applied when
     * drawing the radius circle; the mile setting changes the unit to "mile" and the factor to
     * 1.6.
     */
    private String distance = "0";
    private String unit = "km";
    private double distanceFactor = 1.0;
    /**
     * Maps a map marker id to the index, as text, of its business in responseNearMe; read by the
     * marker click listeners and handed to the info window adapters.
     */
    private HashMap<String, String> markersAndObjects;
    private ViewGroup inclusionViewGroup;
    /**
     * Cursor value of the last feed page request; compared with oldestID to stop a second request
     * for the same page.
     */
    private String lastLoadedFeedID = "0";

    /**
     * Chooses the screen from the "layout" intent extra and starts filling it. An EXIT extra
     * finishes at once, so other screens can close this activity through an intent. Otherwise the
     * layout name is resolved to a resource id by name, inflated into inclusionlayout and
     * stretched to fill it, and then the one workingOnScreen branch that matches starts that
     * screen's load. The extras bundle is read without a null check, so every caller must supply
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //check if exit
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        } else {

            db = new dbUtils(this);

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            Bundle b = getIntent().getExtras();
            String layout = b.getString("layout");


            setContentView(R.layout.market_template);
            imageLoader = new myImageLoader(this);
            // workingOnScreen keeps the requested name even when the Amazon map layout is swapped
            // in below, so every later check still sees "nearme".
            workingOnScreen = layout;

            // Amazon devices use their own map layout
            if (layout.equals("nearme") && appHelpers.isAmazon())
                layout = "nearme_amazon";
            // getIdentifier returns 0 when no layout has that name, and inflating id 0 throws, so
            // every layout extra has to match a layout file.
            int layid = getResources().getIdentifier(layout, "layout", getPackageName());

            inclusionViewGroup = (ViewGroup) findViewById(R.id.inclusionlayout);
            View child = null;
            // Offline, every screen except favorites shows offlineScreen instead, because
            // favorites are read from the local database and need no network.
            if (!appHelpers.isOnline(this) && !workingOnScreen.equals("favorites")) {
                //offline message
                child = offlineScreen();
            } else {
                child = getLayoutInflater().inflate(layid, null);
            }
            inclusionViewGroup.addView(child);


            // Adjusted after addView, since the view inflated with a null parent has no layout
            // params until the parent adds default ones.
            child.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
            child.getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;


            LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
            // The featured spacer is made 30 px taller than the bottom menu, e.g. a 60 px menu
            // gives a 90 px spacer.
            int mainMenueHeight = params.height + 30;
            LinearLayout featuredSpace = (LinearLayout) findViewById(R.id.featuredSpace);
            // Only some screen layouts contain featuredSpace, hence the null check.
            if (featuredSpace != null) {
                RelativeLayout.LayoutParams paramsFS = (RelativeLayout.LayoutParams) featuredSpace.getLayoutParams();
                paramsFS.height = mainMenueHeight;
                featuredSpace.setLayoutParams(paramsFS);
            }
            TextView cancelButton = (TextView) findViewById(R.id.cancelButton);
            cancelButton.setText(appHelpers.getSession("menu_label_60", this));
            cancelButton.setTypeface(talnonorFont);

            EditText searchString = (EditText) findViewById(R.id.searchString);
            searchString.setTypeface(talnonorFont);


            // Offline screens other than favorites load nothing, so only the loading view is
            // hidden.
            if (!appHelpers.isOnline(this) && !workingOnScreen.equals("favorites")) {
                hideLoading();
            } else {

                if (workingOnScreen.equals("featured")) {

                    // Category "0" asks for the unfiltered featured set, which also runs the
                    // redirect check and builds the category pager (see fillData).
                    fillData("0");

                /* Set Featured Button*/
                    Button btnfeatured = (Button) findViewById(R.id.btnfeatured);
                    btnfeatured.setBackgroundResource(R.drawable.featured_on);


                    final myScrollView main_scroll = (myScrollView) findViewById(R.id.main_scroll);


                    // Touches on the scroll view set pagerpouse, which the auto-swipe timer in
                    // fillCategory checks before moving the pager; returning false leaves the
                    // event to the scroll view so scrolling still works.
                    main_scroll.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            int action = event.getAction();

                            switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    pagerpouse = true;
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                // Raw action code 8 is treated the same as a move.
                                case 8:
                                    pagerpouse = true;
                                    break;
                            }

                            return false;
                        }
                    });

                    // When scrolling stops the pause is lifted and the pager moves again on the
                    // next timer tick.
                    main_scroll.setOnEndScrollListener(new myScrollView.OnEndScrollListener() {
                        @Override
                        public void onEndScroll() {
                            pagerpouse = false;
                        }
                    });


                }


                if (workingOnScreen.equals("cupons")) {
                    fillCupons();
                    Button btncoupons = (Button) findViewById(R.id.btncoupons);
                    btncoupons.setBackgroundResource(R.drawable.coupons_on);

                }

                if (workingOnScreen.equals("nearme")) {
                    fillNearMe();
                    Button btnnear_me = (Button) findViewById(R.id.btnnear_me);
                    btnnear_me.setBackgroundResource(R.drawable.near_me_on);


                }

                if (workingOnScreen.equals("feed")) {

                    fillFeed();
                    Button btnfeed = (Button) findViewById(R.id.btnfeed);
                    btnfeed.setBackgroundResource(R.drawable.feed_on);
                }

                // Business info is built from the extras already passed in, so the loading view is
                // hidden at once and no fetch is needed for the page itself.
                if (workingOnScreen.equals("bizinfo")) {
                    overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                    hideLoading();
                    showBackButton();
                    filBizInfo(b);
                }

                if (workingOnScreen.equals("create_app_categories")) {
                    hideTopButtomMenues();
                    hideSearch();
                    hideLoading();
                }
                if (workingOnScreen.equals("aboutpappap")) {
                    hideButtomMenu();
                    fillAboutUs();
                }

                if (workingOnScreen.equals("blogpappap")) {
                    hideButtomMenu();
                    fillBlog();
                }


                if (workingOnScreen.equals("settings")) {
                    hideButtomMenu();
                    fillSettings();
                }

                if (workingOnScreen.equals("category")) {
                    fillCategoryScreen();
                }

                // Category id and name come from the extras of the intent that opened this screen
                // and are kept for fillSubCategoryScreen and its header image.
                if (workingOnScreen.equals("subcategory")) {
                    catid = b.getString("Cat_id");
                    catName = b.getString("TEXT");
                    fillSubCategoryScreen();
                }

                if (workingOnScreen.equals("bizlist")) {
                    subcatid = b.getString("SUB_CAT_ID");
                    subcatName = b.getString("TEXT");
                    fillBizListScreen();
                }

                if (workingOnScreen.equals("favorites")) {
                    fillFavoritesScreen();
                }

                if (workingOnScreen.equals("searchlist")) {
                    searchStringParam = b.getString("search_string");
                    fillSearchScreen();
                }

                // The extras are kept in bParams because fillFeedInfo reads the feed item fields
                // from there.
                if (workingOnScreen.equals("feed_info")) {
                    bParams = b;
                    showBackButton();
                    fillFeedInfo();
                }

            }
        }
    }

    /**
     * Fetches featured data for one category on a worker thread and reports through the handler.
     * With pCatId "0" it also runs the IP check and sends message 1, which builds the whole
     * featured screen, including the category pager and the redirect dialog; any other id sends
     * message 2, which only rebuilds the three lists and shows the all button. Any exception
     * stores the session text under menu_label_85 in apiError and sends message 0.
     */
    private void fillData(final String pCatId) {
        new Thread(new Runnable() {
            @SuppressLint("FloatMath")
            public void run() {
                try {
                    response = appApi.get_featured(Main.this, pCatId);
                    if (pCatId.equals("0")) {
                        redirectResponse = appApi.check_ip(Main.this);
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                    }

                } catch (Exception e) {
                    apiError = appHelpers.getSession("menu_label_85", Main.this);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }


    /**
     * Builds the auto-swiping category pager from the "cat" array in response element 0. It runs
     * on the main thread from handler message 1, after fillData has stored response, and starts a
     * new swipe timer each time it runs.
     */
    private void fillCategory() {

        viewPager = (ViewPager) findViewById(R.id.pager);
        JSONArray dta = (JSONArray) response.get(0).get("cat");

        // last page first and first page last, so the pager can loop
        JSONArray myDT = new JSONArray();

        // An empty cat array makes getJSONObject(-1) throw here; the catch leaves myDT empty and
        // the pager shows no pages.
        try {
            // With categories A B C D the copy becomes D A B C D A, six pages; ViewPagerAdapter
            // jumps from either end copy to the matching real page when scrolling stops.
            myDT.put(dta.getJSONObject(dta.length() - 1));
            for (int i = 0; i < dta.length(); i++) {
                try {
                    // The inner catch skips a single unreadable element and keeps the rest.
                    myDT.put(dta.getJSONObject(i));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            myDT.put(dta.getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        categoryAdapter = new ViewPagerAdapter(this, myDT, viewPager);
        viewPager.setAdapter(categoryAdapter);

        // Starts on page 3; with D A B C D A that is the real C.
        viewPager.setCurrentItem(3, true);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        // Pager height is 60 percent of the screen width, e.g. a 1080 px wide screen gives 648 px.
        int screenHeight = Double.valueOf(screenWidth * 0.6).intValue();

        layoutParams.height = screenHeight;
        viewPager.setLayoutParams(layoutParams);

        // Swaps ViewPager's private mScroller field for a FixedSpeedScroller through reflection,
        // so page changes animate through that scroller; if the field is missing or not accessible
        // the stack trace is printed and the default scroller stays.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
        }

        // Created here on the main thread, so Update runs on the main thread even though the
        // TimerTask runs on the timer's own thread, and the pager is only touched from the main
        // thread.
        final Handler handlerCategory = new Handler();

        final Runnable Update = new Runnable() {
            public void run() {
                // Moves to currentPage and then increments it, so the next tick goes one page
                // further.
                viewPager.setCurrentItem(currentPage++, true);
            }
        };

        // First tick after 5 seconds and then every 5 seconds; a tick posts nothing while
        // pagerpouse is true, so touching or dragging holds the pager still.
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!pagerpouse) {
                    handlerCategory.post(Update);
                }
            }
        }, 5000, 5000);


    }

    /**
     * Shows the editors_app list with its heading, or hides the heading when that key holds the
     * text "0". A tap opens business info for the tapped position of the same array.
     */
    private void fillTalnonorFav() {
        main_scroll = (myScrollView) findViewById(R.id.main_scroll);
        TextView featuredFavText = (TextView) findViewById(R.id.featuredFavText);


        // A JSON array's toString starts with a bracket, so this test only matches the placeholder
        // text "0".
        if (response.get(0).get("editors_app").toString().equals("0")) {
            featuredFavText.setVisibility(View.GONE);
        } else {
            featuredFavText.setText(appHelpers.getSession("menu_label_130", this));
            featuredFavText.setTypeface(talnonorFont);
            featuredFavText.setVisibility(View.VISIBLE);
            favAdapter = new FeaturedAdapter(this, (JSONArray) response.get(0).get("editors_app"), "paptapfavitem");
            TwoWayGridView gridviewFav = (TwoWayGridView) findViewById(R.id.gridviewFav);
            gridviewFav.setAdapter(favAdapter);
            gridviewFav.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
                public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
                    showBizInfo((JSONArray) response.get(0).get("editors_app"), position);
                }
            });
        }


    }

    /**
     * Same as fillTalnonorFav for the new_app list and its heading.
     */
    private void fillTalnonorNewest() {
        main_scroll = (myScrollView) findViewById(R.id.main_scroll);
        TextView featuredNewestText = (TextView) findViewById(R.id.featuredNewestText);


        if (response.get(0).get("new_app").toString().equals("0")) {
            featuredNewestText.setVisibility(View.GONE);
        } else {
            featuredNewestText.setTypeface(talnonorFont);
            featuredNewestText.setText(appHelpers.getSession("menu_label_131", this));
            featuredNewestText.setVisibility(View.VISIBLE);
            newestAdapter = new FeaturedAdapter(this, (JSONArray) response.get(0).get("new_app"), "paptapnewestitem");
            TwoWayGridView gridviewNewst = (TwoWayGridView) findViewById(R.id.gridviewNewst);
            gridviewNewst.setAdapter(newestAdapter);
            gridviewNewst.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
                public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
                    showBizInfo((JSONArray) response.get(0).get("new_app"), position);
                }
            });
        }
    }

    /**
     * Same as fillTalnonorFav for the top_app list and its heading.
     */
    private void fillTalnonorTop() {
        main_scroll = (myScrollView) findViewById(R.id.main_scroll);
        TextView featuredTopText = (TextView) findViewById(R.id.featuredTopText);


        if (response.get(0).get("top_app").toString().equals("0")) {
            featuredTopText.setVisibility(View.GONE);
        } else {
            featuredTopText.setTypeface(talnonorFont);
            featuredTopText.setText(appHelpers.getSession("menu_label_132", this));
            featuredTopText.setVisibility(View.VISIBLE);

            // The top list uses the same item layout as the newest list.
            topAdapter = new FeaturedAdapter(this, (JSONArray) response.get(0).get("top_app"), "paptapnewestitem");
            TwoWayGridView gridviewTop = (TwoWayGridView) findViewById(R.id.gridviewTop);
            gridviewTop.setAdapter(topAdapter);
            gridviewTop.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
                public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
                    showBizInfo((JSONArray) response.get(0).get("top_app"), position);

                }
            });
        }
    }

    /**
     * When the IP check returned a biz_id other than "0", asks whether to open that business and,
     * on confirm, previews it through btn_preview_Click with the same defaults as the business
     * info preview button. Runs from handler message 1, so redirectResponse is already filled.
     */
    private void checkRedirect() {
        if (!redirectResponse.get(0).get("biz_id").equals("0")) {
            // biz_id is set before the dialog appears, so it stays set even when the user
            // declines.
            biz_id = redirectResponse.get(0).get("biz_id").toString();
            LayoutInflater factory = getLayoutInflater();

            final View formView = factory.inflate(R.layout.redirect_alert, null);

            // Buttons get null listeners here and real ones after show, because getButton returns
            // them only once the dialog is shown; the own listeners replace the default close, so
            // each one calls dismiss itself.
            alert_d = new AlertDialog.Builder(this)
                    .setPositiveButton(appHelpers.getSession("menu_label_205", this), null).setNegativeButton(appHelpers.getSession("menu_label_206", this), null).create();

            alert_d.setView(formView, 0, 0, 0, 0);
            alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            alert_d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert_d.show();
            // Clearing these window flags after show lets the soft keyboard be raised for the
            // dialog.
            alert_d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            TextView tbAboutBig = (TextView) formView.findViewById(R.id.text);
            tbAboutBig.setText(String.format("%s %s", appHelpers.getSession("menu_label_204", this), redirectResponse.get(0).get("biz_short_name")));

            RoundedImageView bizIcon = (RoundedImageView) formView.findViewById(R.id.RedirectIcon);
            String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", Main.this), redirectResponse.get(0).get("biz_icon")), redirectResponse.get(0).get("biz_icon").toString());
            bizIcon.setTag(iconURL);
            imageLoader.DisplayLiveImage(iconURL, this, bizIcon, 80, 80);

            alert_d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    alert_d.dismiss();
                    String biz_first_id = redirectResponse.get(0).get("biz_first_id").toString();
                    String biz_num_mod = redirectResponse.get(0).get("biz_num_mod").toString();
                    String biz_mod_mod_name = "";
                    String ms_view_type = redirectResponse.get(0).get("ms_view_type").toString();
                    // A missing biz_layout means the business has no layout data yet: it is opened
                    // with layout "1" and view type Menu, and BizProperty is marked as needing an
                    // update.
                    String biz_layout = redirectResponse.get(0).get("biz_layout") != null ? redirectResponse.get(0).get("biz_layout").toString() : null;

                    if (biz_layout == null) {
                        biz_layout = "1";
                        ms_view_type = "Menu";
                        BizInfo.BizProperty.set_must_update(true);
                    }

                    btn_preview_Click(biz_first_id, biz_num_mod, biz_mod_mod_name, ms_view_type, biz_layout);
                }
            });
            alert_d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alert_d.dismiss();
                }
            });
        }
    }

    /**
     * Opens business info for one element of a featured array by starting a new Main with layout
     * "bizinfo" and that business's fields in the extras. A missing key throws JSONException,
     * which is printed, and the intent still starts with the fields read up to that point.
     */
    private void showBizInfo(JSONArray pData, int position) {

        Intent x = new Intent(this, Main.class);
        Bundle b = new Bundle();
        b.putString("layout", "bizinfo");
        try {
            b.putString("icon", pData.getJSONObject(position).getString("biz_icon").trim());
            // Server text arrives with quotes escaped by a backslash; the two replaceAll calls
            // turn the escaped single and double quotes back into plain ones, and the same pair is
            // applied wherever server text is shown in this class.
            b.putString("bizname", pData.getJSONObject(position).getString("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
            b.putString("catname", pData.getJSONObject(position).getString("cat_name").trim());
            b.putString("description", pData.getJSONObject(position).getString("description").trim());
            b.putString("biz_modules", pData.getJSONObject(position).getString("biz_modules").trim());
            b.putString("biz_id", pData.getJSONObject(position).getString("biz_id").trim());
            b.putString("biz_first_id", pData.getJSONObject(position).getString("biz_first_id").trim());
            b.putString("biz_num_mod", pData.getJSONObject(position).getString("biz_num_mod").trim());
            b.putString("ms_view_type", pData.getJSONObject(position).getString("ms_view_type").trim());
            b.putString("biz_icon", pData.getJSONObject(position).getString("biz_icon").trim());
            b.putString("rating", pData.getJSONObject(position).getString("rating").trim());
            b.putString("biz_layout", pData.getJSONObject(position).getString("biz_layout").trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        x.putExtras(b);
        x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        x.setAction(Intent.ACTION_MAIN);
        startActivity(x);
    }

    /**
     * Fills the business info screen from the extras built by showBizInfo or by the near me info
     * button, and wires the rating, module, install and preview actions. BizInfo is built first
     * because its shared BizProperty decides whether install is offered.
     */
    private void filBizInfo(final Bundle b) {

        setHeader(appHelpers.getSession("menu_label_133", this));
        TextView bizinfoAppName = (TextView) findViewById(R.id.bizinfoAppName);
        bizinfoAppName.setText(b.getString("bizname"));
        bizinfoAppName.setTypeface(talnonorFont);

        TextView bizinfoCategory = (TextView) findViewById(R.id.bizinfoCategory);
        bizinfoCategory.setText(b.getString("catname"));
        bizinfoCategory.setTypeface(talnonorFont);

        TextView bizinfoRatingLabel = (TextView) findViewById(R.id.bizinfoRatingLabel);
        bizinfoRatingLabel.setText(appHelpers.getSession("menu_label_138", this));
        bizinfoRatingLabel.setTypeface(talnonorFont);

        TextView bizinfoPreview = (TextView) findViewById(R.id.bizinfoPreview);
        bizinfoPreview.setText(appHelpers.getSession("menu_label_134", this));
        bizinfoPreview.setTypeface(talnonorFont);

        TextView bizinfoInstall = (TextView) findViewById(R.id.bizinfoInstall);
        bizinfoInstall.setText(appHelpers.getSession("menu_label_135", this));
        bizinfoInstall.setTypeface(talnonorFont);

        //assign biz info
        bi = new BizInfo(b.getString("biz_id"), this);

        // A business already in favorites hides install and relabels preview; onActivityResult
        // repeats this check when a child activity returns.
        if (BizInfo.BizProperty.get_in_favorites().equals("1")) {
            bizinfoInstall.setVisibility(View.GONE);
            bizinfoPreview.setText(appHelpers.getSession("menu_label_137", this));
        }

        TextView bizinfoDescriptionLabel = (TextView) findViewById(R.id.bizinfoDescriptionLabel);
        bizinfoDescriptionLabel.setText(appHelpers.getSession("menu_label_120", this));
        bizinfoDescriptionLabel.setTypeface(talnonorFont);

        TextView bizinfoInappLabel = (TextView) findViewById(R.id.bizinfoInappLabel);
        bizinfoInappLabel.setText(appHelpers.getSession("menu_label_136", this));
        bizinfoInappLabel.setTypeface(talnonorFont);

        rate_bar = (RatingBar) findViewById(R.id.bizinfoRating);
        // The rating from the extras shows at once; when online a worker thread then replaces it
        // with the value from get_rate, and any failure keeps the first value.
        rate_bar.setRating(Float.parseFloat(b.getString("rating")));
        if (appHelpers.isOnline(this)) {
            new Thread(new Runnable() {
                @SuppressLint("FloatMath")
                public void run() {
                    try {
                        rate_bar.setRating(Float.parseFloat(appApi.get_rate(b.getString("biz_id"), Main.this)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        TextView bizinfoRatItbutton = (TextView) findViewById(R.id.bizinfoRatItbutton);
        bizinfoRatItbutton.setText(appHelpers.getSession("menu_label_139", this));
        bizinfoRatItbutton.setTypeface(talnonorFont);
        // The tag carries the business id to the click handler, which hands it to Rating with the
        // icon name and the rating bar.
        bizinfoRatItbutton.setTag(b.getString("biz_id"));
        bizinfoRatItbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rate_biz_id = v.getTag().toString();
                String icon = b.getString("icon");
                Rating r = new Rating(Main.this);
                r.openRatingWindow(rate_biz_id, icon, rate_bar);
            }
        });

        webView = (WebView) findViewById(R.id.bizinfoDescription);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        // The description is HTML loaded as data with no base URL; caching is off, so the view
        // shows only this string.
        webView.loadDataWithBaseURL(null, b.getString("description").replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""), "text/html", "UTF-8", null);

        RoundedImageView bizIcon = (RoundedImageView) findViewById(R.id.bizinfoIcon);
        String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", this), b.getString("icon")), b.getString("icon"));
        bizIcon.setTag(iconURL);
        imageLoader.DisplayLiveImage(iconURL, this, bizIcon, 80, 80);


        ViewGroup bizinfoInappLayout = (ViewGroup) findViewById(R.id.bizinfoInappLayout);

        // biz_modules is a JSON array held as text; if parsing fails recCount stays 0 and no
        // module rows are added.
        JSONArray dt = null;
        int recCount = 0;
        try {

            dt = new JSONArray(b.getString("biz_modules"));
            recCount = dt.length();


        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        for (int i = 0; i < recCount; i++) {

            try {

                View childView = getLayoutInflater().inflate(R.layout.paptapbizinappitem, null);
                RoundedImageView FavBackImage = (RoundedImageView) childView.findViewById(R.id.bizInfoModulesIcon);

                TextView bizInfoModulesName = (TextView) childView.findViewById(R.id.bizInfoModulesName);
                bizInfoModulesName.setTypeface(talnonorFont);
                bizInfoModulesName.setText(dt.getJSONObject(i).getString("mod_name"));
                // Each name text is tagged mname followed by its index, so the click handler can
                // find it with findViewWithTag both in its own row and across the container.
                bizInfoModulesName.setTag(String.format("mname%s", i));

                String bgImageName = appHelpers.returnImageURL(String.format("%s/modimg/%s", appHelpers.getSession("talnonorUrl", this), dt.getJSONObject(i).getString("mod_pic")), dt.getJSONObject(i).getString("mod_pic"));
                FavBackImage.setTag(bgImageName);
                imageLoader.DisplayAssetImage(bgImageName, String.format("%s%s", ASSET_GRAPHICS_MODULES_PATH, dt.getJSONObject(i).getString("mod_pic")), this, FavBackImage, 40, 40);

                // The row's tag holds its index, read back as an Integer in the click handler.
                childView.setTag(i);
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (Integer) v.getTag();
                        TextView pModeVText = (TextView) v.findViewWithTag(String.format("mname%s", index));
                        // toggle the module name, closing the one opened before
                        if (pModeVText.getVisibility() == View.VISIBLE) {
                            collapseWidth(pModeVText);
                            lastOpenedModName = -1;
                        } else {
                            // Example: with module 2 open, a tap on module 5 finds module 2
                            // through the container, collapses it, expands 5 and records 5; a
                            // second tap on 5 collapses it and resets the record to -1.
                            if ((lastOpenedModName != index) && (lastOpenedModName != -1)) {
                                TextView pModeVTextLast = (TextView) bizinfoInappLayout.findViewWithTag(String.format("mname%s", lastOpenedModName));
                                collapseWidth(pModeVTextLast);
                            }
                            expandWidth(pModeVText);
                            lastOpenedModName = index;
                        }
                    }
                });
                bizinfoInappLayout.addView(childView);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        // Install sets biz_id first because btn_TapMe_Click receives only the icon name.
        bizinfoInstall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                biz_id = b.getString("biz_id");
                String biz_icon = b.getString("biz_icon");
                btn_TapMe_Click(biz_icon);
            }
        });

        bizinfoPreview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                biz_id = b.getString("biz_id");
                String biz_first_id = b.getString("biz_first_id");
                String biz_num_mod = b.getString("biz_num_mod");
                String biz_mod_mod_name = "";
                String ms_view_type = b.getString("ms_view_type");
                String biz_layout = b.getString("biz_layout");

                // Same defaults as checkRedirect when the business has no layout: layout "1", view
                // type Menu and the update flag.
                if (biz_layout == null) {

                    biz_layout = "1";
                    ms_view_type = "Menu";
                    BizInfo.BizProperty.set_must_update(true);
                }
                btn_preview_Click(biz_first_id, biz_num_mod, biz_mod_mod_name, ms_view_type, biz_layout);
            }
        });
    }


    /**
     * Resets the coupon grid and loads the first page on a worker thread, from the server when
     * workingOnLocal is 0 or from tbl_coupons when it is 1, then sends message 14. Clearing the
     * list and notifying first empties the grid right away while the new data loads.
     */
    private void fillCupons() {

        setHeader(appHelpers.getSession("menu_label_127", this));

        list = (myGridView) findViewById(R.id.listNews);

        responseCoupons.clear();
        if (adapterCoupons != null)
            adapterCoupons.notifyDataSetChanged();
        // Both paging values start at "0"; once the first page sets oldestID to a real record id,
        // the first arrival at the end of the grid asks for the next page.
        lastLoadedCouponID = "0";
        oldestID = "0";
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (workingOnLocal == 0) {
                        responseCoupons = appApi.get_coupons("0", "", "", "", Main.this);

                    } else {
                        responseCoupons = get_coupons_db();
                    }
                    // The last record's id becomes the paging cursor; for the local sentinel this
                    // is "error". An empty list throws on get(-1) and ends in message 0.
                    oldestID = responseCoupons.get(responseCoupons.size() - 1).getRecordId();

                    handler.sendEmptyMessage(14);

                } catch (Exception e) {
                    apiError = appHelpers.getSession("menu_label_85", Main.this);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();

    }

    /**
     * Binds responseCoupons to the grid and sets up the coupon detail dialog and paging. Runs from
     * message 14 only when the first record is not the error sentinel.
     */
    private void fillCuponsDO() {
        imageLoader = new myImageLoader(this);
        adapterCoupons = new couponsAdapter(Main.this, responseCoupons);
        // The adapter is told whether it shows server or local coupons.
        adapterCoupons.workingOn = workingOnLocal;
        list.setAdapter(adapterCoupons);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The index goes into the field rather than a local, because the claim thread and
                // message 15 read it after this handler returns.
                position = index;
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = vi.inflate(R.layout.cupon_full_market, null);
                final TextView cuponType = (TextView) v.findViewById(R.id.cuponType);
                final TextView cuponClaimed = (TextView) v.findViewById(R.id.cuponClaimed);
                TextView cuponHeader = (TextView) v.findViewById(R.id.cuponHeader);
                TextView cuponShortDescription = (TextView) v.findViewById(R.id.cuponShortDescription);
                ImageView cuponImage = (ImageView) v.findViewById(R.id.cuponImage);
                v.findViewById(R.id.container_main);
                RelativeLayout main_transparent = (RelativeLayout) v.findViewById(R.id.main_transparent);
                TextView timeLeft = (TextView) v.findViewById(R.id.timeLeft);
                TextView timeLabel = (TextView) v.findViewById(R.id.timeLabel);
                TextView hours = (TextView) v.findViewById(R.id.hours);
                TextView hoursLabel = (TextView) v.findViewById(R.id.hoursLabel);
                TextView disclaimer = (TextView) v.findViewById(R.id.disclaimer);
                TextView disclaimerLabel = (TextView) v.findViewById(R.id.disclaimerLabel);
                TextView full_description = (TextView) v.findViewById(R.id.full_description);
                TextView full_descriptionLabel = (TextView) v.findViewById(R.id.full_descriptionLabel);
                TextView terms = (TextView) v.findViewById(R.id.terms);
                TextView termsLabel = (TextView) v.findViewById(R.id.termsLabel);
                TextView cuponCodeNumber = (TextView) v.findViewById(R.id.cuponCodeNumber);

                TextView cuponCodeLabel = (TextView) v.findViewById(R.id.cuponCodeLabel);
                ImageView cuponCut = (ImageView) v.findViewById(R.id.cuponCut);
                View seperetLine = v.findViewById(R.id.seperetLine);

                cuponType.setText(String.format("%s", responseCoupons.get(position).getType().trim()));
                cuponType.setTypeface(talnonorFont);
                cuponType.setTextColor(getResources().getColor(R.color.talnonorGray));
                cuponClaimed.setText(String.format("%s  %s ", responseCoupons.get(position).getNumberOfClaims().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""), appHelpers.getSession("menu_label_116", Main.this)));
                cuponClaimed.setTypeface(talnonorFont);
                cuponClaimed.setTextColor(getResources().getColor(R.color.talnonorGray));
                cuponHeader.setText(String.format("%s", responseCoupons.get(position).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                cuponHeader.setTypeface(talnonorFont);
                cuponHeader.setTextColor(getResources().getColor(R.color.talnonorGray));
                cuponShortDescription.setText(String.format("%s", responseCoupons.get(position).getShortDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                cuponShortDescription.setTypeface(talnonorFont);
                cuponShortDescription.setTextColor(getResources().getColor(R.color.talnonorGray));
                cuponCodeLabel.setText(appHelpers.getSession("menu_label_123", Main.this));
                cuponCodeLabel.setTypeface(talnonorFont);
                timeLabel.setText(appHelpers.getSession("menu_label_117", Main.this));
                timeLabel.setTypeface(talnonorFont);
                hoursLabel.setText(appHelpers.getSession("menu_label_118", Main.this));
                hoursLabel.setTypeface(talnonorFont);
                disclaimerLabel.setText(appHelpers.getSession("menu_label_119", Main.this));
                disclaimerLabel.setTypeface(talnonorFont);
                full_descriptionLabel.setText(appHelpers.getSession("menu_label_120", Main.this));
                full_descriptionLabel.setTypeface(talnonorFont);
                termsLabel.setText(appHelpers.getSession("menu_label_121", Main.this));
                termsLabel.setTypeface(talnonorFont);

                // The end date is parsed as yyyy-MM-dd; if parsing fails thatDay stays at the
                // current time, the minutes below come out as 0 and the menu_label_122 text is
                // shown.
                String elementDescription = responseCoupons.get(position).getDate().trim();
                // Counts saved coupons with this barcode, using "-1" when the coupon has none;
                // single quotes are doubled so the value stays inside the SQL string. A result of
                // "1" means the coupon is already saved in tbl_coupons.
                String exist = db.dbGetString(String.format("select count(redeem_code) from  tbl_coupons where redeem_code = '%s'", (responseCoupons.get(position).getBarcode() != null ? responseCoupons.get(position).getBarcode() : "-1").replace("'", "''")));
                Date mDate = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    mDate = sdf.parse(elementDescription);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar today = Calendar.getInstance();
                Calendar thatDay = Calendar.getInstance();
                if (mDate != null)
                    thatDay.setTime(mDate);

                String dtData = appHelpers.getSession("menu_label_122", Main.this);
                timeLeft.setTextColor(getResources().getColor(R.color.red));
                // Minutes left by integer division of the millisecond gap; 0 or less keeps the
                // menu_label_122 text in red.
                long mins = Math.round((thatDay.getTimeInMillis() - today.getTimeInMillis()) / 1000 / 60);
                if (mins > 0) {
                    timeLeft.setTextColor(getResources().getColor(R.color.talnonorGray));
                    String multyTime = "";
                    if (mins > 1) {
                        multyTime = "s";
                    }
                    dtData = String.format("%s minute%s", mins, multyTime);
                    // Units step up by integer division: 4320 minutes gives 72 hours and then "3
                    // days", while 90 minutes gives "1 hour" and 59 gives "59 minutes".
                    if (mins >= 60) {
                        //calculate Hours
                        mins = Math.round(mins / 60);
                        if (mins > 1) {
                            multyTime = "s";
                        } else {
                            multyTime = "";
                        }
                        dtData = String.format("%s hour%s", mins, multyTime);

                        if (mins >= 24) {
                            //days
                            mins = Math.round(mins / 24);
                            if (mins > 1) {
                                multyTime = "s";
                            } else {
                                multyTime = "";
                            }
                            dtData = String.format("%s day%s", mins, multyTime);
                        }
                    }

                }
                timeLeft.setText(String.format("%s", dtData));
                timeLeft.setTypeface(talnonorFont);
                redeemCode = "";
                RelativeLayout cuponCodeLayout = (RelativeLayout) v.findViewById(R.id.cuponCodeLayout);
                // A saved coupon shows its code block with the stored barcode; otherwise the block
                // is hidden and redeemCode stays empty until a claim.
                if (exist.equals("1")) {
                    cuponCodeLayout.setVisibility(View.VISIBLE);

                    redeemCode = responseCoupons.get(position).getBarcode();
                } else {
                    cuponCodeLayout.setVisibility(View.GONE);
                }

                timeLabel.setTextColor(getResources().getColor(R.color.talnonorGray));
                cuponCodeNumber.setText(redeemCode);
                cuponCodeNumber.setTypeface(talnonorFont);
                cuponCodeNumber.setTextColor(getResources().getColor(R.color.talnonorGray));
                cuponCodeLabel.setTextColor(getResources().getColor(R.color.talnonorGray));
                main_transparent.setBackgroundResource(R.color.transparent70white);
                cuponCut.setImageDrawable(getResources().getDrawable(R.drawable.couponcut));
                seperetLine.setBackgroundColor(getResources().getColor(R.color.black));
                // An empty optional field hides both its value and its label; disclaimer, full
                // description and terms below follow the same pattern.
                if (responseCoupons.get(position).getHours().equals("")) {
                    hours.setVisibility(View.GONE);
                    hoursLabel.setVisibility(View.GONE);
                } else {
                    hours.setText(String.format("%s", responseCoupons.get(position).getHours().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                    hours.setTypeface(talnonorFont);
                    hours.setTextColor(getResources().getColor(R.color.talnonorGray));
                    hoursLabel.setTextColor(getResources().getColor(R.color.talnonorGray));
                }

                if (responseCoupons.get(position).getDisclaimer().equals("")) {
                    disclaimer.setVisibility(View.GONE);
                    disclaimerLabel.setVisibility(View.GONE);
                } else {
                    disclaimer.setText(String.format("%s", responseCoupons.get(position).getDisclaimer().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                    disclaimer.setTypeface(talnonorFont);
                    disclaimer.setTextColor(getResources().getColor(R.color.talnonorGray));
                    disclaimerLabel.setTextColor(getResources().getColor(R.color.talnonorGray));
                }
                if (responseCoupons.get(position).getFulldescription().equals("")) {
                    full_description.setVisibility(View.GONE);
                    full_descriptionLabel.setVisibility(View.GONE);
                } else {
                    full_description.setText(String.format("%s", responseCoupons.get(position).getFulldescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                    full_description.setTypeface(talnonorFont);
                    full_description.setTextColor(getResources().getColor(R.color.talnonorGray));
                    full_descriptionLabel.setTextColor(getResources().getColor(R.color.talnonorGray));
                }

                if (responseCoupons.get(position).getTermsLink().equals("")) {
                    terms.setVisibility(View.GONE);
                    termsLabel.setVisibility(View.GONE);
                } else {

                    // The terms link becomes an HTML anchor whose text is the URL itself, and
                    // LinkMovementMethod makes the link tappable.
                    terms.setClickable(true);
                    terms.setMovementMethod(LinkMovementMethod.getInstance());
                    String apiURL = responseCoupons.get(position).getTermsLink().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
                    String text = String.format("<a href=\"%s\">%s</a>", apiURL, apiURL);
                    terms.setText(Html.fromHtml(text));

                    terms.setTypeface(talnonorFont);
                    terms.setTextColor(getResources().getColor(R.color.talnonorGray));
                    termsLabel.setTextColor(getResources().getColor(R.color.talnonorGray));
                }


                try {
                    imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", Main.this), responseCoupons.get(position).getCouponImageName().trim()), responseCoupons.get(position).getCouponImageName().trim()), Main.this, cuponImage, "bizImages", 320, 200);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                LinearLayout featuredFavMainLayout = (LinearLayout) v.findViewById(R.id.featuredFavMainLayout);
                featuredFavMainLayout.setVisibility(View.VISIBLE);

                TextView featuredFavAppName = (TextView) v.findViewById(R.id.featuredFavAppName);

                featuredFavAppName.setTypeface(talnonorFont);
                featuredFavAppName.setText(responseCoupons.get(position).getShortDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                featuredFavAppName.setTypeface(talnonorFont);

                TextView featuredFavAppCategory = (TextView) v.findViewById(R.id.featuredFavAppCategory);
                featuredFavAppCategory.setTypeface(talnonorFont);
                featuredFavAppCategory.setText(responseCoupons.get(position).getCategoryName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                featuredFavAppName.setTypeface(talnonorFont);


                RoundedImageView bizIcon = (RoundedImageView) v.findViewById(R.id.featuredFavIcon);
                String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", Main.this), responseCoupons.get(position).getIconImageName().trim()), responseCoupons.get(position).getIconImageName().trim());
                bizIcon.setTag(iconURL);
                try {
                    imageLoader.DisplayLiveImage(iconURL, Main.this, bizIcon, 50, 50);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // As in checkRedirect, the buttons get their listeners after show; the positive
                // button keeps the coupon's record id in its tag for the claim.
                alert = new AlertDialog.Builder(Main.this).setPositiveButton(appHelpers.getSession("menu_label_112", Main.this), null).setNegativeButton(appHelpers.getSession("menu_label_9", Main.this), null).create();

                alert.setView(v);

                alert.show();
                Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTag(responseCoupons.get(position).getRecordId());
                // For a coupon already saved the positive button gets another label; pressing it
                // still calls claim_coupon, and message 15 then deletes the local row instead of
                // inserting one.
                if (exist.equals("1"))
                    b.setText(appHelpers.getSession("menu_label_113", Main.this));

                alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Claiming needs the network; offline only a message appears and the
                        // dialog stays open.
                        if (!appHelpers.isOnline(Main.this)) {
                            appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_15", Main.this), "error");
                        } else {
                            final String couponID = v.getTag().toString();
                            pd = ProgressDialog.show(Main.this, "", appHelpers.getSession("menu_label_26", Main.this), true, false);

                            // Current time in whole seconds, used to build a code when the coupon
                            // has no barcode.
                            Long tsLong = System.currentTimeMillis() / 1000;
                            // A barcode from the server is used as the redeem code; without one
                            // the code is the record id followed by the last 8 digits of the
                            // seconds value, e.g. id 57 and a value ending in 12345678 give
                            // 5712345678.
                            if (responseCoupons.get(position).getBarcode() != null && !responseCoupons.get(position).getBarcode().equals("")) {
                                redeemCode = responseCoupons.get(position).getBarcode();
                            } else {
                                redeemCode = String.format("%s%s", responseCoupons.get(position).getRecordId(), tsLong.toString().substring(tsLong.toString().length() - 8));
                            }

                            String itemName = responseCoupons.get(position).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
                            // The claim is sent as a one-item order with quantity "1" and price
                            // "0", the coupon's item id and the redeem code, passed to the API as
                            // JSON text under "items".
                            JSONObject item = new JSONObject();
                            item.put("name", itemName);
                            item.put("quantity", "1");
                            item.put("price", "0");
                            item.put("item_id", responseCoupons.get(position).getItem_id());
                            item.put("redeemCode", redeemCode);
                            JSONArray items = new JSONArray();
                            items.put(item);
                            final HashMap<String, String> spiFields = new HashMap<String, String>();
                            spiFields.put("items", items.toString());
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        // claim_coupon returns "ok" on success and any other text
                                        // is shown as the error through message 0; an IOException
                                        // is turned into the menu_label_85 text. Success sends
                                        // message 15, which saves or deletes the local copy.
                                        apiError = appApi.claim_coupon(responseCoupons.get(position).getBizId().trim(), couponID, spiFields, "0", BizInfo.BizProperty.get_ess_currency(), redeemCode, Main.this);
                                    } catch (IOException e) {
                                        apiError = appHelpers.getSession("menu_label_85", Main.this);
                                    }
                                    if (apiError.equals("ok")) {
                                        handler.sendEmptyMessage(15);
                                    } else {
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            }).start();
                            // The dialog is dismissed right away while the claim is still running;
                            // message 15 dismisses it again.
                            alert.dismiss();
                        }
                    }
                });
            }
        });


        // At the end of the grid the next page is requested only when oldestID differs from the
        // last cursor requested, so repeated end events for the same page start one fetch.
        list.setOnReachEndScrollListener(new myGridView.OnReachEndScrollListener() {
            @Override
            public void onReachEndScroll() {
                if (!lastLoadedCouponID.equals(oldestID)) {
                    lastLoadedCouponID = oldestID;
                    load_more_progressBar = (ProgressBar) findViewById(R.id.load_more_progressBar);
                    load_more_progressBar.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @SuppressLint("FloatMath")
                        public void run() {
                            try {
                                // Further server pages send biz_id and oldestID as the cursor.
                                if (workingOnLocal == 0) {
                                    responseCouponsNew = appApi.get_coupons(biz_id, "", oldestID, "", Main.this);
                                } else {
                                    // Local coupons are all read at once, so in local mode a
                                    // single "error" record is returned and fillCuponsItems only
                                    // hides the progress bar.
                                    PTCouponObject oneCoupons = new PTCouponObject();
                                    oneCoupons.setRecordId("error");
                                    responseCouponsNew = new ArrayList<>();
                                    responseCouponsNew.add(oneCoupons);
                                }

                                handler.sendEmptyMessage(21);

                            } catch (Exception e) {
                                apiError = appHelpers.getSession("menu_label_85", Main.this);
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }).start();
                }

            }
        });
    }

    /**
     * Sets the labels of the my/all coupon switch and colours it to match workingOnLocal; message
     * 14 calls it after every coupon load.
     */
    private void setDefaultState() {
        LinearLayout cupon_menu = (LinearLayout) this.findViewById(R.id.cupons_selector);
        TextView my_cupons_label = (TextView) this.findViewById(R.id.my_cupons_menu);
        TextView all_cupons_label = (TextView) this.findViewById(R.id.all_cupons_menu);
        my_cupons_label.setText(appHelpers.getSession("menu_label_114", this));
        my_cupons_label.setTypeface(talnonorFont);
        all_cupons_label.setText(appHelpers.getSession("menu_label_115", this));
        all_cupons_label.setTypeface(talnonorFont);
        // 0 and 1 swap the switch background and the text colours of the two labels.
        if (workingOnLocal == 0) {
            cupon_menu.setBackgroundResource(R.drawable.pink_rightwork);
            my_cupons_label.setTextColor(getResources().getColor(R.color.talnonorGray));
            all_cupons_label.setTextColor(getResources().getColor(R.color.white));
        } else {
            cupon_menu.setBackgroundResource(R.drawable.pink_leftwork);
            my_cupons_label.setTextColor(getResources().getColor(R.color.white));
            all_cupons_label.setTextColor(getResources().getColor(R.color.talnonorGray));
        }
    }

    /**
     * Appends a fetched page to responseCoupons, moves oldestID to its last record and refreshes
     * the grid; an "error" first record means no further coupons, so only the progress bar is
     * hidden. Runs from message 21.
     */
    private void fillCuponsItems() {


        if (responseCouponsNew.get(0).getRecordId().equals("error")) {
            load_more_progressBar.setVisibility(View.GONE);
            adapterCoupons.notifyDataSetChanged();
        } else {
            for (int i = 0; i < responseCouponsNew.size(); ++i) {
                responseCoupons.add(responseCouponsNew.get(i));
            }
            oldestID = responseCouponsNew.get(responseCouponsNew.size() - 1).getRecordId();
            load_more_progressBar.setVisibility(View.GONE);
            adapterCoupons.notifyDataSetChanged();


        }


    }


    /**
     * Switches to coupons saved in tbl_coupons; this needs no network, so there is no online
     * check.
     */
    public void btn_myCupons_Click(View v) {

        showLoading();

        LinearLayout cupon_menu = (LinearLayout) this.findViewById(R.id.cupons_selector);
        TextView my_cupons_label = (TextView) this.findViewById(R.id.my_cupons_menu);
        TextView all_cupons_label = (TextView) this.findViewById(R.id.all_cupons_menu);
        cupon_menu.setBackgroundResource(R.drawable.pink_leftwork);
        my_cupons_label.setTextColor(getResources().getColor(R.color.white));
        all_cupons_label.setTextColor(getResources().getColor(R.color.talnonorGray));

        workingOnLocal = 1;
        fillCupons();

    }


    /**
     * Server coupons need the network, so offline this only shows a message and keeps the current
     * mode.
     */
    public void btn_allCupons_Click(View v) {
        showLoading();
        if (!appHelpers.isOnline(Main.this)) {
            appHelpers.mess(Main.this, (ViewGroup) Main.this.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_15", Main.this), "error");
            hideLoading();
        } else {

            LinearLayout cupon_menu = (LinearLayout) this.findViewById(R.id.cupons_selector);
            TextView my_cupons_label = (TextView) this.findViewById(R.id.my_cupons_menu);
            TextView all_cupons_label = (TextView) this.findViewById(R.id.all_cupons_menu);
            cupon_menu.setBackgroundResource(R.drawable.pink_rightwork);
            my_cupons_label.setTextColor(getResources().getColor(R.color.talnonorGray));
            all_cupons_label.setTextColor(getResources().getColor(R.color.white));

            workingOnLocal = 0;
            fillCupons();
        }
    }


    /**
     * Reads every row of tbl_coupons into coupon objects, one setter per column and item type 1
     * for every row. An empty table yields one record with id "error", the sentinel that message
     * 14 and fillCuponsItems test for.
     */
    public ArrayList<PTCouponObject> get_coupons_db() {

        PTCouponObject oneCoupons = null;
        ArrayList<PTCouponObject> couponsList = new ArrayList<>();


        Cursor dt = db.dbGetRows("SELECT * FROM tbl_coupons");
        if (dt.getCount() == 0) {
            oneCoupons = new PTCouponObject();
            oneCoupons.setRecordId("error");
            couponsList.add(oneCoupons);
        } else {

            dt.moveToFirst();

            do {
                PTCouponObject oneCoupone = new PTCouponObject();
                oneCoupone.setRecordId(dt.getString(dt.getColumnIndex("cou_id")));
                oneCoupone.setBizId(dt.getString(dt.getColumnIndex("cou_biz_id")));
                oneCoupone.setType(dt.getString(dt.getColumnIndex("cou_type")));
                oneCoupone.setNumberOfClaims(dt.getString(dt.getColumnIndex("cou_laimed")));
                oneCoupone.setHeader(dt.getString(dt.getColumnIndex("cou_header")));
                oneCoupone.setCouponImageName(dt.getString(dt.getColumnIndex("cou_image")));
                oneCoupone.setShortDescription(dt.getString(dt.getColumnIndex("cou_description")));
                oneCoupone.setTimeLeft(dt.getString(dt.getColumnIndex("cou_timeLeft")));
                oneCoupone.setHours(dt.getString(dt.getColumnIndex("cou_hours")));
                oneCoupone.setDisclaimer(dt.getString(dt.getColumnIndex("cou_disclaimer")));
                oneCoupone.setFulldescription(dt.getString(dt.getColumnIndex("cou_fulldescription")));
                oneCoupone.setTermsLink(dt.getString(dt.getColumnIndex("cou_terms")));
                oneCoupone.setDate(dt.getString(dt.getColumnIndex("cou_enddate")));
                oneCoupone.setIconImageName(dt.getString(dt.getColumnIndex("cou_bizIcon")));
                oneCoupone.setCategoryName(dt.getString(dt.getColumnIndex("cou_cat_name")));
                oneCoupone.setPrice(dt.getString(dt.getColumnIndex("price")));
                oneCoupone.setVat(dt.getString(dt.getColumnIndex("vat")));
                oneCoupone.setItem_id(dt.getString(dt.getColumnIndex("item_id")));
                oneCoupone.setItem_type(1);
                oneCoupone.setRedeem_code(dt.getString(dt.getColumnIndex("redeem_code")));

                couponsList.add(oneCoupone);
            } while (dt.moveToNext());

        }

        // The cursor is closed on both paths before the list is returned.
        dt.close();
        return couponsList;


    }

    /** Feed Screen Start

     */



    private void fillFeed() {

        // Loads the first feed page on a worker thread, sets oldestID to the last item's recordID
        // and sends message 18; an exception sends message 0.
        setHeader(appHelpers.getSession("menu_label_125", this));

        new Thread(new Runnable() {
            public void run() {
                try {
                    // oldestID is still its initial empty text here, since this activity instance
                    // shows only the feed screen.
                    responseFeed = appApi.get_feed("", oldestID, Main.this);

                    oldestID = responseFeed.get(responseFeed.size() - 1).get("recordID");

                    handler.sendEmptyMessage(18);

                } catch (Exception e) {
                    apiError = appHelpers.getSession("menu_label_85", Main.this);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Binds the feed to a staggered grid, opens a feed_info screen for a tapped item and loads
     * more items when the last one scrolls into view.
     */
    private void fillFeedDO() {

        mAdapter = new ButtonFeedAdapter(this, responseFeed);

        StaggeredGridView mGridView = (StaggeredGridView) findViewById(R.id.grid_view);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("setOnItemClickListener", responseFeed.get(position).get("headLine"));
                ImageView mImageView = (ImageView) view.findViewById(R.id.feedImage);
                // Only items whose image has loaded open; the bitmap is saved as feedImage in the
                // temp folder, and fillFeedInfo in the new activity reads it back from there, so
                // the save has to come before startActivity.
                if (mImageView.getDrawable() != null) {
                    Bitmap bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();

                    imageLoader.SaveBitmap(bitmap, "temp", "feedImage");

                    Intent x = new Intent(Main.this, Main.class);
                    Bundle b = new Bundle();
                    b.putString("layout", "feed_info");
                    b.putString("bizIcon", responseFeed.get(position).get("bizIcon"));
                    b.putString("bizShortName", responseFeed.get(position).get("bizShortName"));
                    b.putString("headLine", responseFeed.get(position).get("headLine"));
                    b.putString("story_short", responseFeed.get(position).get("story"));
                    b.putString("recordID", responseFeed.get(position).get("recordID"));
                    b.putString("tap_likes", responseFeed.get(position).get("tap_likes"));
                    b.putString("bizID", responseFeed.get(position).get("bizID"));
                    b.putString("cat_id", responseFeed.get(position).get("cat_id"));

                    x.putExtras(b);
                    x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    x.setAction(Intent.ACTION_MAIN);
                    startActivity(x);
                }

            }
        });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.i("onScrollStateChanged", String.valueOf(scrollState));
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.i("onScroll", String.valueOf(firstVisibleItem));
                // The end counts as reached when first visible plus visible count equals the
                // total, e.g. 3 + 7 with 10 items.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if (preLast != lastItem) { //to avoid multiple calls for last item
                        Log.i("Last", "Last");
                        preLast = lastItem;
                        // lastLoadedFeedID is set before the thread starts, so later scroll events
                        // with the same cursor start no second request.
                        if (!lastLoadedFeedID.equals(oldestID)) {
                            load_more_progressBar = (ProgressBar) findViewById(R.id.load_more_progressBar);
                            load_more_progressBar.setVisibility(View.VISIBLE);
                            lastLoadedFeedID = oldestID;
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        responseFeedNew = appApi.get_feed("", oldestID, Main.this);
                                        // A first recordID of "error" marks the end of the feed
                                        // and sends message 22, which hides the progress bar; real
                                        // items send message 19.
                                        if (responseFeedNew.size() > 0) {
                                            if (!responseFeedNew.get(0).get("recordID").equals("error"))
                                                handler.sendEmptyMessage(19);
                                            else {

                                                handler.sendEmptyMessage(22);
                                            }
                                        }
                                    } catch (Exception e) {
                                        apiError = appHelpers.getSession("menu_label_85", Main.this);
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            }).start();
                        }


                    }


                }
            }
        });

        // The first page's record ids are handed to the adapter after the listeners are in place.
        addItems(responseFeed);


    }

    /**
     * Appends a new page to responseFeed and its record ids to the adapter, advances oldestID to
     * the page's last id and hides the progress bar. Runs from message 19.
     */
    private void addNewFeeds() {

        for (int feeds = 0; feeds < responseFeedNew.size(); ++feeds) {

            responseFeed.add(responseFeedNew.get(feeds));
            mAdapter.add(responseFeedNew.get(feeds).get("recordID"));
        }
        oldestID = responseFeedNew.get(responseFeedNew.size() - 1).get("recordID");
        load_more_progressBar.setVisibility(View.GONE);

    }

    /**
     * Adds the recordID of every entry in pData to the adapter and moves oldestID to the last one.
     */
    private void addItems(LinkedList<HashMap<String, String>> pData) {

        for (int feeds = 0; feeds < pData.size(); ++feeds) {

            mAdapter.add(pData.get(feeds).get("recordID"));
        }
        oldestID = pData.get(pData.size() - 1).get("recordID");
    }

    /**
     * Builds the feed item screen from bParams: a parallax header with the saved feed image, the
     * business icon and name, and a one-row list holding the story.
     */
    private void fillFeedInfo() {

        hideLoading();

        mListView = (ParallaxScollListView) findViewById(R.id.layout_listview);
        View header = LayoutInflater.from(this).inflate(R.layout.feed_info_header, null);
        ImageView mImageView = (ImageView) header.findViewById(R.id.layout_header_image);
        try {
            // Reads back the image saved by the feed grid's click; if that fails the header image
            // stays empty.
            Bitmap bitmap = imageLoader.getBitmapFromFolder("feedImage", "temp", 160, 160);
            mImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        appImage = (ImageView) header.findViewById(R.id.bizinfoIcon);
        appImage.setTag(appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", Main.this), bParams.getString("bizIcon")), bParams.getString("bizIcon")));
        try {
            imageLoader.DisplayLiveImage(appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", Main.this), bParams.getString("bizIcon")), bParams.getString("bizIcon")), Main.this, appImage, 80, 80);
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Log.e("error", ex.getMessage());
            }

        }


        TextView mAppName = (TextView) header.findViewById(R.id.bizinfoAppName);
        mAppName.setText(bParams.getString("bizShortName").replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        mAppName.setTypeface(talnonorFontBold);
        LinearLayout layoutShade = (LinearLayout) header.findViewById(R.id.layoutShade);

        // The list gets the header views it moves while scrolling; onWindowFocusChanged sets its
        // bounds once the window has focus.
        mListView.setParallaxImageView(mImageView);
        mListView.setParallaxIconView(appImage, mAppName, layoutShade);
        mListView.addHeaderView(header);

        // The story is handed to FeedInfoAdapter as a one-element list built from the extras.
        LinkedList<HashMap<String, String>> feadInfoRecord = new LinkedList<>();
        HashMap<String, String> oneVal = new HashMap<String, String>();
        oneVal.put("headLine", bParams.getString("headLine"));
        oneVal.put("story_short", bParams.getString("story_short"));
        oneVal.put("recordID", bParams.getString("recordID"));
        oneVal.put("tap_likes", bParams.getString("tap_likes"));
        oneVal.put("bizID", bParams.getString("bizID"));
        feadInfoRecord.add(oneVal);

        FeedInfoAdapter infoAdapter = new FeedInfoAdapter(this, feadInfoRecord);
        mListView.setAdapter(infoAdapter);
    }


    /** Feed Screen End
     */

    private void fillNearMe() {
        // When both location permissions are held, categories are loaded on a worker thread and
        // message 16 builds the screen; otherwise both are requested, and
        // onRequestPermissionsResult calls this method again once granted.
        setHeader(appHelpers.getSession("menu_label_126", this));

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        responseCategory = appApi.get_category(Main.this);
                        handler.sendEmptyMessage(16);

                    } catch (Exception e) {
                        apiError = appHelpers.getSession("menu_label_85", Main.this);
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_ACCESS_LOCATION);
        }

    }

    /**
     * Builds the near me category row with an All entry first, attaches the map and loads markers
     * for every category with "0".
     */
    private void fillNearMeDO() {

        ViewGroup featuredFavLayout = (ViewGroup) findViewById(R.id.categoryLayout);

        //ALL
        TextView textAll = (TextView) findViewById(R.id.textAll);
        textAll.setTypeface(talnonorFont);
        textAll.setText(appHelpers.getSession("menu_label_140", this));
        LinearLayout allLayout = (LinearLayout) findViewById(R.id.LinearLayout03);
        // All sets btnAll to the unmark image, while a category tap sets the mark image; both
        // clear the map, hide the business card and reload markers.
        allLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                findViewById(R.id.btnAll).setBackgroundResource(R.drawable.nearme_unmark);

                // amMap is used on Amazon devices and mapView elsewhere, each set up below or in
                // onMapReady.
                if (appHelpers.isAmazon()) {
                    amMap.clear();
                } else {
                    mapView.clear();
                }

                showLoading();

                findViewById(R.id.bizinfoScroll).setVisibility(View.GONE);
                nearmeGetMarkers("0");

            }
        });


        for (int i = 0; i < responseCategory.size(); ++i) {

            try {
                View childView = getLayoutInflater().inflate(R.layout.nearme_category_item, null);
                TextView textCategory = (TextView) childView.findViewById(R.id.textCategory);
                textCategory.setTypeface(talnonorFont);
                textCategory.setText(responseCategory.get(i).get("cat_name"));

                ImageView btnCategory = (ImageView) childView.findViewById(R.id.btnCategory);

                // Each category icon is near_me_ plus the cat_id plus .png, taken from the server
                // folder with the bundled asset path as the second source.
                String bgImageName = String.format("near_me_%s.png", responseCategory.get(i).get("cat_id"));
                String bgURL = String.format("%s/graphics/category_market/%s", appHelpers.getSession("talnonorUrl", Main.this), bgImageName);
                btnCategory.setTag(bgURL);
                try {
                    imageLoader.DisplayAssetImage(bgURL, String.format("%s%s", ASSET_GRAPHICS_PATH, bgImageName), Main.this, btnCategory, 50, 50);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The Amazon map is taken directly from its fragment, while the other map arrives
                // later through getMapAsync and onMapReady; nearmeGetMarkersDO skips that map
                // while mapView is still null.
                if (appHelpers.isAmazon()) {
                    this.mMapFragment =
                            (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);
                    this.amMap = this.mMapFragment.getMap();
                    this.amMap.setOnMapClickListener(new AmazonMap.OnMapClickListener() {
                        public void onMapClick(com.amazon.geo.mapsv2.model.LatLng latLng) {
                            findViewById(R.id.bizinfoScroll).setVisibility(View.GONE);
                        }
                    });

                } else {
                    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);
                    mapFragment.getMapAsync(this);
                }

                // The row's tag carries cat_id to its click handler.
                childView.setTag(responseCategory.get(i).get("cat_id"));
                childView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String index = v.getTag().toString();
                        findViewById(R.id.btnAll).setBackgroundResource(R.drawable.nearme_mark);
                        findViewById(R.id.bizinfoScroll).setVisibility(View.GONE);
                        if (appHelpers.isAmazon()) {
                            amMap.clear();
                        } else {
                            mapView.clear();
                        }

                        showLoading();
                        nearmeGetMarkers(index);
                    }
                });

                featuredFavLayout.addView(childView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The first load shows every category.
        nearmeGetMarkers("0");

    }

    /**
     * Reads the radius and its unit from tbl_settings, then fetches nearby businesses for a
     * category ("0" for all) on a worker thread and sends message 17; any exception sends message
     * 0.
     */
    private void nearmeGetMarkers(final String category) {
        new Thread(new Runnable() {
            @SuppressLint("FloatMath")
            public void run() {
                try {
                    Cursor dt = db.dbGetRows("select * from tbl_settings");
                    distance = dt.getString(dt.getColumnIndex("USR_DISTANCE"));
                    // USR_DISTANCE_TYPE "1" switches the unit sent to the API to "mile" and the
                    // circle factor to 1.6.
                    if (dt.getString(dt.getColumnIndex("USR_DISTANCE_TYPE")).equals("1")) {
                        unit = "mile";
                        distanceFactor = 1.6;
                    }
                    dt.close();
                    responseNearMe = appApi.get_near_me(category, distance, unit, Main.this);
                    handler.sendEmptyMessage(17);
                } catch (Exception e) {
                    apiError = appHelpers.getSession("menu_label_85", Main.this);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Places one marker per business on whichever map exists, centres the camera on the user at
     * zoom 12, draws the radius circle and installs the info window adapter. Runs on the main
     * thread from message 17.
     */
    private void nearmeGetMarkersDO() {
        String markerID = "";
        // A new map per load, filled with the ids of the markers added below.
        markersAndObjects = new HashMap<String, String>();
        if (!responseNearMe.get(0).get("biz_id").equals("error")) {
            for (int i = 0; i < responseNearMe.size(); ++i) {

                try {
                    String bID = responseNearMe.get(i).get("biz_id");

                    if (mapView != null) {
                        double latitude = Double.parseDouble(responseNearMe.get(i).get("lati"));
                        double longtitude = Double.parseDouble(responseNearMe.get(i).get("long"));
                        com.google.android.gms.maps.model.LatLng bizlocation = new com.google.android.gms.maps.model.LatLng(latitude, longtitude);

                        MarkerOptions mo = null;
                        // The marker icon is the bundled near_me image for the business's cat_id;
                        // when getBitmapFromAsset returns null the default marker is used.
                        Bitmap bizIcon = imageLoader.getBitmapFromAsset(this, String.format("graphics/category/near_me_%s.png", responseNearMe.get(i).get("cat_id")));
                        if (bizIcon != null) {
                            mo = new MarkerOptions().position(bizlocation).title(responseNearMe.get(i).get("biz_short_name")).icon(BitmapDescriptorFactory.fromBitmap(bizIcon)).snippet(responseNearMe.get(i).get("cat_name") + "\n" + responseNearMe.get(i).get("biz_address"));
                        } else {
                            mo = new MarkerOptions().position(bizlocation).title(responseNearMe.get(i).get("biz_short_name")).snippet(responseNearMe.get(i).get("cat_name") + "\n" + responseNearMe.get(i).get("biz_address"));
                        }


                        // The same listener is set for each marker; it looks up the business index
                        // by marker id and shows its card, and returning false keeps the map's
                        // default marker click handling.
                        mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker myMarker) {
                                ShowBizInfo(Integer.parseInt(markersAndObjects.get(myMarker.getId())));
                                return false;
                            }
                        });


                        markerID = mapView.addMarker(mo).getId();
                        // Marker id to list index as text, e.g. the third business maps to "2".
                        markersAndObjects.put(markerID, String.valueOf(i));
                    }

                    if (mMapFragment != null) {
                        double latitude = Double.parseDouble(responseNearMe.get(i).get("lati"));
                        double longtitude = Double.parseDouble(responseNearMe.get(i).get("long"));
                        LatLng bizlocation = new LatLng(latitude, longtitude);

                        com.amazon.geo.mapsv2.model.MarkerOptions mo = null;
                        Bitmap bizIcon = imageLoader.getBitmapFromAsset(this, String.format("graphics/category/near_me_%s.png", responseNearMe.get(i).get("cat_id")));
                        if (bizIcon != null) {
                            mo = new com.amazon.geo.mapsv2.model.MarkerOptions().position(bizlocation).title(responseNearMe.get(i).get("biz_short_name")).icon(com.amazon.geo.mapsv2.model.BitmapDescriptorFactory.fromBitmap(bizIcon)).snippet(responseNearMe.get(i).get("cat_name") + "\n" + responseNearMe.get(i).get("biz_address"));
                        } else {
                            mo = new com.amazon.geo.mapsv2.model.MarkerOptions().position(bizlocation).title(responseNearMe.get(i).get("biz_short_name")).snippet(responseNearMe.get(i).get("cat_name") + "\n" + responseNearMe.get(i).get("biz_address"));
                        }


                        amMap.setOnMarkerClickListener(new AmazonMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(com.amazon.geo.mapsv2.model.Marker myMarker) {
                                ShowBizInfo(Integer.parseInt(markersAndObjects.get(myMarker.getId())));
                                return false;
                            }
                        });


                        markerID = amMap.addMarker(mo).getId();
                        markersAndObjects.put(markerID, String.valueOf(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }


        if (mapView != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mapView.setMyLocationEnabled(true);
            }

            com.google.android.gms.maps.model.LatLng myLocation = new com.google.android.gms.maps.model.LatLng(userData.latitude, userData.longitude);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myLocation, 12);

            mapView.animateCamera(cameraUpdate);

            // The value passed to drawCircle is the setting times 1000 times the factor: a setting
            // of 10 gives 10000.0 in km and 16000.0 in miles.
            appHelpers.drawCircle(this, mapView, myLocation, Integer.parseInt(distance) * 1000 * distanceFactor);

            // The info window adapter receives the same list and marker map as the click listener.
            mapView.setInfoWindowAdapter(new CustomMapInfo(getLayoutInflater(), responseNearMe, markersAndObjects, this));
        }

        if (mMapFragment != null) {
            amMap.setMyLocationEnabled(true);
            LatLng myLocation = new LatLng(userData.latitude, userData.longitude);

            com.amazon.geo.mapsv2.CameraUpdate cameraUpdate = com.amazon.geo.mapsv2.CameraUpdateFactory.newLatLngZoom(myLocation, 12);

            amMap.animateCamera(cameraUpdate);

            appHelpers.drawCircle(this, amMap, myLocation, Integer.parseInt(distance) * 1000 * distanceFactor);

            amMap.setInfoWindowAdapter(new CustomMapInfoAmazon(getLayoutInflater(), responseNearMe, markersAndObjects, this));
        }


        // The error sentinel still lets the camera and circle be drawn, and then the no-results
        // message is shown.
        if (responseNearMe.get(0).get("biz_id").equals("error")) {

            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_192", this), "error");
        }


    }

    /**
     * Shows the card for the near me business at the given index in responseNearMe: icon, name,
     * category, distance and action buttons that appear only when the business has that data.
     * Called from marker clicks with the index stored in markersAndObjects.
     */
    private void ShowBizInfo(final int position) {
        myHorizontalScrollView infoLayout = (myHorizontalScrollView) findViewById(R.id.bizinfoScroll);
        infoLayout.setVisibility(View.VISIBLE);
        //scroll to left;
        infoLayout.scrollTo(0, 0);
        ImageView imgGrid = (ImageView) findViewById(R.id.imgGridInflater);
        String fullURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", Main.this), responseNearMe.get(position).get("biz_icon")), responseNearMe.get(position).get("biz_icon"));
        imgGrid.setTag(fullURL);
        try {
            imageLoader.DisplayLiveImage(fullURL, this, imgGrid, 50, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView txtGrid = (TextView) findViewById(R.id.griditemtext);

        TextView txtCatName = (TextView) findViewById(R.id.griditemsubtext);
        TextView griditemDistance = (TextView) findViewById(R.id.griditemDistance);


        TextView infoBut = (TextView) findViewById(R.id.infoBut);
        TextView goBut = (TextView) findViewById(R.id.goBut);
        TextView emailBut = (TextView) findViewById(R.id.emailBut);
        TextView callBut = (TextView) findViewById(R.id.callBut);
        TextView smsBut = (TextView) findViewById(R.id.smsBut);

        txtGrid.setText(responseNearMe.get(position).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        txtGrid.setTypeface(talnonorFont);

        txtCatName.setText(responseNearMe.get(position).get("cat_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        txtCatName.setTypeface(talnonorFont);

        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0]; 1234.6 is shown as
        // "1235m".
        Location.distanceBetween(userData.latitude, userData.longitude, Double.parseDouble(responseNearMe.get(position).get("lati")), Double.parseDouble(responseNearMe.get(position).get("long")), results);
        if (results.length > 0) {
            griditemDistance.setText(String.format("%sm", Math.round(results[0])));
        }
        griditemDistance.setTypeface(talnonorFont);

        //infoBut
        infoBut.setText(appHelpers.getSession("menu_label_182", this).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        infoBut.setTypeface(talnonorFont);
        //goBut
        goBut.setText(appHelpers.getSession("menu_label_183", this).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        goBut.setTypeface(talnonorFont);
        //emailBut
        emailBut.setText(appHelpers.getSession("menu_label_37", this).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        emailBut.setTypeface(talnonorFont);
        //callBut
        callBut.setText(appHelpers.getSession("menu_label_184", this).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        callBut.setTypeface(talnonorFont);
        smsBut.setText(appHelpers.getSession("menu_label_185", this).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        smsBut.setTypeface(talnonorFont);


        // Each button keeps the position in its tag and its handler reads it back, so the handler
        // acts on the business of the card it was built for.
        infoBut.setTag(position);
        infoBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = (Integer) v.getTag();

                Intent x = new Intent(Main.this, Main.class);
                Bundle b = new Bundle();
                b.putString("layout", "bizinfo");
                b.putString("icon", responseNearMe.get(position).get("biz_icon").trim());
                b.putString("bizname", responseNearMe.get(position).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                b.putString("catname", responseNearMe.get(position).get("cat_name").trim());
                b.putString("description", responseNearMe.get(position).get("description").trim());
                b.putString("biz_modules", responseNearMe.get(position).get("biz_modules").trim());
                b.putString("biz_id", responseNearMe.get(position).get("biz_id").trim());
                b.putString("biz_first_id", responseNearMe.get(position).get("biz_first_id").trim());
                b.putString("biz_num_mod", responseNearMe.get(position).get("biz_num_mod").trim());
                b.putString("ms_view_type", responseNearMe.get(position).get("ms_view_type").trim());
                b.putString("biz_icon", responseNearMe.get(position).get("biz_icon").trim());
                b.putString("rating", responseNearMe.get(position).get("rating").trim());
                b.putString("biz_layout", responseNearMe.get(position).get("biz_layout").trim());

                x.putExtras(b);

                x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                x.setAction(Intent.ACTION_MAIN);
                startActivity(x);
            }
        });


        // All action buttons start hidden and each is shown only when its field is non-empty, so a
        // card reused for another business keeps no earlier buttons.
        goBut.setVisibility(View.GONE);
        emailBut.setVisibility(View.GONE);
        callBut.setVisibility(View.GONE);
        smsBut.setVisibility(View.GONE);

        if ((!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("lati"))) && (!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("long")))) {
            goBut.setVisibility(View.VISIBLE);
            goBut.setTag(position);
            goBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = (Integer) v.getTag();
                    // A geo URI with latitude and longitude, handed to any app that handles it.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(String.format("geo:%s,%s", responseNearMe.get(position).get("lati").trim(), responseNearMe.get(position).get("long").trim())));
                    startActivity(intent);
                }
            });
        }

        if (!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("email"))) {
            emailBut.setVisibility(View.VISIBLE);
            emailBut.setTag(position);
            emailBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    try {
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        String[] aEmailList = {responseNearMe.get(position).get("email")};
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                        startActivity(emailIntent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        appHelpers.mess(Main.this, (ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_30", v.getContext()), "error");
                    }

                }
            });
        }

        if (!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("call"))) {
            callBut.setVisibility(View.VISIBLE);
            callBut.setTag(position);
            callBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    try {
                        Intent sendIntent = new Intent("android.intent.action.VIEW");
                        sendIntent.setData(Uri.parse(String.format("tel:%s", responseNearMe.get(position).get("call"))));
                        startActivity(sendIntent);
                        // activitySwitchFlag is set only after startActivity succeeded.
                        activitySwitchFlag = true;
                    } catch (android.content.ActivityNotFoundException ex) {
                        appHelpers.mess(Main.this, (ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_39", v.getContext()), "error");
                    }
                }
            });
        }

        if (!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("sms"))) {
            smsBut.setVisibility(View.VISIBLE);
            smsBut.setTag(position);
            smsBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    try {
                        Intent sendIntent = new Intent("android.intent.action.VIEW");
                        sendIntent.setData(Uri.parse(String.format("sms:%s", responseNearMe.get(position).get("sms"))));
                        startActivity(sendIntent);
                        activitySwitchFlag = true;
                    } catch (android.content.ActivityNotFoundException ex) {
                        appHelpers.mess(Main.this, (ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_29", v.getContext()), "error");
                    }
                }
            });
        }

    }

    /**
     * Fetches style records after lastID on a worker thread, keeps the last record id in
     * lastThemeID and sends message 4, which hides the loading view.
     */
    private void loadTheme(final String lastID) {
        new Thread(new Runnable() {
            @SuppressLint("FloatMath")
            public void run() {
                try {
                    Log.w("theme last id", lastID);
                    responseThemes = appApi.get_style(Main.this, lastID);
                    lastThemeID = responseThemes.get(responseThemes.size() - 1).get("recordID");
                    handler.sendEmptyMessage(4);
                } catch (Exception e) {
                    apiError = appHelpers.getSession("menu_label_85", Main.this);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Shows the about text: offline from the cached label in tbl_labels, online from getAbout
     * through message 7. Either way fillAboutUsDo renders it.
     */
    private void fillAboutUs() {

        setHeader(appHelpers.getSession("menu_label_4", this));
        showBackButton();
        if (!appHelpers.isOnline(this)) {
            // The column is label_ plus the session language; row id 6 with type 2 is the same row
            // that fillAboutUsDo writes.
            responseAbout = db.dbGetString(String.format("select label_%s from tbl_labels where id=6 and type=2", appHelpers.getSession("lang", this)));
            fillAboutUsDo();

        } else {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        responseAbout = appApi.getAbout(appHelpers.getSession("lang", Main.this), Main.this);
                        handler.sendEmptyMessage(7);

                    } catch (Exception e) {
                        apiError = appHelpers.getSession("menu_label_85", Main.this);
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();
        }

    }

    private void fillAboutUsDo() {
        // A non-empty text is cached in the row and column the offline path reads, with single
        // quotes doubled for SQL; offline this writes back what was just read.
        if (!responseAbout.equals("")) {
            db.dbExecuteSQL(String.format("update tbl_labels set label_%s = '%s' where id=6 and type=2", appHelpers.getSession("lang", this), responseAbout.replace("'", "''")));
        }


        //Add application version
        String appVersion = "";
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Appends two line breaks, the menu_label_56 text and the app version, then four more
        // breaks; the version stays empty if the lookup fails.
        responseAbout = String.format("%s<br><br>%s: %s<br><br><br><br>", responseAbout, appHelpers.getSession("menu_label_56", this), appVersion);

        webView = (WebView) findViewById(R.id.aboutTalnoNorWV);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);

        webView.loadDataWithBaseURL(null, responseAbout.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""), "text/html", "UTF-8", null);

        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Shows the blog page of the configured domain in a WebView with JavaScript, wide viewport and
     * zoom turned on.
     */
    private void fillBlog() {

        setHeader(appHelpers.getSession("menu_label_143", this));

        webView = (WebView) findViewById(R.id.aboutTalnoNorWV);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(String.format("http://%s/blog/?market=1", getString(R.string.talnonor_domain)));
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Starts at a 50 percent scale.
        webView.setInitialScale((int) (50));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links whose host contains the configured domain load inside the WebView; any
                // other link, including one with no host, opens in another app through
                // ACTION_VIEW. Returning true tells the WebView the URL was handled here.
                Uri uri = Uri.parse(url);
                if (uri.getHost() != null && uri.getHost().toLowerCase().contains(getString(R.string.talnonor_domain))) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                return true;
            }
        });

        showBackButton();
        hideLoading();
    }

    /**
     * Fills the settings form from tbl_settings: country, state and language spinners, unit
     * buttons and a distance bar, all saved together by btn_endStep.
     */
    private void fillSettings() {
        setHeader(appHelpers.getSession("menu_label_5", this));
        showBackButton();
        hideLoading();


        Cursor dt = db.dbGetRows("SELECT * FROM tbl_settings");
        String dbCountryID = dt.getString(dt.getColumnIndex("USR_COUNTRY_ID"));
        String dbLanguage = dt.getString(dt.getColumnIndex("USR_DEFAULT_LNG"));
        distance_type = dt.getString(dt.getColumnIndex("USR_DISTANCE_TYPE"));
        int distance = dt.getInt(dt.getColumnIndex("USR_DISTANCE"));

        // The state id is taken only when the stored country id is "1", the only country that
        // shows the state row.
        if (dbCountryID.equals("1") && dt.getString(dt.getColumnIndex("USR_STATE_ID")) != null && !dt.getString(dt.getColumnIndex("USR_STATE_ID")).equals("")) {
            dbStateID = dt.getString(dt.getColumnIndex("USR_STATE_ID"));
        }
        dt.close();

        TextView labelCountry = (TextView) findViewById(R.id.labelCountry);
        labelCountry.setText(appHelpers.getSession("menu_label_12", this));
        labelCountry.setTypeface(talnonorFontBold);
        tbCountry = (Spinner) findViewById(R.id.tbCountry);
        // Each spinner list starts with a placeholder id "0" labelled with menu_label_107,
        // followed by the table rows ordered by name; country id 244 is left out of the country
        // list.
        countryResult = new JSONArray();
        org.json.JSONObject countryObj = new org.json.JSONObject();
        try {
            countryObj.put("country_id", "0");
            countryObj.put("country_name", appHelpers.getSession("menu_label_107", this));
            countryResult.put(countryObj);
            dt = db.dbGetRows("SELECT country_id ,country_name FROM Country where country_id<>244 order by country_name");
            dt.moveToFirst();
            // The do/while reads the first row without checking the count; an empty table makes
            // getString throw, which the catch logs, leaving only the placeholder.
            do {
                org.json.JSONObject countryObj1 = new org.json.JSONObject();
                countryObj1.put("country_id", dt.getString(dt.getColumnIndex("country_id")));
                countryObj1.put("country_name", dt.getString(dt.getColumnIndex("country_name")));
                countryResult.put(countryObj1);
            } while (dt.moveToNext());
            dt.close();

        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
        CustomSpinnerAdapter adapterCountry = new CustomSpinnerAdapter(this, countryResult, "country_id", "country_name");
        tbCountry.setAdapter(adapterCountry);
        tbCountry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                appHelpers.closeKeyboard(getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });
        tbCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Log.w("selected ID", view.getTag().toString());
                try {
                    // drop the placeholder entry once a real country is picked
                    if (!view.getTag().toString().equals("0")) {
                        // The placeholder is removed only the first time a real entry is picked;
                        // the adapter is rebuilt and the selection moved back by one so the same
                        // entry stays selected, e.g. picking index 3 leaves it at index 2.
                        if (countryResult.getJSONObject(0).getString("country_id").equals("0")) {
                            countryResult = appHelpers.RemoveJSONArray(countryResult, 0);
                            int pos = tbCountry.getSelectedItemPosition() - 1;
                            CustomSpinnerAdapter adapterCountry = new CustomSpinnerAdapter(Main.this, countryResult, "country_id", "country_name");
                            tbCountry.setAdapter(adapterCountry);
                            tbCountry.setSelection(pos);
                        }
                    }

                    LinearLayout layoutState = (LinearLayout) Main.this.findViewById(R.id.layoutState);
                    // Country id "1" is the only one that shows the state row.
                    if (view.getTag().toString().equals("1")) {
                        layoutState.setVisibility(View.VISIBLE);
                    } else {
                        layoutState.setVisibility(View.GONE);
                    }
                } catch (JSONException ex) {
                    Log.e("error", ex.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // cbPosition finds the row of the stored id; the selection can fire onItemSelected, which
        // removes the placeholder when a real country is stored.
        int spinnerPosition = appHelpers.cbPosition(countryResult, dbCountryID, "country_id");
        tbCountry.setSelection(spinnerPosition);

        TextView labelState = (TextView) findViewById(R.id.labelState);
        labelState.setText(appHelpers.getSession("menu_label_13", this));
        labelState.setTypeface(talnonorFontBold);
        tbState = (Spinner) findViewById(R.id.tbState);
        stateResult = new JSONArray();
        org.json.JSONObject StateObj = new org.json.JSONObject();
        try {
            StateObj.put("state_id", "0");
            StateObj.put("state_name", appHelpers.getSession("menu_label_107", this));
            stateResult.put(StateObj);
            dt = db.dbGetRows("SELECT state_id ,state_name FROM state order by state_name");
            dt.moveToFirst();
            do {
                org.json.JSONObject StateObj1 = new org.json.JSONObject();
                StateObj1.put("state_id", dt.getString(dt.getColumnIndex("state_id")));
                StateObj1.put("state_name", dt.getString(dt.getColumnIndex("state_name")));
                stateResult.put(StateObj1);
            } while (dt.moveToNext());
            dt.close();

        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
        CustomSpinnerAdapter adapterState = new CustomSpinnerAdapter(this, stateResult, "state_id", "state_name");
        tbState.setAdapter(adapterState);
        tbState.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                appHelpers.closeKeyboard(getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });
        tbState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Log.w("selected ID", view.getTag().toString());
                try {
                    if (!view.getTag().toString().equals("0")) {
                        // Same placeholder removal as the country spinner, for states.
                        if (stateResult.getJSONObject(0).getString("state_id").equals("0")) {
                            stateResult = appHelpers.RemoveJSONArray(stateResult, 0);
                            int pos = tbState.getSelectedItemPosition() - 1;
                            CustomSpinnerAdapter adapterState = new CustomSpinnerAdapter(Main.this, stateResult, "state_id", "state_name");
                            tbState.setAdapter(adapterState);
                            tbState.setSelection(pos);
                        }
                    }
                } catch (JSONException ex) {
                    Log.e("error", ex.getMessage());
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerPosition = appHelpers.cbPosition(stateResult, dbStateID, "state_id");
        tbState.setSelection(spinnerPosition);

        TextView labelLanguage = (TextView) findViewById(R.id.labelLanguage);
        labelLanguage.setText(appHelpers.getSession("menu_label_14", this));
        labelLanguage.setTypeface(talnonorFontBold);
        tbLanguage = (Spinner) findViewById(R.id.tbLanguage);
        languageResult = new JSONArray();
        org.json.JSONObject languageObj = new org.json.JSONObject();
        try {
            languageObj.put("LNG_ID", "0");
            languageObj.put("LNG_NAME", appHelpers.getSession("menu_label_107", this));
            languageResult.put(languageObj);

            dt = db.dbGetRows("SELECT LNG_ID ,LNG_NAME FROM tbl_languges order by LNG_NAME");
            dt.moveToFirst();
            do {
                org.json.JSONObject languageObj1 = new org.json.JSONObject();
                languageObj1.put("LNG_ID", dt.getString(dt.getColumnIndex("LNG_ID")));
                languageObj1.put("LNG_NAME", dt.getString(dt.getColumnIndex("LNG_NAME")));
                languageResult.put(languageObj1);
            } while (dt.moveToNext());
            dt.close();

        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
        CustomSpinnerAdapter adapterLanguage = new CustomSpinnerAdapter(this, languageResult, "LNG_ID", "LNG_NAME");
        tbLanguage.setAdapter(adapterLanguage);
        tbLanguage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                appHelpers.closeKeyboard(getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });
        tbLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (!view.getTag().toString().equals("0")) {
                        // Same placeholder removal as the country spinner, for languages.
                        if (languageResult.getJSONObject(0).getString("LNG_ID").equals("0")) {
                            languageResult = appHelpers.RemoveJSONArray(languageResult, 0);
                            int pos = tbLanguage.getSelectedItemPosition() - 1;
                            CustomSpinnerAdapter adapterState = new CustomSpinnerAdapter(Main.this, languageResult, "LNG_ID", "LNG_NAME");
                            tbLanguage.setAdapter(adapterState);
                            tbLanguage.setSelection(pos);
                        }
                    }
                } catch (JSONException ex) {
                    Log.e("error", ex.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerPosition = appHelpers.cbPosition(languageResult, dbLanguage, "LNG_ID");
        tbLanguage.setSelection(spinnerPosition);

        TextView labelDistanceType = (TextView) findViewById(R.id.labelDistanceType);
        labelDistanceType.setText(appHelpers.getSession("menu_label_178", this));
        labelDistanceType.setTypeface(talnonorFontBold);

        btnKM = (Button) findViewById(R.id.btnKM);
        btnKM.setText(appHelpers.getSession("menu_label_179", this));
        btnKM.setTypeface(talnonorFontBold);
        btnMiles = (Button) findViewById(R.id.btnMiles);
        btnMiles.setText(appHelpers.getSession("menu_label_180", this));
        btnMiles.setTypeface(talnonorFontBold);

        btnKM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setKM();
            }
        });

        btnMiles.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setMILES();
            }
        });

        // "0" highlights km and any other value miles.
        if (distance_type.equals("0")) {
            setKM();
        } else {
            setMILES();
        }

        distanceText = (TextView) findViewById(R.id.distanceText);
        distanceText.setText(Integer.toString(distance));
        distanceText.setTypeface(talnonorFont);

        final SeekBar bar = (SeekBar) findViewById(R.id.distanceBar);
        // The bar runs from 0 to 100 and onProgressChanged pushes 0 back up to 1, so the stored
        // radius is between 1 and 100.
        bar.setMax(100);
        bar.setProgress(distance);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int myProgres = progress;
                // Setting the progress inside the listener calls it again with 1, which passes the
                // check and shows 1.
                if (progress < 1) {
                    myProgres = 1;
                    bar.setProgress(myProgres);
                }
                distanceText.setText(Integer.toString(myProgres));
            }
        });

        TextView btn_endStep = (TextView) findViewById(R.id.btn_endStep);
        btn_endStep.setText(appHelpers.getSession("menu_label_177", this).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        btn_endStep.setTypeface(talnonorFont);
        btn_endStep.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Checks in order that a country is chosen, that a state is chosen when the
                    // country is "1", and that a language is chosen; the first failure shows its
                    // message and nothing is saved.
                    if (((org.json.JSONObject) tbCountry.getSelectedItem()).getString("country_id").equals("0")) {
                        appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_101", Main.this), "error");
                    } else if (((org.json.JSONObject) tbCountry.getSelectedItem()).getString("country_id").equals("1") && ((org.json.JSONObject) tbState.getSelectedItem()).getString("state_id").equals("0")) {
                        appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_18", Main.this), "error");

                    } else if (((org.json.JSONObject) tbLanguage.getSelectedItem()).getString("LNG_ID").equals("0")) {
                        appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_176", Main.this), "error");
                    } else {
                        showLoading();
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // The UPDATE carries the chosen country, state and language
                                    // ids, distance_type and the bar position.
                                    String updateSQL = String.format("update tbl_settings set USR_COUNTRY_ID='%s',USR_STATE_ID='%s',USR_DEFAULT_LNG='%s',USR_DISTANCE_TYPE='%s',USR_DISTANCE='%s'", ((org.json.JSONObject) tbCountry.getSelectedItem()).getString("country_id"), ((org.json.JSONObject) tbState.getSelectedItem()).getString("state_id"), ((org.json.JSONObject) tbLanguage.getSelectedItem()).getString("LNG_ID"), distance_type, bar.getProgress());

                                    db.dbExecuteSQL(updateSQL);
                                    // userData is refreshed from the new settings before the
                                    // language is applied.
                                    userData.fillUserData(Main.this);
                                    Cursor dt = db.dbGetRows(String.format("select LNG_PREFIX,LNG_DIRECT from tbl_languges where LNG_ID='%s'", ((org.json.JSONObject) tbLanguage.getSelectedItem()).getString("LNG_ID")));

                                    LangCode = dt.getString(dt.getColumnIndex("LNG_PREFIX"));
                                    appDir = dt.getString(dt.getColumnIndex("LNG_DIRECT"));
                                    dt.close();
                                    // The language prefix and text direction are read for the
                                    // chosen id and stored in the session; appDir is written twice
                                    // and the lowercase write is the one that stays.
                                    appHelpers.setLang(LangCode, Main.this);
                                    appHelpers.setSession("appDir", appDir, Main.this);

                                    appHelpers.setSession("country", ((org.json.JSONObject) tbCountry.getSelectedItem()).getString("country_id"), Main.this);
                                    appHelpers.setSession("state", ((org.json.JSONObject) tbState.getSelectedItem()).getString("state_id"), Main.this);
                                    appHelpers.setSession("lang", LangCode, Main.this);
                                    appHelpers.setSession("appDir", appDir.toLowerCase(), Main.this);


                                    // Message 12 returns result 6 and finishes; a nearme screen
                                    // restarts itself in onActivityResult on result 6.
                                    handler.sendEmptyMessage(12);

                                } catch (Exception e) {
                                    apiError = appHelpers.getSession("menu_label_85", Main.this);
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }).start();
                    }
                } catch (JSONException ex) {
                    hideLoading();
                    Log.e("error", ex.getMessage());
                }
            }
        });
    }

    /**
     * Highlights km, dims miles and sets distance_type to "0"; the choice is written only by the
     * save button.
     */
    private void setKM() {
        btnKM.setBackgroundResource(R.color.talnonorPink);
        btnKM.setTextColor(getResources().getColor(R.color.white));

        btnMiles.setBackgroundResource(R.color.white);
        btnMiles.setTextColor(getResources().getColor(R.color.talnonorPink));

        distance_type = "0";
    }

    /**
     * Highlights miles, dims km and sets distance_type to "1"; saved only by the save button.
     */
    private void setMILES() {
        btnKM.setBackgroundResource(R.color.white);
        btnKM.setTextColor(getResources().getColor(R.color.talnonorPink));

        btnMiles.setBackgroundResource(R.color.talnonorPink);
        btnMiles.setTextColor(getResources().getColor(R.color.white));
        distance_type = "1";
    }

    /**
     * Loads all categories on a worker thread into responseCategory and lists them through message
     * 8.
     */
    private void fillCategoryScreen() {
        setHeader(appHelpers.getSession("menu_label_141", this));
        showBackButton();
        new Thread(new Runnable() {
            public void run() {
                try {
                    responseCategory = appApi.get_category(Main.this);
                    handler.sendEmptyMessage(8);
                } catch (Exception e) {
                    apiError = appHelpers.getSession("menu_label_85", Main.this);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Wraps the category adapter in a swing-in animation adapter; the animator exists only after
     * setAbsListView, hence the null check, and the list is given the wrapper rather than the
     * inner adapter.
     */
    private void fillCategoryScreenDO() {

        ListView CategorylistView = (ListView) findViewById(R.id.category_list);
        ButtonCategoryAdapter categoryAdapter = new ButtonCategoryAdapter(this, responseCategory);
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(categoryAdapter);
        animationAdapter.setAbsListView(CategorylistView);

        if (animationAdapter.getViewAnimator() != null) {
            // Each item animates in over 80 ms.
            animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
        }
        CategorylistView.setAdapter(animationAdapter);

    }

    /**
     * Shows the header image for catid, c plus the id plus _back.png from the server with the
     * bundled asset as second source, and loads its subcategories into responseCategory for
     * message 9.
     */
    private void fillSubCategoryScreen() {

        setHeader(appHelpers.getSession("menu_label_181", this));
        showBackButton();

        TextView txtCategory = (TextView) findViewById(R.id.categoryName);
        txtCategory.setText(catName);
        txtCategory.setTypeface(talnonorFont);

        ImageView imgCategory = (ImageView) findViewById(R.id.categoryImage);

        String bgURL = String.format("%s/graphics/category_market/c%s_back.png", appHelpers.getSession("talnonorUrl", Main.this), catid);
        imgCategory.setTag(bgURL);
        try {
            imageLoader.DisplayAssetImage(bgURL, String.format("%sc%s_back.png", ASSET_GRAPHICS_PATH, catid), Main.this, imgCategory, 320, 195);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    responseCategory = appApi.get_sub_category(catid, Main.this);
                    handler.sendEmptyMessage(9);
                } catch (Exception e) {
                    apiError = appHelpers.getSession("menu_label_85", Main.this);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }


    private void fillSubCategoryScreenDO() {

        ListView CategorylistView = (ListView) findViewById(R.id.category_list);
        ButtonSubCatAdapter subCategoryAdapter = new ButtonSubCatAdapter(this, responseCategory);
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(subCategoryAdapter);
        animationAdapter.setAbsListView(CategorylistView);

        if (animationAdapter.getViewAnimator() != null) {

            animationAdapter.getViewAnimator().setAnimationDurationMillis(80);

        }

        CategorylistView.setAdapter(animationAdapter);

    }


    /**
     * Loads the businesses of subcatid into responseCategory on a worker thread and lists them
     * through message 10.
     */
    private void fillBizListScreen() {
        setHeader(subcatName);
        showBackButton();
        new Thread(new Runnable() {
            public void run() {
                try {
                    responseCategory = appApi.get_biz_list(subcatid, Main.this);
                    handler.sendEmptyMessage(10);
                } catch (Exception e) {
                    apiError = appHelpers.getSession("menu_label_85", Main.this);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }


    /**
     * Same animated list set-up as the category screen, with GridAdapter rows.
     */
    private void fillBizListScreenDO() {

        ListView bizlistView = (ListView) findViewById(R.id.category_list);
        GridAdapter bizlistAdapter = new GridAdapter(this, responseCategory);
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(bizlistAdapter);
        animationAdapter.setAbsListView(bizlistView);

        if (animationAdapter.getViewAnimator() != null) {

            animationAdapter.getViewAnimator().setAnimationDurationMillis(80);

        }

        bizlistView.setAdapter(animationAdapter);

    }

    /**
     * Runs the search for searchStringParam on a worker thread; message 13 shows the results.
     */
    private void fillSearchScreen() {
        setHeader(searchStringParam);
        showBackButton();
        new Thread(new Runnable() {
            public void run() {
                try {
                    responseCategory = appApi.search(searchStringParam, Main.this);
                    handler.sendEmptyMessage(13);
                } catch (Exception e) {
                    apiError = appHelpers.getSession("menu_label_85", Main.this);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }


    /**
     * A first biz_id of "error" means no matches: the no-records text is shown and the list is
     * left empty.
     */
    private void fillSearchScreenDO() {
        if (responseCategory.get(0).get("biz_id").equals("error")) {
            TextView noRecords = (TextView) findViewById(R.id.noRecords);
            noRecords.setText(appHelpers.getSession("menu_label_49", this));
            noRecords.setTypeface(talnonorFont);
            noRecords.setVisibility(View.VISIBLE);
        } else {

            ListView bizlistView = (ListView) findViewById(R.id.category_list);
            GridAdapter bizlistAdapter = new GridAdapter(this, responseCategory);
            SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(bizlistAdapter);
            animationAdapter.setAbsListView(bizlistView);

            if (animationAdapter.getViewAnimator() != null) {

                animationAdapter.getViewAnimator().setAnimationDurationMillis(80);

            }

            bizlistView.setAdapter(animationAdapter);
        }

    }

    /**
     * Favorites come only from the local database, so this screen is built at once without a
     * worker thread and also works offline.
     */
    private void fillFavoritesScreen() {
        setHeader(appHelpers.getSession("menu_label_142", this));
        showBackButton();

        responseCategory = new ArrayList<HashMap<String, String>>();
        filFavoritesData();
        ListView bizlistView = (ListView) findViewById(R.id.favorites_list);
        // The adapter is kept in a field so message 11 can refresh it after a removal.
        bizlistAdapter = new FavoGridAdapter(this, responseCategory);
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(bizlistAdapter);
        animationAdapter.setAbsListView(bizlistView);

        if (animationAdapter.getViewAnimator() != null) {
            animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
        }

        bizlistView.setAdapter(animationAdapter);

        hideLoading();
    }

    /**
     * Rebuilds responseCategory in place from tbl_favorites, so the adapter already holding this
     * list sees the change after notifyDataSetChanged. For each business it adds the category name
     * in the session language and the first module's name and view type from the module tables.
     */
    private void filFavoritesData() {
        responseCategory.clear();

        Cursor dt = db.dbGetRows("SELECT * FROM tbl_favorites");

        if (dt.getCount() > 0) {
            dt.moveToFirst();

            HashMap<String, String> oneBiz;
            Cursor dtModules;

            do {
                oneBiz = new HashMap<String, String>();
                oneBiz.put("biz_id", dt.getString(dt.getColumnIndex("biz_id")));
                oneBiz.put("biz_short_name", dt.getString(dt.getColumnIndex("biz_short_name")));
                oneBiz.put("biz_icon", dt.getString(dt.getColumnIndex("biz_icon")));
                oneBiz.put("biz_first_id", dt.getString(dt.getColumnIndex("biz_first_id")));
                oneBiz.put("biz_num_mod", dt.getString(dt.getColumnIndex("biz_num_mod")));
                oneBiz.put("biz_layout", dt.getString(dt.getColumnIndex("biz_layout")));

                // The category name column is cat_name_ plus the session language.
                String catName = db.dbGetString(String.format("select cat_name_%s from tbl_category where cat_id=%s", appHelpers.getSession("lang", this), dt.getString(dt.getColumnIndex("biz_category_id"))));
                oneBiz.put("biz_category_name", catName);

                dtModules = db.dbGetRows(String.format("SELECT * FROM tbl_biz_module where bm_biz_id=%s and bm_biz_mod_mod_id=%s", dt.getString(dt.getColumnIndex("biz_id")), dt.getString(dt.getColumnIndex("biz_first_id"))));
                if (dtModules.getCount() > 0) {
                    dtModules.moveToFirst();
                    oneBiz.put("biz_mod_mod_name", dtModules.getString(dtModules.getColumnIndex("bm_biz_mod_mod_name")));
                } else {
                    oneBiz.put("biz_mod_mod_name", "");
                }
                dtModules.close();

                // View type comes from the first-level structure row of the first module; without
                // such a row, a first module id of "0" uses the business's main menu view type and
                // any other id gets an empty type.
                dtModules = db.dbGetRows(String.format("SELECT * FROM tbl_mod_struct where ms_biz_id=%s and ms_mod_id=%s and ms_level_no=1", dt.getString(dt.getColumnIndex("biz_id")), dt.getString(dt.getColumnIndex("biz_first_id"))));


                if (dtModules.getCount() > 0) {
                    dtModules.moveToFirst();
                    oneBiz.put("ms_view_type", dtModules.getString(dtModules.getColumnIndex("ms_view_type")));
                } else {
                    if (dt.getString(dt.getColumnIndex("biz_first_id")).equals("0")) {
                        oneBiz.put("ms_view_type", dt.getString(dt.getColumnIndex("biz_mainmenu_view_type")));
                    } else {
                        oneBiz.put("ms_view_type", "");
                    }
                }
                dtModules.close();


                responseCategory.add(oneBiz);

            } while (dt.moveToNext());
        }
        dt.close();

    }

    /**
     * Removes a favorite after confirmation: the button tag is the business id, the local favorite
     * is deleted first and the server is told afterwards; message 11 finishes the removal on the
     * main thread.
     */
    public void btnRemove_click(View v) {
        if (!appHelpers.isOnline(this)) {
            appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_15", this), "error");
        } else {
            final String bizID = v.getTag().toString();
            LayoutInflater factory = getLayoutInflater();
            final View formView = factory.inflate(R.layout.custom_alert, null);
            alert_d = new AlertDialog.Builder(Main.this).setPositiveButton(appHelpers.getSession("menu_label_40", this), null).setNegativeButton(appHelpers.getSession("menu_label_41", this), null).create();
            alert_d.setView(formView, 0, 0, 0, 0);
            alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            alert_d.show();
            alert_d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            TextView tbAboutBig = (TextView) formView.findViewById(R.id.text);
            tbAboutBig.setText(appHelpers.getSession("menu_label_42", this));
            alert_d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showLoading();
                    alert_d.dismiss();
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                String resf = "";
                                bi = new BizInfo(bizID, Main.this);
                                // fillDataDB loads the business from the database, so
                                // deleteFavorite and message 11 find its name and id in
                                // BizProperty.
                                bi.fillDataDB(bizID, Main.this);
                                bi.deleteFavorite(Main.this);
                                try {

                                    resf = appApi.unset_favorites(bizID, Main.this);

                                } catch (JSONException e) {
                                    resf = e.getMessage();
                                }

                                if (resf.equals("ok")) {

                                    handler.sendEmptyMessage(11);
                                } else {
                                    apiError = resf;
                                    handler.sendEmptyMessage(0);
                                }
                            } catch (Exception e) {
                                // On any failure BizProperty is marked as not fully loaded and the
                                // menu_label_85 text is shown.
                                BizInfo.BizProperty.set_dataFull(false);
                                apiError = appHelpers.getSession("menu_label_85", Main.this);
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }).start();
                }
            });
            alert_d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alert_d.dismiss();
                }
            });
        }
    }

    /**
     * On create_app_5 result 5 is returned and the activity finishes before the normal back
     * handling; the create_app screens below it pass result 5 on in onActivityResult.
     */
    @Override
    public void onBackPressed() {
        if (workingOnScreen.equals("create_app_5")) {
            setResult(5, null);
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Business info plays the reverse of the transition used when it opened in onCreate.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (workingOnScreen.equals("bizinfo")) {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }

        if (workingOnScreen.equals("create_app_3")) {
        }
    }


    /**
     * Reacts per screen when a child activity returns: business info refreshes its favorite
     * buttons, the create_app screens pass result 5 up, nearme restarts on result 6, and request
     * 101 reapplies the session language.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (workingOnScreen.equals("bizinfo")) {
            // in_favorites is read again because the child may have added or removed this business
            // as a favorite.
            if (BizInfo.BizProperty.get_in_favorites().equals("0")) {
                TextView bizinfoInstall = (TextView) findViewById(R.id.bizinfoInstall);
                if (bizinfoInstall != null)
                    bizinfoInstall.setVisibility(View.VISIBLE);
                TextView bizinfoPreview = (TextView) findViewById(R.id.bizinfoPreview);
                if (bizinfoPreview != null)
                    bizinfoPreview.setText(appHelpers.getSession("menu_label_134", this));
            } else {
                TextView bizinfoInstall = (TextView) findViewById(R.id.bizinfoInstall);
                if (bizinfoInstall != null)
                    bizinfoInstall.setVisibility(View.GONE);
                TextView bizinfoPreview = (TextView) findViewById(R.id.bizinfoPreview);
                if (bizinfoPreview != null)
                    bizinfoPreview.setText(appHelpers.getSession("menu_label_137", this));
            }

        }


        if (workingOnScreen.equals("create_app_2")) {
            switch (resultCode) {
                case 5:
                    setResult(5, null);
                    finish();
            }
        }


        if (workingOnScreen.equals("create_app_3")) {
            // Results are forwarded to SimpleFacebook first; it is fetched in onResume on this
            // screen.
            mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
            switch (resultCode) {
                case 5:
                    setResult(5, null);
                    finish();
            }

        }


        if (workingOnScreen.equals("create_app_4")) {
            switch (requestCode) {
                case 3:
                    // Requests 3 and 4 both hand the request code, result and data to setAppImage.
                    setAppImage(requestCode, resultCode, data);
                    break;
                case 4:
                    setAppImage(requestCode, resultCode, data);
                    break;
            }
            switch (resultCode) {
                case 5:
                    setResult(5, null);
                    finish();
                    break;
            }
        }


        if (workingOnScreen.equals("nearme")) {
            //restart
            switch (resultCode) {
                case 6:
                    // Restarts with the same intent, so the screen reloads under the saved
                    // settings.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                    break;
            }
        }

        //reload wrong translation
        if (requestCode == 101) {
            // When the session language differs from lastBizLang, setLang is rerun with the
            // session language on a worker thread.
            if (!appHelpers.getSession("lang", this).equals(appHelpers.getSession("lastBizLang", this))) {
                new Thread(new Runnable() {
                    public void run() {
                        String LangCode = appHelpers.getSession("lang", Main.this);
                        appHelpers.setLang(LangCode, Main.this);
                    }
                }).start();
            }
        }

    }

    /**
     * Stops the auto-swipe timer so it no longer posts page changes after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }

        if (workingOnScreen.equals("create_app_3")) {
        }
    }


    /**
     * On create_app_3 the SimpleFacebook instance is fetched for this activity each time it
     * resumes.
     */
    @Override
    protected void onResume() {


        super.onResume();
        if (workingOnScreen.equals("create_app_3"))

        {
            //Facebook
            mSimpleFacebook = SimpleFacebook.getInstance(this);

        }
    }


    @Override
    protected void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);
        if (workingOnScreen.equals("create_app_3")) {
        }
    }


    /**
     * On feed_info the list's view bounds are set once the window has focus, after the header
     * views are laid out.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);


        if (workingOnScreen.equals("feed_info") && hasFocus) {
            mListView.setViewsBounds(2);
        }
    }

    /**
     * Formats a value for direct use in SQL: null becomes the bare word null and anything else a
     * single-quoted literal with inner quotes doubled by DatabaseUtils, e.g. O'Neil becomes
     * 'O''Neil'. It fills the unquoted price, vat and item_id slots of the coupon INSERT.
     */
    private static String sqlLiteral(String value) {
        return value == null ? "null" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Runs the main-thread part of each worker's result, chosen by message number. It is static
     * and reaches the activity through a WeakReference, so a queued message does not keep a
     * finished activity in memory, and a message that arrives after the activity is collected is
     * dropped.
     */
    private static class mainHandler extends Handler {

        private final WeakReference<Main> myClassWeakReference;

        public mainHandler(Main myClassInstance) {
            myClassWeakReference = new WeakReference<Main>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Main myClass = myClassWeakReference.get();

            if (myClass != null) {
                try {
                    // Any open progress dialog is closed first, whatever the message.
                    if (myClass.pd != null) {
                        if (myClass.pd.isShowing()) {
                            myClass.pd.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // 0: failure; apiError holds the text set by the failing thread.
                if (msg.what == 0) {
                    myClass.hideLoading();
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                }

                // 1: the full featured screen after fillData("0"): pager, the three lists, no back
                // label, and the redirect check.
                if (msg.what == 1) {
                    myClass.fillCategory();

                    // Existing adapters are notified before the fill methods replace them with new
                    // ones.
                    if (myClass.favAdapter != null) {
                        myClass.favAdapter.notifyDataSetChanged();
                    }
                    if (myClass.newestAdapter != null) {
                        myClass.newestAdapter.notifyDataSetChanged();
                    }
                    if (myClass.topAdapter != null) {
                        myClass.topAdapter.notifyDataSetChanged();
                    }

                    myClass.fillTalnonorFav();
                    myClass.fillTalnonorNewest();
                    myClass.fillTalnonorTop();

                    myClass.hideLoading();

                    TextView allButton = (TextView) myClass.findViewById(R.id.backLabel);
                    allButton.setVisibility(View.GONE);

                    //check redirect
                    myClass.checkRedirect();
                }
                // 2: one category picked in the pager; the lists are rebuilt and the back label
                // becomes an all button that hides itself and reloads everything with "0".
                if (msg.what == 2) {
                    //update biz content
                    if (myClass.favAdapter != null) {
                        myClass.favAdapter.notifyDataSetChanged();
                    }
                    if (myClass.newestAdapter != null) {
                        myClass.newestAdapter.notifyDataSetChanged();
                    }
                    if (myClass.topAdapter != null) {
                        myClass.topAdapter.notifyDataSetChanged();
                    }


                    myClass.fillTalnonorFav();
                    myClass.fillTalnonorNewest();
                    myClass.fillTalnonorTop();

                    final TextView allButton = (TextView) myClass.findViewById(R.id.backLabel);
                    allButton.setText(appHelpers.getSession("menu_label_140", myClass));
                    allButton.setTypeface(myClass.talnonorFont);
                    allButton.setVisibility(View.VISIBLE);

                    allButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            allButton.setVisibility(View.GONE);
                            myClass.showLoading();

                            myClass.fillData("0");

                        }
                    });


                    myClass.hideLoading();
                }


                // 3: closes alert_d.
                if (msg.what == 3) {
                    myClass.alert_d.dismiss();
                }

                // 4: theme data loaded; only the loading view is hidden.
                if (msg.what == 4) {
                    myClass.hideLoading();
                }


                if (msg.what == 5) {

                }

                if (msg.what == 6) {

                }

                // 7 to 10 and 13 each run the DO method of the screen whose fetch finished and
                // hide the loading view.
                if (msg.what == 7) {

                    myClass.fillAboutUsDo();
                    myClass.hideLoading();
                }

                if (msg.what == 8) {

                    myClass.fillCategoryScreenDO();
                    myClass.hideLoading();
                }

                if (msg.what == 9) {

                    myClass.fillSubCategoryScreenDO();
                    myClass.hideLoading();
                }

                if (msg.what == 10) {

                    myClass.fillBizListScreenDO();
                    myClass.hideLoading();
                }

                // 11: favorite removed; its home screen shortcut is deleted using the name and id
                // in BizProperty, and the favorites list is rebuilt and refreshed.
                if (msg.what == 11) {
                    myClass.hideLoading();
                    appShortcuts appsh = new appShortcuts(myClass);
                    appsh.deleteShortcut(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_45", myClass), "ok", 0, true);
                    BizInfo.BizProperty.set_dataFull(false);

                    myClass.filFavoritesData();
                    myClass.bizlistAdapter.notifyDataSetChanged();
                }

                // 12: settings saved; result 6 tells a nearme caller to restart.
                if (msg.what == 12) {
                    myClass.setResult(6, null);
                    myClass.finish();
                }
                if (msg.what == 13) {
                    myClass.fillSearchScreenDO();
                    myClass.hideLoading();
                }

                // 14: first coupon page ready; the error sentinel shows the menu_label_111 message
                // instead of binding the grid.
                if (msg.what == 14) {
                    myClass.setDefaultState();
                    if (myClass.responseCoupons.get(0).getRecordId().equals("error")) {
                        myClass.apiError = appHelpers.getSession("menu_label_111", myClass);
                        appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    } else {
                        myClass.fillCuponsDO();
                    }
                    myClass.hideLoading();
                }

                // 15: claim succeeded. With no local row for this barcode the coupon is inserted
                // with its claim count raised by one; otherwise the local row is deleted and, in
                // the local view, the coupon is dropped from the grid. Every text field has the
                // server's backslash escapes undone and single quotes doubled for SQL.
                if (msg.what == 15) {

                    //check if redeem
                    String exist = myClass.db.dbGetString(String.format("select count(redeem_code) from  tbl_coupons where redeem_code = '%s'", (myClass.responseCoupons.get(myClass.position).getBarcode() != null ? myClass.responseCoupons.get(myClass.position).getBarcode() : "-1").replace("'", "''")));
                    String SQL = "";
                    String claimMesage = "";
                    if (exist.equals("0")) {
                        // The claim count has to be a whole number; e.g. "4" is stored as 5.
                        int claimed = Integer.parseInt(myClass.responseCoupons.get(myClass.position).getNumberOfClaims());
                        claimed = claimed + 1;

                        SQL = String.format("INSERT INTO tbl_coupons " +
                                        "(cou_id,cou_biz_id,cou_type,cou_laimed,cou_header,cou_image,cou_description,cou_timeLeft,cou_hours,cou_disclaimer,cou_fulldescription,cou_terms,cou_enddate,cou_bizIcon,cou_cat_name,price,vat,item_id,redeem_code) " +
                                        "VALUES ( '%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',%s,%s,%s,'%s')",
                                myClass.responseCoupons.get(myClass.position).getRecordId().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getBizId().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getType().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                claimed,
                                myClass.responseCoupons.get(myClass.position).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getCouponImageName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getShortDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getTimeLeft().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getHours().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getDisclaimer().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getFulldescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getTermsLink().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getDate().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getIconImageName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getCategoryName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),

                                sqlLiteral(myClass.responseCoupons.get(myClass.position).getPrice()),
                                sqlLiteral(myClass.responseCoupons.get(myClass.position).getVat()),
                                sqlLiteral(myClass.responseCoupons.get(myClass.position).getItem_id()),
                                myClass.redeemCode.replace("'", "''"));

                        claimMesage = appHelpers.getSession("menu_label_228", myClass);
                    } else {
                        // The delete matches the stored barcode.
                        SQL = String.format("delete from tbl_coupons where redeem_code = '%s'", myClass.responseCoupons.get(myClass.position).getBarcode().trim().replace("'", "''"));
                        // Only the local view lists saved rows, so only there is the coupon
                        // removed from the grid.
                        if (myClass.workingOnLocal == 1) {
                            //remove item
                            myClass.responseCoupons.remove(myClass.position);
                            myClass.adapterCoupons.notifyDataSetChanged();
                        }
                        claimMesage = appHelpers.getSession("menu_label_198", myClass);
                    }
                    myClass.db.dbExecuteSQL(SQL);
                    myClass.alert.dismiss();
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), claimMesage, "error");
                }
                // 16: categories ready, so the near me row and map are built.
                if (msg.what == 16) {
                    myClass.fillNearMeDO();
                }

                // 17: near me markers ready.
                if (msg.what == 17) {
                    myClass.nearmeGetMarkersDO();
                    myClass.hideLoading();
                }
                // 18: first feed page ready.
                if (msg.what == 18) {
                    myClass.fillFeedDO();
                    myClass.hideLoading();
                }
                // 19: another feed page ready to append.
                if (msg.what == 19) {
                    myClass.addNewFeeds();
                }
                if (msg.what == 20) {

                }
                // 21: another coupon page ready to append.
                if (msg.what == 21) {
                    myClass.fillCuponsItems();
                }
                // 22: no more feed items; the progress bar is hidden.
                if (msg.what == 22) {
                    myClass.load_more_progressBar.setVisibility(View.GONE);
                }

            }
            super.handleMessage(msg);
        }

    }

    /**
     * Handles the location request from fillNearMe: when the first permission is granted the
     * user's location is refreshed and fillNearMe runs again, checking both permissions anew;
     * otherwise only the loading view is hidden.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_ACCESS_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    userData.fillLocation(this);
                    fillNearMe();


                } else {

                    hideLoading();
                }

            }
        }
    }

    /**
     * Called once the map requested through getMapAsync is ready; keeps it for the markers and
     * makes a tap on the map hide the business card.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mapView = googleMap;
        mapView.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
                findViewById(R.id.bizinfoScroll).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Pager adapter for the looping category carousel built in fillCategory: one page per element
     * of categoryList, and tapping a page reloads the featured lists for that category. Its
     * constructor installs the page listener that pauses auto-swipe while dragging and jumps from
     * the end copies to the real pages.
     */
    public class ViewPagerAdapter extends PagerAdapter {


        ImageView imgCategory;
        LayoutInflater inflater;

        Context context;
        JSONArray categoryList = new JSONArray();

        public ViewPagerAdapter(Context pcontext, JSONArray pCategoryList, ViewPager pager) {
            context = pcontext;
            categoryList = pCategoryList;

            // The listener is set from the adapter because it needs getCount to find the end copy.
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {


                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        pagerpouse = true;
                    }
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        pagerpouse = false;
                        // jump from the duplicated edge pages to the real ones
                        int pageCount = getCount();
                        int currentItem = pager.getCurrentItem();
                        // With the six pages D A B C D A, stopping on page 0 jumps to page 4, the
                        // real D, and stopping on page 5 jumps to page 1, the real A; the jump is
                        // made without animation.
                        if (currentItem == 0) {
                            pager.setCurrentItem(pageCount - 2, false);
                        } else if (currentItem == pageCount - 1) {
                            pager.setCurrentItem(1, false);
                        }
                    }
                }
            });

        }


        @Override
        public int getCount() {
            return categoryList.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {


            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.featuread_category_item, container, false);


            final TextView txtCategory = (TextView) itemView.findViewById(R.id.categoryName);
            try {

                // The page tag holds cat_id for the click handler.
                itemView.setTag(categoryList.getJSONObject(position).getString("cat_id"));


                // The timer continues from the last page built; the pager also builds pages beside
                // the visible one, so this is not always the visible index.
                currentPage = position;
                txtCategory.setText(categoryList.getJSONObject(position).getString("cat_name"));
                txtCategory.setTypeface(talnonorFont);

                imgCategory = (ImageView) itemView.findViewById(R.id.categoryImage);
                String bgImageName = categoryList.getJSONObject(position).getString("cat_background");
                String bgURL = String.format("%s/graphics/category_market/%s", appHelpers.getSession("talnonorUrl", Main.this), bgImageName);
                imgCategory.setTag(bgURL);
                try {
                    // The background comes from the server folder, with the bundled asset path as
                    // the second source.
                    imageLoader.DisplayAssetImage(bgURL, String.format("%s%s", ASSET_GRAPHICS_PATH, bgImageName), Main.this, imgCategory, 320, 195);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            container.addView(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view_) {
                    // A tap cancels auto-swipe and reloads the lists for that category through
                    // fillData, which sends message 2; the timer runs again only after the all
                    // button reloads everything and fillCategory starts a new one.
                    swipeTimer.cancel();
                    showLoading();
                    String catID = view_.getTag().toString();
                    fillData(catID);


                }
            });
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root view of the page layout to be a RelativeLayout.
            container.removeView((RelativeLayout) object);

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

    }
}
