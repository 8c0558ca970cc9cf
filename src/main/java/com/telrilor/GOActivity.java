/*
 * Acts as the Java side of a native game: the native code calls its public methods, and it reports
 * results back through the native methods declared at the end. It covers in-app billing through
 * the bound billing service, Play Games sign-in with achievements and leaderboards, banner,
 * interstitial and rewarded ads, alarm-driven local notifications, Firebase analytics and remote
 * config, text rendering into bitmaps, and a hidden text-input box. Many methods post work to the
 * UI thread with runOnUiThread, and the calling thread then waits on m_lock until the posted code
 * sets a result field and notifies. Lifecycle callbacks keep a state and a foreground/background
 * flag and report each switch to native code.
 */
package com.telrilor;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NativeActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentSender;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GOActivity extends NativeActivity
	implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, RewardedVideoAdListener, SensorEventListener, Application.ActivityLifecycleCallbacks
{
	/**
	 * Play Games client, built in onCreate but connected only by connectGPG or by a retry after
	 * sign-in; onDestroy sets it to null.
	 */
	private GoogleApiClient m_gameAPI;
	/**
	 * True while a sign-in resolution activity is running, so further onConnectionFailed calls do
	 * not start a second one; onActivityResult clears it for signInRequestCode.
	 */
	private boolean m_resolvingConnectionFailure;
	/**
	 * The request codes below are matched in onActivityResult to tell sign-in, leaderboard and
	 * achievement screens apart.
	 */
	private static int signInRequestCode = 9001;
	private static int leaderboardRequestCode = 10001;
	private static int achievementRequestCode = 10000;
	
	private SensorManager m_SensorManager;
	/**
	 * Last display rotation in degrees (0, 90, 180 or 270); onSensorChanged compares against it to
	 * detect a half turn.
	 */
	private int m_degrees;
	
	private String m_packageName;
	/**
	 * Sku passed to the latest buy call; purchase results that carry no product id are reported
	 * under this sku.
	 */
	private String m_lastBuy;
	/**
	 * Monitor shared by every blocking helper (alert, renderText, showTextBox, getText,
	 * isAdsReady, getAdsBounds); onCreate sets it to the package name string, so it is null before
	 * onCreate.
	 */
	private Object m_lock;
	/**
	 * Button chosen in the blocking alert: -1 while waiting, then 0 for yes, 1 for no, 2 for the
	 * neutral button.
	 */
	private int m_retCode;
	/**
	 * Text copied from the input box by getText; null means the UI thread has not answered yet.
	 */
	private String m_currText;
	private TextView m_text;
	/**
	 * Bitmap produced by renderText, taken from the TextView's drawing cache.
	 */
	private Bitmap m_textBitmap;
	private PopupWindow m_textWindow;
	private PopupWindow m_busyWindow;
	private EditText m_textInput;
	private PopupWindow m_inputWindow;
	private ProgressBar m_busy;
	/**
	 * Visible display frame height measured when the text box opens; -1 while showTextBox waits,
	 * and getWindowHeight returns the last value.
	 */
	private int m_windowHeight;
	/**
	 * Content view of the activity; every popup window is anchored to it.
	 */
	private LinearLayout m_mainLayout;
	
	/**
	 * Per ad-unit maps keyed by unit id: banner views, interstitials, banner popup windows,
	 * visibility flags and requested banner positions.
	 */
	private HashMap<String, AdView> m_banners = new HashMap<String, AdView>();
	private HashMap<String, InterstitialAd> m_interstitials = new HashMap<String, InterstitialAd>();
	private HashMap<String, RewardedVideoAd> m_videos = new HashMap<String, RewardedVideoAd>();
	private HashMap<String, PopupWindow> m_adWindows = new HashMap<String, PopupWindow>();
	private HashMap<String, Boolean> m_adVisible = new HashMap<String, Boolean>();
	private HashMap<String, iVec2> m_bannerPos = new HashMap<String, iVec2>();
	/**
	 * Result slot for isAdsReady: -1 pending, 0 not ready, 1 ready.
	 */
	private int m_adsReady;
	/**
	 * Result slot for getAdsBounds; null while the UI thread has not measured yet.
	 */
	private Rect m_adsBounds;
	/**
	 * Unit id and request of the single rewarded video; both are kept so the ad can be reloaded
	 * after it closes.
	 */
	private String m_rewardedAdId;
	private AdRequest m_rewardedAdReq;
   	private FirebaseAnalytics m_analytics;
	private FirebaseRemoteConfig m_remoteConfig;

	/**
	 * Billing service proxy, set when the bind in onCreate connects and cleared on disconnect;
	 * most billing methods dereference it directly, so the bind must have completed first.
	 */
	IInAppBillingService m_service;
	/**
	 * Sku-to-type map filled by a successful connectIAP; null before that and after disconnectIAP,
	 * which is what isIAPReady checks.
	 */
	HashMap<String, String> products;
	/**
	 * Billing API version passed as the first argument of every billing service call.
	 */
	static final int IAPAPI = 3;
	static final int buyRequestCode = 1001;
	/**
	 * Intent extra key that carries the Notification object from scheduling to
	 * NotificationAlarmReceiver.
	 */
	static final String NOTIFICATION = "notification";
	static final String NOTICATION_ACTION = "com.telrilor.Notification";
	static final String PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	static final String PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";	
	static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";	
	static final String PRODUCT_TYPE = "type";	
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String DETAILS_LIST = "DETAILS_LIST";
	static final String PRODUCT_ID = "productId";
	static final String ORDER_ID = "orderId";
	static final String PURCHASE_STATE = "purchaseState";
	static final String TOKEN = "purchaseToken";
	
    /**
     * Error text for purchase results; onActivityResult resets it to null for each purchase result
     * before filling it.
     */
    private String err = null;
    /**
     * Tracks the billing service binding by setting or clearing m_service.
     */
    ServiceConnection m_serviceConn = new ServiceConnection()
	{
	   @Override
	   public void onServiceDisconnected(ComponentName name) 
	   {
	      m_service = null;
	   }
	
	   @Override
	   public void onServiceConnected(ComponentName name, IBinder service) 
	   {
	      m_service = IInAppBillingService.Stub.asInterface(service);
	   }
	};
	
	/**
	 * Integer pair that holds the requested screen position of a banner.
	 */
	class iVec2
	{
		public int x;
		public int y;
		public iVec2(int x, int y)
		{
			this.x = x;
			this.y = y;
		}
	}
	/**
	 * Double pair used for achievement progress: x is current steps, y is total steps; y of 0
	 * marks a standard (non-incremental) achievement.
	 */
	class dVec2
	{
		public double x;
		public double y;
		public dVec2(double x, double y)
		{
			this.x = x;
			this.y = y;
		}
	}
	/**
	 * Achievement id to progress pair, rebuilt on every connect and read and updated by
	 * updateAchievement.
	 */
	private final HashMap<String, dVec2> m_steps = new HashMap<String, dVec2>();

