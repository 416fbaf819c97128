/*
 * Shows a business screen in template "2". onCreate copies the launch extras into inherited
 * fields. A worker thread then loads the business data, aligns the app language with the business
 * language and fetches a push when flagged. It posts its int result through mainHandler to the UI
 * thread, where 0 shows the API error and finishes, 1 runs fillScreen and 2 passes the extras to
 * changeLayout. fillScreen adds the tab-bar fragment and a start fragment picked by view_type, and
 * btn_list_click and closeMenu slide the side menu and its shadow in and out.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.appHelpers;

import java.lang.ref.WeakReference;

public class Layout2 extends extendLayouts {

	/**
	 * Launch extras, reused as the start fragment's arguments and for changeLayout; onCreate
	 * expects them to be present.
	 */
	Bundle b;

	/**
	 * Created while the activity is constructed on the UI thread, so its messages are handled
	 * there; it holds the activity only weakly.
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

		layoutID = "2";

		setContentView(R.layout.biz_template2);

		// Loading runs off the UI thread and touches no views; its outcome is posted back as a
		// message code instead.
		new Thread(new Runnable() {

			@Override
			public void run() {

				int response = fillBizData();
				// The language is switched only when the stored session language differs, but
				// lastBizLang is written on every load.
				if (!appHelpers.getSession("lang", Layout2.this).equals(BizInfo.BizProperty.get_biz_lang_code()))
					appHelpers.setLang(BizInfo.BizProperty.get_biz_lang_code(), Layout2.this);

				appHelpers.setSession("lastBizLang", BizInfo.BizProperty.get_biz_lang_code(), Layout2.this);
				if (frompush != null && frompush.equals("1"))
					getPush();
				// The code becomes Message.what: 0 error, 1 fill the screen, 2 change layout.
				handler.sendEmptyMessage(response);
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes to globalGoBack and is then still forwarded to the default key
			// handling.
			globalGoBack(true);

		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("CommitTransaction")
	private void fillScreen() {
		changeThemeMain();

		// Buttons Menu Fragment
		fragmentManager = getSupportFragmentManager();
		// Both transactions in fillScreen commit allowing state loss, so they do not throw if the
		// activity state was saved while the worker was loading.
		fragmentTransaction = fragmentManager.beginTransaction();
		TabBarButtons2 myFragmentButtons = new TabBarButtons2();
		fragmentTransaction.add(R.id.menuLayout2, myFragmentButtons);
		fragmentTransaction.commitAllowingStateLoss();

		// Start Fragment
		try {

			// A view_type of "X" loads com.jaltaTix.X_Fragment. A missing class shows the install
			// dialog. Other failures are only logged, and registerUser still runs.
			Fragment startFragment = (Fragment) Class.forName(String.format("com.jaltaTix.%s_Fragment", view_type)).newInstance();
			setNestedScrollForLayout(view_type);
			String nameOnStack = view_type;

			FrameLayout layoutImgChart = (FrameLayout) findViewById(R.id.layoutImgChart);
			if (layoutImgChart != null) // Mobile shop may enter here!
			{

				// The cart badge shows only when the owner has a merchant id and at least one
				// module has id "9"; the count written is the fixed text "1".
				boolean isMobileShopExist = false;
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
			// Menu and MenuGrid share the back-stack name and tag "Menu"; for example view_type
			// "MenuGrid" loads MenuGrid_Fragment but is tagged "Menu".
			if (nameOnStack.equals("Menu") || nameOnStack.equals("MenuGrid"))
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

		// Runs whichever way the try ends, including when the fragment class is missing.
		registerUser();

	}

	public void btn_list_click(View view) {

		// The shadow is shown before the menu starts sliding in.
		LinearLayout layout2Shadow = (LinearLayout) findViewById(R.id.layout2Shadow);
		layout2Shadow.setVisibility(View.VISIBLE);

		FrameLayout menu = (FrameLayout) findViewById(R.id.menuLayout2);
		menu.setVisibility(View.VISIBLE);
		Animation slideIN = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		menu.startAnimation(slideIN);
	}

	public void closeMenu() {

		final FrameLayout menu = (FrameLayout) findViewById(R.id.menuLayout2);
		// Does nothing when the menu is absent or already hidden, so repeated calls do not replay
		// the slide-out.
		if (menu != null && menu.getVisibility() == View.VISIBLE) {

			Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			slideOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {}

				@Override
				public void onAnimationRepeat(Animation arg0) {}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Hiding waits for the slide-out to finish; setting GONE before it would cut
					// the animation off.
					menu.setVisibility(View.GONE);

					LinearLayout layout2Shadow = (LinearLayout) findViewById(R.id.layout2Shadow);
					layout2Shadow.setVisibility(View.GONE);
				}
			});
			menu.startAnimation(slideOut);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are also passed to SimpleFacebook so flows started through it receive their
		// outcome.
		SimpleFacebook.getInstance(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Static with a weak reference so queued messages do not keep a finished activity alive; once
	 * it is collected, messages are dropped.
	 */
	private static class mainHandler extends Handler {

		private final WeakReference<Layout2> myClassWeakReference;

		public mainHandler(Layout2 myClassInstance) {
			myClassWeakReference = new WeakReference<Layout2>(myClassInstance);
		}

		@Override
		public void handleMessage(Message msg) {
			Layout2 myClass = myClassWeakReference.get();
			if (myClass != null) {
				// The progress bar closes for every code, including codes other than 0, 1 and 2.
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
