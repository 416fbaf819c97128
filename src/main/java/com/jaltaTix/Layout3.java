/*
 * Shows a business screen in template "3". onCreate copies the launch extras into inherited fields
 * and starts a worker thread that loads business data, sets the language and posts its result code
 * through mainHandler. The UI thread then reports an error and finishes, builds the screen, or
 * switches layout. The side menu is the inherited mSlideHolder: btn_list_click toggles it and
 * closeMenu closes it. A listener set in fillScreen shows or hides the layout3Shadow overlay
 * according to whether a slide ended open.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.appHelpers;

import java.lang.ref.WeakReference;

public class Layout3 extends extendLayouts {

	/**
	 * Built during construction on the UI thread, so results posted from the worker are handled
	 * there; the activity is referenced weakly.
	 */
	private final mainHandler handler = new mainHandler(this);
	/**
	 * Launch extras, later given to the start fragment and to changeLayout.
	 */
	Bundle b;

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

		layoutID = "3";

		setContentView(R.layout.biz_template3);

		// The worker only loads data and settings; all view work waits for the handler message.
		new Thread(new Runnable() {

			@Override
			public void run() {

				int response = fillBizData();
				// setLang runs only on a mismatch with the session language, while lastBizLang is
				// recorded every time.
				if (!appHelpers.getSession("lang", Layout3.this).equals(BizInfo.BizProperty.get_biz_lang_code()))
					appHelpers.setLang(BizInfo.BizProperty.get_biz_lang_code(), Layout3.this);

				appHelpers.setSession("lastBizLang", BizInfo.BizProperty.get_biz_lang_code(), Layout3.this);
				if (frompush != null && frompush.equals("1"))
					getPush();
				// 0 means the load failed, 1 builds the screen, 2 switches to another layout with
				// the same extras.
				handler.sendEmptyMessage(response);
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// globalGoBack runs first, then the key is still handed to the default handling.
			globalGoBack(true);

		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("CommitTransaction")
	private void fillScreen() {
		changeThemeMain();

		// Buttons Menu Fragment
		fragmentManager = getSupportFragmentManager();
		// Committed allowing state loss, as the handler may run after the activity state was
		// saved.
		fragmentTransaction = fragmentManager.beginTransaction();
		TabBarButtons3 myFragmentButtons = new TabBarButtons3();
		fragmentTransaction.add(R.id.menuLayout3, myFragmentButtons);
		fragmentTransaction.commitAllowingStateLoss();

		// Start Fragment
		try {
			// A view_type of "X" loads com.jaltaTix.X_Fragment. A missing class shows the install
			// dialog, and other errors are only logged.
			Fragment startFragment = (Fragment) Class.forName(String.format("com.jaltaTix.%s_Fragment", view_type)).newInstance();
			setNestedScrollForLayout(view_type);
			String nameOnStack = view_type;

			FrameLayout layoutImgChart = (FrameLayout) findViewById(R.id.layoutImgChart);
			if (layoutImgChart != null) // Mobile shop may enter here!
			{

				boolean isMobileShopExist = false;
				// Any module with id "9" plus a non-empty merchant id shows the cart badge with
				// "1".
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
			// "MenuGrid" is stored under the name "Menu", the same as "Menu", so both share one
			// back-stack entry name and tag.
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

		// Set after the fragment work, so the shadow follows the slide state even if loading the
		// start fragment failed.
		mSlideHolder.setOnSlideListener(new SlideHolder.OnSlideListener() {

			@Override
			public void onSlideCompleted(boolean opened) {
				if (opened) {
					((LinearLayout) findViewById(R.id.layout3Shadow)).setVisibility(View.VISIBLE);
				} else {
					((LinearLayout) findViewById(R.id.layout3Shadow)).setVisibility(View.GONE);
				}
			}
		});

		// Called on every path through fillScreen, including the missing-class case.
		registerUser();

	}

	public void btn_list_click(View view) {
		// The shadow is not changed here; it updates only when the slide completes.
		mSlideHolder.toggle();
	}

	public void closeMenu() {
		// Closing also reaches the slide listener, which hides the shadow once the slide ends.
		mSlideHolder.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to SimpleFacebook so flows it started get their outcome.
		SimpleFacebook.getInstance(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds the activity weakly; messages arriving after it has been collected are ignored.
	 */
	private static class mainHandler extends Handler {

		private final WeakReference<Layout3> myClassWeakReference;

		public mainHandler(Layout3 myClassInstance) {
			myClassWeakReference = new WeakReference<Layout3>(myClassInstance);
		}

		@Override
		public void handleMessage(Message msg) {

			Layout3 myClass = myClassWeakReference.get();
			if (myClass != null) {
				// The progress bar is closed before any code is checked, whatever the result.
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