	/**
	 * Runs once the Play Games client connects: it tells native code, then loads achievements and,
	 * only inside that callback, the leaderboard metadata, so native code gets achievements before
	 * leaderboards. Both loads pass false, so cached data may be returned.
	 */
	@Override
	public void onConnected(Bundle connectionHint)
	{
		m_resolvingConnectionFailure = false;
		onConnectGPG();
		// Cleared so that achievements no longer listed after reconnect do not keep stale
		// progress.
		m_steps.clear();
		PendingResult<Achievements.LoadAchievementsResult> r = Games.Achievements.load(m_gameAPI, false);
		r.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>()
		{
	        @Override
	        public void onResult(Achievements.LoadAchievementsResult result)
	    	{
				ArrayList<String> a_ids = new ArrayList<String>();
				ArrayList<String> a_names = new ArrayList<String>();
				ArrayList<String> a_progress = new ArrayList<String>();
				ArrayList<String> a_points = new ArrayList<String>();
				AchievementBuffer list = result.getAchievements();
				int count = list.getCount();
				for (int i = 0; i < count; i++)
				{
					Achievement a = list.get(i);
					a_ids.add(a.getAchievementId());
					a_names.add(a.getName());
					dVec2 step = new dVec2(0, 0);
					if (a.getType() == Achievement.TYPE_INCREMENTAL)
					{
						// A zero total is stored as 0/1 so the fraction below is 0 instead of a
						// division by zero; with 3 of 10 steps the progress string is "0.3".
						int steps = a.getTotalSteps();
						step.x = steps > 0 ? a.getCurrentSteps() : 0;
						step.y = steps > 0 ? steps : 1;
						m_steps.put(a.getAchievementId(), step);
						a_progress.add(String.valueOf(step.x / step.y));							
					}
					else
					{
						// Standard achievements are stored as 0/0; updateAchievement takes y == 0
						// as the unlock-only path and uses x to remember the last progress sent.
						step.x = 0;
						step.y = 0;
						m_steps.put(a.getAchievementId(), step);
						a_progress.add(String.valueOf(0.0));							
					}
					a_points.add(String.valueOf(a.getXpValue()));
					Log.d("GO.Trace", "Parsing achievment: " + a.getName());
				}
				// The four lists are parallel: index i of each describes the same achievement.
				onAchievements(a_ids, a_names, a_progress, a_points);
		        PendingResult<Leaderboards.LeaderboardMetadataResult> res = Games.Leaderboards.loadLeaderboardMetadata(m_gameAPI, false);
		        res.setResultCallback(new ResultCallback<Leaderboards.LeaderboardMetadataResult>()
		        {
			        @Override
			        public void onResult(Leaderboards.LeaderboardMetadataResult result)
			    	{
						ArrayList<String> l_ids = new ArrayList<String>();
						ArrayList<String> l_names = new ArrayList<String>();
						LeaderboardBuffer list = result.getLeaderboards();
						int count = list.getCount();
						for (int i = 0; i < count; i++)
						{
							Leaderboard l = list.get(i);
							l_ids.add(l.getLeaderboardId());
							l_names.add(l.getDisplayName());
							Log.d("GO.Trace", "Parsing leaderboard: " + l.getDisplayName() + " id:" + l.getLeaderboardId());
						}
						// Leaderboard ids and display names are passed as parallel lists.
						onLeaderboards(l_ids, l_names);
			    	}					
				});
	    	}
    	});
	}

	/**
	 * Starts at most one resolution at a time; if none could be started the flag is cleared right
	 * away so a later failure can try again.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		if (!m_resolvingConnectionFailure)
		{
			m_resolvingConnectionFailure = true;
			if (!resolveConnectionFailure(connectionResult, signInRequestCode))
			{
				m_resolvingConnectionFailure = false;
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		// Asks the client to connect again whenever the connection is suspended, whatever the
		// cause.
		m_gameAPI.connect();
	}

	/**
	 * Converts a Surface.ROTATION_* constant to degrees; any other value maps to 0.
	 */
	private int rotationToDegrees(int rot) 
	{
	    switch (rot)
		{
	        case Surface.ROTATION_0:
	            return 0;
	        case Surface.ROTATION_90:
	        	return 90;
	        case Surface.ROTATION_180:
	        	return 180;
	        case Surface.ROTATION_270:
	        	return 270;
	        default:
	            return 0;
	    }
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	
	/**
	 * Orientation sensor events only serve as a trigger; the decision uses the display rotation.
	 * Going from 90 to 270 gives |180| % 360 = 180, so onFlip fires and m_degrees becomes 270. A
	 * quarter turn such as 0 to 90 gives 90, which is ignored and leaves m_degrees at 0, so only
	 * half turns relative to the last flip are reported.
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		int rotation =  this.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotationToDegrees(rotation);
        int diff = Math.abs(degrees - m_degrees) % 360;
        if (diff == 180)
        {
        	Log.d("GO.Trace", "Curr Ori:"+degrees + " diff:" + diff);
        	m_degrees = degrees;
        	onFlip();
        }
	}
	
	 /**
	  * Sets up sensors, billing binding, the Play Games client, the root layout and lifecycle
	  * tracking. The sensor listener and initial rotation are registered before super.onCreate
	  * starts the native side.
	  */
	 @Override
	 protected void onCreate(Bundle instance)
	 {
        m_SensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        m_SensorManager.registerListener(this, m_SensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
        int rotation =  this.getWindowManager().getDefaultDisplay().getRotation();
        m_degrees = rotationToDegrees(rotation);
    	Log.d("GO.Trace", "Init Ori:"+m_degrees);
		super.onCreate(instance);
		m_packageName = this.getPackageName();
		// The package name string doubles as the lock object for all waits and notifies.
		m_lock = m_packageName;
		// The bind intent is limited to one package with setPackage; m_service stays null until
		// onServiceConnected runs asynchronously.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, m_serviceConn, Context.BIND_AUTO_CREATE);
		
		m_gameAPI = new GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Games.API)
            .addScope(Games.SCOPE_GAMES)
            .build();
		// An empty LinearLayout becomes the content view so popups have a window token to anchor
		// to.
		m_mainLayout = new LinearLayout(this);
		MarginLayoutParams params = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		setContentView(m_mainLayout,params);
		
		Log.d("GO.Trace", "creating#5");
		// Starting at STATE_UNKNOWN lets the first onActivityStarted report entering the
		// foreground.
		m_currentState = STATE_UNKNOWN;
		// Registered on the Application, so these callbacks fire for any activity of this process,
		// not only this one.
		this.getApplication().registerActivityLifecycleCallbacks(this);
	}
	
	/**
	 * Releases the billing binding, Play Games client and every popup, then kills the process
	 * after super.onDestroy. disconnectIAP runs before unbindService because it only notifies
	 * native code while m_service is set; m_serviceConn is nulled so a second call cannot unbind
	 * twice.
	 */
	public void onDestroy()
	{
	    if (m_serviceConn != null)
	    {
	    	disconnectIAP();
	    	unbindService(m_serviceConn);
	    	m_serviceConn = null;
	    }
	    if (m_gameAPI != null)
	    {
	    	disconnectGPG();
	    	m_gameAPI = null;
	    }
	    if (m_textWindow != null)
	    {
	    	m_textWindow.dismiss();
	    }
	    if (m_busyWindow != null)
	    {
	    	m_busyWindow.dismiss();
	    }
	    if (m_inputWindow != null)
	    {
	    	m_inputWindow.dismiss();
	    }
	    if (m_adWindows != null)
	    {
			// The window values are copied to an array first and then each window is dismissed.
			Object[] arr = m_adWindows.values().toArray();
	    	int count = arr.length;
		    for (int i = 0; i < count; i++)
		    {
		    	PopupWindow w = (PopupWindow)arr[i];
		    	w.dismiss();
		    }
	    }
	    super.onDestroy();
		Log.d("GO.Trace", "destroyed");
		// Killing the process ends the native code with it, so the next launch starts from a fresh
		// process.
		android.os.Process.killProcess(android.os.Process.myPid());
    }
	
    /**
     * Routes results by request code: purchase flow, sign-in resolution, or the Play Games
     * achievements/leaderboards screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // Purchase result. The state handed to onBought is the purchaseState from the JSON when
        // present, otherwise the intent extra (default 1); cancels and failures keep or force 1.
        if (requestCode == buyRequestCode)
        {
        	err = null;
        	if (data == null)
        	{
        		// This local err shadows the field; with no data the result is either a user
        		// cancel or an unknown failure, both reported for m_lastBuy with state 1.
        		String err;
        		if (resultCode == Activity.RESULT_CANCELED)
        			err = "RESULT_CANCELED";
        		else
        			err = "Failed to buy IAP item for unknown reason";
        		Log.d("GO.Trace", err);
				onBought(null, m_lastBuy, 1, err);
        	}
        	else
        	{
        		// Response code defaults to 0 and purchase state to 1 when the extras are missing.
        		int responseCode = data.getIntExtra(RESPONSE_CODE, 0);
        		String purchaseData = data.getStringExtra(PURCHASE_DATA);
        		int state = data.getIntExtra(PURCHASE_STATE, 1);
        		String orderId = null;
        		String sku = null;
        		try
        		{
        			JSONObject jo = null;
        			if (purchaseData != null)
        			{
            			jo = new JSONObject(purchaseData);
						sku = jo.getString(PRODUCT_ID);
						int s = jo.getInt(PURCHASE_STATE);
						orderId = jo.getString(ORDER_ID);
						// Each order id is recorded in the private ".Purchases" preferences: 0
						// when bought, 1 once consumed here, 2 after finishPurchase;
						// restorePurchases uses these values to decide what to report again.
						if (orderId != null)
						{
							SharedPreferences prefs = getSharedPreferences(getPackageName() + ".Purchases", MODE_PRIVATE);
							Editor editor = prefs.edit();
							editor.putInt(orderId, 0);
							editor.commit();
						}
						// The state inside the signed purchase JSON takes precedence over the
						// intent extra.
						if (s != state)
						{
							state = s;
							Log.d("GO.Trace", "Purchase state: " + s);
						}
        			}
        			if (resultCode == RESULT_OK)
        			{
        				if (sku != null)
        				{
        					// isConsumable is answered by native code; consumable items are
        					// consumed right away with the purchase token and the order is marked
        					// 1 only when the service returns 0.
        					if (isConsumable(sku))
        					{
        						String token = jo.getString(TOKEN);
    							Log.d("GO.Trace", "Consuming purchase: " + token);
            					try
            					{
                					int rcode = m_service.consumePurchase(IAPAPI, m_packageName, token);
                					if (rcode != 0)
                					{
                						err = getBillingError(rcode);
                						Log.d("GO.Trace", "Failed to consume purchase: " + token + " for reason: " + err);
                    				}
            						else
            						{
            							Log.d("GO.Trace", "Consumed purchase: " + token);
            							SharedPreferences prefs = getSharedPreferences(getPackageName() + ".Purchases", MODE_PRIVATE);
        								Editor editor = prefs.edit();
        								editor.putInt(orderId, 1);
        								editor.commit();
            						}
            					}
            					catch (RemoteException e)
            					{
            						err = e.getLocalizedMessage();
            						Log.d("GO.Trace", "Failed to consume purchase: " + token + " for reason: " + err);
								}
        					}
        				}
                		else
                		{
                			// Reached only for RESULT_OK without a product id; without purchase
                			// data, response code 1 is taken as a user cancel (state 1) and any
                			// other code becomes the billing error text.
                			if (purchaseData == null)
                			{
                				if (responseCode != 1)
                				{
                					err = getBillingError(responseCode);
                    				Log.d("GO.Trace", "Failed to purchase: " + err);
                				}
                				else
                				{
                    				state = 1;
                					Log.d("GO.Trace", "Failed to purchase: Canceled by user.");
                				}
                			}
                    	}
        			}
        			else
        			{
        				// A non-OK result uses the same mapping: 1 means the user canceled, other
        				// codes become the error text.
        				if (responseCode != 1)
        				{
        					err = getBillingError(responseCode);
            				Log.d("GO.Trace", "Failed to purchase: " + err);
        				}
        				else
        				{
            				state = 1;
        					Log.d("GO.Trace", "Failed to purchase: Canceled by user.");
        				}
                	}
            		// When no product id could be read, the result is reported under the sku of
            		// the last buy call.
            		if (sku == null)
            			sku = m_lastBuy;
					onBought(orderId, sku, state, err);
				}
        		catch (JSONException e)
        		{
					Log.d("GO.Trace", "Exception raised during purchase: " + e.getLocalizedMessage());
        			// A malformed purchase JSON is still reported, with whatever order id was read
        			// before the failure and the exception message as the error.
        			onBought(orderId, m_lastBuy, state, e.getLocalizedMessage());
				}
        	}
        }
        else if (requestCode == signInRequestCode)
		{
        	m_resolvingConnectionFailure = false;
        	if (resultCode == Activity.RESULT_OK)
        	{
        		Log.d("GO.Trace", "GPG is trying to sign in again.");
        		m_gameAPI.connect();
        	}
        	else
        	{
        		String err = "Google Play Games Services: Unable to sign in.";
        		onGPGError(err);
        		Log.d("GO.Trace", "GPG failed to sign in: " + err);
        	}
        }
        else if (requestCode == achievementRequestCode || requestCode == leaderboardRequestCode)
		{
        	onHideGPG();
    		Log.d("GO.Trace", "Hiding GPG " + (requestCode == leaderboardRequestCode ? "Leaderboards":"Achiementes"));
        }

    }
    
    /**
     * Shows or hides a small indeterminate spinner in a popup at (x, y) from the top-left of the
     * root layout, on the UI thread. A show call while the popup exists changes nothing, not even
     * the position; hiding dismisses the popup and drops it but keeps the ProgressBar for reuse.
     */
    public void showBusy(final boolean visible, final int x, final int y)
	{
    	this.runOnUiThread(new Runnable()
    	{
			public void run()
			{
		    	if (visible)
		    	{
		    		if (m_busyWindow == null)
		    		{
			    		if (m_busy == null)
			    		{
			    			m_busy = new ProgressBar(GOActivity.this, null, android.R.attr.progressBarStyleSmall);
			    			m_busy.setIndeterminate(true);
			    		}
			    		m_busy.setVisibility(View.VISIBLE);
			    		m_busyWindow = new PopupWindow(m_busy, WRAP_CONTENT, WRAP_CONTENT);
			    		m_busyWindow.showAtLocation(m_mainLayout, Gravity.TOP|Gravity.START, x, y);
				    	m_busyWindow.update();
		    		}
		    	}
		    	else
		    	{
		    		if (m_busy != null)
		    			m_busy.setVisibility(View.INVISIBLE);
		    		if (m_busyWindow != null && m_busyWindow.isShowing())
		    			m_busyWindow.dismiss();
		    		m_busyWindow = null;
		    	}
			}
    	});
    }
    
    /**
     * Posts a short toast and returns 0 at once without waiting.
     */
    private int alert(final String msg)
	{
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(GOActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
		return 0;
	}

	/**
	 * Shows a dialog with up to three buttons and blocks the caller until one is pressed,
	 * returning 0 (yes), 1 (no) or 2 (neutral); with no title and no buttons it falls back to a
	 * toast. It must run off the UI thread, since the dialog is shown by a runnable posted to that
	 * thread while the caller waits.
	 */
	public int alert(final String title, final String msg, final String yes, final String no, final String dismiss)
	{
		if (title == null && yes == null && no == null && dismiss == null)
			return alert(msg);
		
		// Reset to -1 before posting so the wait loop blocks until a button writes 0, 1 or 2.
		m_retCode = -1;
		final GOActivity activity = this;
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				builder.setMessage(msg);
				builder.setPositiveButton(yes, new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						m_retCode = 0;
						synchronized (m_lock)
						{
							m_lock.notify();
						}
						dialog.cancel();
					}
				});
				if (no != null)
				{
					builder.setNegativeButton(no, new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							m_retCode = 1;
							synchronized (m_lock)
							{
								m_lock.notify();
							}
							dialog.cancel();
						}
					});
				}
				if (dismiss != null)
				{
					builder.setNeutralButton(dismiss, new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							m_retCode = 2;
							synchronized (m_lock)
							{
								m_lock.notify();
							}
							dialog.cancel();
						}
					});
				}
				final AlertDialog d = builder.create();
				// The dialog cannot be dismissed by back or an outside touch, so only a button
				// press can end the caller's wait.
				d.setCancelable(false);
				d.setCanceledOnTouchOutside(false);
				d.show();
			}
		}); 
		int ret;
		try
		{
			synchronized (m_lock)
			{
				// The loop re-checks the value because other helpers notify the same lock and
				// wakeups can be spurious.
				while (m_retCode < 0)
				{
					m_lock.wait();
				}
				ret = m_retCode;
			}
		}
		catch (InterruptedException e)
		{
			// On interruption the most neutral button present is returned: 2 if there is a dismiss
			// button, else 1 if there is a no button, else 0.
			ret = (dismiss != null) ? 2 : ((no != null) ? 1 : 0);
		}
		return ret;
	}

	
	
	
	/**
	 * Delay is in seconds; with repeat the same delay is also used as the repeat interval.
	 */
	public void scheduleNotification(String title, String message, int delay, boolean repeat)
	{
		Notification notification = getNotification(title, message);
		scheduleNotification(notification, delay, repeat);
	}
	
	/**
	 * Builds the same action, receiver class and request code 0 as scheduling, so the
	 * PendingIntent matches and its alarm is canceled. There is one alarm slot: a new schedule
	 * replaces an earlier one.
	 */
	public void cancelNotifications()
	{
		Intent notificationIntent = new Intent(NOTICATION_ACTION);
		notificationIntent.setClass(this, NotificationAlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		Log.d("GO.Trace", "Canceled Notification.");
	}

	/**
	 * Posts the Notification carried in the intent under id 0, so each new one replaces the one
	 * still shown.
	 */
	public static class NotificationAlarmReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			NotificationManager notificationManager =  (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
			Notification notification = intent.getParcelableExtra(NOTIFICATION);
			notificationManager.notify(0, notification);
			Log.d("GO.Trace", "Received Notification.");
		}
	}

	/**
	 * Sets an elapsed-realtime alarm that wakes the device after delay seconds; for example delay
	 * 60 fires 60000 ms from now. delay * 1000 is computed in int, so delay has to stay below
	 * 2147483 seconds to fit. Repeating alarms are inexact and use the same delay as their
	 * interval.
	 */
	private void scheduleNotification(Notification notification, int delay, boolean repeat)
	{
		Intent notificationIntent = new Intent(NOTICATION_ACTION);
		notificationIntent.setClass(this, NotificationAlarmReceiver.class);
		notificationIntent.putExtra(NOTIFICATION, notification);
		// FLAG_UPDATE_CURRENT swaps the new notification extra into the existing PendingIntent for
		// request code 0.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		long futureInMillis = SystemClock.elapsedRealtime() + delay * 1000;
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		int ms = delay * 1000;
		if (repeat)
		{
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, ms, pendingIntent);
		}
		else
		{
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
		}
		Log.d("GO.Trace", "Scheduled Notification.");
	}

	/**
	 * A labelRes of 0 means the label was given as literal text, so nonLocalizedLabel is used
	 * instead of a string resource.
	 */
	public String getApplicationName()
	{
		ApplicationInfo applicationInfo = getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId);
	}

	/**
	 * Builds a high-priority, auto-canceling notification with default sound, vibration and
	 * lights, visible on the lock screen; tapping it opens this activity. An empty or null title
	 * is replaced by the application name.
	 */
	private Notification getNotification(String title, String content)
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		if (title == null || title.length() <= 0)
			builder.setContentTitle(getApplicationName());
		else
			builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setSmallIcon(android.R.mipmap.sym_def_app_icon);
		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_popup_reminder);
		builder.setLargeIcon(largeIcon);
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		builder.setAutoCancel(true);
		Intent notificationIntent = new Intent(this, GOActivity.class);
		builder.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, 0));
		builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		return builder.build();
	}
	
	/**
	 * Returns the class name of the first launcher activity that belongs to this package, matching
	 * the package name without regard to case, or null if there is none.
	 */
	private String getLauncherClassName()
	{
		PackageManager pm = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resolveInfos)
		{
			String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
			if (pkgName.equalsIgnoreCase(getPackageName()))
			{
				return resolveInfo.activityInfo.name;
			}
		}
		return null;
	}
	
	/**
	 * Estimates text size: width is the pixel width of the line with the most characters (not the
	 * widest in pixels), height is one laid-out line's height times the line count. For
	 * "ab\ncdef", "cdef" is measured and the height is twice one line. An empty string yields one
	 * empty line, so longest stays null and the rect is empty.
	 */
	private Rect getTextBounds(String text, TextView view)
	{
		String[] lines = text.split("\n");
		String longest = null;
		int max = 0;
		int lineCount = lines.length;
		for (int i = 0; i < lineCount; ++i)
		{
			if (lines[i].length() > max)
			{
				longest = lines[i];
				max = longest.length();
			}
		}
		Rect r = new Rect();
		if (longest != null)
		{
			TextPaint paint = view.getPaint();
			int w = (int) paint.measureText(longest);
			StaticLayout layout = new StaticLayout(longest, paint, w, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			int h = layout.getHeight() * lineCount;
			r.set(0, 0, w, h);
		}
	    return r;
	}
	
	/**
	 * Renders text into a bitmap on the UI thread and blocks the caller until done. A TextView in
	 * a focusable popup at (0, 0) is styled, sized, measured, laid out and captured through its
	 * drawing cache, then made invisible. style -1 means tfName is a font file path; otherwise it
	 * is a family name with a Typeface style. A w or h of 0 takes that dimension from
	 * getTextBounds.
	 */
	public Bitmap renderText(final String text, final int w, final int h, final float size, final int color,
							 final int gravity, final String tfName, final int style, final boolean underline, final boolean strike, final boolean wrap) throws InterruptedException
	{
		m_textBitmap = null;
		// A one-element array lets the posted runnable set the flag the caller waits on.
		final boolean[] done = { false };
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (m_text == null)
		        {
		            m_text = new TextView(GOActivity.this);
		            m_textWindow = new PopupWindow(m_text, WRAP_CONTENT, WRAP_CONTENT, true);	            
		            m_textWindow.showAtLocation(m_mainLayout, Gravity.TOP|Gravity.START, 0, 0);
		            m_textWindow.update();
		        }
		        m_text.setVisibility(View.VISIBLE);
		        Typeface typeface;
		        if (style == -1)
		        	typeface = Typeface.createFromFile(tfName);
		        else
		        	typeface = Typeface.create(tfName, style);
		        m_text.setTypeface(typeface);
		        m_text.setText(text);
		        m_text.setTextColor(color);
		        m_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		        // Without wrap the view scrolls horizontally instead of breaking lines.
		        m_text.setHorizontallyScrolling(!wrap);
		        m_text.setGravity(gravity);
		        int flags = m_text.getPaintFlags();
		        if (underline)
		        	flags |= Paint.UNDERLINE_TEXT_FLAG;
		        else
		        	flags &= ~Paint.UNDERLINE_TEXT_FLAG;
		        if (strike)
		        	flags |= Paint.STRIKE_THRU_TEXT_FLAG;
		        else
		        	flags &= ~Paint.STRIKE_THRU_TEXT_FLAG;
		        m_text.setPaintFlags(flags);
	            if (w != 0 && h != 0)
	            {
		            m_text.setWidth(w);
		            m_text.setHeight(h);
	            }
	            else
	            {
	            	Rect r = getTextBounds(text, m_text);
	        		int nw = r.width();
	        		int nh = r.height();
	        		if (w != 0)
	                    m_text.setWidth(w);
	                else
	                    m_text.setWidth(nw);
	                if (h != 0)
	                    m_text.setHeight(h);
	                else
	                    m_text.setHeight(nh);
	            }
	            // Measuring with unspecified specs and calling layout directly gives the view a
	            // size for the drawing cache without waiting for a layout pass.
	            m_text.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	            int mw = m_text.getMeasuredWidth();
	            int mh = m_text.getMeasuredHeight();
	            m_text.layout(0, 0, mw, mh);
	            m_text.buildDrawingCache();
	            m_textBitmap = m_text.getDrawingCache();
	            m_text.setVisibility(View.INVISIBLE);
		        synchronized (m_lock)
				{
					done[0] = true;
					m_lock.notify();
				}
			}
		});
		
		synchronized (m_lock)
		{
			while (!done[0])
				m_lock.wait();
		}
		return m_textBitmap;
	}
	
	/**
	 * Opens an input box in a focusable popup, forces the soft keyboard, and blocks until the UI
	 * thread has recorded the visible window height. The text and background are transparent, so
	 * the field is not visibly drawn while it takes keyboard input; getText reads what was typed.
	 */
	public void showTextBox(final String content, final boolean multiLine, final boolean password) throws InterruptedException
	{
		m_windowHeight = -1;
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
		        if (m_textInput == null)
		        {
		        	m_textInput = new EditText(GOActivity.this);
		        }
		        m_textInput.setText(content);
		        m_textInput.setSingleLine(!multiLine);
		        m_textInput.setTextColor(Color.TRANSPARENT);
		        m_textInput.setBackgroundColor(Color.TRANSPARENT);
		    	if (password)
		    		m_textInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		    	else
		    		m_textInput.setInputType(InputType.TYPE_CLASS_TEXT|(multiLine ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
		        m_textInput.setVisibility(View.VISIBLE);
		        m_textInput.requestFocus();
		        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        // Forces the keyboard open and also requests it for this field.
		        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		        imm.showSoftInput(m_textInput, InputMethodManager.SHOW_IMPLICIT);
		        
		        // A new popup is created on every call and replaces the reference in
		        // m_inputWindow.
		        m_inputWindow = new PopupWindow(m_textInput, WRAP_CONTENT, WRAP_CONTENT, true);	            
		        m_inputWindow.showAtLocation(m_mainLayout, Gravity.TOP|Gravity.START, 0, 0);
		        m_inputWindow.update();

		        // The visible display frame excludes areas covered by system windows; storing a
		        // value of 0 or more releases the waiting caller.
		        Rect r = new Rect();
		        View rootview = GOActivity.this.getWindow().getDecorView();
		        rootview.getWindowVisibleDisplayFrame(r);
		        m_windowHeight = r.height();
			    synchronized (m_lock)
				{
			        m_lock.notify();
				}
			}
		});
		
		synchronized (m_lock)
		{
			while (m_windowHeight < 0)
				m_lock.wait();
		}
	}
	
	/**
	 * Hides the keyboard, clears the field and dismisses the popup on the UI thread; returns
	 * without waiting.
	 */
	public void hideTextBox()
	{
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (m_textInput != null)
				{
			        InputMethodManager imm = (InputMethodManager) GOActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(m_textInput.getWindowToken(), 0);
			        m_textInput.setVisibility(View.INVISIBLE);
			        m_textInput.setText(null);
				}
				if (m_inputWindow != null && m_inputWindow.isShowing())
		        {
		            m_inputWindow.dismiss();
		            m_inputWindow = null;
		        }
			}
		});
	}

	/**
	 * Blocks until the UI thread copies the input box text. The posted code only answers when the
	 * input box exists, so showTextBox has to have been called first or m_currText stays null and
	 * the caller keeps waiting.
	 */
	public String getText() throws InterruptedException
	{
		m_currText = null;
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (m_textInput != null)
				{
					m_currText = m_textInput.getText().toString();
					synchronized (m_lock)
					{
						m_lock.notify();
					}
				}
			}
		});
		
		synchronized (m_lock)
		{
			while (m_currText == null)
				m_lock.wait();
		}
		return m_currText;
	}
	
	public int getWindowHeight()
	{
		return m_windowHeight;
	}
	
	/**
	 * Total device memory in bytes as reported by ActivityManager.
	 */
	public long getTotalMemory()
	{
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		MemoryInfo memoryInfo = new MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.totalMem;
	}
	
	/**
	 * Memory currently available to the system in bytes.
	 */
	public long getFreeMemory()
	{
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		MemoryInfo memoryInfo = new MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}
	
	/**
	 * Private dirty memory of this process; the value comes in kilobytes and is scaled to bytes,
	 * so 51200 KB becomes 52428800.
	 */
	public long getUsedMemory()
	{
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		android.os.Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{pid});
		long used = memoryInfoArray[0].getTotalPrivateDirty() * 1024;
		return used;
	}
	
	/**
	 * Asks the bound billing service whether in-app items are supported; response 0 means yes.
	 * Returns false when the service is not bound or the call throws.
	 */
	public boolean isIAPAvailable()
	{
	    if (m_service != null)
	    {
			try
			{
				int response = m_service.isBillingSupported(IAPAPI, m_packageName, ITEM_TYPE_INAPP);
				Log.d("GO.Trace", "IAP is " + ((response == 0) ? "available":"not available"));
				return response == 0;
			}
			catch (RemoteException e)
			{
				Log.d("GO.Trace", "Failed to detect IAP:" + e.getLocalizedMessage());
			}
	    }
	    return false;
	}
	
	/**
	 * Ready means the service is bound and connectIAP has built the product map.
	 */
	public boolean isIAPReady()
	{
	    return m_service != null && products != null;
	}
	
    /**
     * Queries details for the given skus and, on success, rebuilds the sku-to-type map and hands
     * the raw detail JSON strings to native code. Returns null on success, otherwise an error
     * message. onConnectIAP fires before the list is parsed; a JSON error returns at once, leaving
     * the map partly filled and onProductsUpdated uncalled. m_service must be bound.
     */
    public String connectIAP(ArrayList<String> skus)
	{
		// Cleared first so isIAPReady reports false until this query succeeds.
		products = null;
	    String err = null;
	    Bundle querySkus = new Bundle();
	    querySkus.putStringArrayList("ITEM_ID_LIST", skus); 
	    try
	    {
	    	Bundle skuDetails = m_service.getSkuDetails(IAPAPI, m_packageName, ITEM_TYPE_INAPP, querySkus);
	    	int response = skuDetails.getInt(RESPONSE_CODE);
	    	if (response == 0)
	    	{
	    		products = new HashMap<String,String>();
				onConnectIAP();
	    		ArrayList<String> responseList = skuDetails.getStringArrayList(DETAILS_LIST);
	    		for (String thisResponse : responseList)
	    		{
	    			try
	    			{
						JSONObject object = new JSONObject(thisResponse);
		    			String sku = object.getString(PRODUCT_ID);
		    			String type = object.getString(PRODUCT_TYPE);
		    			products.put(sku, type);
	    			}
	    			catch (JSONException e)
	    			{
	    				err = e.getLocalizedMessage();
	    				return err;
	    			}
	    		}
				onProductsUpdated(responseList);
	    	}
	    	else
	    	{
	    		err = getBillingError(response);
				Log.d("GO.Trace", "Failed to connect IAP:" + err);
	    	}
	    }
		catch (RemoteException e)
		{
			Log.d("GO.Trace", "Failed to detect IAP:" + e.getLocalizedMessage());
			err = e.getLocalizedMessage();
		}
		return err;
	}
	
	/**
	 * Drops the product map and tells native code, but only while the service is bound; the
	 * binding itself stays.
	 */
	public void disconnectIAP()
	{
	    if (m_service != null)
	    {
	    	products = null;
	    	onDisconnectIAP();
	    }
	}

	/**
	 * Maps billing response codes 0 to 8 to readable text; any other code gives the default text.
	 */
	String getBillingError(int code)
	{
		final String err;
		switch (code)
		{
		case 0:
			err = "OK";
			break;
		case 1:
			err = "Canceled by user";
			break;
		case 2:
			err = "Network connection is down";
			break;
		case 3:
			err = "Billing API version is not supported for the type requested";
			break;
		case 4:
			err = "Requested product is not available for purchase";
			break;
		case 5:
			err = "Invalid arguments provided to the API";
			break;
		case 6:
			err = "Fatal error in calling Billing Service";
			break;
		case 7:
			err = "Failure to purchase since item is already owned";
			break;
		case 8:
			err = "Failure to consume since item is not owned";
			break;
		default:
			err = "Unknow error";
			break;
		}
		return err;
	}
	
	/**
	 * Starts the purchase flow for sku and records it as the last buy. Returns null when the flow
	 * was launched, in which case the outcome arrives later in onActivityResult with
	 * buyRequestCode; otherwise returns an error message.
	 */
	public String buy(String sku)
	{
		String err = null;
		try
		{
			m_lastBuy = sku;
	        Bundle buyIntentBundle = m_service.getBuyIntent(IAPAPI, m_packageName, sku, ITEM_TYPE_INAPP, null);
	        int response = buyIntentBundle.getInt(RESPONSE_CODE);
	        if (response == 0)
	        {
	        	PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
	        	try
				{
					startIntentSenderForResult(pendingIntent.getIntentSender(), buyRequestCode, new Intent(), 0, 0, 0);
				} catch (IntentSender.SendIntentException e)
				{
					Log.d("GO.Trace", "Failed to buy: " + sku + " with exception: " + e.getLocalizedMessage());
					err = e.getLocalizedMessage();
				}
	        }
	        else
	        {
	        	err = getBillingError(response);
				Log.d("GO.Trace", "Failed to buy: " + sku + " for reason: " + err);
	        }
		}
        catch(RemoteException e)
        {
			Log.d("GO.Trace", "Failed to buy: " + sku + " with exception: " + e.getLocalizedMessage());
			err = e.getLocalizedMessage();
        }
        return err;
	}
	
	/**
	 * Marks an order id as 2, which makes restorePurchases skip it from then on.
	 */
	public void finishPurchase(String pid)
	{
		SharedPreferences prefs = getSharedPreferences(getPackageName() + ".Purchases", MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt(pid, 2);
		editor.commit();
	}
	
	/**
	 * True only when the service answers 0 and lists sku among owned items; any other response or
	 * a remote error gives false.
	 */
	public boolean isBought(String sku)
	{
        try
		{
			Bundle ownedItems = m_service.getPurchases(IAPAPI, m_packageName, ITEM_TYPE_INAPP, null);
			int response = ownedItems.getInt(RESPONSE_CODE);
			if(response == 0)
			{
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList(PURCHASE_ITEM_LIST);
				for (int i = 0; i < ownedSkus.size(); ++i)
				{
					String s = ownedSkus.get(i);
					if (s.equals(sku))
					{
						Log.d("GO.Trace", sku + " is bought.");
						return true;
					}
				}
		    }
		    Log.d("GO.Trace", sku + " is not bought.");
		}
        catch (RemoteException e)
		{
        	Log.d("GO.Trace", "Failed to determine if " + sku + " is bought with exception: " + e.getLocalizedMessage());
        }
        return false;
	}
	
    /**
     * Re-reports owned items from one page of purchases; if a continuation token shows more pages
     * exist, nothing is restored. Each order's local state decides: absent or 2 is skipped, 1 is
     * reported again, 0 is reported and, for consumables, consumed now. Errors in single items are
     * kept but the loop goes on, so the last error is the one returned.
     */
    public String restorePurchases()
	{
    	String err = null;
		try
		{
			Bundle ownedItems = m_service.getPurchases(IAPAPI, m_packageName, ITEM_TYPE_INAPP, null);
			if (ownedItems == null)
			{
				err = "IAP: Can not get purchases.";
				Log.d("GO.Trace", err);
			}
			else
			{
				int response = ownedItems.getInt(RESPONSE_CODE);
				if(response == 0)
				{
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList(PURCHASE_ITEM_LIST);
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(PURCHASE_DATA_LIST);
					String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
					if (continuationToken != null)
					{
						err = "Too many proudcts to support.";
					}
					else
					{
						SharedPreferences prefs = getSharedPreferences(getPackageName() + ".Purchases", MODE_PRIVATE);
						int count = purchaseDataList.size();
						for (int i = 0; i < count; ++i)
						{
							String purchaseData = purchaseDataList.get(i);
							// The sku list and purchase data list are parallel, index by index.
							String sku = ownedSkus.get(i);
        					try
        					{
								JSONObject jo = new JSONObject(purchaseData);
								String token = jo.getString(TOKEN);
								String pid = jo.getString(ORDER_ID);
								// Orders never recorded locally default to 2 and are therefore
								// skipped like finished ones.
								int state = prefs.getInt(pid, 2);
								if (state != 2)
								{
									if (isConsumable(sku))
									{
										// Restored purchases are always reported with state 0 and
										// no error.
										onBought(pid, sku, 0, null);
										if (state == 0)
										{
											try
			            					{
												Log.d("GO.Trace", "Consuming restored purchase: " + sku);
			                					int rcode = m_service.consumePurchase(IAPAPI, m_packageName, token);
			                					if (rcode != 0)
			                					{
													Log.d("GO.Trace", "Failed to consume restored purchase: " + sku + " for reason:" + getBillingError(rcode));
			                    				}
			            						else
			            						{
	    											Log.d("GO.Trace", "Consumed restored purchase: " + sku);
			            						}
			            					}
			            					catch (RemoteException e)
			            					{
			        							Log.d("GO.Trace", "Failed to consume restored purchase with exception: " + e.getLocalizedMessage());
			            						err = e.getLocalizedMessage();
											}
										}
									}
									else
									{
										Log.d("GO.Trace", "Restored non-consumable purchase: " + sku);
										onBought(pid, sku, 0, null);
									}
								}
							}
        					catch (JSONException e)
        					{
        						Log.d("GO.Trace", "Failed to restore purchases with exception: " + e.getLocalizedMessage());
        						err = e.getLocalizedMessage();
							}
						}
					}
			    }
				else
				{
					err = getBillingError(response);
	        		Log.d("GO.Trace", "Failed to restore purchases for reason: " + err);
				}
		    }
		}
        catch (RemoteException e)
		{
        	Log.d("GO.Trace", "Failed to restore purchases with exception: " + e.getLocalizedMessage());
    		err = e.getLocalizedMessage();
        }
        return err;
	}
    
    /**
     * Starts the resolution activity when the failure has one and returns true; otherwise reports
     * the error text to native code and returns false. If the resolution intent was canceled
     * before sending, it connects again to get a fresh result.
     */
    public boolean resolveConnectionFailure(ConnectionResult result, int requestCode)
	{
		boolean started = false;
        if (result.hasResolution())
		{
            try
			{
            	result.startResolutionForResult(this, requestCode);
            	started = true;
            }
			catch (SendIntentException e)
			{
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                m_gameAPI.connect();
            }
        }
		else
		{
	        int errorCode = result.getErrorCode();
	        String err = GoogleApiAvailability.getInstance().getErrorString(errorCode);
			onGPGError(err);
        }
        return started;
    }

	/**
	 * True when Play services report SUCCESS for this device.
	 */
	public boolean isGPGAvailable()
	{
		int ret = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		return ret == ConnectionResult.SUCCESS;
	}
	
	public boolean isGPGReady()
	{
		return m_gameAPI != null && m_gameAPI.isConnected();
	}
	
	/**
	 * Connects only when neither connected nor connecting, so repeated calls do not stack connect
	 * attempts.
	 */
	public void connectGPG()
	{
		if (!m_gameAPI.isConnected() && !m_gameAPI.isConnecting())
		{
			Log.d("GO.Trace", "Connecting GPG" );
			m_gameAPI.connect();
		}
	}

	/**
	 * Signs out and notifies native code only when connected; the client is left to be reused.
	 */
	public void disconnectGPG()
	{
		if (m_gameAPI.isConnected())
		{
			Games.signOut(m_gameAPI);
			onDisconnectGPG();
		}
	}
	
	/**
	 * Loads the current player's score first, then the top scores, and sends both to native code
	 * as parallel lists of names, raw scores and timestamps in seconds. The player's own entry
	 * comes first when present and may also appear again among the top scores. Nothing is reported
	 * when not connected.
	 */
	public void refreshLeaderboardScores(final String id, final int span, final int collection, final int max)
	{
		if (m_gameAPI.isConnected())
		{
			final ArrayList<String> players = new ArrayList<String>();
			final ArrayList<String> scores = new ArrayList<String>();
			final ArrayList<String> times = new ArrayList<String>();
			PendingResult<Leaderboards.LoadPlayerScoreResult> res = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(m_gameAPI, id, span, collection);
	        res.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>()
	        {
		        @Override
		        public void onResult(Leaderboards.LoadPlayerScoreResult result)
		    	{
		        	LeaderboardScore s = result.getScore();
		        	if (s != null)
		        	{
		        		Log.d("GO.Trace", "Score of: " + s.getScoreHolderDisplayName() + " - " + s.getRawScore());
		        		players.add(s.getScoreHolderDisplayName());
		        		scores.add(String.valueOf(s.getRawScore()));
		        		times.add(String.valueOf(s.getTimestampMillis() / 1000));
		        	}
		        	PendingResult<Leaderboards.LoadScoresResult> r = Games.Leaderboards.loadTopScores(m_gameAPI, id, span, collection, max);
		        	r.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>()
		        	{
			        	@Override
			            public void onResult(Leaderboards.LoadScoresResult loadScoresResult)
			        	{
			        		LeaderboardScoreBuffer list = loadScoresResult.getScores();
			        		int count = list.getCount();
			        		for (int i = 0; i < count; ++i)
			        		{
			                    LeaderboardScore s = list.get(i);
			        			players.add(s.getScoreHolderDisplayName());
			        			scores.add(String.valueOf(s.getRawScore()));
			        			times.add(String.valueOf(s.getTimestampMillis() / 1000));
			        		}
			        		onLeaderboardScores(id, players, scores, times); 
				    	}					
					});
		    	}					
			});
		}
	}
	
	/**
	 * Submits only while connected; nothing is queued otherwise.
	 */
	public void submitScore(final String id, final long score)
	{
		if (m_gameAPI.isConnected())
		{
			Log.d("GO.Trace", "Submit score for "+ id + ": " + score);
			Games.Leaderboards.submitScore(m_gameAPI, id, score);
		}
	}
	
	/**
	 * For incremental achievements progress is a fraction of the total. With 10 steps and 3 done,
	 * progress 0.75 gives diff 0.45 and step (int)(4.5) = 4, so current becomes 7. Lower progress
	 * clamps diff to 0. The 1e-9 keeps a product like 6.9999999999 from truncating one step short.
	 * Standard achievements unlock when progress exceeds 0 and the stored x, so repeating the same
	 * value does not unlock again.
	 */
	public void updateAchievement(final String id, final double progress)
	{
		if (m_gameAPI.isConnected() && m_steps.containsKey(id))
		{
			dVec2 steps = m_steps.get(id);
			if (steps.y > 0)
			{
				double prev = steps.x / steps.y;
				double diff = progress - prev;
				if (diff < 0)
					diff = 0;
				int step = (int) (steps.y * diff + 1e-9);
				steps.x += step;
				Games.Achievements.increment(m_gameAPI, id, step);
			}
			else if (progress > steps.y)
			{
				if (progress > steps.x)
				{
					steps.x = progress;
					Games.Achievements.unlock(m_gameAPI, id);
				}
			}
		}
	}
	
	/**
	 * Notifies native code before opening the screen; the matching hide is sent from
	 * onActivityResult.
	 */
	public void showAchievements()
	{
		if (m_gameAPI.isConnected())
		{
			onShowGPG();
			startActivityForResult(Games.Achievements.getAchievementsIntent(m_gameAPI), achievementRequestCode);
		}
	}
	public void showLeaderboards()
	{
		if (m_gameAPI.isConnected())
		{
			onShowGPG();
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(m_gameAPI), leaderboardRequestCode);
		}
	}
	
	/**
	 * Turns an ad load error code into short text; codes not listed give "Unknown error".
	 */
	private String getAdsError(int err)
	{
        String msg = "Unknown error";
        switch (err)
        {
	        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
	            msg = "Internal error"; // ERROR_CODE_INTERNAL_ERROR
	            break;
	        case AdRequest.ERROR_CODE_INVALID_REQUEST:
	            msg = "Invalid request"; // ERROR_CODE_INVALID_REQUEST
	            break;
	        case AdRequest.ERROR_CODE_NETWORK_ERROR:
	            msg = "Network error"; // ERROR_CODE_NETWORK_ERROR
	            break;
	        case AdRequest.ERROR_CODE_NO_FILL:
	            msg = "No Ads to fill"; // ERROR_CODE_NO_FILL
	            break;
        }
		return msg;		
	}
	
	/**
	 * Places a banner popup. When visible, y in the top half is used as is, and y in the bottom
	 * half is clamped so the banner stays on screen: with h 1920, adh 150 and y 1850, only 70
	 * pixels remain, so ady is 1770. When hidden, the banner moves just above the top or just
	 * below the bottom, on the side nearest y. Only a showing window is moved.
	 */
	private void layoutBanner(final String unitId, final AdView ad, final PopupWindow window, final boolean visible)
	{
		int adw = window.getWidth();
		int adh = window.getHeight();
		int adx = m_bannerPos.get(unitId).x;

		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int w = displaymetrics.widthPixels;
        int h = displaymetrics.heightPixels;
        
        int ady;
        float y = m_bannerPos.get(unitId).y;
        if (visible)
        {
			if (y < h * 0.5f)
				ady = (int)(y);
			else if (h - (int)y < adh)
				ady = h - adh;
			else
				ady = (int)(y);
        }
		else
		{
			if (y < h * 0.5f) 
				ady = -adh;
			else 
				ady = h;
		}
        ad.setVisibility(visible ? View.VISIBLE:View.INVISIBLE);
        if (window.isShowing())
        	window.update(adx, ady, adw, adh);
	}
	
	/**
	 * Creates a banner in a non-focusable popup, records it under unitId, starts it hidden off
	 * screen and begins loading; the listener shows it once loaded. Width and height are pixels
	 * converted to density units: 640 by 100 at density 2 becomes 320 by 50. A zero width or
	 * height picks a smart banner size. Test device ids are separated by semicolons. Must run on
	 * the UI thread, as connectAds does.
	 */
	public void connectBanner(final String unitId, final String testDevices, final int x, final int y, final int width, final int height)
	{
		final AdView ad = new AdView(this);
		ad.setAdUnitId(unitId);
		if (width != 0 && height != 0)
		{
			DisplayMetrics m = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(m);
			float scale = m.density;
			ad.setAdSize(new AdSize((int)(width / scale) , (int)(height / scale)));
		}
		else
		{
			ad.setAdSize(AdSize.SMART_BANNER);
		}
		final PopupWindow adWindow = new PopupWindow(ad, WRAP_CONTENT, WRAP_CONTENT);
		// The popup size is fixed to the ad's measured size at this point.
		ad.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int w = ad.getMeasuredWidth();
		int h = ad.getMeasuredHeight();
        adWindow.setWidth(w);
        adWindow.setHeight(h);
        adWindow.setFocusable(false);
        adWindow.setTouchable(true);
        adWindow.showAtLocation(m_mainLayout, Gravity.TOP|Gravity.START, x, y);
        adWindow.update();

		m_banners.put(unitId, ad);
		m_adWindows.put(unitId, adWindow);
		m_bannerPos.put(unitId, new iVec2(x, y));
		layoutBanner(unitId, ad, adWindow, false);

		
		AdRequest.Builder builder = new AdRequest.Builder();
		if (testDevices != null)
		{
			for (String device : testDevices.split(";"))
				builder.addTestDevice(device);
		}
		ad.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				// Callbacks look the views up by unit id, so they act on whatever is stored under
				// that id when they fire.
				AdView ad = m_banners.get(unitId);
				PopupWindow window = m_adWindows.get(unitId);
				layoutBanner(unitId, ad, window, true);
				onLoadAds(unitId);
				ad.setClickable(true);
				window.setTouchable(true);
				m_adVisible.put(unitId, true);
				onShowAds(unitId);
			}
			@Override
			public void onAdOpened()
			{
				Log.d("GO.Trace", "Banner Ads opened.");
			}
			@Override
			public void onAdClosed()
			{
				AdView ad = m_banners.get(unitId);
				ad.setClickable(false);
				PopupWindow window = m_adWindows.get(unitId);
				window.setTouchable(false);
				layoutBanner(unitId, ad, window, false);
				m_adVisible.put(unitId, false);
				onHideAds(unitId);
			}
			@Override
			public void onAdFailedToLoad(int err)
			{
				AdView ad = m_banners.get(unitId);
				ad.setClickable(false);
				PopupWindow window = m_adWindows.get(unitId);
				// The hide is reported only if the banner was marked visible.
				if (m_adVisible.get(unitId))
				{
					onHideAds(unitId);
					m_adVisible.put(unitId, false);
				}
				layoutBanner(unitId, ad, window, false);
				window.setTouchable(false);
				String msg = getAdsError(err);
				onAdsError(unitId, msg);
			}
			@Override
			public void onAdLeftApplication()
			{
				onClickAds(unitId);
			}
		});
		ad.loadAd(builder.build());
		onConnectAds(unitId);
	}
	
	/**
	 * Creates an interstitial, loads it, and reloads it after each close with the same request
	 * builder so another can be shown later. Visibility is set on open and cleared on close.
	 */
	public void connectInterstital(final String unitId, final String testDevices)
	{
		final InterstitialAd ad = new InterstitialAd(this);
		ad.setAdUnitId(unitId);
		m_interstitials.put(unitId, ad);
		
		final AdRequest.Builder builder = new AdRequest.Builder();
		if (testDevices != null)
		{
			for (String device : testDevices.split(";"))
				builder.addTestDevice(device);
		}
		ad.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				onLoadAds(unitId);
			}
			@Override
			public void onAdOpened()
			{
				m_adVisible.put(unitId, true);
				onShowAds(unitId);
			}
			@Override
			public void onAdClosed()
			{
				onHideAds(unitId);
				m_adVisible.put(unitId, false);
				ad.loadAd(builder.build());
			}
			@Override
			public void onAdFailedToLoad(int err)
			{
				String msg = getAdsError(err);
				onAdsError(unitId, msg);
			}
			@Override
			public void onAdLeftApplication()
			{
				onClickAds(unitId);
			}
		});
		ad.loadAd(builder.build());
		onConnectAds(unitId);
	}
	
	/**
	 * Uses the one shared rewarded video instance with this activity as its listener; connecting
	 * another unit replaces the stored id and request, so only one rewarded unit is tracked at a
	 * time.
	 */
	public void connectRewardedVideo(final String appId, final String unitId, final String testDevices)
	{
		MobileAds.initialize(this, appId);
		RewardedVideoAd video = MobileAds.getRewardedVideoAdInstance(this); 
		video.setRewardedVideoAdListener(this);		
		m_rewardedAdId = unitId;
		AdRequest.Builder builder = new AdRequest.Builder();
		if (testDevices != null)
		{
			for (String device : testDevices.split(";"))
				builder.addTestDevice(device);
		}
		m_rewardedAdReq = builder.build();
        loadRewardedVideoAd();
		onConnectAds(unitId);
	}
	
	private void loadRewardedVideoAd()
	{
		MobileAds.getRewardedVideoAdInstance(this).loadAd(m_rewardedAdId, m_rewardedAdReq);
	}
	
	/**
	 * Format 0 is a banner, 1 an interstitial, 2 a rewarded video; other values only mark the unit
	 * hidden. Runs on the UI thread and returns before any loading happens.
	 */
	public void connectAds(final String appId, final String unitId, final String testDevices, final int format, final int x, final int y, final int w, final int h)
	{
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_adVisible.put(unitId, false);
				switch (format)
				{
				case 0:
					connectBanner(unitId, testDevices, x, y, w, h);
					break;
				case 1:
					connectInterstital(unitId, testDevices);
					break;
				case 2:
					connectRewardedVideo(appId, unitId, testDevices);
					break;
				}
			}
		});
	}
	
	/**
	 * Reports a hide on the calling thread if the unit is visible, removes the unit on the UI
	 * thread, and calls onDisconnectAds without waiting for that removal. The unit must have been
	 * connected, since its visibility flag is unboxed.
	 */
	public void disconnectAds(final String unitId, final int format)
	{
		if (m_adVisible.get(unitId))
		{
			onHideAds(unitId);
		}
		final GOActivity activity = this;
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{		
				m_adVisible.remove(unitId);
				switch (format)
				{
				case 0:
					m_adWindows.get(unitId).dismiss();
					m_banners.get(unitId).destroy();
					m_adWindows.remove(unitId);
					m_banners.remove(unitId);
					m_bannerPos.remove(unitId);
					break;
				case 1:
					m_interstitials.remove(unitId);
					break;
				case 2:
					m_rewardedAdId = null;
					m_rewardedAdReq = null;
					MobileAds.getRewardedVideoAdInstance(activity).destroy(activity);
					break;
				}
			}
		});
		onDisconnectAds(unitId);
	}
	/**
	 * A banner is shown at once and made touchable only if it has loaded, which is when it becomes
	 * clickable. Interstitials and rewarded videos are shown only when loaded, and their
	 * visibility is set later by their open callbacks.
	 */
	public void showAds(final String unitId, final int format)
	{
		final GOActivity activity = this;
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				switch (format)
				{
				case 0:
					if (!m_adVisible.get(unitId))
					{
						AdView banner = m_banners.get(unitId);
						banner.setVisibility(View.VISIBLE);
						PopupWindow window = m_adWindows.get(unitId);
						window.setTouchable(banner.isClickable());
						m_adVisible.put(unitId, true);
						onShowAds(unitId);
						layoutBanner(unitId, banner, window, true);
					}
					break;
				case 1:
					if (!m_adVisible.get(unitId))
					{
						InterstitialAd ad = m_interstitials.get(unitId);
						if (ad.isLoaded())
						{
							ad.show();
						}
					}
					break;
				case 2:
					if (!m_adVisible.get(unitId))
					{
						RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(activity);
						if (ad.isLoaded())
						{
							ad.show();
						}
					}
					break;
				}
			}
		});
	}
	/**
	 * Blocks until the UI thread answers. A banner counts as ready while clickable, which is set
	 * on load and cleared on close or failure; the others ask isLoaded. If interrupted, m_adsReady
	 * may still be -1, giving false.
	 */
	public boolean isAdsReady(final String unitId, final int format)
	{			
		final GOActivity activity = this;
		m_adsReady = -1;
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				switch (format)
				{
				case 0:
					AdView banner = m_banners.get(unitId);
					m_adsReady = (banner == null || !banner.isClickable()) ? 0 : 1;
					break;
				case 1:
					InterstitialAd iad = m_interstitials.get(unitId);
					m_adsReady = (iad == null || !iad.isLoaded()) ? 0 : 1;
					break;
				case 2:
					RewardedVideoAd rad = MobileAds.getRewardedVideoAdInstance(activity);
					m_adsReady = (rad == null || !rad.isLoaded()) ? 0 : 1;
					break;
				}
				synchronized (m_lock)
				{
					m_lock.notify();
				}
			}
		});
		
		try
		{
			synchronized (m_lock)
			{
				while (m_adsReady < 0)
					m_lock.wait();
			}
		}
		catch (InterruptedException e)
		{
		}
		return m_adsReady == 1;
	}
	
	/**
	 * Unknown unit ids count as not visible.
	 */
	public boolean isAdsVisible(final String unitId)
	{			
		return m_adVisible.containsKey(unitId) ? m_adVisible.get(unitId):false;
	}
	
	/**
	 * Blocks until the UI thread measures the unit's popup on screen: left and top from the
	 * content view location, plus the popup width and height. Only banners have popups. If
	 * interrupted the result may be null.
	 */
	public Rect getAdsBounds(final String unitId)
	{			
		m_adsBounds = null;
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				PopupWindow window = m_adWindows.get(unitId);
				int adw = window.getWidth();
				int adh = window.getHeight();
		        int location[] = new int[2];
		        window.getContentView().getLocationOnScreen(location);
			    m_adsBounds = new Rect(location[0], location[1], location[0] + adw, location[1] + adh);
				synchronized (m_lock)
				{
					m_lock.notify();
				}
			}
		});
		
		try
		{
			synchronized (m_lock)
			{
				while (m_adsBounds == null)
					m_lock.wait();
			}
		}
		catch (InterruptedException e)
		{
		}
		return m_adsBounds;
	}

	
	/**
	 * Rewarded video callbacks report under the single stored rewarded unit id.
	 */
	@Override
	public void onRewardedVideoAdLoaded()
	{
		Log.d("GO.Trace", "Rewarded Video loaded");
		onLoadAds(m_rewardedAdId);
	}
	
	@Override
	public void onRewardedVideoAdOpened()
	{
		Log.d("GO.Trace", "Rewarded Video showing");
		m_adVisible.put(m_rewardedAdId, true);
		onShowAds(m_rewardedAdId);
	}
	
	@Override
	public void onRewardedVideoStarted()
	{
	}
	
	@Override
	public void onRewardedVideoAdClosed()
	{
		Log.d("GO.Trace", "Rewarded Video hiding");
		onHideAds(m_rewardedAdId);
		m_adVisible.put(m_rewardedAdId, false);
		// Starts loading the next rewarded video as soon as one closes.
		loadRewardedVideoAd();
	}
	
	@Override
	public void onRewarded(RewardItem reward)
	{
		Log.d("GO.Trace", "Rewarded Video receiving reward");
		// Passes the reward type and amount to native code for the current rewarded unit.
		onReward(m_rewardedAdId, reward.getType(), reward.getAmount());
	}
	
	@Override
	public void onRewardedVideoAdLeftApplication()
	{
		Log.d("GO.Trace", "Rewarded Video leaving app");
		onClickAds(m_rewardedAdId);
	}
	
	@Override
	public void onRewardedVideoAdFailedToLoad(int err)
	{
		String msg = getAdsError(err);
		Log.d("GO.Trace", "Rewarded Video failed to load: " + msg);
		onAdsError(m_rewardedAdId, msg);
	}

	public void connectAnalytics()
	{
		m_analytics = FirebaseAnalytics.getInstance(this);
	}

	public void diconnectAnalytics()
	{
		m_analytics = null;
	}
	
	/**
	 * Logs an event with a single string parameter; connectAnalytics must have been called first.
	 */
	public void logEvent(String event, String param, String value)
	{	
		Bundle bundle = new Bundle();
		bundle.putString(param, value);
		m_analytics.logEvent(event, bundle);
	}

	public void connectRemoteConfig()
	{
		m_remoteConfig = FirebaseRemoteConfig.getInstance();
	}

	public void diconnectRemoteConfig()
	{
		m_remoteConfig = null;
	}
	
    /**
     * Fetches remote values, reusing cached ones younger than 3600 seconds, and activates them on
     * success so later reads return them.
     */
    private void fetch()
    {
        long cacheExpiration = 3600;

        m_remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this,
                new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(@NonNull Task<Void> task)
                    {
                        if (task.isSuccessful())
                        {
            				Log.d("GO.Trace", "Fetch Remote Config Succeeded");
                            // Once the config is successfully fetched it must be activated before newly fetched
                            // values are returned.
                            m_remoteConfig.activateFetched();
                        }
                        else
                        {
            				Log.d("GO.Trace", "Failed to fetch Remote Config.");
                        }
                    }
                });
    }

	public void refreshRemoteConfig()
	{
		if (m_remoteConfig != null)
		{
			fetch();
		}
	}
	
	/**
	 * Starts a fetch and reads the value right away, so the result is the currently active value;
	 * a fetched update becomes visible only to later calls. Returns null when remote config is not
	 * connected.
	 */
	public String getParameter(String key)
	{
		String val = null;
		if (m_remoteConfig != null)
		{
			fetch();
			val = m_remoteConfig.getString(key);
		}
		return val;
	}
	
    // These static variables are flags used to record/signal the app's current state.
    private static final int FLAG_STATE_FOREGROUND = -1;
    /**
     * m_stateFlag holds one of these two values and is only switched by the foreground/background
     * reports, so each switch is reported once.
     */
    private static final int FLAG_STATE_BACKGROUND = -2;
    /**
     * Lifecycle states stored in m_currentState by the callbacks below.
     */
    public static final int STATE_UNKNOWN	= 0; 
    public static final int STATE_CREATED	= 1; 
    public static final int STATE_STARTED	= 2; 
    public static final int STATE_RESUMED	= 3; 
    public static final int STATE_PAUSED	= 4; 
    public static final int STATE_STOPPED	= 5; 
    public static final int STATE_DESTROYED	= 6; 
    private int m_currentState;
    /**
     * Starting in background makes the first start report entering the foreground.
     */
    private int m_stateFlag = FLAG_STATE_BACKGROUND;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        Log.d("GO.Trace", activity.getPackageName() + " - Created");
    }
    
    /**
     * Reports a foreground entry only when coming from unknown or stopped while flagged
     * background, so moving between resumed and paused does not report again.
     */
    @Override
    public void onActivityStarted(Activity activity) 
    {
    	if ((m_currentState == STATE_UNKNOWN || m_currentState == STATE_STOPPED) && m_stateFlag == FLAG_STATE_BACKGROUND)
    	{
	    	Log.d("GO.Trace", activity.getPackageName() + " - Entering foreground");
	    	didEnterForeground();
            m_stateFlag = FLAG_STATE_FOREGROUND;
    	}
        m_currentState = STATE_STARTED;
    }
    
    @Override
    public void onActivityResumed(Activity activity)
	{
        m_currentState = STATE_RESUMED;
		Log.d("GO.Trace", activity.getPackageName() + " - Resumed");
    }
    
    @Override
    public void onActivityPaused(Activity activity)
	{
        m_currentState = STATE_PAUSED;
		Log.d("GO.Trace", activity.getPackageName() + " - Paused");
    }
    
    /**
     * Reports background only when the screen is off or the device is not interactive; a stop with
     * the screen on is left to onTrimMemory. isInteractive replaces isScreenOn from API 20.
     */
    @Override
    public void onActivityStopped(Activity activity)
	{
        m_currentState = STATE_STOPPED;
        Log.d("GO.Trace", activity.getPackageName() + " - Stopped");

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean locked;

		if (android.os.Build.VERSION.SDK_INT < 20)
		{
			locked = !powerManager.isScreenOn();
		}
		else
		{
			locked = !powerManager.isInteractive();
		}
		Log.d("GO.Trace", activity.getPackageName() + " - Locked(by PowerManager):" + locked);
		
	    if (locked)
		{
	        if (m_stateFlag == FLAG_STATE_FOREGROUND)
			{
	            didEnterBackground();
		    	Log.d("GO.Trace", "Entering background");
	            m_stateFlag = FLAG_STATE_BACKGROUND;
	        }
	    }
    }
    
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) 
    {
    }
    
    @Override
    public void onActivityDestroyed(Activity activity)
    {
        m_currentState = STATE_DESTROYED;
    	Log.d("GO.Trace", activity.getPackageName() + " - Destroying");
    }
    
    /**
     * TRIM_MEMORY_UI_HIDDEN and higher levels mean the app's UI is no longer visible. A stopped
     * activity still flagged foreground is then reported as in the background; after destroy only
     * the flag is reset, with no native call.
     */
    @Override
    public void onTrimMemory(int level)
    {
	    super.onTrimMemory(level);

	    if (m_currentState == STATE_STOPPED && level >= TRIM_MEMORY_UI_HIDDEN) // 20
		{
            if (m_stateFlag == FLAG_STATE_FOREGROUND)
			{
            	didEnterBackground();
				Log.d("GO.Trace", "Entering background");
				m_stateFlag = FLAG_STATE_BACKGROUND;
	        }
	    }
	    else if (m_currentState == STATE_DESTROYED && level >= TRIM_MEMORY_UI_HIDDEN)
		{
	        if (m_stateFlag == FLAG_STATE_FOREGROUND)
			{
	            Log.d("GO.Trace", "Destroyed");
	            m_stateFlag = FLAG_STATE_BACKGROUND;
	        }
	    }
    }
        
    /**
     * Implemented by the native library. Java calls them from whatever thread the triggering code
     * runs on, so many arrive on the UI thread.
     */
    public native void didEnterForeground();
    public native void didEnterBackground();
    public native void onConnectGPG();
    public native void onGPGError(String error);
    public native void onDisconnectGPG();
    public native void onShowGPG();
    public native void onHideGPG();
    public native void onLeaderboards(ArrayList<String> ids, ArrayList<String> names);
    public native void onLeaderboardScores(String id, ArrayList<String> players, ArrayList<String> scores,  ArrayList<String> times);
    public native void onAchievements(ArrayList<String> ids, ArrayList<String> names,  ArrayList<String> progress,  ArrayList<String> points);
    public native void onConnectIAP();
    public native void onDisconnectIAP();
    public native void onProductsUpdated(ArrayList<String> details);
    /**
     * Native code decides which skus are consumed right after purchase or restore.
     */
    public native boolean isConsumable(String sku);
    /**
     * State is 0 for restored purchases, 1 for cancels and failures, otherwise the purchase state
     * from the billing result; error is null on success.
     */
    public native void onBought(String orderID, String sku, int state, String error);
    public native void onConnectAds(String unitId);
    public native void onDisconnectAds(String unitId);
    public native void onLoadAds(String unitId);
    public native void onShowAds(String unitId);
    public native void onClickAds(String unitId);
    public native void onHideAds(String unitId);
    public native void onAdsError(String unitId, String msg);
    public native void onReward(String unitId, String name, float amount);
    public native void onFlip();
}
