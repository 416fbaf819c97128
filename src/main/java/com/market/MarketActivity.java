/*
 * Serves as an abstract base activity for the market screens: when a subclass calls setContentView
 * it loads the shared typefaces, labels the bottom bar from session strings, shows a loading
 * overlay, records the container height and attaches a hidden slide-up menu panel. The bottom-bar
 * handlers and most menu entries open Main with a "layout" extra naming the target screen, and
 * skip it when workingOnScreen already names that screen. Installing a business runs a worker
 * thread that saves the favorite and calls the favorites API, then reports through globalHandler:
 * code 3 means success, and code 0 means an error whose text is in apiError. Closing the menu
 * removes its rows one at a time, and menuClickDo acts on the tapped row only after the panel has
 * slid away.
 */
package com.market;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.biz.dataManagement.BizInfo;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.appShortcuts;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

import user.userData;

public abstract class MarketActivity extends FragmentActivity {

    /**
     * Assigned by btn_TapMe_Click and used by its worker thread to save the favorite.
     */
    public BizInfo bi;
    public String biz_id;
    /**
     * Error text written by the install worker just before it sends message 0; the handler shows
     * it as an error message.
     */
    public String apiError;
    public Typeface talnonorFont;
    public Typeface talnonorFontBold;
    public myImageLoader imageLoader;
    /**
     * Name of the layout this screen shows; navigation handlers compare against it to avoid
     * reopening the same screen, and btn_reload_Click passes it back to Main.
     */
    public String workingOnScreen = "";
    /**
     * Set to true before leaving for another activity (back key, preview, image pick); this class
     * only writes it.
     */
    public boolean activitySwitchFlag = false;
    public String fromMenu = null;
    public String biz_num_mod = "";
    /**
     * True from the moment the menu button is tapped until the menu panel finishes sliding down.
     */
    public boolean pagerpouse = false;
    /**
     * ImageView that the last btn_imgBox_Click came from; setAppImage loads the picked image into
     * it.
     */
    public ImageView globalCustomerImage = null;
    public Bitmap cutomersBitmap = null;
    /**
     * Camera output location that setAppImage reads for a PICK_Camera_IMAGE result; this class
     * does not assign it.
     */
    public Uri imageUri;
    /**
     * Both are looked up by showLoading, so hideLoading depends on showLoading having run first.
     */
    public LinearLayout loadingOverLayout;
    public ProgressBar mainProgressBarLoading;
    public String themeID = "";
    public String facebook_id = "";
    public String facebook_email = "";
    public String fbAcessToken = "";
    /**
     * While true, onBackPressed ignores the back key; the install worker resets it on each of its
     * exit paths.
     */
    public boolean installing = false;

    /**
     * PICK_IMAGE and PICK_Camera_IMAGE are the request codes setAppImage distinguishes.
     */
    public static final int PICK_IMAGE = 3;
    public static final int PICK_Camera_IMAGE = 4;
    public static final int END_CREATE_APP = 5;
    public static final int SAVE_SETTINGS = 6;

    // Global variables to slide menu
    private ListView MenulistView;
    private ArrayAdapter<String> adapter;
    private ArrayList<String> menuValues;
    /**
     * Row tapped in the slide menu, or -1 when the menu closes without a choice; menuClickDo reads
     * it after the close animation ends.
     */
    private int menuClickPosition;
    /**
     * Menu panel inflated into the root view by setContentView and kept INVISIBLE while closed.
     */
    private ViewGroup hiddenPanel;
    private RelativeLayout mainLayout;
    private boolean isPanelShown = false;
    /**
     * Height of container_main, captured once after the first layout pass and 0 until then; used
     * as the panel's bottom edge.
     */
    private int screenHeight = 0;
    /**
     * Index of the row removeOneItem is removing; it counts down from the last row to 0.
     */
    private int position = -1;

    //Global variables for theme zoom in out
    public boolean selecThemeIsOpen = false;
    /**
     * The zoom fields are read by closeAnim to animate an enlarged image back to its thumbnail;
     * nothing in this class assigns them, so they must be set before closeAnim runs.
     */
    private ImageView expandedImageView;
    private Rect startBounds;
    private Rect finalBounds;
    private float startScaleFinalX;
    private float startScaleFinalY;
    private Animation mCurrentAnimator;
    private int mShortAnimationDuration;
    private ViewFlipper vf;
    /**
     * Install progress dialog, created on the UI thread by btn_TapMe_Click and dismissed by the
     * worker or by the handler.
     */
    public ProgressDialog pd;
    private boolean pagesLoaded = false;

