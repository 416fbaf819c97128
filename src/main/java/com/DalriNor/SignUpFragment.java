/*
 * Shows a sign-up form with email and password fields and a Facebook sign-up button, all labelled
 * from session strings. A valid email and password pair is sent to appApi.check_user on a
 * background thread, and the reply, parsed to an int, is posted to mainHandler. On the main thread
 * the handler writes owner id, source and registration type into FacebookManager.appObject, then
 * copies the typed credentials there and opens the import screen. The Facebook button registers a
 * completion handler with FacebookManager, then requests the accounts and picks the next screen by
 * the number of pages found.
 */
package com.DalriNor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.market.MarketMain;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.appApi;
import devTools.appHelpers;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;

public class SignUpFragment extends Fragment
{

	/**
	 * Created with the fragment and holding it only weakly, so a reply posted from the network
	 * thread does not keep a finished fragment reachable.
	 */
	private final mainHandler handler = new mainHandler(this);
	private SimpleFacebook simpleFacebook;
	
	View mainView;
	ScrollView mainScrollView;
	RelativeLayout containerView;
	
	
	TextView emailTF;
	TextView passwordTF;
	TextView signUpButton;
	TextView signUpWithFacebookButton;
	TextView orTextView;
	TextView signUpTextView;



	LayoutInflater myInflater;

