/*
 * Signs an admin in through a remote API and opens the apps returned for that account. onCreate
 * either logs in again with stored credentials through sendLogin or shows the login fragment.
 * sendLogin and forgotPassword run the network call on a new thread, put the JSON reply in the
 * shared responseData field, and post a message code to mainHandler. On the main thread
 * mainHandler routes that code to didLogin, to didSendPasswordReminder, or to an error toast
 * followed by the login form. didLogin saves the credentials, records each returned app id in
 * tbl_Biz_Admin, then shows the app grid or launches the only app directly.
 */
package com.lormeDex;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminPreview extends FragmentActivity{
	
	/**
	 * Filled by didLogin from the reply's "data" array and read by onActivityResult, so it stays
	 * null until a successful login has been handled.
	 */
	public ArrayList<PTAppData> appDataArray;
	public dbUtils db;
	/**
	 * Credentials of the login in flight; they are written to the session only after didLogin
	 * accepts the reply.
	 */
	String tempEmail;
	String tempPassword;
	public boolean isFromChat;
	private mainHandler handler = new mainHandler(this);
	/**
	 * Message codes that worker threads send to mainHandler as msg.what; SINGLE_APP_RESULT is
	 * instead the request code for startActivityForResult.
	 */
	static int SERVER_ERROR = 0;
	static int SERVER_GOOD_RESPONSE = 1;
	static int SERVER_FORGOT_GOOD_RESPONSE = 2;
	static int SINGLE_APP_RESULT = 3;
	/**
	 * Written on a worker thread and read on the main thread only after the matching handler
	 * message arrives, so the message posting orders the two.
	 */
	JSONObject responseData;
	String apiError;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_preview);
		// The full-screen flag is kept only when the session value "isAppetize" equals "1".
		if (appHelpers.getSession("isAppetize", this).equals("1")){
			
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// Both stored credentials must be non-empty for the automatic login; if either is empty
		// the login form is shown instead.
		if (!appHelpers.getSession("AdminEmail", this).isEmpty() && !appHelpers.getSession("AdminPassword", this).isEmpty()){
			String savedEmail = appHelpers.getSession("AdminEmail", this);
			String savedPassword = appHelpers.getSession("AdminPassword", this);
			sendLogin(savedEmail, savedPassword);
		}else{
			showLoginFragment();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void showLoginFragment(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The tag lookup stops a second login fragment being added when the form is requested
		// again after an error.
		Fragment f = fragmentManager.findFragmentByTag("loginFragment");
		if (f == null) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			LoginFragment loginFragment = new LoginFragment();
			fragmentTransaction.add(R.id.fragmentContainer, loginFragment,"loginFragment");
			// Allowing state loss lets this run from handler callbacks that may arrive after the
			// activity state has been saved.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	public void openSingleApp(PTAppData appData){
		try{
			BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
			appHelpers.setSession("fromShortcut", "0", this);
			Bundle bBiz = new Bundle();
			bBiz.putString("biz_id", appData.getAppId());//biz id
			bBiz.putString("biz_num_mod", appData.getNumberOfModules());//number of modules
			bBiz.putString("modID", appData.getFirstModuleId());// first Module id
			bBiz.putString("biz_mod_mod_name", appData.getName());//biz name
			bBiz.putString("ms_level_no", "1");//level 
			bBiz.putString("md_parent", "0");//parent module
			bBiz.putString("ms_view_type",appData.getViewType());//view type
			bBiz.putString("fromMenu", "0");
			
			
			// The activity class is looked up by name from the app's layout value, so layout "3"
			// gives com.jaltaTix.Layout3; an unknown layout throws ClassNotFoundException, which
			// the catch below logs.
			Intent i = new Intent(this,
					Class.forName(String.format("com.jaltaTix.Layout%s", appData.getAppLayout())));
			i.putExtras(bBiz);
			startActivityForResult(i, SINGLE_APP_RESULT);
		}catch(Exception e){
			Log.w("error", e.getMessage());
		}
	}
	
	public void openOwnerApps(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment f = fragmentManager.findFragmentByTag("gridFragment");
		if (f == null) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			GridFragment gridFragment = new GridFragment();
			// Replace swaps the login form out, and the back stack entry lets Back return to it.
			fragmentTransaction.replace(R.id.fragmentContainer, gridFragment,"gridFragment");
			fragmentTransaction.addToBackStack("gridFragment");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	public void sendLogin(final String email,final String password){
		// Kept here because didLogin, running later on the main thread, saves these values only on
		// success.
		tempEmail = email;
		tempPassword = password;
		
		if (appHelpers.isOnline(this)) {
        	new Thread(new Runnable() {
                public void run() {
                	try {
                		responseData = appApi.set_admin_code_login(email,password,AdminPreview.this);
    				    handler.sendEmptyMessage(SERVER_GOOD_RESPONSE);
    				} catch (Exception e) {
    					if (e.getMessage()!=null){
    						Log.e("error",e.getMessage());	
    					}
    					// The error text comes from the session key "menu_label_85" and is shown
    					// by mainHandler.
    					apiError = appHelpers.getSession("menu_label_85",AdminPreview.this);
    					handler.sendEmptyMessage(SERVER_ERROR);
    				}
                }
            }).start();
         } else {
        	 appHelpers.mess(this, (ViewGroup)findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_15", AdminPreview.this),"error");
        	 showLoginFragment();
         }
	}
	
	public void didLogin(){
		try{
			// A "response" of "0" means the login was refused; a missing key throws JSONException,
			// which is only printed, so no screen change follows.
			if (responseData.getString("response").equals("0")){
				appHelpers.mess(this, (ViewGroup) this.findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_322", this),"error");
				showLoginFragment();
			}else{
				// Saving the credentials only here is what lets onCreate log in automatically next
				// time.
				appHelpers.setSession("AdminEmail", tempEmail, AdminPreview.this);
				appHelpers.setSession("AdminPassword", tempPassword, AdminPreview.this);
				
				db = new dbUtils(this);
				JSONArray jArray = responseData.getJSONArray("data");
				appDataArray = new ArrayList<PTAppData>();
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jAppData = jArray.getJSONObject(i);
					PTAppData currentAppData = new PTAppData();
					currentAppData.setName(jAppData.getString("biz_name"));
					currentAppData.setAppId(jAppData.getString("biz_id"));
					currentAppData.setFirstModuleId(jAppData.getString("biz_first_mod_id"));
					currentAppData.setNumberOfModules(jAppData.getString("biz_mod_count"));
					currentAppData.setViewType(jAppData.getString("current_view_type"));
					currentAppData.setAppLayout(jAppData.getString("biz_layout"));
					currentAppData.setIconImageName(jAppData.getString("biz_icon"));
					
					appDataArray.add(currentAppData);
					// The id is quoted by sqlEscapeString, and INSERT OR REPLACE replaces a row
					// that conflicts on a unique key instead of failing.
					String SQL= String.format("INSERT OR REPLACE INTO tbl_Biz_Admin (ba_biz_id,ba_code) values (%s,'1')", DatabaseUtils.sqlEscapeString(jAppData.getString("biz_id")));
					db.dbExecuteSQL(SQL);
				}
				
				if (isFromChat) {
					for (PTAppData data : appDataArray) {
						
					}
				} else {
					// More than one app opens the grid and exactly one is launched directly; with
					// zero apps nothing further is shown.
					if (appDataArray.size()>1){
						openOwnerApps();
					}else if(appDataArray.size()==1){
						PTAppData firstAppData = appDataArray.get(0);
						openSingleApp(firstAppData);
					}
				}
				
			
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public void didSendPasswordReminder(String textToShow){
		appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), textToShow,"error");
	}
	
	/**
	 * Follows the same thread-and-handler path as sendLogin, but the reply ends in
	 * didSendPasswordReminder.
	 */
	public void forgotPassword(final String email){
		if (appHelpers.isOnline(this)) {
        	new Thread(new Runnable() {
                public void run() {
                	try {
                		responseData = appApi.forgot_password(email,AdminPreview.this);
    				    handler.sendEmptyMessage(SERVER_FORGOT_GOOD_RESPONSE);
    				} catch (Exception e) {
    					if (e.getMessage()!=null){
    						Log.e("error",e.getMessage());	
    					}
    					apiError = appHelpers.getSession("menu_label_85",AdminPreview.this);
    					handler.sendEmptyMessage(SERVER_ERROR);
    				}
                }
            }).start();
         } else {
        	 appHelpers.mess(this, (ViewGroup)findViewById(R.id.custom_toast_layout_id), appHelpers.getSession("menu_label_15", AdminPreview.this),"error");
         }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the only app closes, the stored password is cleared and the form shown, so the next
		// onCreate does not log in automatically; with several apps the grid stays.
		if (requestCode==SINGLE_APP_RESULT){
			if (appDataArray.size()==1){
				appHelpers.setSession("AdminPassword", "", this);
				showLoginFragment();
			}
		}
	}
	
	/**
	 * Holds the activity only through a weak reference, so a pending message does not keep a
	 * finished activity alive; messages that arrive after it is collected are dropped.
	 */
	private static class mainHandler extends Handler {
		   
		private final WeakReference<AdminPreview> myClassWeakReference;
	     
	    public mainHandler(AdminPreview myClassInstance) {
	        myClassWeakReference = new WeakReference<AdminPreview>(myClassInstance);
	    }
	     
	    @Override
	    public void handleMessage(Message msg) {
	        AdminPreview myClass = myClassWeakReference.get();
	        if (myClass != null) {
	        	
	        	if (msg.what == SERVER_ERROR) {
	        		appHelpers.mess(myClass, (ViewGroup)myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError,"error");
	        		myClass.showLoginFragment();
	        	}else if(msg.what == SERVER_GOOD_RESPONSE){
	        		myClass.didLogin();
	        	}else if(msg.what == SERVER_FORGOT_GOOD_RESPONSE){
	        		// If "responseMessage" is missing, result stays null and that null is passed
	        		// to didSendPasswordReminder.
	        		String result = null;
					try {
						result = myClass.responseData.getString("responseMessage");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					myClass.didSendPasswordReminder(result);
	        	}
	             
	            super.handleMessage(msg);
	        }
	    }
	}
}