    /**
     * Handles, on the main looper, the messages the install worker posts; it holds the activity
     * only weakly, so a message arriving after the activity has been collected is dropped.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<MarketActivity> myClassWeakReference;

        public mainHandler(MarketActivity myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            MarketActivity myClass = myClassWeakReference.get();
            if (myClass != null) {
                try {
                    // The overlay is hidden first; a failure here, for example if showLoading
                    // never ran, is only printed so the dialog below still gets dismissed.
                    myClass.hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (myClass.pd != null && myClass.pd.isShowing()) {
                    myClass.pd.dismiss();
                }

                // Code 0: show apiError as an error message.
                if (msg.what == 0) {
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                }
                // Code 3: the install succeeded, so a shortcut is saved from the shared business
                // data, a confirmation appears, the install label is removed from layout and the
                // preview label gets new text.
                if (msg.what == 3) {
                    appShortcuts appsh = new appShortcuts(myClass);
                    appsh.saveShortcut(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_44", myClass.getApplicationContext()), "ok", 0, true);
                    ((TextView) myClass.findViewById(R.id.bizinfoInstall)).setVisibility(View.GONE);
                    TextView bizinfoPreview = ((TextView) myClass.findViewById(R.id.bizinfoPreview));
                    bizinfoPreview.setText(appHelpers.getSession("menu_label_137", myClass));
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Created together with the activity, so it is bound to the main thread's looper; the install
     * worker posts to it.
     */
    private final mainHandler globalHandler = new mainHandler(this);

    /**
     * Subclasses call this as usual; after inflating, it sets up labels, the loading overlay, the
     * height listener and the menu panel, so each layout passed in must contain the ids looked up
     * here (textfeatured, textfeed, textnear_me, textcoupons, textmenu, textAboutUsHeader,
     * loadingOverLayout, container_main, root) or a NullPointerException follows.
     */
    @Override
    public void setContentView(int pLayoutResID) {
        // The fullscreen flag is cleared unless the session value isAppetize is "1".
        if (!appHelpers.getSession("isAppetize", this).equals("1"))
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Both typefaces are loaded before inflation, so offlineScreen and setHeader find them set
        // afterwards.
        this.talnonorFont = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctregular.ttf");
        this.talnonorFontBold = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctbold.ttf");
        super.setContentView(pLayoutResID);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctregular.ttf");
        // Each bottom-bar label takes its text from a session string, its color from its own
        // resource and the regular typeface.
        TextView langLabel = (TextView) findViewById(R.id.textfeatured);
        langLabel.setText(appHelpers.getSession("menu_label_124", this));
        langLabel.setTextColor(getResources().getColor(R.color.textFeeatured));
        langLabel.setTypeface(font);

        langLabel = (TextView) findViewById(R.id.textfeed);
        langLabel.setText(appHelpers.getSession("menu_label_125", this));
        langLabel.setTextColor(getResources().getColor(R.color.textFeed));
        langLabel.setTypeface(font);

        langLabel = (TextView) findViewById(R.id.textnear_me);
        langLabel.setText(appHelpers.getSession("menu_label_126", this));
        langLabel.setTextColor(getResources().getColor(R.color.textNearMe));
        langLabel.setTypeface(font);

        langLabel = (TextView) findViewById(R.id.textcoupons);
        langLabel.setText(appHelpers.getSession("menu_label_127", this));
        langLabel.setTextColor(getResources().getColor(R.color.textCoupons));
        langLabel.setTypeface(font);

        langLabel = (TextView) findViewById(R.id.textmenu);
        langLabel.setText(appHelpers.getSession("menu_label_128", this));
        langLabel.setTextColor(getResources().getColor(R.color.textMenu));
        langLabel.setTypeface(font);

        langLabel = (TextView) findViewById(R.id.textAboutUsHeader);
        langLabel.setTypeface(font);

        //Show Loading....
        showLoading();

        // Take screen parameters
        mainLayout = (RelativeLayout) findViewById(R.id.container_main);
        // The height is known only after layout, so a one-shot listener reads it and then removes
        // itself.
        ViewTreeObserver vto = mainLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                screenHeight = mainLayout.getHeight();
                mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Menu
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        // Inflated without attaching and then added by hand as the last child of root, so it sits
        // above the other children; it starts INVISIBLE until the menu opens.
        hiddenPanel = (ViewGroup) getLayoutInflater().inflate(R.layout.pack_menu, root, false);
        hiddenPanel.setVisibility(View.INVISIBLE);
        MenulistView = (ListView) hiddenPanel.findViewById(R.id.pack_menu_list);
        root.addView(hiddenPanel);

    }

