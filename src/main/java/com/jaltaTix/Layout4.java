/*
 * Shows a business screen in template "4", loading data on a worker thread and building the tab
 * bar and a start fragment on the UI thread when mainHandler receives code 1. The side menu opens
 * by shrinking themeBackground to 0.8 scale and shifting it right by pivotX while the menu scroll
 * view fades in, together over 250 ms; closing reverses both. isOpened is set before each
 * animation starts, and animationListener reads it when the animation ends to disable or re-enable
 * the content beneath the menu.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.appHelpers;

import java.lang.ref.WeakReference;

import user.userData;

public class Layout4 extends extendLayouts {

	/**
	 * Launch extras; besides the fields read in onCreate, fillScreen reads modID from them.
	 */
	Bundle b;
	/**
	 * Set at the start of openMenu and cleared at the start of closeMenu; btn_list_click and
	 * animationListener both read it.
	 */
	private boolean isOpened = false;
	/**
	 * translationX of the content while the menu is open, set in fillScreen to half the screen
	 * width; it stays 0 until fillScreen runs.
	 */
	private float pivotX;
	/**
	 * Looked up again on each open and close.
	 */
	private ScrollView scrollViewMenu;
	private LinearLayout shadow;
	/**
	 * Created on the UI thread during construction, so its messages run there; it keeps the
	 * activity only weakly.
	 */
	private final mainHandler handler = new mainHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		b = getIntent().getExtras();

		biz_id = b.getString("biz_id");
		view_type = b.getString("ms_view_type");
		biz_num_mod = b.getString("biz_num_mod");
		fromMenu = b.getString("fromMenu");
		frompush = b.getString("frompush");
		pushID = b.getString("pushID");
		chat_id = b.getString("chat_id");
		layoutID = "4";
		setContentView(R.layout.biz_template4);
		
		// No views are touched on this thread; the result goes back through the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {

				int response = fillBizData();
				// The app language changes only on a mismatch, while lastBizLang is stored on
				// every load.
				if (!appHelpers.getSession("lang", Layout4.this).equals(BizInfo.BizProperty.get_biz_lang_code()))
					appHelpers.setLang(BizInfo.BizProperty.get_biz_lang_code(), Layout4.this);

				appHelpers.setSession("lastBizLang", BizInfo.BizProperty.get_biz_lang_code(), Layout4.this);
				if (frompush != null && frompush.equals("1"))
					getPush();
				// Message.what carries the result: 0 error, 1 fill the screen, 2 change layout.
				handler.sendEmptyMessage(response);
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// After globalGoBack the key is still passed on to the default handling.
			globalGoBack(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("CommitTransaction")
	private void fillScreen() {
		changeThemeMain();

		// Buttons Menu Fragment
		fragmentManager = getSupportFragmentManager();
		// Committed allowing state loss so a late handler message after the state was saved does
		// not throw.
		fragmentTransaction = fragmentManager.beginTransaction();
		TabBarButtons4 myFragmentButtons = new TabBarButtons4();
		fragmentTransaction.add(R.id.menuLayout4, myFragmentButtons);
		fragmentTransaction.commitAllowingStateLoss();

		// Start Fragment
		try {

			// A view_type of "X" loads com.jaltaTix.X_Fragment. A missing class shows the install
			// dialog. Other errors are only logged, and the menu setup below still runs.
			Fragment startFragment = (Fragment) Class.forName(String.format("com.jaltaTix.%s_Fragment", view_type)).newInstance();
			setNestedScrollForLayout(view_type);
			String nameOnStack = view_type;

			FrameLayout layoutImgChart = (FrameLayout) findViewById(R.id.layoutImgChart);
			if (layoutImgChart != null) // Mobile shop may enter here!
			{

				boolean isMobileShopExist = false;
				// The badge needs both a module with id "9" and a non-empty merchant id; its text
				// is set to "1".
				for (PTBizModData mod : BizInfo.BizProperty.bizModDataArray)
					if (mod.getBiz_mod_id().equals("9"))
						isMobileShopExist = true;

				if (!appHelpers.isNullOrEmpty(BizInfo.BizProperty.get_owner_zooz_merchant_id()) && isMobileShopExist) {
					((TextView) findViewById(R.id.num_txt)).setText("1");
					layoutImgChart.setVisibility(View.VISIBLE);
				}
			}

			startFragment.setArguments(b);

			fragmentTransaction = fragmentManager.beginTransaction();

			// The back-stack name comes from the modID extra here: "0" gives "Menu", any other
			// value keeps view_type. If modID is absent the exception is caught below, only
			// logged, and the start fragment is not added.
			String modID = b.getString("modID");
			if (modID.equals("0"))
				nameOnStack = "Menu";

			fragmentTransaction.addToBackStack(nameOnStack);
			fragmentTransaction.add(R.id.mainLayout, startFragment, nameOnStack);
			fragmentTransaction.commitAllowingStateLoss();

		} catch (ClassNotFoundException e) {
			closePB();
			appHelpers.installDialog(this, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Computed after the try, so it is set even when the start fragment failed; for a screen
		// width of 1080 it is 540.
		pivotX = userData.screenWidth * 0.5f;

		registerUser();

	}

	public void btn_list_click(View view) {

		// isOpened is flipped before the animation starts, so a second tap reverses at once rather
		// than waiting for it to end.
		if (isOpened) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public void openMenu() {

		scrollViewMenu = (ScrollView) findViewById(R.id.actionsVerticalScroll);
		shadow = (LinearLayout) findViewById(R.id.shadow);
		// The shadow appears at once, before the content starts shrinking.
		shadow.setVisibility(View.VISIBLE);

		isOpened = true;

		float mScaleValue = 0.8f;
		// For a 1080 screen width the content ends at 80% size with translationX 540.
		AnimatorSet scaleDown_activity = buildScaleDownAnimation(themeBackground, mScaleValue, mScaleValue, pivotX);
		AnimatorSet alpha_menu = buildMenuAnimation(scrollViewMenu, 1.0f);
		scaleDown_activity.addListener(animationListener);
		// Adding the fade to the scale set makes both start together, and the listener fires when
		// the combined set ends.
		scaleDown_activity.playTogether(alpha_menu);
		scaleDown_activity.start();

	}

	public void closeMenu() {

		scrollViewMenu = (ScrollView) findViewById(R.id.actionsVerticalScroll);
		shadow = (LinearLayout) findViewById(R.id.shadow);
		// The shadow disappears immediately while the content is still growing back.
		shadow.setVisibility(View.GONE);

		isOpened = false;
		// Scale 1 and translation 0 restore the content to its resting size and position.
		AnimatorSet scaleDown_activity = buildScaleDownAnimation(themeBackground, 1.0f, 1.0f, 0.0f);
		AnimatorSet alpha_menu = buildMenuAnimation(scrollViewMenu, 0.0f);
		scaleDown_activity.addListener(animationListener);
		scaleDown_activity.playTogether(alpha_menu);
		scaleDown_activity.start();

	}

	private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {}

		@Override
		public void onAnimationEnd(Animator animation) {

			// While open, the shrunken content is disabled so that among its views only the menu
			// button, with its subtree, responds; closing re-enables everything.
			if (isOpened) {
				enableDisableViewGroup(themeBackground, false);

			} else {
				enableDisableViewGroup(themeBackground, true);

			}

		}

		@Override
		public void onAnimationCancel(Animator animation) {}

		@Override
		public void onAnimationRepeat(Animator animation) {}
	};

	// Recursively enables or disables all children except the menu button
	public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			// The id check comes before recursion, so a container with this id also leaves its
			// whole subtree untouched.
			if (view.getId() != R.id.imgButtonList) {
				view.setEnabled(enabled);
				if (view instanceof ViewGroup) {
					enableDisableViewGroup((ViewGroup) view, enabled);
				}
			}
		}
	}

	/**
	 * X is the final translationX, not a pivot; the three property animators run together for 250
	 * ms with a decelerate interpolator.
	 */
	private AnimatorSet buildScaleDownAnimation(View target, float targetScaleX, float targetScaleY, float X) {
		AnimatorSet scaleDown = new AnimatorSet();
		scaleDown.playTogether(ObjectAnimator.ofFloat(target, "scaleX", targetScaleX), ObjectAnimator.ofFloat(target, "scaleY", targetScaleY), ObjectAnimator.ofFloat(target, "translationX", X));
		int interpolatorID = android.R.anim.decelerate_interpolator;
		scaleDown.setInterpolator(AnimationUtils.loadInterpolator(this, interpolatorID));
		scaleDown.setDuration(250);

		return scaleDown;
	}

	private AnimatorSet buildMenuAnimation(View target, float alpha) {
		AnimatorSet alphaAnimation = new AnimatorSet();
		// Only alpha is animated; the menu's visibility is not changed here, so after closing it
		// stays at alpha 0.
		alphaAnimation.playTogether(ObjectAnimator.ofFloat(target, "alpha", alpha));
		alphaAnimation.setDuration(250);
		return alphaAnimation;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to SimpleFacebook so flows it started receive them.
		SimpleFacebook.getInstance(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A weak reference lets a finished activity be collected even with messages still queued.
	 */
	private static class mainHandler extends Handler {

		private final WeakReference<Layout4> myClassWeakReference;

		public mainHandler(Layout4 myClassInstance) {
			myClassWeakReference = new WeakReference<Layout4>(myClassInstance);
		}

		@Override
		public void handleMessage(Message msg) {

			Layout4 myClass = myClassWeakReference.get();
			if (myClass != null) {
				// The progress bar closes for any code before the code is checked.
				myClass.closePB();
				if (msg.what == 0) {
					appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
					myClass.finish();
				}
				if (msg.what == 1) {
					myClass.fillScreen();
				}
				if (msg.what == 2)
					myClass.changeLayout(myClass.b);
				super.handleMessage(msg);
			}
		}
	}

}
