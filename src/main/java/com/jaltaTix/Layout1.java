/*
 * Hosts a business template screen. onCreate copies identifiers from the intent extras and, on a
 * worker thread, loads business data with fillBizData. It switches the app language to the
 * business language if needed, records lastBizLang, fetches a push when frompush is "1", and then
 * posts fillBizData's result as the message code. The handler closes the progress indicator and
 * then acts on that code: 0 shows an error and finishes, 1 builds the tab bar and the start
 * fragment in fillScreen, and 2 calls changeLayout with the extras.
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
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.appHelpers;

import java.lang.ref.WeakReference;

public class Layout1 extends extendLayouts {

	Bundle b;
	/**
	 * Weakly references the activity, so messages arriving after it is collected are ignored.
	 */
	private final mainHandler handler = new mainHandler(this);

	private static class mainHandler extends Handler {

		private final WeakReference<Layout1> myClassWeakReference;
		public mainHandler(Layout1 myClassInstance) {
			myClassWeakReference = new WeakReference<>(myClassInstance);
		}
		@Override
		public void handleMessage(Message msg) {
			Layout1 myClass = myClassWeakReference.get();
			if (myClass != null) {
				// Runs for every message code, before the code is checked.
				myClass.closePB();
				if (msg.what == 0){
					appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
					myClass.finish();
				}
				if (msg.what == 1) {
					myClass.fillScreen();
				}
				if (msg.what == 2) {
					myClass.changeLayout(myClass.b);
				}

				super.handleMessage(msg);
			}
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The starting intent must carry extras; every field below is read from them.
		b = getIntent().getExtras();
		biz_id = b.getString("biz_id");
		view_type = b.getString("ms_view_type");
		biz_num_mod = b.getString("biz_num_mod");
		fromMenu = b.getString("fromMenu");
		frompush = b.getString("frompush");
		pushID = b.getString("pushID");
		chat_id = b.getString("chat_id");
		layoutID = "1";
		setContentView(R.layout.biz_template1);
		new Thread(new Runnable() {
    		@Override
    		public void run() {

				// The int returned here becomes the message code, so it alone chooses the handler
				// branch.
				int response = fillBizData();
				// setLang is called only when the stored language differs from the business
				// language, while lastBizLang is written every time.
				if(!appHelpers.getSession("lang", Layout1.this).equals(BizInfo.BizProperty.get_biz_lang_code())) {
					appHelpers.setLang(BizInfo.BizProperty.get_biz_lang_code(),Layout1.this);
				}
				appHelpers.setSession("lastBizLang", BizInfo.BizProperty.get_biz_lang_code(),Layout1.this);

				if(frompush != null && frompush.equals("1")){
					getPush();
				}

    			handler.sendEmptyMessage(response);
    		}
    	}).start();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs globalGoBack and is then still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			globalGoBack(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adds TabBarButtons1 to menuLayout, then builds the start fragment from view_type by class
	 * name. For example, "Gallery" resolves to com.jaltaTix.Gallery_Fragment, created with its
	 * no-argument constructor and given the intent extras. "Menu" and "MenuGrid" are both stacked
	 * under the name "Menu". An unknown view type closes the progress indicator and shows
	 * installDialog. registerUser runs in every case.
	 */
	@SuppressLint("CommitTransaction")
	private void fillScreen(){
    	changeThemeMain();
    	fragmentManager = getSupportFragmentManager();
    	fragmentTransaction = fragmentManager.beginTransaction();
		TabBarButtons1 myFragmentButtons = new TabBarButtons1();
		fragmentTransaction.add(R.id.menuLayout, myFragmentButtons);
		fragmentTransaction.commitAllowingStateLoss();

		try {
			@SuppressWarnings("unchecked")
			Class<? extends Fragment> myFragmentClass = (Class<? extends Fragment>) Class.forName(String.format("com.jaltaTix.%s_Fragment", view_type));
			Fragment startFragment = myFragmentClass.newInstance();
			setNestedScrollForLayout(view_type);
			String nameOnStack = view_type;

			FrameLayout layoutImgChart = (FrameLayout) findViewById(R.id.layoutImgChart);
			if(layoutImgChart != null){
				// The badge at layoutImgChart is shown, with text "1", only when some module has
				// id "9" and the owner merchant id is non-empty.
				boolean isMobileShopExist = false;
				for (PTBizModData mod : BizInfo.BizProperty.bizModDataArray) {
					if(mod.getBiz_mod_id().equals("9")){
						isMobileShopExist = true;
					}
				}
				if(!appHelpers.isNullOrEmpty(BizInfo.BizProperty.get_owner_zooz_merchant_id()) && isMobileShopExist){
					((TextView) findViewById(R.id.num_txt)).setText("1");
					layoutImgChart.setVisibility(View.VISIBLE);
				}
			}

			startFragment.setArguments(b);
			fragmentTransaction =  fragmentManager.beginTransaction();

			if(nameOnStack.equals("Menu") || nameOnStack.equals(("MenuGrid"))){
				nameOnStack = "Menu";
			}
			fragmentTransaction.addToBackStack(nameOnStack);
			fragmentTransaction.add(R.id.mainLayout, startFragment, nameOnStack);
			fragmentTransaction.commitAllowingStateLoss();
		} catch (ClassNotFoundException e) {
			closePB();
			appHelpers.installDialog(this, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		registerUser();
	}


	/**
	 * Forwards activity results to SimpleFacebook as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SimpleFacebook.getInstance(this).onActivityResult(requestCode, resultCode, data);
	}
}
