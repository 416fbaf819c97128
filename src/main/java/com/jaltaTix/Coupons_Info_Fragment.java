/*
 * Shows one coupon, passed in the fragment arguments, in theme colours. It also lets the user
 * claim the coupon, or add it to the cart when it has a price. startCoupon fills the views and
 * checks the local tbl_coupons table for the coupon's redeem code. That check picks either the
 * claimed state (redeem code or redeem date shown, with the date fetched on a worker thread if
 * needed) or the unclaimed state (floating claim button shown). Worker threads report back through
 * mainHandler with what codes 0 to 3, and the handler updates the views and the local table on the
 * looper thread. workingOnLocal is copied from the host activity when the view is created and
 * written back in onPause.
 */
package com.jaltaTix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldeto.CouponsAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTCouponObject;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import user.userData;

public class Coupons_Info_Fragment extends extendBaseFragment {
	
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the fragment, normally the main thread; worker threads below only post
	 * message codes to it and never touch views directly.
	 */
	private final mainHandler handler = new mainHandler(this);
	int position;
	
	/**
	 * The coupon read from the arguments; every view text, the claim request and the SQL rows are
	 * built from it.
	 */
	PTCouponObject responseCoupons;
	ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>();
	LinkedList<HashMap<String, String>> responseNews = new LinkedList<HashMap<String, String>>();
	CouponsAdapter adapterCoupons=null;
	RelativeLayout cuponCodeLayout,floatingButton,main_transparent;
	TextView cuponCodeNumber,cuponCodeLabel,unclaimBtn;
	/**
	 * Both fields are written by worker threads and read by the handler, so each is assigned
	 * before the matching message is sent.
	 */
	String redeemCode,redeemDate;
	
