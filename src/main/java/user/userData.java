/*
 * Gathers device, screen, app, location and stored-settings facts into static fields, then turns
 * them into request parameters. fillUserData must run first with an Activity: it fills size,
 * density, ID, version, model, type and OS version, calls fillDeviceOrient and fillLocation, and
 * reads country, state and language from the local settings tables. getQueryString builds a URL
 * query string from the shared fields, and getPostStringJson builds a form-style body. Both take
 * optional country, state and language overrides, which are written back into the static fields,
 * so they persist for later calls across the process.
 */
package user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.biz.dataManagement.BizInfo;

import devTools.appHelpers;
import devTools.dbUtils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class userData
{


	public static String deviceID = "";
	/**
	 * Pixel sizes set by fillUserData, which uses 768x1024 when the display reports zero;
	 * fillDeviceOrient compares these, so they must be filled before it runs.
	 */
	public static int screenWidth = 0;
	public static int  screenHeight = 0;
	public static String appVersion = "";
	public static String OS = "Android";
	public static String deviceModel = "";
	public static String deviceType = "";
	public static String OSVersion = "";
	public static double longitude = 0;
	public static double latitude = 0;

	/**
	 * Holds "Portrait", "LandScapeRight" or "LandScapeLeft", as set by fillDeviceOrient.
	 */
	private static String orientation = "";
	public static String country = "";
	private static String state = "";
	private static String lang ="";
	private static String phoneNumber ="";
	/**
	 * Divisor for the "iphone" parameter; fillUserData forces it to 1 when zero so the quotient
	 * stays finite.
	 */
	public static float screenDensity = 1;

	public static int limitChatMessages = 20;
	public static int totalChatMessages = 0;

	/**
	 * Decides whether the device's natural orientation is portrait, then maps the rotation. For
	 * example, at 1280x800 with ROTATION_0 the condition fails, so the else branch gives
	 * "LandScapeRight". If the sizes are still 0, the condition is false and the else branch is
	 * always used.
	 */
	public static void fillDeviceOrient(Activity activity) {
		Display display = ((WindowManager) activity.getWindowManager()).getDefaultDisplay();

		int rotation = display.getRotation();

		// Since && binds tighter than ||, this reads as (0/180 and taller) or (90/270 and wider).
		if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && (screenHeight > screenWidth) ||
				(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && (screenWidth > screenHeight)) {
			switch(rotation) {
				case Surface.ROTATION_0:
					orientation = "Portrait";
					break;
				case Surface.ROTATION_90:
					orientation = "LandScapeRight";
					break;
				case Surface.ROTATION_180:
					orientation = "Portrait";
					break;
				case Surface.ROTATION_270:
					orientation= "LandScapeLeft";
					break;
				default:
					orientation= "Portrait";
			}
		}
		else {
			switch(rotation) {
				case Surface.ROTATION_0:
					orientation = "LandScapeRight";
					break;
				case Surface.ROTATION_90:
					orientation = "Portrait";
					break;
				case Surface.ROTATION_180:
					orientation= "LandScapeLeft";
					break;
				case Surface.ROTATION_270:
					orientation = "Portrait";
					break;
				default:
					orientation = "LandScapeRight";
			}
		}
	}

	/**
	 * Both branches need both FINE and COARSE permission. If permission is missing or no provider
	 * has a last fix, longitude and latitude keep their previous values, which start at 0.
	 */
	public static void fillLocation(final Activity activity)  {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location longitudeGPS = null;
		if (appHelpers.isAmazon()) {

			Location l = null;
			if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				List<String> providers = locationManager.getProviders(true);
				// pick the most accurate last known location
				for (String provider : providers) {
					 l = locationManager.getLastKnownLocation(provider);
					// getAccuracy is an estimated radius in meters, so the smaller value wins; the
					// first non-null fix is always taken.
					if (l != null && (longitudeGPS == null || l.getAccuracy() < longitudeGPS.getAccuracy())) {
						longitudeGPS = l;
					}
				}
			}
		}
		else {
			Criteria criteria = new Criteria();
			// Passing false lets a disabled provider be chosen. Such a provider never appears in
			// the enabled list, so the loop then ends holding the last non-null fix.
			String bestProvider = locationManager.getBestProvider(criteria, false);
			Location l = null;
			if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				List<String> providers = locationManager.getProviders(true);
				// prefer the best provider's location, otherwise keep the last one found
				for (String provider : providers) {
					l = locationManager.getLastKnownLocation(provider);
					if (l == null) {
						continue;
					}
					if (bestProvider != null && provider.equals(bestProvider)) {
						longitudeGPS = l;
						break;
					} else {
						longitudeGPS = l;
					}
				}
			}
		}
		if (longitudeGPS != null) {
			longitude = longitudeGPS.getLongitude();
			latitude = longitudeGPS.getLatitude();
		}
	}

	public static void fillUserData(Activity activity) {
		Display display = ((WindowManager) activity.getWindow().getWindowManager()).getDefaultDisplay();
		// calculate screen density


		screenDensity =  activity.getApplicationContext().getResources().getDisplayMetrics().density;
		// Guards the later width/density division.
		if (screenDensity ==0){
			screenDensity=1;
		}
		Point point = new Point();
		// On platforms without getSize the call throws NoSuchMethodError, and the older
		// getWidth/getHeight are used instead.
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) { // Older device
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		deviceID = Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		screenWidth = point.x != 0 ? point.x : 768;
		screenHeight = point.y != 0 ? point.y : 1024;

		try {
			// If lookup fails, appVersion keeps its previous value, and the message is logged only
			// when it is non-null.
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			appVersion = packageInfo.versionName;
		} catch (Exception e) {
			if(e.getMessage() !=null) {
				Log.e("error", e.getMessage());
			}
		}

		// get default model from Build object
		deviceModel = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);

		int screenSize = activity.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;
		//then doing a simple comparison
		// Less than 3 corresponds to a phone
		// 3 or more corresponds to a tablet device
		deviceType = (screenSize >= 3) ? "Tablet" : "Phone";

		OSVersion = Build.VERSION.RELEASE;

		// Must follow the width and height assignments above, because the orientation test
		// compares them.
		fillDeviceOrient(activity);

		fillLocation(activity);


		dbUtils db = new dbUtils(activity);
		// Joins settings with languages on the default language ID. Values come from the cursor's
		// current row; an empty result leaves country, state and lang unchanged.
		String sql="SELECT * FROM tbl_settings,tbl_languges where LNG_ID=USR_DEFAULT_LNG";
		Cursor dt = db.dbGetRows(sql);
		if (dt.getCount() > 0) {
			country = dt.getString(dt.getColumnIndex("USR_COUNTRY_ID"));
			state = dt.getString(dt.getColumnIndex("USR_STATE_ID"));
			lang = dt.getString(dt.getColumnIndex("LNG_PREFIX"));
		}


		// Any exception from reading the line number is printed, and phoneNumber keeps its
		// previous value.
		TelephonyManager tMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			phoneNumber = tMgr.getLine1Number();
		}
		catch (Exception e) {
			e.printStackTrace();

		}


		dt.close();

	}

		/**
		 * Empty overrides leave country, state and lang as they are.
		 */
		public static String getQueryString(String pBizId, Context cnt) {
			return getQueryString("","","",pBizId,cnt);
		}

		/**
		 * Arguments must be non-null strings, since equals is called on them. A non-empty one
		 * overwrites the shared field for every later request.
		 */
		public static String getQueryString(String pCountry,String pState,String pLang, String pBizId,Context cnt)
		{
			if (!pLang.equals("")){
				lang = pLang;
			}
			if (!pCountry.equals("")){
				country = pCountry;
			}
			if (!pState.equals("")){
				state = pState;
			}
			String isAdmin="0";
			// isAdmin is "1" only when tbl_Biz_Admin has a row for this business; a null pBizId
			// skips the query and stays "0". sqlEscapeString quotes the ID for the SQL literal.
			if(pBizId !=null){
				dbUtils db = new dbUtils(cnt);
				String sql = String.format("SELECT * FROM tbl_Biz_Admin where ba_biz_id=%s", DatabaseUtils.sqlEscapeString(pBizId));
				Cursor dt = db.dbGetRows(sql);
				if(dt !=null){
					if(dt.getCount()>0)
						isAdmin="1";
					else
						isAdmin="0";
					dt.close();
				}

			}
			String retString = "";

			try {
				// "iphone" carries the width in density-independent units, for example 1080 / 3.0
				// prints as "360.0". Null country, state and lang fall back to "0", "0" and "eng".
				// sess gets a fresh random UUID on every call. If encoding throws, the method
				// returns "".
				retString =  String.format("android=%s&deviceID=%s&iphone=%s&country=%s&state=%s&lang=%s&deviceType=%s&" +
								"deviceModel=%s&deviceOrient=%s&OS=%s&OSVersion=%s&papTapVersion=%s&long=%s&lati=%s&phoneNumber=%s&isadmin=%s&sess=%s",
						"1",
						 URLEncoder.encode((deviceID !=null) ? deviceID :"", "utf-8"),
						 (screenWidth/screenDensity),
						URLEncoder.encode((country !=null) ? country :"0", "utf-8"),
						URLEncoder.encode((state !=null) ? state :"0", "utf-8"),
						URLEncoder.encode((lang !=null) ? lang :"eng", "utf-8"),
						URLEncoder.encode((deviceType !=null) ? deviceType :"", "utf-8"),
						URLEncoder.encode((deviceModel !=null) ? deviceModel :"", "utf-8"),
						URLEncoder.encode((orientation !=null) ? orientation :"", "utf-8"),
						URLEncoder.encode(OS, "utf-8"),
						URLEncoder.encode((OSVersion !=null) ? OSVersion :"", "utf-8"),
						URLEncoder.encode((appVersion !=null) ? appVersion :"", "utf-8"),
						longitude,
						latitude,
						URLEncoder.encode((phoneNumber !=null) ? phoneNumber :"", "utf-8"),
						isAdmin,
								UUID.randomUUID());
			}
			catch (Exception ex) {
				if(ex.getMessage() !=null) {
					Log.e("error", ex.getMessage());
				}
			}


			return retString;
		}


	/**
	 * Adds the device parameters with no overrides.
	 */
	public static String getPostStringJson(JSONObject nameValuePairs) {
		return getPostStringJson(nameValuePairs,"","","");
	}

	/**
	 * Writes fixed keys into the caller's JSONObject, replacing any same-named entries, and then
	 * serialises the whole object. The app version goes under "talnoNorVersion" here, not
	 * "papTapVersion". isadmin comes from BizInfo rather than the database.
	 */
	public static String getPostStringJson(JSONObject nameValuePairs, String pCountry,String pState,String pLang)
	{
		if (!pLang.equals("")){
			lang = pLang;
		}
		if (!pCountry.equals("")){
			country = pCountry;
		}
		if (!pState.equals("")){
			state = pState;
		}

		// If a put throws partway, keys written before it remain and later ones are missing;
		// serialisation still runs.
		try {
			String key = "android";
			nameValuePairs.put(key,"1");
			key = "deviceID";
			nameValuePairs.put(key,URLEncoder.encode((deviceID !=null) ? deviceID :"", "utf-8"));
			key = "iphone";
			nameValuePairs.put(key,String.format("%s",(screenWidth/screenDensity)));
			key = "country";
			nameValuePairs.put(key, URLEncoder.encode((country !=null) ? country +"" :"0", "utf-8"));
			key = "state";
			nameValuePairs.put(key, URLEncoder.encode((state !=null) ? state :"0", "utf-8"));
			key = "lang";
			nameValuePairs.put(key, URLEncoder.encode((lang !=null) ? lang :"eng", "utf-8"));
			key = "deviceType";
			nameValuePairs.put(key, URLEncoder.encode((deviceType !=null) ? deviceType :"", "utf-8"));
			key = "deviceModel";
			nameValuePairs.put(key, URLEncoder.encode((deviceModel !=null) ? deviceModel :"", "utf-8"));
			key = "deviceOrient";
			nameValuePairs.put(key, URLEncoder.encode((orientation !=null) ? orientation :"", "utf-8"));
			key = "OS";
			nameValuePairs.put(key, URLEncoder.encode(OS, "utf-8"));
			key = "OSVersion";
			nameValuePairs.put(key, URLEncoder.encode((OSVersion !=null) ? OSVersion :"", "utf-8"));
			key = "talnoNorVersion";
			nameValuePairs.put(key, URLEncoder.encode((appVersion !=null) ? appVersion :"", "utf-8"));
			key = "long";
			nameValuePairs.put(key, String.valueOf(longitude));
			key = "lati";
			nameValuePairs.put(key, String.valueOf(latitude));

			key = "phoneNumber";
			nameValuePairs.put(key, URLEncoder.encode((phoneNumber !=null) ? phoneNumber :"", "utf-8"));
			key = "isadmin";
			nameValuePairs.put(key, URLEncoder.encode( (BizInfo.BizProperty.get_is_admin()) ? "1" :"0", "utf-8"));
			key = "sess";
			nameValuePairs.put(key, UUID.randomUUID().toString());

			}
		catch (Exception ex) {
			if(ex.getMessage() !=null) {
				Log.e("error", ex.getMessage());
			}
		}

		String postData="";
		String key;
		String saparator ="";
		// Order follows JSONObject.keys(), which org.json does not tie to insertion order. The
		// caller's own values are joined as stored, without URL encoding here.
		Iterator<String> iter = nameValuePairs.keys();
		while( iter.hasNext() ) {
			key = (String) iter.next();
			String value = "";
			try {
				 // getString renders non-string values as text; on JSONException the value stays
				 // "".
				 value = nameValuePairs.getString(key);
			}
			catch (JSONException e){
				e.printStackTrace();
			}

			// The separator is empty only for the first pair, so {a:1,b:2} yields "a=1&b=2". An
			// empty object yields "".
			postData +=String.format("%s%s=%s",saparator,key,value);
			saparator="&";
		}
		return postData;
	}


}
