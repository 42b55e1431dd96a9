/*
 * Hosts the Unity game and bridges its calls to the Android side: ads and promotion through the
 * Platform SDK, billing through PurchaseHelper, analytics through Flurry, sharing, toasts, server
 * time, daily-bonus data and local notification alarms. Calls that touch views, billing or the SDK
 * are not run directly. They are posted as message codes to MyHandler, which was created on the
 * main thread and so runs them there, whatever thread the caller is on. onCreate sets everything
 * up: it loads the ads-free and notification flags from shared preferences, configures the SDK and
 * server time, lays a black cover view over the game, and creates purchaseHelper before queueing
 * billing setup. The ads-free flag gates the three show methods, while hide requests always go
 * through.
 */
package com.norvero.SurfingGame;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * <p><i>main activity class for unity<i/> </p>
 */

public class MainActivity extends UnityPlayerAcivityNew {
	
	//handler to run in ui thread
	private final int HANDLER_RATING = 0;
	private final int HANDLER_FEATURE_VIEW_SHOW = 1;
	private final int HANDLER_FEATURE_VIEW_HIDE = 2;
	private final int HANDLER_FAKE_LOADING_HIDE = 3;
	private final int HANDLER_MOREGAMES = 4;
	private final int HANDLER_FULL_SCREEN_SMALL_SHOW = 5;
	private final int HANDLER_FULL_SCREEN_SMALLEXIT_SHOW = 6;
	private final int HANDLER_FULL_SCREEN_SMALL_HIDE = 7;
	private final int HANDLER_BILLING_CREATE = 8;
	private final int HANDLER_SHOW_TOAST_LONG = 9;
	private final int HANDLER_SHOW_TOAST_SHORT = 10;
	
	/**
	 * Created during construction on the main thread, so this Handler binds to the main looper;
	 * each internal* method posts a code here instead of touching views or the SDK itself.
	 */
	private MyHandler myHandler = new MyHandler();
	
	//android device internal information
	private int API_LEVEL = 8;
	/**
	 * Available memory in MiB, filled once in onCreate; stays 0 if the query fails.
	 */
	private long phoneMemory = 0;
	/**
	 * Replaced by the stored "notification" preference in onCreate; setNotificationAlarm only
	 * schedules reminders while it is true.
	 */
	private boolean isNotificationOn = true;
	
	//real time info
	private long endLoadingTime;
	
	//billing
	private PurchaseHelper purchaseHelper;
	