	/**
	 * The steps must run in this order: mainLayout, activity, db and workingOnLocal must be set
	 * before startCoupon, which reads them all; the arguments must hold a PTCouponObject under
	 * "coupon_data", and the host activity must be an extendLayouts for the casts.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
	super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.frame_cupon_full, container, false);
    mainLayout=view;
    activity = ((Activity) mainLayout.getContext());
    myInflater=inflater;
    db = new dbUtils(activity);
    ordObject = new OrderObject(activity);
    // Local copy of the activity's flag; the handler sets it to 1 after a claim and onPause pushes
    // it back to the activity.
    workingOnLocal = ((extendLayouts) getActivity()).workingOnLocal;
	
    showNested(false);
    
    hideTopMenuButtons();
    
    responseCoupons=(PTCouponObject) getArguments().getSerializable("coupon_data");
	
    startCoupon();
	return view;
		
	}
	
	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String sqlEscape(String value) {
		// Returns null for null input, otherwise e.g. O'Neil becomes O''Neil, so a quote cannot
		// end the literal early.
		return value == null ? null : value.replace("'", "''");
	}
	
	// Writes a value as a numeric SQL literal, or as a quoted literal when it is not a number
	private static String sqlNumber(Object value) {
		// Input that parses as a double is written unquoted, e.g. "12.5" stays 12.5; anything
		// else, e.g. "abc", becomes 'abc' with quotes doubled; null becomes the SQL keyword null,
		// so the unquoted %s slots in the INSERT always get a valid token.
		if (value == null) return "null";
		String s = String.valueOf(value);
		try {
			Double.parseDouble(s);
			return s;
		} catch (NumberFormatException e) {
			return String.format("'%s'", sqlEscape(s));
		}
	}
	
	/**
	 * Fills every view of the detail screen and picks the claimed or unclaimed layout; it ends by
	 * closing the activity's progress bar, so it must run to the end for the loading indicator to
	 * go away.
	 */
	public void startCoupon(){
		
		myImageLoader imageLoader = new myImageLoader(activity);	
		TextView cuponClaimed=(TextView)mainLayout.findViewById(R.id.cuponClaimed);
		TextView cuponHeader=(TextView)mainLayout.findViewById(R.id.cuponHeader);
		TextView cuponShortDescription=(TextView)mainLayout.findViewById(R.id.cuponShortDescription);
		TextView timeLeft=(TextView)mainLayout.findViewById(R.id.timeLeft);
		TextView timeLabel=(TextView)mainLayout.findViewById(R.id.timeLabel);
		TextView hours=(TextView)mainLayout.findViewById(R.id.hours);
		TextView hoursLabel=(TextView)mainLayout.findViewById(R.id.hoursLabel);
		TextView disclaimer=(TextView)mainLayout.findViewById(R.id.disclaimer);
		TextView disclaimerLabel=(TextView)mainLayout.findViewById(R.id.disclaimerLabel);
		TextView full_description=(TextView)mainLayout.findViewById(R.id.full_description);
		TextView full_descriptionLabel=(TextView)mainLayout.findViewById(R.id.full_descriptionLabel);
		TextView terms =(TextView)mainLayout.findViewById(R.id.terms);
		TextView termsLabel =(TextView)mainLayout.findViewById(R.id.termsLabel);
		// These views are looked up in the activity, not in this fragment's layout, so their state
		// outlives the fragment; onDetach clears them for that reason.
		cuponCodeNumber=(TextView)getActivity().findViewById(R.id.cuponCodeNumber);
		cuponCodeLabel=(TextView)getActivity().findViewById(R.id.cuponCodeLabel);
		ImageView view=(ImageView)mainLayout.findViewById(R.id.cuponCut);
		View seperetLine= (View)mainLayout.findViewById(R.id.seperetLine);
		TextView okButton = (TextView)mainLayout.findViewById(R.id.btn_ok);
		// This local variable hides the unclaimBtn field; only the local one is set up here.
		final TextView unclaimBtn = (TextView)getActivity().findViewById(R.id.unclaimBtn);
		ImageView floatingButtonIcon = (ImageView)getActivity().findViewById(R.id.floatingButtonIcon);
		floatingButton = (RelativeLayout) getActivity().findViewById(R.id.floatingButton);
		main_transparent = (RelativeLayout) mainLayout.findViewById(R.id.main_transparent);
		
		LinearLayout floatingspace = (LinearLayout) getActivity().findViewById(R.id.floatingspace);
		if (floatingspace != null) {
			floatingspace.setVisibility(View.GONE);
		}

			// Final so the terms click listener can capture it; it is assigned only when a terms
			// link exists.
			final String apiURL;

			View object = myInflater.inflate(R.layout.header_coupon, null, false);
			ImageView imageFile = (ImageView) object.findViewById(R.id.imgProductBox);
			TextView cuponType=(TextView)object.findViewById(R.id.cuponType);
			
			View gradientShade = object.findViewById(R.id.gradientShade);
			if (gradientShade != null) {
				// Black at half alpha fading to fully transparent from top to bottom, so text over
				// the header image stays readable.
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { 0x80000000, 0x00000000 });
				gd.setCornerRadius(0f);
				appHelpers.setBackgroundDrawableToObject(gradientShade, gd);
			}
			