    /**
     * Stops the spinner and removes the overlay from layout.
     */
    public void hideLoading() {

    	mainProgressBarLoading.clearAnimation();
        loadingOverLayout.setVisibility(View.GONE);
    }

    /**
     * Looks the overlay views up again on every call, then starts the spinner and shows the
     * overlay.
     */
    public void showLoading() {

        loadingOverLayout = (LinearLayout) findViewById(R.id.loadingOverLayout);
        mainProgressBarLoading = (ProgressBar)  findViewById(R.id.mainProgressBarLoading);

    	// Pivot type 1 is RELATIVE_TO_SELF at 0.5, so the bar turns about its center; 1440 degrees
    	// over 4000 ms is four full turns, one per second.
    	RotateAnimation anim = new RotateAnimation(0f, 1440f, 1, (float)0.5, 1, (float)0.5);
    	anim.setDuration(4000);
    	anim.setRepeatMode(Animation.INFINITE);
    	// The rotation repeats until hideLoading clears it.
    	anim.setRepeatCount(Animation.INFINITE);
    	anim.setFillEnabled(true);
    	anim.setFillAfter(true);

    	mainProgressBarLoading.startAnimation(anim);
    	loadingOverLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a detached offline view with localized message and reload texts in the regular
     * typeface; the caller must attach it, and setContentView must have run so the typeface is
     * set.
     */
    public View offlineScreen() {
        View child1 = getLayoutInflater().inflate(R.layout.offline, null);
        TextView off_mess = (TextView) child1.findViewById(R.id.offline_message);
        off_mess.setText(appHelpers.getSession("menu_label_15", this));
        off_mess.setTypeface(talnonorFont);
        TextView off_mess_reload = (TextView) child1.findViewById(R.id.offline_reload);
        off_mess_reload.setText(appHelpers.getSession("menu_label_129", this));
        off_mess_reload.setTypeface(talnonorFont);
        return child1;
    }

    /**
     * Starts Main on the layout named by workingOnScreen and finishes this activity, so the
     * reloaded screen replaces this one.
     */
    public void btn_reload_Click(View view) {
        Intent x = new Intent(this, Main.class);
        Bundle b = new Bundle();
        b.putString("layout", this.workingOnScreen);
        x.putExtras(b);
        startActivity(x);
        this.finish();
    }

    /**
     * Any tap on the screen closes the soft keyboard for that view's window.
     */
    public void screen_Click(View view) {
    	appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), view.getWindowToken());
    }

    /**
     * activitySwitchFlag is set even when the key is ignored; during an install the screen stays
     * until the worker resets installing.
     */
    @Override
    public void onBackPressed() {
        activitySwitchFlag = true;
        if (!installing) {
        	super.onBackPressed();
        }
    }

    /**
     * Grows a view from height 0 to its measured height and ends on WRAP_CONTENT, so later content
     * changes still resize it.
     */
    public static void expandHeight(final View v) {
    	v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // The height is zeroed before the view becomes visible, so it does not appear at full size
        // before the first frame.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

            	// The last frame has interpolatedTime exactly 1 and switches to WRAP_CONTENT;
            	// before that the height is a fraction of the target, for example 0.5 of 300 px
            	// gives 150 px.
            	v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration in ms equals the target height in dp: 300 px at density 2.0 runs for 150
        // ms.
        a.setDuration((int) (targetHeight / userData.screenDensity));
        v.startAnimation(a);
       }

    /**
     * Width counterpart of expandHeight; 200 px at density 2.0 runs for 100 ms.
     */
    public static void expandWidth(final View v) {
    	v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetWidth = v.getMeasuredWidth();

        v.getLayoutParams().width = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

            	v.getLayoutParams().width = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetWidth * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (targetWidth / userData.screenDensity));
        v.startAnimation(a);
       }

    /**
     * Shrinks a view from its last measured height to 0, then sets it GONE; it reads
     * getMeasuredHeight without measuring, so the view must already have been laid out.
     */
    public static void collapseHeight(final View v) {
        final int initialHeight = v.getMeasuredHeight();

       Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is set GONE instead of receiving height 0, so its
                // layout height stays at the last partial value; expandHeight resets it to 0
                // anyway.
                if(interpolatedTime == 1){
                	v.setVisibility(View.GONE);
                }else{
                	// The height falls linearly: 300 px at interpolatedTime 0.25 becomes 300 - 75
                	// = 225 px.
                	v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                	v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (initialHeight / userData.screenDensity));
        v.startAnimation(a);
    }

    /**
     * Width counterpart of collapseHeight, with the same dp-based duration.
     */
    public static void collapseWidth(final View v) {
        final int initialWidth = v.getMeasuredWidth();

       Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                	v.setVisibility(View.GONE);
                }else{
                	v.getLayoutParams().width = initialWidth - (int)(initialWidth * interpolatedTime);
                	v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (initialWidth / userData.screenDensity));
        v.startAnimation(a);
    }

    /**
     * Installs the business in biz_id: offline, it only shows the offline message; online, it
     * stores the id and icon in the shared business data and, if the business is not yet a
     * favorite, shows a progress dialog and starts a worker that saves the favorite and calls the
     * favorites API.
     */
    public void btn_TapMe_Click(String TapMeIcon) {
		if (!appHelpers.isOnline(getApplicationContext()))
		{
			appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_15", this),"error");
		}
		else
		{
			// The handler later reads the short name and id from this same static data to build
			// the shortcut.
			BizInfo.BizProperty.bizGeneralInfoData.setBiz_id(this.biz_id);
			BizInfo.BizProperty.bizGeneralInfoData.setBiz_icon(TapMeIcon);

			bi = new BizInfo(biz_id, this);

			// Only "0" starts an install; any other value ends the tap here after BizInfo has been
			// built.
			if (BizInfo.BizProperty.get_in_favorites().equals("0"))
			{
				// Set before the dialog and the worker, so the back key is ignored from here until
				// the worker finishes.
				installing = true;

				// The dialog cannot be cancelled and shows a horizontal bar from 0 to 100; the
				// dialog itself is handed to saveFavorite below.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd = new ProgressDialog(MarketActivity.this);
						pd.setCancelable(false);
						pd.setMessage(appHelpers.getSession("menu_label_54", MarketActivity.this));
						pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pd.setProgress(0);
						pd.setMax(100);
						pd.show();
					}
				});

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}


			    new Thread(new Runnable(){
			        public void run(){
						try
						{

							String resf = "";

							// With a dialog, the overload taking it is used and the dialog is
							// dismissed afterwards; without one, the plain overload runs.
							if (pd != null) {
								bi.saveFavorite(MarketActivity.this, true, pd);

								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
							}
							else {
								bi.saveFavorite(MarketActivity.this, true);
							}

							// A JSON failure puts its message in resf, so the error branch below runs.
							try {
								// Only a reply of exactly "ok" leads to message 3; any other text
								// is kept as apiError for message 0.
								resf = appApi.set_favorites(biz_id, MarketActivity.this);
							} catch (JSONException e) {
								installing = false;
								resf = e.getMessage();
							}
							installing = false;

							if (resf.equals("ok")) {
								globalHandler.sendEmptyMessage(3);
							} else {
								apiError = resf;
								globalHandler.sendEmptyMessage(0);
							}
						}
						catch (Exception e) {
							// Any other failure, including one thrown by saveFavorite, reports a
							// generic localized error through message 0.
							installing = false;
							apiError = appHelpers.getSession("menu_label_85", MarketActivity.this);
							globalHandler.sendEmptyMessage(0);

						}

			        }
			    }).start();
            }
		}
    }

    /**
     * Starts com.jaltaTix.Layout<biz_layout> by reflection; for example, "3" opens
     * com.jaltaTix.Layout3. An unknown layout is only logged, and nothing opens. Request code 101
     * brings the language check in onActivityResult. The parameter biz_num_mod hides the field of
     * the same name.
     */
    public void btn_preview_Click(String biz_first_id, String biz_num_mod, String biz_mod_mod_name, String ms_view_type, String biz_layout) {
		BizInfo.BizProperty.set_biz_first_name("category.Category");
		Intent intent;
		try
		{
			// The shared business id is cleared and fromShortcut is set to "0" before the layout
			// opens; the business id still travels in the biz_id extra.
			BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
			appHelpers.setSession("fromShortcut", "0", this);
			Bundle bBiz = new Bundle();
			bBiz.putString("biz_id", biz_id);
			bBiz.putString("biz_num_mod", biz_num_mod);
			bBiz.putString("modID", biz_first_id);
			bBiz.putString("biz_mod_mod_name", biz_mod_mod_name);
			bBiz.putString("ms_level_no", "1");
			bBiz.putString("md_parent", "0");
			bBiz.putString("ms_view_type", ms_view_type);
			bBiz.putString("fromMenu", "0");
			intent = new Intent(this, Class.forName(String.format("com.jaltaTix.Layout%s", biz_layout)));
			intent.putExtras(bBiz);
			startActivityForResult(intent, 101);
			// Set only after startActivityForResult returns; if the class lookup throws, the flag
			// is left unchanged.
			activitySwitchFlag = true;
		}
		catch (Exception e)
		{
		   Log.w("error", e.getMessage());
		}
    }

    /* --- BELOW BUTTON HANDLERS --- */
    public void btn_featured_Click(View view) {

    	// Main starts as a new task that clears the existing one, and this activity finishes;
    	// nothing happens when featured is already shown.
    	if (!workingOnScreen.equals("featured")) {
	        Intent x = new Intent(this, Main.class);
	        Bundle b = new Bundle();
	        b.putString("layout", "featured");
	        x.putExtras(b);
	        x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        x.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        x.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        x.setAction(Intent.ACTION_MAIN);

	        startActivity(x);
            this.finish();
    	}
    }

    public void btn_coupons_Click(View view) {

    	// Same pattern as btn_featured_Click; the layout key is spelled "cupons" in both the check
    	// and the extra, and Main receives that spelling.
    	if (!workingOnScreen.equals("cupons")) {
	        Intent x = new Intent(this, Main.class);
	        Bundle b = new Bundle();
	        b.putString("layout", "cupons");
	        x.putExtras(b);
	        x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        x.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        x.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        x.setAction(Intent.ACTION_MAIN);

	        startActivity(x);
            this.finish();
    	}
    }

    public void btn_near_me_Click(View view) {

    	// Same restart pattern, keyed by "nearme".
    	if (!workingOnScreen.equals("nearme")) {
	        Intent x = new Intent(this, Main.class);
	        Bundle b = new Bundle();
	        b.putString("layout", "nearme");
	        x.putExtras(b);
	        x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        x.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        x.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        x.setAction(Intent.ACTION_MAIN);

	        startActivity(x);
            this.finish();
    	}
    }

    public void btn_feed_Click(View view) {

    	// Same restart pattern, keyed by "feed".
    	if (!workingOnScreen.equals("feed")) {
	        Intent x = new Intent(this, Main.class);
	        Bundle b = new Bundle();
	        b.putString("layout", "feed");
	        x.putExtras(b);
	        x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        x.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        x.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        x.setAction(Intent.ACTION_MAIN);

	        startActivity(x);
            this.finish();
    	}
    }
    /* --- ABOVE BUTTON HANDLERS --- */

    /* --- MENU HANDLER STARTED --- */
    public void btn_menu_click(View view) {
        // Toggles the slide menu; menuClickPosition is reset, so closing the menu without a tap
        // makes menuClickDo do nothing.
        pagerpouse = true;
        menuClickPosition = -1;

        if (!isPanelShown) {
            // Show the panel
            hiddenPanel.layout(mainLayout.getLeft(), 150, mainLayout.getRight(), screenHeight);
            hiddenPanel.setVisibility(View.VISIBLE);
            Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);

            bottomUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The rows are built when the slide-up ends; their order, 0 to 5, matches the
                    // cases in menuClickDo.
                    menuValues =  new ArrayList<String>() {
						private static final long serialVersionUID = -1773393753338094625L;

					{
                        add(appHelpers.getSession("menu_label_141", MarketActivity.this));
                        add(appHelpers.getSession("menu_label_142", MarketActivity.this));
                        add(appHelpers.getSession("menu_label_4", MarketActivity.this));
                        add(appHelpers.getSession("menu_label_143", MarketActivity.this));
                        add(appHelpers.getSession("menu_label_3", MarketActivity.this));
                        add(appHelpers.getSession("menu_label_5", MarketActivity.this));
                    }};

                    adapter = new ArrayAdapter<>(MarketActivity.this, R.layout.pack_menu_item, android.R.id.text1, menuValues);
                    // The plain adapter is wrapped so rows swing in; removeOneItem later edits
                    // menuValues and notifies this inner adapter.
                    SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
                    animationAdapter.setAbsListView(MenulistView);

                    if (animationAdapter.getViewAnimator() != null) {
                        // Each row's swing-in lasts 80 ms.
                        animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
                    }

                    MenulistView.setAdapter(animationAdapter);
                    MenulistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The tapped row is only remembered here and acted on after the close
                            // sequence finishes.
                            menuClickPosition = position;
                            closeMenu();
                        }
                    });
                }
            });

            hiddenPanel.startAnimation(bottomUp);

            // Marked shown at once, before the slide-up ends.
            isPanelShown = true;

        } else {
            closeMenu();
        }

    }

    // Go To menu after closing
    private void menuClickDo() {
        // Acts on the remembered row: each entry opens its screen in Main unless it is already
        // shown, case 0 also counting subcategory and bizlist as already there; case 4 opens
        // MarketMain instead; -1 and other values do nothing.
        switch (menuClickPosition) {
            case 0:
            	if (!workingOnScreen.equals("category")
            			&& !workingOnScreen.equals("subcategory")
            			&& !workingOnScreen.equals("bizlist")) {
                    Intent x = new Intent(this, Main.class);
		    	    Bundle b = new Bundle();
		    	    b.putString("layout", "category");
		    	    x.putExtras(b);
		    	    startActivity(x);
            	}
                break;
			case 1:
				if (!workingOnScreen.equals("favorites")) {
                    Intent x = new Intent(this, Main.class);
		    	    Bundle b = new Bundle();
		    	    b.putString("layout", "favorites");
		    	    x.putExtras(b);
		    	    startActivity(x);
            	}
				break;
			case 2:
				if (!workingOnScreen.equals("aboutpappap")) {
                    Intent x = new Intent(this, Main.class);
		    	    Bundle b = new Bundle();
		    	    b.putString("layout", "aboutpappap");
		    	    x.putExtras(b);
		    	    startActivity(x);
            	}
				break;
			case 3:
				if (!workingOnScreen.equals("blogpappap")) {
                    Intent x = new Intent(this, Main.class);
		    	    Bundle b = new Bundle();
		    	    b.putString("layout", "blogpappap");
		    	    x.putExtras(b);
		    	    startActivity(x);
            	}
				break;
			case 4:
				if (!appHelpers.isOnline(getApplicationContext()))
				{
					appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_15", this),"error");
				}
				else
				{
		        	// Unlike the other entries, this one opens whenever the device is online,
		        	// whatever screen is current.
		        	Intent x = new Intent(this, MarketMain.class);
		            Bundle b = new Bundle();
		            b.putString("layout", "create_app_categories");
		            x.putExtras(b);
		            startActivity(x);
				}
            	break;
			case 5:
				if (!workingOnScreen.equals("settings")) {
                    Intent x = new Intent(this, Main.class);
		    	    Bundle b = new Bundle();
		    	    b.putString("layout", "settings");
		    	    x.putExtras(b);
		    	    // Settings opens with request code 1, which onActivityResult here does not
		    	    // handle, since it checks only 101.
		    	    startActivityForResult(x, 1);
            	}
				break;
            default:
            	break;
        }
    }

    /**
     * Starts removing rows from the last one; if getAdapter() or the first removal step throws,
     * isPanelShown goes back to true, so the next menu tap tries closing again.
     */
    private void closeMenu() {

        isPanelShown = false;
        try {
        	position = MenulistView.getAdapter().getCount() - 1;
        	removeOneItem();
		} catch (Exception e) {

			isPanelShown = true;
		}
    }

    // Removes the menu items one by one from the bottom, then slides the panel down
    private void removeOneItem() {
        // Works recursively: each call animates row position out and, when that animation ends,
        // removes the row from menuValues, then either moves on to position - 1 or, at row 0,
        // slides the panel down.
        Animation animOut = AnimationUtils.loadAnimation(this, R.anim.menu_down);

        // A row past the visible children has no view to animate, so it is removed at once and the
        // recursion continues without waiting.
        if (position < MenulistView.getChildCount()) {
	        MenulistView.getChildAt(position).startAnimation(animOut);
	        animOut.setAnimationListener(new Animation.AnimationListener() {

	            public void onAnimationStart(Animation animation) {
	            }

	            public void onAnimationRepeat(Animation animation) {
	            }

	            public void onAnimationEnd(Animation animation) {
	                // Removing from the end keeps the lower indices valid for the next steps.
	                menuValues.remove(position);
	                adapter.notifyDataSetChanged();
	                // Row 0 is the last one removed; only then does the panel slide down, and
	                // menuClickDo runs after that, so navigation starts once the panel is hidden.
	                if (position == 0) {
	                    Animation bottomDown = AnimationUtils.loadAnimation(MarketActivity.this, R.anim.bottom_down);
	                    bottomDown.setAnimationListener(new Animation.AnimationListener() {

	                        public void onAnimationStart(Animation animation) {
	                        }

	                        public void onAnimationRepeat(Animation animation) {
	                        }

	                        public void onAnimationEnd(Animation animation) {
	                            isPanelShown = false;
	                            // The panel is moved below the container and hidden, and
	                            // pagerpouse is released.
	                            hiddenPanel.layout(mainLayout.getLeft(), mainLayout.getBottom(), mainLayout.getRight(), screenHeight);
	                            hiddenPanel.setVisibility(View.INVISIBLE);
	                            pagerpouse = false;
	                            menuClickDo();
	                        }
	                    });
	                    hiddenPanel.startAnimation(bottomDown);
	                } else {
	                	position--;
	                    removeOneItem();
	                }
	            }
	        });
        } else {
            menuValues.remove(position);
            adapter.notifyDataSetChanged();
            position--;
            removeOneItem();
        }
    }
    /* --- ABOVE MENU HANDLER --- */

    public void hideUpMenu() {
      	// Requires img_logo in the layout; hideTopButtomMenues combines this with hideButtomMenu.
      	FrameLayout topMenu = (FrameLayout) findViewById(R.id.img_logo);
    	topMenu.setVisibility(View.GONE);
    }

    public void hideButtomMenu() {
      	LinearLayout bottomMenu = (LinearLayout) findViewById(R.id.menuLayout);
    	bottomMenu.setVisibility(View.GONE);
    }

    public void hideTopButtomMenues() {
      	FrameLayout topMenu = (FrameLayout) findViewById(R.id.img_logo);
    	topMenu.setVisibility(View.GONE);

      	LinearLayout bottomMenu = (LinearLayout) findViewById(R.id.menuLayout);
    	bottomMenu.setVisibility(View.GONE);
    }

    public void showBackButton() {
    	// Shows the back arrow; btn_back_click then finishes the activity.
    	ImageView backButton = (ImageView) findViewById(R.id.imgButtonBack);
    	backButton.setImageResource(R.drawable.back_orange);
    	backButton.setVisibility(View.VISIBLE);
    }

    public void hideSearch() {
    	ImageView hideSearch = (ImageView) findViewById(R.id.searchButton);
    	hideSearch.setVisibility(View.GONE);
    }

    public void btn_back_click(View view) {

    	finish();

    }

    /**
     * Shows the search bar, focuses the field and asks for the keyboard; each call installs a new
     * editor listener, which replaces the previous one.
     */
    public void btn_search_click(View view) {
    	final LinearLayout  searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
    	searchLayout.setVisibility(View.VISIBLE);
        final EditText searchString = (EditText) findViewById(R.id.searchString);
        searchString.requestFocus();
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchString, InputMethodManager.SHOW_IMPLICIT);

        searchString.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId,
                                          KeyEvent event) {
                // Only the IME search action is handled; other actions return false so the default
                // handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchString.getWindowToken(), 0);

                    Intent i = new Intent(MarketActivity.this, Main.class);
                    Bundle b = new Bundle();
                    b.putString("search_string",searchString.getText().toString());
                    b.putString("layout", "searchlist");
                    i.putExtras(b);
                    // Results open in Main with request code 1, and the bar is cleared and hidden;
                    // if this screen is itself a search list it finishes, so repeated searches do
                    // not pile up.
                    startActivityForResult(i, 1);
                    searchString.setText("");
                    searchLayout.setVisibility(View.GONE);
                    if (workingOnScreen.equals("searchlist")) {
                        finish();
                    }

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Hides the keyboard, clears the query and closes the search bar.
     */
    public void btn_cancel_click(View view) {
        EditText searchString = (EditText) findViewById(R.id.searchString);
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchString.getWindowToken(), 0);
        searchString.setText("");
    	LinearLayout  searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
    	searchLayout.setVisibility(View.GONE);
    }

    /**
     * Clears the query but leaves the bar and keyboard open.
     */
    public void btn_cancel_typing_click(View view) {
        EditText searchString = (EditText) findViewById(R.id.searchString);
        searchString.setText("");
    }

    /**
     * Puts the header text in textAboutUsHeader with the regular typeface, which setContentView
     * must already have loaded.
     */
    public void setHeader(String pHeaderText) {
    	TextView mainHeader = (TextView) findViewById(R.id.textAboutUsHeader);
        mainHeader.setText(pHeaderText);
        mainHeader.setTypeface(talnonorFont);
    }

  /**
   * Reverses a thumbnail zoom: the ViewFlipper steps back, expandedImageView moves and scales from
   * its enlarged bounds to the thumbnail's, and at the end the thumbnail is opaque again and the
   * enlarged copy is hidden.
   */
  private void closeAnim(final View thumbView) {
	  	// A running zoom is cancelled first, so two animations do not drive the view at once.
	  	if (mCurrentAnimator != null) {
	        mCurrentAnimator.cancel();
	    }

	  	vf.showPrevious();

	    // Animate position and scale in parallel,
	    // back to their original values.

	  AnimationSet set = new AnimationSet(true);
	  // TranslateAnimation takes offsets: x runs from finalBounds.left to startBounds.left and y
	  // from 0 to the difference of tops, so with startBounds.top 400 and finalBounds.top 100 the
	  // image ends 300 px lower.
	  final TranslateAnimation translate = new TranslateAnimation(finalBounds.left, startBounds.left, 0, startBounds.top-finalBounds.top);
	  set.addAnimation(translate);
	  // Scale runs from startScaleFinalX and startScaleFinalY back to 1 on each axis, around the
	  // view's top-left corner since no pivot is given.
	  final ScaleAnimation scale = new ScaleAnimation(startScaleFinalX, 1f, startScaleFinalY, 1f);
	  set.addAnimation(scale);

	  set.setDuration(mShortAnimationDuration);
	  set.setInterpolator(new DecelerateInterpolator());
	  expandedImageView.startAnimation(set);

	   set.setAnimationListener(new Animation.AnimationListener()
	    {
	        @Override
	        public void onAnimationStart(Animation animation)
	        {
	        }

	        @Override
	        public void onAnimationRepeat(Animation animation)
	        {
	        }

	        @Override
	        public void onAnimationEnd(Animation animation)
	        {
	        	thumbView.setAlpha(1f);
	            expandedImageView.setVisibility(View.GONE);
	            mCurrentAnimator = null;
	            selecThemeIsOpen = false;
	        }

	    });

	    // Stored so a later call can cancel this set; the end listener clears it and resets
	    // selecThemeIsOpen.
	    mCurrentAnimator = set;
	}

    /**
     * Remembers the tapped ImageView and opens a system chooser for any image type; the result
     * carries PICK_IMAGE, and a subclass must hand it to setAppImage, because onActivityResult
     * here handles only request code 101.
     */
    public void btn_imgBox_Click(View view) {

    	globalCustomerImage = (ImageView) view;
        activitySwitchFlag = true;

    	Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE);
    }

    /**
     * Turns a gallery or camera result into a file path and loads it into globalCustomerImage;
     * another request code or a non-OK result leaves the URI null, and nothing is loaded.
     */
    public void setAppImage(int requestCode, int resultCode, Intent data) {

   	   	Uri selectedImageUri = null;

   		switch (requestCode) {
        	case PICK_IMAGE:
        		if (resultCode == RESULT_OK) {
        			// A gallery result carries the chosen URI in data, so data must be non-null
        			// when the result is OK.
        			selectedImageUri = data.getData();
        		}
        		break;
        	case PICK_Camera_IMAGE:
		        if (resultCode == RESULT_OK) {
		        	// The camera writes to imageUri, so the returned Intent is not read.
		        	selectedImageUri = imageUri;
		        } else if (resultCode == RESULT_CANCELED) {
		            Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
		        } else {
		            Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
		        }
		    break;
        }

	    if (selectedImageUri != null) {
	        try {
	        	String selectedImagePath = null;
	        	String filemanagerstring = null;
	        	String filePath = null;


                // The path from appHelpers.getPath is preferred, and the URI's raw path is the
                // fallback.
                filemanagerstring = selectedImageUri.getPath();
		        selectedImagePath = appHelpers.getPath(selectedImageUri, this);

		        if (selectedImagePath != null) {
		        	filePath = selectedImagePath;
		        } else if (filemanagerstring != null) {
		        	filePath = filemanagerstring;
		        } else {
		            Log.e("Bitmap", "Unknown path");
		        }

		        if (filePath != null) {
                    // A new loader is made for each image, and the path is also stored as the
                    // view's tag.
                    imageLoader = new myImageLoader(this);
		        	globalCustomerImage.setTag(filePath);
		        	imageLoader.DisplayImageOfline(filePath, globalCustomerImage, false, true, 152, 152, 20);
                }

	            } catch (Exception e) {
	                // Any failure is only logged.
	                Log.e(e.getClass().getName(), e.getMessage(), e);
        		}
        }
    }

    /**
     * After a layout opened by btn_preview_Click returns (code 101), the session values lang and
     * lastBizLang are compared, and when they differ lang is applied again on a background thread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
        	if (!appHelpers.getSession("lang", this).equals(appHelpers.getSession("lastBizLang", this))) {

        	    new Thread(new Runnable(){
			        public void run(){

           					String LangCode = appHelpers.getSession("lang", MarketActivity.this);
           					appHelpers.setLang(LangCode, MarketActivity.this);
			            }
           		}).start();
        	}
        }
    }

    // Scroller that always uses a fixed duration
    public class FixedSpeedScroller extends Scroller {
        /**
         * Every scroll takes 750 ms whatever duration is asked for, because both startScroll
         * overloads pass this value instead.
         */
        private int mDuration = 750;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