	@Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) 
	{

		myInflater = inflater;
       	// Inflated with attachToRoot false because the view is returned and attached by the
       	// fragment framework.
       	mainView = inflater.inflate(R.layout.create_app_sign_up, container, false);
       	mainScrollView = (ScrollView)mainView.findViewById(R.id.mainScrollView);
       	containerView = (RelativeLayout)mainScrollView.findViewById(R.id.containerView);

        simpleFacebook = SimpleFacebook.getInstance(getActivity());

       	// Must run after mainView is inflated, since every lookup in setSignUpLayout goes through
       	// mainView.
       	setSignUpLayout();
       	
       	return mainView;
	}

	public void setSignUpLayout()
	{

		emailTF = (TextView)mainView.findViewById(R.id.emailTF);
		passwordTF = (TextView)mainView.findViewById(R.id.passwordTF);
		signUpButton = (TextView)mainView.findViewById(R.id.signUpButton);
		signUpWithFacebookButton = (TextView)mainView.findViewById(R.id.signUpWithFacebookButton);
		orTextView = (TextView)mainView.findViewById(R.id.orTextView);
		signUpTextView = (TextView)mainView.findViewById(R.id.signUpTextView);

		// signUpButton and signUpTextView both use the menu_label_335 key, so they always show the
		// same text.
		emailTF.setHint(appHelpers.getSession("menu_label_20", getActivity()));
		passwordTF.setHint(appHelpers.getSession("menu_label_161",getActivity()));
		signUpButton.setText(appHelpers.getSession("menu_label_335",getActivity()));
		signUpWithFacebookButton.setText(appHelpers.getSession("menu_label_337", getActivity()));
		signUpTextView.setText(appHelpers.getSession("menu_label_335", getActivity()));
		orTextView.setText(appHelpers.getSession("menu_label_336", getActivity()));
		
		
		signUpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//Checking password and email for validity
				if ( appHelpers.checkEmail(emailTF.getText().toString()) )
				{
					// Reached only when checkEmail accepts the address; checkPassword then
					// requires at least two characters.
					if ( checkPassword(passwordTF.getText().toString()) )
					{
			    		// check_user runs on a new thread, and its result reaches the UI only as a
			    		// message to handler.
			    		new Thread(new Runnable() {
			              public void run() 
			              { 
			            	  try {
								String result = appApi.check_user(emailTF.getText().toString(), passwordTF.getText().toString(),"1",getActivity(),"");
								
								// converting to int
								int resultInt = Integer.parseInt(result);
								
								// The parsed value becomes msg.what: 0 means a new registration,
								// -1 an error, and any other number is taken as an existing owner
								// id, so a reply of "42" logs in with ownerId "42".
								handler.sendEmptyMessage(resultInt);
							} catch (IOException e) {
								// On an I/O, JSON or number failure -1 is sent with the general error
								// label, so that message is shown.
								e.printStackTrace();
								// A reply that is not a number also ends here through
								// NumberFormatException, so every failure carries the
								// menu_label_85 key in msg.obj.
								handler.sendMessage(handler.obtainMessage(-1, "menu_label_85"));
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(-1, "menu_label_85"));
							} catch (NumberFormatException e) {
								e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(-1, "menu_label_85"));
							};
			              }
			    		}).start();
					}
					else
					{
						// The password failed checkPassword: an empty field gets the
						// menu_label_166 message and a one-character password gets menu_label_203.
						if(passwordTF.getText().toString().equals(""))
							appHelpers.mess(getActivity(),(ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id),appHelpers.getSession("menu_label_166", getActivity()),"error");
						else
							appHelpers.mess(getActivity(),(ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id),appHelpers.getSession("menu_label_203", getActivity()),"error");
					}
				}
				else
				{
					// The email failed checkEmail: an empty field gets menu_label_24 and any other
					// rejected text gets menu_label_25.
					if(emailTF.getText().toString().equals(""))
						appHelpers.mess(getActivity(),(ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id),appHelpers.getSession("menu_label_24", getActivity()),"error");
					else
						appHelpers.mess(getActivity(),(ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id),appHelpers.getSession("menu_label_25", getActivity()),"error");
				}
			}
		});
		
		////////////////////////////////////////////////////////////////////////////////////
		// Sign Up With FACEBOOK BUTTON PRESSED
		// RUN FACEBOOK REGISTRATION.
		////////////////////////////////////////////////////////////////////////////////////
		signUpWithFacebookButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// When success is false the handler does nothing, so the user stays on this
				// screen.
				FacebookManager.setCompletionHandler(new CompletionHandler()
				{
					@Override
					public void handle(boolean success)
					{
						if(success)
						{
							// No pages opens import, exactly one page is chosen for the user
							// before publishing, and two or more open the page list so the user
							// can pick.
							if (FacebookManager.pagesArray.size() == 0)
							{
								((MarketMain) getActivity()).showImportFragment();
							}
							else if (FacebookManager.pagesArray.size() == 1)
							{
								// With a single page its id is copied into appObject, so the
								// publish screen already knows which page to use.
								FacebookManager.appObject.setPageId(FacebookManager.pagesArray.get(0).getPageId());
								((MarketMain) getActivity()).showPublishFragment();
							}
							else
							{
								((MarketMain)getActivity()).showFacebookPagesListFragment();
							}
														
						}
					}
				});
				
				FacebookManager.getAcounts(getActivity());
			}
		});
		
	}
	
    /**
     * This method is responsible move to import screen.
     */
    public void showImportScreen()
    {
    	((MarketMain)getActivity()).showImportFragment();
    }

    
	////////////////////////////////////////////////////////////////////////////////////
	// CHECK PASSWORD VALIDITY
	////////////////////////////////////////////////////////////////////////////////////
    public boolean checkPassword (String password)
    {
    	boolean isOkPassword = true;
    	
    	// Only lengths above one pass, so "" and "a" return false and "ab" returns true.
    	if(password.length()>1)
    	{
    		isOkPassword = true;
    	}
    	else
    	{
    		isOkPassword = false;
    	}
    	
    	return isOkPassword;
    }
    
    ////////////////////////////////////////////////////////////////////////////////////
    // Write Password and Email data to static object, rather than creating new data entry.
    ////////////////////////////////////////////////////////////////////////////////////
    public void saveRegEmailAndPassAndImport()
    {
		// Called from the handler after it has set ownerId, source and regType, so appObject holds
		// the full registration before the import screen opens.
		FacebookManager.appObject.emailString = emailTF.getText().toString();
		FacebookManager.appObject.passwordString = passwordTF.getText().toString();
    	
		showImportScreen();
    }
    
	
	////////////////////////////////////////////////////////////////////////////////////
	// HANDLER HOLDING ONLY A WEAK REFERENCE TO THE FRAGMENT
	////////////////////////////////////////////////////////////////////////////////////
    private static class mainHandler extends Handler
    {
        /**
         * Lets the fragment be collected while a message is still queued; get() then returns null.
         */
        private final WeakReference<SignUpFragment> myClassWeakReference;

        public mainHandler(SignUpFragment myClassInstance) {
            myClassWeakReference = new WeakReference<SignUpFragment>(myClassInstance);
        }
        
        @Override
	    public void handleMessage(Message msg)
	    {
	   	 	// Null once the fragment has been collected or detached, and the message is then dropped.
	   	 	SignUpFragment myClass = myClassWeakReference.get();
	   	 	// A fragment that still exists but has no activity is treated like a collected one,
	   	 	// since every branch below calls getActivity().
	   	 	if (myClass != null && myClass.getActivity() == null)
	   	 		myClass = null;

            if (myClass != null) 
            {
	    		// 0 from the server means the email is new, so the owner id is "0" and the source
	    		// is "register".
	    		if (msg.what == 0) // new registration + import
				{
					FacebookManager.appObject.ownerId = "0";
					FacebookManager.appObject.source = "register";
					FacebookManager.appObject.regType = "1"; //1 because regular registration
					
					myClass.saveRegEmailAndPassAndImport();
					
				}
				else if (msg.what == -1)
				{
					
                    // msg.obj holds a label key only when the background thread caught an
                    // exception; a -1 returned by the server itself has no obj, so menu_label_322
                    // is shown instead.
                    appHelpers.mess(myClass.getActivity(), (ViewGroup)myClass.getActivity().findViewById(R.id.custom_toast_layout_id), appHelpers.getSession(msg.obj != null ? (String) msg.obj : "menu_label_322",myClass.getActivity()), "error");
                }
	    		else // existing owner id: login + import
	    		{
					// Any other value is the owner id, formatted as text, so 42 becomes "42" with
					// source "login".
					FacebookManager.appObject.ownerId = String.format("%d", msg.what);
					FacebookManager.appObject.source = "login";
					FacebookManager.appObject.regType = "1"; //1 because regular registration
					
					myClass.saveRegEmailAndPassAndImport();
				}
            }
	   	    // Runs for every message, including those dropped because the fragment was gone.
	   	    super.handleMessage(msg);
	    }
    }

}