			setMainHeader(object,0);
			cuponType.setText(String.format("%s",responseCoupons.getType().trim()));
			cuponType.setTextColor(Color.parseColor(appHelpers
					.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
			cuponType.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
				
			// The two replaceAll calls turn backslash-escaped quotes back into plain ones, e.g.
			// It\'s becomes It's; the same clean-up is repeated for every text field below.
			cuponClaimed.setText(String.format("%s  %s ",responseCoupons.getNumberOfClaims().trim()
					.replaceAll("\\\\'", "'")
					.replaceAll("\\\\\"", "\""),
					appHelpers.getSession("menu_label_116",activity)));
			cuponClaimed.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
			cuponHeader.setText(String.format("%s",responseCoupons.getHeader().trim()
			.replaceAll("\\\\'", "'")
			.replaceAll("\\\\\"", "\"")));
			cuponHeader.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
			cuponShortDescription.setText(String.format("%s",responseCoupons.getShortDescription().trim()
			.replaceAll("\\\\'", "'")
			.replaceAll("\\\\\"", "\"")));
			cuponShortDescription.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

			floatingButtonIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					btn_claim();
				}
			});

			setMainLabel(String.format("%s",responseCoupons.getHeader().trim()
			.replaceAll("\\\\'", "'")
			.replaceAll("\\\\\"", "\"")));
			
			timeLabel.setText(appHelpers.getSession("menu_label_117",activity));
			hoursLabel.setText(appHelpers.getSession("menu_label_118",activity));
			disclaimerLabel.setText(appHelpers.getSession("menu_label_119",activity));
			full_descriptionLabel.setText(appHelpers.getSession("menu_label_120",activity));
			termsLabel.setText(appHelpers.getSession("menu_label_121",activity));
			
			// The end date is expected as yyyy-MM-dd; if parsing fails, mDate stays at the current
			// time, so the remaining minutes come out as zero and the default label is shown.
			String strUserBday = responseCoupons.getDate().trim();
			// Counts local rows with this coupon's redeem code; a null code is replaced by -1 in
			// the query. Only a result of "1" is treated as claimed below.
			String exist=db.dbGetString(String.format("select count(redeem_code) from  tbl_coupons where redeem_code = '%s'", responseCoupons.getRedeem_code() != null ? sqlEscape(responseCoupons.getRedeem_code()) : "-1"));
			Calendar today = Calendar.getInstance();
			Calendar thatDay = Calendar.getInstance();
			Date mDate = today.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        	try {
				mDate = sdf.parse(strUserBday);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			imageLoader.DisplaySVG(String.format("%s/templates/%s/claim.svg",appHelpers.getSession("themeUrl",activity ),
					BizInfo.BizProperty.themeObject.getBiz_theme_name()), "claim.svg", floatingButtonIcon, 
					String.format("theme/%s",BizInfo.BizProperty.themeObject.getBiz_theme_name()),
					appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 50, 50);
			
				thatDay.setTime(mDate);
			    String dtData =appHelpers.getSession("menu_label_122",activity);
			    timeLeft.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
			    // Remaining time until the end date, shown in minutes, hours or days
			    long mins = Math.round((thatDay.getTimeInMillis()-today.getTimeInMillis())/1000/60);
			    // Each unit step uses integer division. Example: 3060 minutes is at least 60, so
			    // 3060/60 gives 51 hours; 51 is at least 24, so 51/24 gives 2, shown as "2 days".
			    if (mins>0){
			    	timeLeft.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
			    	String multyTime="";
			    	// The plural "s" is added only when the count is above 1, so a count of
			    	// exactly 1 stays singular.
			    	if (mins > 1) {multyTime="s";} else {multyTime="";}
			    	dtData=String.format("%s minute%s",mins,multyTime);
				    	if (mins >= 60){
					    	mins = Math.round(mins/60);
					    	if (mins > 1) {multyTime="s";} else {multyTime="";}
					    	dtData=String.format("%s hour%s",mins,multyTime);
					    	if (mins >= 24){
						    	mins = Math.round(mins/24);
						    	if (mins > 1) {multyTime="s";} else {multyTime="";}
						    	dtData=String.format("%s day%s",mins,multyTime);
					    	}
				    	}
				    DateFormat df;
				    // Country "1" gets a month-first date; every other value gets day-first.
				    if (userData.country.equals("1"))
				    	df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
				    else
				    	df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
					
				    // The end date is added in brackets after the remaining time, e.g. "2 days
				    // (<date>)".
				    dtData=String.format("%s (%s)", dtData,df.format(mDate));
			    }

			    redeemCode="";
				cuponCodeLayout =(RelativeLayout)getActivity().findViewById(R.id.cuponCodeLayout);
			    // Claimed state: the code panel replaces the floating claim button, and a larger
			    // bottom margin keeps the content clear of the panel.
			    if (exist.equals("1")){
			    	if (workingOnLocal==1)cuponClaimed.setVisibility(View.GONE);
			    	cuponCodeLayout.setVisibility(View.VISIBLE);
			    	floatingButton.setVisibility(View.GONE);
					// 300 dp when the activity's layoutID is "1", otherwise 220 dp; the unclaimed
					// branch uses 100 dp.
					int extraMargin = ((extendLayouts) getActivity()).layoutID.equals("1") ? 300 : 220;
					FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) main_transparent.getLayoutParams();
					params2.bottomMargin = appHelpers.convertDpToPx(extraMargin, getContext());

					redeemCode=responseCoupons.getRedeem_code();
					
					redeemDate=db.dbGetString(String.format("select redeem_date from  tbl_coupons where redeem_code = '%s'", sqlEscape(responseCoupons.getRedeem_code())));
					cuponCodeLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
					cuponCodeNumber.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
					// A non-empty stored redeem_date is read as a numeric timestamp and shown as a
					// date under menu_label_269. The claim button is hidden at once with no
					// network call.
					if (!redeemDate.equals("")){
						cuponCodeNumber.setText(appHelpers.getDateFromTimestamp(Long.valueOf(redeemDate)));
						cuponCodeLabel.setText(appHelpers.getSession("menu_label_269",activity));
						floatingButton.setVisibility(View.INVISIBLE);
					}else{
						if (appHelpers.isOnline(activity)){
							 // Asks the server whether the code was redeemed; an IOException
							 // leaves rDate empty, which ends in message 3 and shows the code
							 // itself.
							 new Thread(new Runnable() {
				    			   public void run() {
				    				   String rDate="";
				    				   try {rDate = appApi.get_is_redeemed(redeemCode,activity);} catch (IOException e1) {}
				    				   if (!rDate.equals("")){
				    					   // The date is saved locally first, so the next opening
				    					   // takes the stored-date path; redeemDate is set before
				    					   // message 2 because the handler reads it from the
				    					   // field.
				    					   db.dbExecuteSQL(String.format("update tbl_coupons set redeem_date='%s' where redeem_code = '%s'",sqlEscape(rDate),sqlEscape(responseCoupons.getRedeem_code())));
				    					   redeemDate=rDate;
				    					   handler.sendEmptyMessage(2);
				    				   }else{
				    					   handler.sendEmptyMessage(3);
				    				   }
				    			   }
				    		   }).start();
						}else{
							// Offline with no stored date: shows the redeem code under
							// menu_label_123, the same result as message 3.
							cuponCodeNumber.setText(redeemCode);
							cuponCodeLabel.setText(appHelpers.getSession("menu_label_123",activity));
						}
					}
			    }else{
			    	cuponCodeLayout.setVisibility(View.GONE);
			    	floatingButton.setVisibility(View.VISIBLE);
					FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) main_transparent.getLayoutParams();
					params2.bottomMargin = appHelpers.convertDpToPx(100, getContext());
			    }
			timeLeft.setText(String.format("%s",dtData));
			timeLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
			seperetLine.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
			
			// Each optional section hides both its value and its label when the coupon field is an
			// empty string.
			if (responseCoupons.getHours().equals("")){
				hours.setVisibility(View.GONE);
				hoursLabel.setVisibility(View.GONE);
			}else{
				hours.setText(String.format("%s", responseCoupons.getHours().trim()
						.replaceAll("\\\\'", "'")
						.replaceAll("\\\\\"", "\"")));
				hours.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
				hoursLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
			}
			if (responseCoupons.getDisclaimer().equals("")){
				disclaimer.setVisibility(View.GONE);
				disclaimerLabel.setVisibility(View.GONE);
			}else{
				disclaimer.setText(String.format("%s",responseCoupons.getDisclaimer().trim()
				.replaceAll("\\\\'", "'")
				.replaceAll("\\\\\"", "\"")));
				disclaimer.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
				disclaimerLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));	
			}

			if (responseCoupons.getFulldescription().equals("")){
				full_description.setVisibility(View.GONE);
				full_descriptionLabel.setVisibility(View.GONE);
			}else{
				full_description.setText(String.format("%s", responseCoupons.getFulldescription().trim()
				.replaceAll("\\\\'", "'")
				.replaceAll("\\\\\"", "\"")));
				full_description.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
				full_descriptionLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
			}
			
			if (responseCoupons.getTermsLink().equals("")){
				terms.setVisibility(View.GONE);
				termsLabel.setVisibility(View.GONE);
			}else{
				terms.setClickable(true);
				terms.setMovementMethod(LinkMovementMethod.getInstance());
				// The cleaned link is shown as underlined text in theme colour 3 and reused by the
				// click listener.
				apiURL = responseCoupons.getTermsLink().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");  
				terms.setText(apiURL);
				terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				terms.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
				termsLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
				terms.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0){
						String url = apiURL;       
						if (url != null){
							if(!url.startsWith("http://") && !url.startsWith("https://"))
								url = String.format("http://%s",url);  
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(browserIntent);
						}
					}
				});
			}
			
			// The coupon image URL is built from the session base URL and the image name, and it
			// is loaded at 300 by 188 under a folder named after the business id.
			imageLoader.DisplayImage(
					appHelpers.returnImageURL(
					String.format("%s/bizImages/%s",appHelpers.getSession("talnonorUrl",activity),responseCoupons.getCouponImageName().trim()),
					responseCoupons.getCouponImageName().trim()), activity, 
					imageFile,
					String.format("bizImages/%s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),300,188,true);	
			
			okButton.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
			// For a claimed coupon the unclaim button is shown only when the price is the string
			// "0".
			if (exist.equals("1")){
				floatingButton.setVisibility(View.GONE);
				if (responseCoupons.getPrice().equals("0")){
					unclaimBtn.setVisibility(View.VISIBLE);
				} else {
					unclaimBtn.setVisibility(View.GONE);
				}
			}

		// A price of "0" marks a free coupon and shows the menu_label_270 text; otherwise the
		// button shows the price followed by the currency.
		if (responseCoupons.getPrice().equals("0")){
			okButton.setText(appHelpers.getSession("menu_label_270",activity));
		} else {
			okButton.setText(String.format("%s %s", responseCoupons.getPrice(), BizInfo.BizProperty.get_ess_currency()));
		}

		// The record id is stored as the tag, and btn_claim reads it back as the coupon id sent to
		// the server.
		floatingButton.setTag(responseCoupons.getRecordId());
		((extendLayouts) getActivity()).closePB();
		
	}
	
	/**
	 * Offline, it only shows an error toast. Online, it opens a progress dialog, then either
	 * claims a free coupon on a worker thread or adds a priced one to the cart and opens the
	 * purchase popup.
	 */
	public void btn_claim() {
		if (appHelpers.isOnline(activity) == false) {
			appHelpers.mess(activity,
					(ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id),
					appHelpers.getSession("menu_label_230",activity), "error");
		} else {
			final String couponID = floatingButton.getTag().toString();
			((extendLayouts) getActivity()).pd = ProgressDialog.show(activity, "", appHelpers.getSession("menu_label_26",activity), true,false);
	  		 if (responseCoupons.getPrice().equals("0")){
				 Long tsLong = System.currentTimeMillis()/1000;
				 // An existing redeem code is reused; otherwise one is built from the record id
				 // and the last 8 digits of the seconds timestamp, e.g. id 57 with timestamp
				 // 1234567890 gives 5734567890.
				 if (responseCoupons.getRedeem_code()!=null && !responseCoupons.getRedeem_code().equals(""))redeemCode = responseCoupons.getRedeem_code();
				 else redeemCode = String.format("%s%s",responseCoupons.getRecordId(),tsLong.toString().substring(tsLong.toString().length()-8));

		   		 String itemName = responseCoupons.getHeader().trim()
		   				 .replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
		   		 // Item fields for the claim request: quantity 1, price 0, plus the unescaped
		   		 // header and the redeem code just chosen.
		   		 final HashMap<String, String> spiFields = new HashMap<String, String>();
		   		 spiFields.put("itmName", itemName);
		   		 spiFields.put("quantity", "1");
		   		 spiFields.put("price", "0");
		   		 spiFields.put("item_id", String.valueOf(responseCoupons.getItem_id()));
		   		 spiFields.put("redeemCode", redeemCode);
		   		 new Thread(new Runnable() {
						public void run() {
				    		try {
				    			// apiError holds the server reply or, on IOException, the
				    			// menu_label_85 text; only "ok" leads to message 1, and anything
				    			// else leads to message 0, which shows apiError as the toast text.
				    			apiError = appApi.claim_coupon(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
				        				couponID, spiFields, "0",BizInfo.BizProperty.get_ess_currency() ,redeemCode,activity);
							} catch (IOException e) {
			   		    	   apiError = appHelpers.getSession("menu_label_85",activity);
							}
				    		if (apiError.equals("ok")) {
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(0);
							}
						}
					}).start(); 
	  		 }else{
				// A priced coupon goes to the cart. The progress dialog is closed here because no
				// worker thread will close it, and the popup opens with request code 1, whose
				// result onActivityResult handles.
				OrderObject.fillProductCoupon(responseCoupons);
				OrderObject.addToCart();
				updateCartIcon();
				((extendLayouts) getActivity()).closePB();
				Intent i = new Intent(activity, ActionPopUp.class);
				Bundle b = new Bundle();
				b.putString("Label", appHelpers.getSession("menu_label_240",activity));
				b.putString("Layout", "purchase");
				i.putExtras(b); 
				startActivityForResult(i,1);
				activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);	  			 
	  		 }
		}
	}


	// what: 0 claim failed, 1 claim succeeded, 2 redeem date received, 3 not redeemed yet
	private static class mainHandler extends Handler {
		/**
		 * A weak reference, so a pending message does not keep the fragment alive; messages that
		 * arrive after it has been collected are ignored.
		 */
		private final WeakReference<Coupons_Info_Fragment> myClassWeakReference;
	    public mainHandler(Coupons_Info_Fragment myClassInstance) {
	    	myClassWeakReference = new WeakReference<Coupons_Info_Fragment>(myClassInstance);
	    }
	    /**
	     * Runs on the handler's looper. Codes 0, 2 and 3 check that the fragment is still attached
	     * before touching the activity; code 1 works on the fragment's own fields and checks
	     * getActivity only where it closes the progress bar or goes back.
	     */
	    public void handleMessage(Message msg){
	    	Coupons_Info_Fragment myClass = myClassWeakReference.get();
	    	if (myClass != null) {
		    	// Claim failed: shows the error text, closes the progress bar and leaves the
		    	// screen.
		    	if (msg.what==0 && myClass.getActivity() != null){
					appHelpers.mess(myClass.activity,(ViewGroup)myClass.mainLayout.findViewById(R.id.custom_toast_layout_id),myClass.apiError,"error");
					((extendLayouts) myClass.getActivity()).closePB();
					((extendLayouts) myClass.getActivity()).globalGoBack(true);
					
				}
		    	// The same server success toggles the local state: no row for the redeem code
		    	// means insert it (claim); an existing row means delete it (unclaim).
		    	if (msg.what==1){
		    		 // A new dbUtils is opened from the stored activity before the count query.
		    		 myClass.db = new dbUtils(myClass.activity);
		    		String exist=myClass.db.dbGetString(String.format("select count(redeem_code) from  tbl_coupons where redeem_code = '%s'", myClass.responseCoupons.getRedeem_code() != null ? sqlEscape(myClass.responseCoupons.getRedeem_code()) : "-1"));
		    		String SQL;
		    		if (exist.equals("0")){
		    			// The claim count must be an integer string, or parseInt throws; the
		    			// stored count is one above the coupon's value, e.g. "4" is saved as 5.
		    			int claimed = Integer.parseInt(myClass.responseCoupons.getNumberOfClaims());
		    			claimed++;
		    		 // Text columns are unescaped and then have single quotes doubled. price, vat
		    		 // and item_id go into unquoted slots through sqlNumber, and redeem_code uses
		    		 // the field chosen in btn_claim.
		    		 SQL = String.format("INSERT INTO tbl_coupons (cou_id,cou_biz_id,cou_type,cou_laimed,cou_header,cou_image,"+
								 "cou_description,cou_timeLeft,cou_hours,cou_disclaimer,cou_fulldescription,cou_terms,"+
								 "cou_enddate,cou_bizIcon,cou_cat_name,cou_long,cou_lati,cou_call,cou_sms,cou_email,cou_bizShortName,"+
								 "price,vat,item_id,redeem_code ) VALUES ( "+
						            "'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',"+
						            "'%s','%s','%s','%s','%s','%s','%s','%s','%s',%s,%s,%s,'%s')",
						            myClass.responseCoupons.getRecordId().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
						            myClass.responseCoupons.getBizId().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
						            sqlEscape(myClass.responseCoupons.getType()),
						            claimed,
						            myClass.responseCoupons.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
						            myClass.responseCoupons.getCouponImageName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
						            myClass.responseCoupons.getShortDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
						            myClass.responseCoupons.getTimeLeft().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
						            myClass.responseCoupons.getHours().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
						            myClass.responseCoupons.getDisclaimer().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
						            myClass.responseCoupons.getFulldescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
						            myClass.responseCoupons.getTermsLink().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
						            myClass.responseCoupons.getDate().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
						            myClass.responseCoupons.getIconImageName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
							        myClass.responseCoupons.getCategoryName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
							        myClass.responseCoupons.getLongi().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
							        myClass.responseCoupons.getLati().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
							        myClass.responseCoupons.getPhone().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
							        myClass.responseCoupons.getSms().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
						            myClass.responseCoupons.getEmail().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
						            BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'","''"),
						            sqlNumber(myClass.responseCoupons.getPrice()),sqlNumber(myClass.responseCoupons.getVat()),
						         sqlNumber(myClass.responseCoupons.getItem_id()),sqlEscape(myClass.redeemCode));

		    			// Setting workingOnLocal to 1 hides the claims line when the coupon is
		    			// shown again in the claimed state, once onPause has copied the flag back
		    			// to the activity.
		    			appHelpers.mess(myClass.activity,(ViewGroup)myClass.mainLayout.findViewById(R.id.custom_toast_layout_id),appHelpers.getSession("menu_label_228",myClass.activity),"error");
			    		myClass.workingOnLocal=1;
			    		// Waits 2000 ms so the toast can be read before leaving; the activity is
			    		// checked again because the fragment may be gone by then.
			    		myClass.handler.postDelayed(new Runnable() {
							 public void run() {		
				    			 if (myClass.getActivity() != null) ((extendLayouts) myClass.getActivity()).globalGoBack(true);
							 }                              
			    		},2000);
		    		}else{
		    			 // Unclaim: the row is deleted, and setResult(1) is applied to the
		    			 // activity just before leaving after the same 2000 ms delay.
		    			 SQL=String.format("delete from tbl_coupons where redeem_code = '%s'",sqlEscape(myClass.responseCoupons.getRedeem_code().trim()));
		    			 appHelpers.mess(myClass.activity,(ViewGroup)myClass.mainLayout.findViewById(R.id.custom_toast_layout_id),appHelpers.getSession("menu_label_198",myClass.activity),"error");
		    			 myClass.handler.postDelayed(new Runnable() {
							 public void run() {		
								 myClass.activity.setResult(1,null);
				    			 if (myClass.getActivity() != null) ((extendLayouts) myClass.getActivity()).globalGoBack(true);		
							 }                              
			    		},2000);
		    		}
		    		// The INSERT or DELETE runs right away, before the delayed navigation, so the
		    		// local table is already updated when the previous screen shows.
		    		myClass.db.dbExecuteSQL(SQL);
		    		if (myClass.getActivity() != null) ((extendLayouts) myClass.getActivity()).closePB();

				}
		    	// redeemDate was set by the worker thread before this message, so it holds the
		    	// server's timestamp string.
		    	if (msg.what==2 && myClass.getActivity() != null){
		    		TextView cuponCodeNumber=(TextView) myClass.getActivity().findViewById(R.id.cuponCodeNumber);
		    		TextView cuponCodeLabel=(TextView) myClass.getActivity().findViewById(R.id.cuponCodeLabel);
		    		cuponCodeNumber.setText(appHelpers.getDateFromTimestamp(Long.valueOf(myClass.redeemDate)));
		    		cuponCodeLabel.setText(appHelpers.getSession("menu_label_269", myClass.activity));
		    	}
		    	// Not redeemed yet: shows the redeem code under menu_label_123, as in the offline
		    	// path.
		    	if (msg.what==3 && myClass.getActivity() != null){
		    		TextView cuponCodeNumber=(TextView) myClass.getActivity().findViewById(R.id.cuponCodeNumber);
		    		TextView cuponCodeLabel=(TextView) myClass.getActivity().findViewById(R.id.cuponCodeLabel);
		    		cuponCodeNumber.setText(myClass.redeemCode);
		    		cuponCodeLabel.setText(appHelpers.getSession("menu_label_123", myClass.activity));
		    	}
	             super.handleMessage(msg);
	    	}
	     }
	 }

	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override 
	public void onPause(){
		super.onPause();
		((extendLayouts) getActivity()).workingOnLocal=workingOnLocal;
	}
	
	/**
	 * Resets the activity-level code panel and floating button that startCoupon changed, and shows
	 * the top menu buttons that onCreateView hid. It relies on startCoupon having set
	 * cuponCodeLayout, cuponCodeNumber and cuponCodeLabel.
	 */
	@Override
	public void onDetach(){
		super.onDetach();
		cuponCodeLayout.setVisibility(View.GONE);
		cuponCodeNumber.setText("");
		cuponCodeLabel.setText("");
		showTopMenuButtons();
		getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
	}

	/**
	 * Result codes 2 and 4 from the purchase popup refresh the cart icon and leave the screen; any
	 * other code keeps the coupon shown. The request code is not checked.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==2 || resultCode==4){
			((extendLayouts) getActivity()).updateCartIcon();
			((extendLayouts) getActivity()).globalGoBack(true);
		}
	}

}