	//billing product ids
	public static String[] coinSkus = {
		"coin_199", "coin_499", "coin_999", "coin_1999", "coin_4999", "coin_9999",//6 buttons for coin
		"gold_199", "gold_499", "gold_999", "gold_1999", "gold_4999", "gold_9999",//6 buttons for gold
		"hotsail_499", //1 button for hotsail
		};
	/**
	 * Same 13-entry length as coinSkus; reading both at one index gives, for example, "gold_499"
	 * with 130 at index 7, and "hotsail_499" with 0 at the last index.
	 */
	public static int[] coinCount = {
		5000,13000,30000,65000,170000,350000,
		50,130,300,650,1700,3500,0
	};
	//user for SDK
	private RelativeLayout fakeLoading;
	/**
	 * When true, the three ad show methods do nothing and internalIsFulScreenSmallReady reports
	 * false; persisted under the "adsFree" key by setAdsFree.
	 */
	private boolean adsFree;
	/**
	 * One preference file, named "adsFree", holds both the ads-free flag and the notification
	 * flag.
	 */
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each read has its own try, so a failure leaves that field at its default (0 MiB, API
		// level 8) without skipping the steps after it.
		try{
			phoneMemory = _GetPhoneMemory(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			API_LEVEL = Build.VERSION.SDK_INT; 
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
		try{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}catch(Exception e){
			e.printStackTrace();
		}
		Var.CheckIds(this);
		// A full-screen black layout added on top of the existing content; it stays until
		// internalHideFakeLoading posts HANDLER_FAKE_LOADING_HIDE, which sets it to GONE.
		fakeLoading = new RelativeLayout(this);
		fakeLoading.setBackgroundColor(Color.BLACK);
		addContentView(fakeLoading, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		/**
		 * preferences for ads free
		 */
		prefs = getSharedPreferences("adsFree", Context.MODE_PRIVATE);
		// Missing keys fall back to false for ads-free and true for notifications.
		adsFree = prefs.getBoolean("adsFree", false);
		isNotificationOn = prefs.getBoolean("notification", true);
		/**
		 * add doodle mobile SDK
		 */	
		Platform.setFull_Admob_ID("YOUR_ADMOB_FULLSCREEN_AD_UNIT_ID");
		Platform.onCreate(this, true, true);
		// With server time on, DGlobalPrefences.serverTime is set only when the callback arrives,
		// as the server value plus the time-zone offset in seconds; otherwise it is set right away
		// from the device clock in seconds. The bonus methods below read this value.
		if(Var.isUsingServerTime){
			Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {
				@Override
				public void onServerTimeRecived(long servertime) {
					DGlobalPrefences.serverTime = DGlobalPrefences.GetTimeZoneOffsetSecond() + servertime;
					// Logs whole days and the seconds into the day; a serverTime of 90000 prints
					// "1  3600".
					LogUtils.out("--servertime: " + DGlobalPrefences.serverTime / 24 / 3600 + "  " + DGlobalPrefences.serverTime % (24 * 3600));
				}
			});
		}else{
			DGlobalPrefences.serverTime = System.currentTimeMillis() / 1000;
		}
		
		// When the SDK closes its full-screen view, Unity gets the same message the back key
		// sends.
		Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener(){
			@Override
			public void onFullSCreenClosed() {
				LogUtils.out("doodle platform full screen closed!");
				UnityPlayer.UnitySendMessage("Platform", "HideFullScreenSmallFromAndroid","");
			}
		});
		// Timestamp that internalGetTimeLeft measures against.
		endLoadingTime = System.currentTimeMillis();
		// Must exist before internalCreateBilling queues HANDLER_BILLING_CREATE, whose handler
		// case calls createBilling on it, and before onActivityResult forwards results to it.
		purchaseHelper = new PurchaseHelper(this);
		/**
		 * modify screen to horizontal
		 */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
		
		/**
		 * preinit billing
		 */
		internalCreateBilling();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// purchaseHelper gets each result first; the base class sees it only when
		// handleActivityResult returns false.
		if(!purchaseHelper.handleActivityResult(requestCode, resultCode, data)){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
		
	@Override
	protected void onStart() {
		super.onStart();
		Platform.onStart();
		// The Flurry session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Platform.onPause();		
	}
	@Override
	protected void onResume() {
		super.onResume();
		Platform.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		Platform.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Platform.onDestroy();
		purchaseHelper.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press while the small full-screen view is showing hides it, tells Unity, and
		// consumes the key; any other key, or back with nothing showing, takes the default path.
		if (keyCode == KeyEvent.KEYCODE_BACK && internalIsFullScreenSmallShowing()) {
			internalHideFullScreenSmall();
			UnityPlayer.UnitySendMessage("Platform", "HideFullScreenSmallFromAndroid","");
			return true;
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * billing 
	 */
	public void internalCreateBilling(){
		// The sku list is handed over before the create message is queued, so it is in place when
		// the handler runs createBilling after onCreate returns.
		purchaseHelper.coinSkus = coinSkus;
		myHandler.sendEmptyMessage(HANDLER_BILLING_CREATE);
	}
	/**
	 * Kept apart from the 0 to 10 codes so its case in MyHandler cannot clash with them; the sku
	 * travels as msg.obj.
	 */
	public static final int MSG_CALL_BILLING = 100001;
	public void internalBilling(String skuId){
		myHandler.sendMessage(myHandler.obtainMessage(MSG_CALL_BILLING, skuId));
	}
	
	
	public void internalShowFeatureView(){
		Log.i("tag", " adsFree=" + adsFree);
		if(!adsFree){
			myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
		}
	}
	public void internalHideFeatureView(){
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_HIDE);
	}
	public boolean internalIsFulScreenSmallReady(){
		Log.i("tag", " adsFree=" + adsFree);
		// Ads-free users always get false; otherwise the SDK's readiness is returned.
		return adsFree?false:Platform.isFullScreenSmallIsReady();
	}
	public boolean internalIsFullScreenSmallShowing(){
		return Platform.isFullScreenSmallShowing();
	}
	public void internalShowFullScreenExitSmall(){
		Log.e("tag", " adsFree=" + adsFree);
		if(!adsFree){
			myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALLEXIT_SHOW);
		}
	}
	public void internalShowFullScreenSmall(){
		Log.i("tag", " adsFree=" + adsFree);
		if(!adsFree){
			myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_SHOW);
		}
	}
	/**
	 * Not gated by adsFree, so a view shown before the flag changed can still be hidden.
	 */
	public void internalHideFullScreenSmall(){
		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_HIDE);
	}
	
	public boolean internalIsAdsFree(){
		return adsFree;
	}
	
	public long internalGetTimeLeft(){
		// Returns -1 when the small full-screen ad is ready; otherwise endLoadingTime, set in
		// onCreate, minus the current time in milliseconds.
		return Platform.isFullScreenSmallIsReady()?-1:endLoadingTime - System.currentTimeMillis();
	}
	public void internalHideFakeLoading(){
		Log.i("tag", "internalHideFakeLoading");
		myHandler.sendEmptyMessage(HANDLER_FAKE_LOADING_HIDE);
	}
	
	/**
	 * Seconds value set in onCreate or by the server-time callback; until that callback fires it
	 * is whatever DGlobalPrefences already held.
	 */
	public long internalGetServerTime(){
		Log.i("tag", " get server time:" + DGlobalPrefences.serverTime);
		return DGlobalPrefences.serverTime;
	}
	public long internalGetSystemTime(){
		// Device clock in whole seconds, the same unit as internalGetServerTime.
		return System.currentTimeMillis() / 1000;
	}
	
	public void internalMoreGames(){
		myHandler.sendEmptyMessage(HANDLER_MOREGAMES);
	}
	public void internalRating(){
		Log.i("tag", " rating game");
		myHandler.sendEmptyMessage(HANDLER_RATING);
	}
	public void flurryLogEvent(String s){
		FlurryAgent.logEvent(s);
	}
	public void flurryLogEventMap(String title, String name, String value){
		// Flurry receives a map holding exactly one parameter for this event.
		Map<String, String> map = new HashMap<String, String>();
		map.put(name, value);
		FlurryAgent.logEvent(title, map);
	}
	public int internalGetBonusCount(){
		// Both bonus-day calls pass serverTime, so their results depend on the value set in
		// onCreate or by the server-time callback.
		return DGlobalPrefences.GetBonusDayCount(DGlobalPrefences.serverTime);
	}
	public int internalGetBonusAlreadyGet(){
		return DGlobalPrefences.GetBonusAlreadyGet();
	}
	public void internalSetBonusCount(){
		DGlobalPrefences.SetBonusDay(DGlobalPrefences.serverTime);
	}
	public String getModel(){
		return Build.MODEL;
	}
	
	/**
	 * Builds the share intent on the UI thread. It falls back to a text message with a store link
	 * when the path is null, empty, or not an existing regular file, and otherwise shares the file
	 * as a PNG stream.
	 */
	public void shareImage(final String imagePath, final String msg, final int bestScore) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean sendText = false;
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				if(imagePath == null || imagePath.equals("")) sendText = true;
				else{
					File f = new File(imagePath);
					if(f == null || !f.exists() || !f.isFile()) sendText = true;
				}
	
				if(sendText){
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, msg + "\"" + getString(R.string.app_name) + "\" This game is so AWESOME！" +
							"My best score is " + bestScore + "," +
							"come and beat me now！" +
							"Download from Google Play! " + 
							"https://play.google.com/store/apps/details?id=" + getPackageName() + 
							"&referrer=utm_source%3Dshare" );
				}else{
					intent.setType("image/png");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
				}
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent,"Share image using"));
			}
		});
	} 
	
	/**
	 * Posts the text to MyHandler, where null text is dropped rather than passed to Toast.
	 */
	public void showToastLong(String toastString){
		try{
			myHandler.sendMessage(myHandler.obtainMessage(HANDLER_SHOW_TOAST_LONG, toastString));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void showToastShort(String toastString){
		try{
			myHandler.sendMessage(myHandler.obtainMessage(HANDLER_SHOW_TOAST_SHORT, toastString));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public int getAPILevel(){
		return API_LEVEL;
	}
	
	public long getPhoneMemory(){
		return phoneMemory;
	}
	public boolean isNotificationOn(){
		return isNotificationOn;
	}
	/**
	 * Stores the flag synchronously with commit; existing alarms are left as they are until the
	 * next setNotificationAlarm call.
	 */
	public void setNotificationStatus(boolean isNotificationOn){
		this.isNotificationOn = isNotificationOn;
		try{
			prefs.edit().putBoolean("notification", isNotificationOn).commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Alarms are always cleared first, so turning notifications off removes pending reminders.
	 * When notifications are on, GetBonusAlreadyGet() being below 7 decides which of MyReceiver's
	 * two message sets is scheduled.
	 */
	public void setNotificationAlarm(){
		MyReceiver.cancelAll(this);
		if(isNotificationOn) MyReceiver.add(this, DGlobalPrefences.GetBonusAlreadyGet() < 7);
	}

	/**
    * handler to run in ui thread
    */
    private class MyHandler extends Handler{
    	
    	@Override
    	public void handleMessage(Message msg) {
    		// The catch keeps a failing case from throwing out of the main looper.
    		try{
    			switch (msg.what) {
    			case HANDLER_FULL_SCREEN_SMALL_HIDE:
    				LogUtils.out("hide full screen small");
    				// Each case that forwards to Platform first checks that Platform has an
    				// activity, then sends a message code to the handler Platform returns.
    				if (Platform.getActivity() != null) {
    					Platform.getHandler(MainActivity.this).sendEmptyMessage(16);
    				}
    				break;
    			case HANDLER_RATING:
    				Intent intent = new Intent(Intent.ACTION_VIEW);
    				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
    				// If no app handles the market URI, startActivity throws and a toast is shown
    				// instead.
    				try{
    					MainActivity.this.startActivity(intent);
    				}catch(Exception e){
    					Toast.makeText(MainActivity.this, "Market Not Work", Toast.LENGTH_LONG).show();
    				}
    				break;
    			case HANDLER_FAKE_LOADING_HIDE:
    				fakeLoading.setVisibility(View.GONE);
    				break;
    			case HANDLER_MOREGAMES:
    				if (Platform.getActivity() != null) {
    					Platform.getHandler(MainActivity.this).sendEmptyMessage(2);
    				}
    				break;
    			case HANDLER_FEATURE_VIEW_SHOW:
    				LogUtils.out("show feature view!");
    				if (Platform.getActivity() != null){
    					// Unlike the other forwarding cases, this one passes
    					// Var.FEATURE_VIEW_RECT_BOTTOM_CENTER as the message object.
    					Platform.getHandler(MainActivity.this).sendMessage(Message.obtain(Platform.getHandler(MainActivity.this), 5, Var.FEATURE_VIEW_RECT_BOTTOM_CENTER));
    				}
    				break;
    			case HANDLER_FEATURE_VIEW_HIDE:
    				if (Platform.getActivity() != null) {
    					Platform.getHandler(MainActivity.this).sendEmptyMessage(6);
    				}
    				break;
    			case HANDLER_BILLING_CREATE:
    				LogUtils.out("handler billing create");
    				purchaseHelper.createBilling();
    				break;
    			case MSG_CALL_BILLING:
    				purchaseHelper.callBilling((String)msg.obj);
    				break;
    			case HANDLER_FULL_SCREEN_SMALL_SHOW:
    				if (Platform.getActivity() != null) {
    					Platform.getHandler(MainActivity.this).sendEmptyMessage(9);
    				}
    				break;
    			case HANDLER_FULL_SCREEN_SMALLEXIT_SHOW:
    				LogUtils.out("show full screen small exit!");
    				if (Platform.getActivity() != null) {
    					Platform.getHandler(MainActivity.this).sendMessage(Platform.getHandler(MainActivity.this).obtainMessage(17, Boolean.valueOf(true)));
    				}
    				break;
    			case HANDLER_SHOW_TOAST_LONG:
    				// Null text is skipped, so showToastLong(null) shows nothing.
    				if(msg.obj != null){
    					Toast.makeText(MainActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
    				}
    				break;
    			case HANDLER_SHOW_TOAST_SHORT:
    				if(msg.obj != null){
    					Toast.makeText(MainActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
    				}
    				break;
    			default:
    				break;
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    }
    
    
    /**
     * Takes available memory from ActivityManager and shifts it right by 20 to go from bytes to
     * MiB: 1,610,612,736 bytes gives 1536. Returns 0 if the lookup throws.
     */
    public long _GetPhoneMemory(Context mcontext){
    	long availableMemory = 0;
    	try{
        	ActivityManager am = (ActivityManager)mcontext.getSystemService(Context.ACTIVITY_SERVICE);
        	ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();  
        	am.getMemoryInfo(outInfo);
        	availableMemory = outInfo.availMem >> 20;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        return availableMemory;
    }
    
    /**
	 * @return	true if an active network is connected
	 */
    public boolean CheckNetworkAccess(){
    	// Stays false when there is no active network, when it is not connected, or when the
    	// lookup throws.
    	boolean networkAccessible = false;
		try{
			ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mConnectivity.getActiveNetworkInfo();
			if(info!=null){
				networkAccessible = info.isConnected();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    	return networkAccessible;
    }
    
    public void setAdsFree(boolean free){
    	// Writes only on a change, so repeated calls with the same value skip the commit.
    	if(adsFree != free){
    		adsFree = free;
    		try{
    			prefs.edit().putBoolean("adsFree", free).commit();
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    }
}
