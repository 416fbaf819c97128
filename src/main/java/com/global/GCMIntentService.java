/*
 * Receives GCM push callbacks and turns each chat or business message into a system notification.
 * Registration and unregistration pass the token and the device's ANDROID_ID to appApi on new
 * threads. An incoming message is split on "@@" into nine fields, which become extras on an intent
 * that opens ShortCut. For chat messages, new chat rows are fetched and stored first. No
 * notification is posted if that customer's chat is already open. Otherwise the sender's icon is
 * loaded, scaled to the screen density and shown with the message text under a random notification
 * id.
 */
package com.global;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;

import com.biz.dataManagement.BizInfo;
import com.google.android.gcm.GCMBaseIntentService;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onError(Context context, String errorId) {
			
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d("GCM", "RECIEVED A MESSAGE");
		
		// A missing "message" extra reaches generateNotification as null, and no notification is
		// posted.
		generateNotification(context, intent.getStringExtra("message"));

	}

	@Override
	protected void onRegistered(final Context context, String registrationId) {

		// The device's ANDROID_ID is the user value sent with the token.
		final String user = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		final String token = registrationId;
		// The server call runs on its own thread, and an IOException is only printed, so a failed
		// registration is not retried here.
		new Thread(new Runnable() {
			public void run() {
				try {
					appApi.gsm_reg(token, user, context); 
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	protected void onUnregistered(final Context context, String registrationId) {

		final String user = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		final String token = registrationId;
		// Mirrors onRegistered: the same ANDROID_ID and token go to gsm_unreg, and failures are
		// only printed.
		new Thread(new Runnable() {
			
			
			public void run() {
				try {
					appApi.gsm_unreg(token, user, context); 
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}).start();

	}
	
	@Override
	protected String[] getSenderIds(Context context)
	{
		// The sender id comes from the manifest meta-data entry "project_number" and is the only
		// id returned.
		String SENDER_ID = (String) appHelpers.metaData("project_number", 0, this);
		String[] ids = { SENDER_ID };  
		return ids;
	}

	
	// message format: name@@bizId@@text@@pushId@@icon@@chatId@@menuType@@layoutId@@custDeviceId
	private static void generateNotification(Context context, String message) {
		
		
		if (message != null) {			
			
			String[] messParts = message.split("@@");
			// Messages with fewer than nine fields are dropped. String.split discards trailing
			// empty strings, so a message whose last field is empty is dropped as well.
			if (messParts.length < 9) {
				return;
			}
			
			Intent notificationIntent = new Intent(context, ShortCut.class);
			 
			Bundle b = new Bundle(); 
			b.putString("biz_name", messParts[0]); 
			b.putString("biz_id", messParts[1]);
			b.putString("push_id", messParts[3]);
			b.putString("chat_id", messParts[5]);
			b.putString("MenuType", messParts[6]);
			b.putString("LayoutID", messParts[7]);
			b.putString("CustDeviceId", messParts[8]);
			// The customer device id is saved to the session before any early return, so it is
			// stored even when no notification follows.
			appHelpers.setSession("CustDeviceId", messParts[8], context);
			
			notificationIntent.putExtras(b);
			
			
			// NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK
			// together with NEW_TASK replaces the existing task.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		 
			// A chat id of "0" means no chat sync. Any other value pulls chat rows newer than the
			// last stored one for this customer.
			if(!messParts[5].equals("0")) {
				BizInfo bi = new BizInfo(messParts[1], context);
				String lastChatID = bi.getLastChatId(messParts[8]);
				try {
					ArrayList<HashMap<String,Object>> responseChats = appApi.get_chat(messParts[1], messParts[8], lastChatID, context, "");
					bi.fillDataChat(responseChats, messParts[1], context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(Boolean.valueOf(appHelpers.metaData("user_id", 0, context).toString().equals("2"))){
					appHelpers.setSession("ShouldUseAppPreviewPushLogic", "1", context);
				}
				// the chat with this customer is already open
				if(appHelpers.getSession("chat_cust_id", context) != null && appHelpers.getSession("chat_cust_id", context).equals(messParts[8])) {
                    // The fetched chat rows have already been stored when this return skips the
                    // notification.
                    return;
				}
			}
				           
	        
	        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
	        
	        Resources res = context.getResources();
	    
	        dbUtils db = new dbUtils(context);
			// only numeric ids are put into the query
			String biz_icon = messParts[1].matches("\\d+")
					? db.dbGetString(String.format("SELECT biz_icon FROM tbl_favorites WHERE biz_id = %s",messParts[1]))
					: "";
			// The stored favorite icon is replaced by the message's icon field when the lookup
			// yields an empty string or that error text.
			if(biz_icon.contains("Index 0 requested") || biz_icon.equals("")) {
				biz_icon = messParts[4];
			}
			myImageLoader iml = new myImageLoader(context);
			Bitmap icn;
			try {
				// An icon field containing "user_" is loaded as a customer picture under
				// cust_pic/<bizId>. Any other value is loaded as the business icon. Both are
				// fetched at 50 by 50.
				if(messParts[4].contains("user_")) {
					icn = iml.getBitmapUrlOrFile(
							appHelpers.returnImageURL(String.format("%s/cust_pic/%s/%s", 
							appHelpers.getSession("talnonorUrl", context),  messParts[1], messParts[4]), messParts[4]), String.format("customers/%s",messParts[1]),50,50);
				} else {
					icn = iml.getBitmapUrlOrFile(
							appHelpers.returnImageURL(String.format("%s/%s", 
									appHelpers.getSession("talnonorUrl", context), biz_icon), biz_icon), String.format("icon/%s",messParts[1]),50,50);
				}
			}
			catch (Exception e) {
				// Any loading error falls back to the bundled app icon.
				icn = BitmapFactory.decodeResource(res, R.drawable.icon);
			}
			Log.i("***icn***", icn == null ? "null" : "not null");
			if (icn != null) {
				int sizeinPixes = 36;
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				// The large icon is sized by density. For example, xhigh gives 96 px, and a
				// medium-density screen 800 px or wider gives 72 px. Unlisted densities keep 36
				// px.
				switch (dm.densityDpi) {
					case DisplayMetrics.DENSITY_MEDIUM:
						sizeinPixes = 48;
						if(dm.widthPixels >= 800) {
							sizeinPixes = 72;
						}
						break;
					case DisplayMetrics.DENSITY_TV:
					case DisplayMetrics.DENSITY_HIGH:
						sizeinPixes = 72;
						break;
					case DisplayMetrics.DENSITY_XHIGH:
						sizeinPixes = 96;
						break;
					case DisplayMetrics.DENSITY_400:
					case DisplayMetrics.DENSITY_XXHIGH:
					case DisplayMetrics.DENSITY_560:
					case DisplayMetrics.DENSITY_XXXHIGH:
						sizeinPixes = 144;
						break;
					default:
						break;
                }
				int width = sizeinPixes;
				int height = sizeinPixes;
				icn = Bitmap.createScaledBitmap(icn, width, height, true);
			} else {
				// A null bitmap also falls back to the bundled icon, unscaled.
				icn = BitmapFactory.decodeResource(res, R.drawable.icon);				
			}
			

			Log.i("icn step 2",icn==null ? "null" :icn.toString() );
			int sdk = Build.VERSION.SDK_INT;
			 
			Random rand = new Random();
			 
	    	// nextInt(Integer.MAX_VALUE) yields 0 to Integer.MAX_VALUE-1, so the id is never
	    	// negative.
	    	int posRandInt = rand.nextInt(Integer.MAX_VALUE); 
            // The notification id is also the request code, so each notification opens its own message.
            PendingIntent contentIntent = PendingIntent.getActivity(context, posRandInt, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
	    	
	    	Boolean preview_flag = Boolean.valueOf(appHelpers.metaData("user_id", 0, context).toString().equals("0"));
			// Notification.Builder.build() exists only from API 16. Older devices build the same
			// notification through NotificationCompat.
			if(sdk >= 16) {
				Notification.Builder builder = new Notification.Builder(context);
				builder.setContentIntent(contentIntent)
		        	.setSmallIcon(R.drawable.talnonor_logo) 
		        	.setLargeIcon(icn)
		        	.setTicker(String.format("Message from %s",messParts[0]))
		        	.setWhen(System.currentTimeMillis())
		        	.setAutoCancel(true)
		        	.setContentTitle(messParts[0]) 
		        	.setContentText(messParts[2])
		        	.setDefaults(Notification.DEFAULT_SOUND); 
				Notification n = builder.build();
			 
				nm.notify(posRandInt, n);
			} else {
				Notification n  = new NotificationCompat.Builder(context)
		        	.setContentIntent(contentIntent)
		        	.setSmallIcon(R.drawable.talnonor_logo) 
		        	.setLargeIcon(icn)
		        	.setTicker(String.format("Message from %s",messParts[0]))
		        	.setWhen(System.currentTimeMillis())
		        	.setAutoCancel(true)
		        	.setContentTitle(messParts[0]) 
		        	.setContentText(messParts[2])
		        	.setDefaults(Notification.DEFAULT_SOUND)
		        	.build();
			 
				nm.notify(posRandInt, n);
			}
		}
	}

}
