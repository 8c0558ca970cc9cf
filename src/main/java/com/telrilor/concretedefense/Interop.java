/*
 * Bridges a native game layer to Android services: payment through the BP library, a YouMi points
 * offer wall and interstitial ads, and a rate-this-app prompt, with outcomes sent back through
 * native callbacks. Purchases are tracked in two private preference files keyed by order id. One
 * maps each order to its product name. The other maps it to a state: 0 means unverified, 1 means a
 * restore query is in flight, and 2, also the default when absent, means finished. buy, query,
 * restore, finishPurchase and initBMOB move orders between these states, and initRateMe must run
 * before canRateMe or tryRateMe.
 */
package com.telrilor.concretedefense;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import c.b.BP;
import c.b.PListener;
import c.b.QListener;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.youmi.android.AdManager;
import net.youmi.android.listener.Interface_ActivityListener;
import net.youmi.android.nm.sp.SpotListener;
import net.youmi.android.nm.sp.SpotManager;
import net.youmi.android.nm.sp.SpotRequestListener;
import net.youmi.android.os.EarnPointsOrderList;
import net.youmi.android.os.OffersBrowserConfig;
import net.youmi.android.os.OffersManager;
import net.youmi.android.os.PointsEarnNotify;
import net.youmi.android.os.PointsManager;

public class Interop {
	
	private Activity m_activity;
	
	public Interop(Activity activity)
	{
		m_activity = activity;
	}
	
	void initWX()
	{
	}
	/**
	 * Always returns false, so callers see this share channel as unavailable.
	 */
	public boolean isWXAvailable()
	{
		return false;
	}
	boolean shareWX(String bmpPath)
	{
		return true;
	}

	/**
	 * Always returns false, so callers see this share channel as unavailable.
	 */
	public boolean isFBAvailable()
	{
		return false;
	}
	public void initFB()
	{
		
	}
	public boolean FBShare(String msg, String bmpPath)
	{
		return true;
	}
	public void initAL()
	{
		
	}
	/**
	 * Created by initRateMe; canRateMe and tryRateMe dereference it, so they must not be called
	 * before initRateMe.
	 */
	RateMe rateMe;
	/**
	 * Records this launch and returns true when the user has already rated or declined, so the
	 * caller can skip the prompt.
	 */
	public boolean initRateMe()
	{
		rateMe = new RateMe();
		rateMe.init();
		return rateMe.isRated();
	}
	public boolean canRateMe()
	{
		return rateMe.canRate();
	}
	public void tryRateMe(String title, String msg)
	{
		rateMe.rateApp(title, msg);
	}
	
	/**
	 * Checks whether any installed activity can handle the Alipay URI scheme; a null component
	 * means no handler, which buy reports as a missing wallet app.
	 */
	private boolean alipayExists()
	{
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName comp = intent.resolveActivity(m_activity.getPackageManager());
		return comp != null;
	}
	/**
	 * Initializes BP, then repairs the purchase state file left by the previous session.
	 */
	public void initBMOB(String appId)
	{
		BP.init(appId);
		
		// Fix unfinished purchases from previous app session.
		SharedPreferences sp2 = m_activity.getSharedPreferences(
				m_activity.getPackageName() + ".PurchasesState",
				Context.MODE_PRIVATE);
        Map<String, ?> ownCredits = sp2.getAll(); 
        Set<String> keys = ownCredits.keySet();
        Iterator<String> keysIter = keys.iterator();
        SharedPreferences.Editor editor = sp2.edit();
        boolean change = false;
        
        // Entries left at 1 came from restore queries that never answered before the app quit;
        // resetting them to 0 lets the next restore query them again, while keys that read as the
        // default 2 are left alone.
        while(keysIter.hasNext())
        {
        	String key = keysIter.next();
        	if(sp2.getInt(key, 2) == 1)
        	{
        		editor.putInt(key, 0);
        		change = true;
        	}
        }
        // Commits only when at least one entry changed.
        if(change) editor.commit();
	}
	/**
	 * Order id of the payment in progress, or null; buy refuses a second payment while it is set,
	 * and the succeed and fail callbacks clear it.
	 */
	String m_currentOrder = null;
	/**
	 * Starts a payment on the UI thread; without the wallet app it reports code 10000, and with an
	 * order already pending it reports code 10001, both through onBuyFail with no order id.
	 */
	public void buy(final String name, final String desc, final String bid, final float price)
	{
		final Interop that = this;
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if(!alipayExists())
				{
					that.onBuyFail(null, name, 10000, "需安装支付宝客户端才能进行支付。");
					return;
				}
				if(m_currentOrder != null)
				{
					that.onBuyFail(null, name, 10001, "当前有未完成交易，请稍后再试。");
					return;
				}
				
        		BP.pay(desc, bid, price, 1, new PListener() {
        			@Override
        			public void orderId(String orderId) {
        				// Both files are written with state 0 as soon as the order id arrives, so
        				// an order interrupted before the payment ends is still left for restore
        				// to query.
        				m_currentOrder = orderId;
        				
        				Log.d("GO.Trace", "BmobPay Order: " + name + " id:" + orderId);
        				SharedPreferences sp = m_activity.getSharedPreferences(
        						m_activity.getPackageName() + ".Purchases",
        						Context.MODE_PRIVATE);
        		        SharedPreferences.Editor editor = sp.edit();
        		        editor.putString(m_currentOrder, name);
        		        editor.commit();
        		        
        		        SharedPreferences sp2 = m_activity.getSharedPreferences(
        						m_activity.getPackageName() + ".PurchasesState",
        						Context.MODE_PRIVATE);
        		        SharedPreferences.Editor editor2 = sp2.edit();
        		        editor2.putInt(m_currentOrder, 0);
        		        editor2.commit();
        			}

        			// The payment is succeeded, please deliver the order in client.
        			@Override
        			public void succeed() {
        				Log.d("GO.Trace", "BmobPay Success: " + name);
        				// onBuy gets the order id, but the state stays 0 until finishPurchase
        				// marks it 2.
        				that.onBuy(m_currentOrder, name);
        				m_currentOrder = null;
        			}

        			// Payment failed; code 6001 with a pending order is re-queried instead of reported.
        			@Override
        			public void fail(int code, String reason) {
        				Log.d("GO.Trace", "BmobPay Fail: " + name + " code:" + code + " reason:" + reason);
        				if(code == 6001 && m_currentOrder != null)
        				{
        					SharedPreferences sp = m_activity.getSharedPreferences(
        							m_activity.getPackageName() + ".Purchases",
            						Context.MODE_PRIVATE);
            		        // The product name for the re-query is read back from the order file
            		        // by order id.
            		        String pid = sp.getString(m_currentOrder, null);
            		        query(m_currentOrder, pid);
        				}
        				else
        				{
        					that.onBuyFail(m_currentOrder, name, code, "支付失败：" + reason);
        				}
        				// Cleared after either branch so a new buy can start; a query already
        				// started holds its own copy of the id.
        				m_currentOrder = null;
        			}
        		});
			}
		});
	}
	
	/**
	 * Asks BP for the order's status: SUCCESS shows a toast and calls onBuy, any other status
	 * calls onBuyFail with code 0, and a query error only shows a toast. Every outcome first
	 * resets the order's state to 0, so the order is queried again on the next restore until
	 * finishPurchase marks it 2.
	 */
	public void query(final String id, final String name)
	{
		final Interop that = this;
		SharedPreferences sp2 = m_activity.getSharedPreferences(
				m_activity.getPackageName() + ".PurchasesState",
				Context.MODE_PRIVATE);
        // The editor is captured by both callbacks and committed there, when the reply arrives.
        final SharedPreferences.Editor editor = sp2.edit();
        
		BP.query(id, new QListener() {

		    @Override
		    public void succeed(String status) {
				editor.putInt(id, 0);
				editor.commit();
				Log.d("GO.Trace", "BmobPay" + status + " : " + name + " id:" + id);
				
				if(status.equals("SUCCESS"))
				{
					Toast.makeText(m_activity, "订单（" + id + ")支付成功。", Toast.LENGTH_SHORT).show();
					that.onBuy(id, name);
				}
				else
				{
					that.onBuyFail(id, name, 0, "订单(" + id + ")支付失败。");
				}
		    }

		    @Override
		    public void fail(int code, String reason) {

				editor.putInt(id, 0);
				editor.commit();
				Log.d("GO.Trace", "BmobPay Failed to query: " + name + " code:" + code + " reason:" + reason + " id:" + id);
				Toast.makeText(m_activity, "订单(" + id + ")查询失败，请稍后重新打开\"商店\"再次查询。", Toast.LENGTH_SHORT).show();
		    }
		});
	}
	
	/**
	 * Native hooks that receive purchase outcomes from buy and query.
	 */
	public native void onBuyFail(String id, String name, int code, String reason);
	public native void onBuy(String id, String name);
	
	/**
	 * Marks an order as delivered with state 2, so restore and initBMOB skip it; ids that buy
	 * never recorded are only logged, and the order's product name stays in the order file.
	 */
	public void finishPurchase(String id)
	{
		SharedPreferences sp1 = m_activity.getSharedPreferences(
				m_activity.getPackageName() + ".Purchases",
				Context.MODE_PRIVATE);
        if(sp1.contains(id))
        {
        	String name = sp1.getString(id, null);
        	
        	Log.d("GO.Trace", "BmobPay mark purchase as done: " + id + " for product:" + name);

        	SharedPreferences sp2 = m_activity.getSharedPreferences(
					m_activity.getPackageName() + ".PurchasesState",
					Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sp2.edit();
	        editor.putInt(id, 2);
	        editor.commit();
        }
        else
        {
        	Log.d("GO.Trace", "BmobPay try to finish purchase with non-exist id: " + id);
        }
	}
	
	/**
	 * On the UI thread, queries each recorded order whose state is 0 and marks it 1 first; keys
	 * absent from the state file read as 2 and are skipped. For example, orders A (0), B (2) and C
	 * (1) yield one query, for A.
	 */
	public void restore()
	{
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				SharedPreferences sp1 = m_activity.getSharedPreferences(
						m_activity.getPackageName() + ".Purchases",
						Context.MODE_PRIVATE);
		        
				SharedPreferences sp2 = m_activity.getSharedPreferences(
						m_activity.getPackageName() + ".PurchasesState",
						Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = sp2.edit();

		        Map<String, ?> ownCredits = sp1.getAll(); 
		        Set<String> keys = ownCredits.keySet();
		        Iterator<String> keysIter = keys.iterator();
		        boolean change = false;
		        
		        while(keysIter.hasNext())
		        {
		        	String id = keysIter.next();
		        	if(sp2.getInt(id, 2) == 0)
		        	{
		        		String name = sp1.getString(id, null);
		        		editor.putInt(id, 1);
		        		change = true;
		        		Log.d("GO.Trace", "BmobPay Restore: " + name + " id:" + id);
		        		query(id, name);
		        	}
		        }
		        // The 1 markers are committed together once the loop ends.
		        if(change) editor.commit();
			}
		});
	}
	
	/// YouMi
	boolean youMiInit = false;
	/**
	 * Created by connectYouMi; showYouMi and disconnectYouMi dereference it, so connectYouMi must
	 * run first.
	 */
	YouMiListener m_listener;
	
	public class YouMiListener implements PointsEarnNotify {
		/**
		 * Reports the whole point balance to the native side, then spends it so it is not reported
		 * twice; the loop makes at most five spend attempts, for retry values 0 to 4, and stops at
		 * the first success.
		 */
		void ProcessPoints() 
		{
		    float earnedPoints = PointsManager.getInstance(m_activity).queryPoints();
		    if(earnedPoints > 0)
		    {
		    	onYouMiReward(earnedPoints);
		        int retry = 0;
		        boolean spended = false;
		        
		        while(spended == false && retry++ < 5)
		        {
		            spended = PointsManager.getInstance(m_activity).spendPoints(earnedPoints);
		        }
		    }
		}
	    @Override
	    public void onPointEarn(Context context, EarnPointsOrderList list) {
	        if(!list.isEmpty())
	        {
	        	SharedPreferences sp = m_activity.getSharedPreferences(
	    				m_activity.getPackageName() + ".Credits",
	    				Context.MODE_PRIVATE);
	    		SharedPreferences.Editor editor = sp.edit();
	        	float newCredits = 0;
	        	int len = list.size();
	        	for(int i = 0; i < len; ++i)
	        	{
	        		if(sp.contains(list.get(i).getOrderID()))
	        		{
	        			// Already processed.
	        			continue;
	        		}
	        		
	        		Log.d("GO.Trace", list.get(i).getAppName() + ":" + list.get(i).getMessage());
	        		newCredits += list.get(i).getPoints();
	        		editor.putString(list.get(i).getOrderID(), "");
	        	}
	        	// The ids are committed and the balance processed only when some new points
	        	// arrived; if every new order carries 0 points, the ids stay uncommitted.
	        	if(newCredits > 0)
	        	{
	        		editor.commit();
	        		ProcessPoints();
	        	}
	        }
	    }
	}
	
	/**
	 * Native hooks for the offer wall opening and closing and for reporting earned points.
	 */
	public native void onYouMiStart();
	public native void onYouMiHide();
	public native void onYouMiReward(float amount);
	
	/**
	 * Initializes the ad SDK once, using the youMiInit flag shared with the interstitial path,
	 * registers the points listener, then processes the balance at once so points earned while the
	 * app was closed are delivered.
	 */
	public void connectYouMi()
	{
		m_activity.runOnUiThread(new Runnable() {
			public void run() {				
				if(!youMiInit)
				{
			    	AdManager.getInstance(m_activity).init("YOUMI_APP_ID", "YOUMI_APP_SECRET", false);
			    	youMiInit = true;
				}
				OffersManager.getInstance(m_activity).onAppLaunch();
				
				OffersBrowserConfig.getInstance(m_activity).setPointsLayoutVisibility(false);
				
				m_listener = new YouMiListener();
		        PointsManager.getInstance(m_activity).registerPointsEarnNotify(m_listener);
		        boolean isSuccess = OffersManager.getInstance(m_activity).checkOffersAdConfig();
		        if (!isSuccess) {
		        	Log.d("GO.Trace", "Failed to init YouMi offerwall");
		        }
		        else
		        {
		        	Log.d("GO.Trace", "YouMi offerwall connected.");
		        }

			    m_listener.ProcessPoints();
			}
		});
	}
	/**
	 * Unregisters the listener created by connectYouMi and tells the offer manager that the app is
	 * exiting.
	 */
	public void disconnectYouMi()
	{
		m_activity.runOnUiThread(new Runnable() {
			public void run() {	
				PointsManager.getInstance(m_activity).unRegisterPointsEarnNotify(m_listener);
				OffersManager.getInstance(m_activity).onAppExit();
				Log.d("GO.Trace", "YouMi offerwall disconnected.");
			}
		});
	}
	/**
	 * Processes pending points before opening the wall and again when the wall's activity is
	 * destroyed, so rewards earned inside the wall reach the native side after onYouMiHide.
	 */
	public void showYouMi()
	{
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("GO.Trace", "YouMi offerwall showing.");
				m_listener.ProcessPoints();
				onYouMiStart();
			    OffersManager.getInstance(m_activity).showOffersWall(new Interface_ActivityListener() {
					@Override
			        public void onActivityDestroy(Context context) {
						// when destroy, we check whether has new points or not.
						onYouMiHide();
						Log.d("GO.Trace", "YouMi hiding.");
						m_listener.ProcessPoints();
					}
				});	
			}
		});
	}
	
	/// YouMi Interstitial
	public native void onYouMiInterstitialStart();
	public native void onYouMiInterstitialHide();
	public native void onYouMiInterstitialClicked();
	
	/**
	 * Shares the one-time SDK initialization with connectYouMi, then requests an interstitial; the
	 * display settings are applied only after the request succeeds.
	 */
	public void connectYouMiInterstitial()
	{
		m_activity.runOnUiThread(new Runnable() {
			public void run() {				
				if(!youMiInit)
				{
					AdManager.getInstance(m_activity).init("YOUMI_APP_ID", "YOUMI_APP_SECRET", false);
			    	youMiInit = true;
				}
				
				SpotManager.getInstance(m_activity).requestSpot(new SpotRequestListener() {
					@Override
					public void onRequestSuccess() {
						Log.d("GO.Trace", "YouMi interstitial init succeeded.");
						
			        	SpotManager.getInstance(m_activity).setImageType(1);
			        	SpotManager.getInstance(m_activity).setAnimationType(2);
					}

					@Override
					public void onRequestFailed(int error) {
						Log.d("GO.Trace", "YouMi interstitial init failed.");
					}
				});
			}
		});
	}
	/**
	 * Shows the requested interstitial; onYouMiInterstitialStart fires only once the ad is
	 * actually shown.
	 */
	public void showYouMiInterstitial()
	{
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("GO.Trace", "YouMi interstitial showing.");
				
				SpotManager.getInstance(m_activity).showSpot(m_activity, new SpotListener() {
				    @Override
				    public void onShowSuccess() {
				    	Log.d("GO.Trace", "YouMi interstitial shown.");
				    	onYouMiInterstitialStart();
				    }
				    @Override
				    public void onShowFailed(int errorCode) {
				    	String msg = "";
				    	// Error codes 0 to 4 map to distinct messages and any other code to a
				    	// generic retry message; the message is only logged.
				    	switch (errorCode) {
					        case 0:
					          msg = "网络异常";
					          break;
					        case 1:
					          msg = "暂无插屏广告";
					          break;
					        case 2:
					          msg = "插屏资源还没准备好";
					          break;
					        case 3:
					          msg = "请勿频繁展示";
					          break;
					        case 4:
					          msg = "请设置插屏为可见状态";
					          break;

					        default:
					          msg = "请稍后再试";
					          break;
					    }
				    	Log.d("GO.Trace", "YouMi interstitial failed to show: " + msg);
				    	// A failed show still sends the hide callback, so the native side gets a
				    	// closing event for every attempt that does not display.
				    	onYouMiInterstitialHide();
				    }
				    @Override
				    public void onSpotClosed() {
				    	Log.d("GO.Trace", "YouMi interstitial hiding.");
				    	onYouMiInterstitialHide();
				    }
				    @Override
				    public void onSpotClicked(boolean isWebPath) {
				    	Log.d("GO.Trace", "YouMi interstitial clicked, is Web Ads: " + isWebPath);
				    	onYouMiInterstitialClicked();
				    }
				});

			}
		});
	}
	/**
	 * Destroys the interstitial manager and tells it that the app is exiting.
	 */
	public void disconnectYouMiInterstitial() 
	{
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				SpotManager.getInstance(m_activity).onDestroy();
				SpotManager.getInstance(m_activity).onAppExit();
				Log.d("GO.Trace", "YouMi interstital disconnected.");
			}
		});
	}
	
	
	//Rate me
	public class RateMe {
		/**
		 * Keys in the RateMe preferences file that all RateMe methods share.
		 */
		private static final String DATE_FIRST_LAUNCHED = "date_firstlaunch";
		private static final String LAUNCH_COUNT = "launch_count";
		private static final String RATE_CLICKED = "rateclicked";
		private static final String DONT_SHOW = "dontshow";
		private static final String DATE_REMINDER_PRESSED = "date_reminder_pressed";
		private static final String APP_VERSION_CODE = "versioncode";
		  	
		/**
		 * Counts launches and stamps the first launch time, recording nothing once the user has
		 * declined; a new version code clears RATE_CLICKED, so a user who rated an earlier version
		 * may be asked again.
		 */
		public void init()
		{ 
			SharedPreferences prefs = m_activity.getSharedPreferences(
					m_activity.getPackageName() + ".RateMe", 0);

			if (prefs.getBoolean(DONT_SHOW, false)) {
				return;
			}

			SharedPreferences.Editor editor = prefs.edit();
			// Get 'App launched' events count & dates
			long launch_count = prefs.getLong(LAUNCH_COUNT, 0);
			long date_firstLaunch = prefs.getLong(DATE_FIRST_LAUNCHED, 0);
			// If the package info lookup fails, the version check is skipped and the launch is
			// still counted.
			try {
				int app_version_code = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0).versionCode;
				if (prefs.getInt(APP_VERSION_CODE, 0) != app_version_code) {
					editor.putBoolean(RATE_CLICKED, false);
				}
				editor.putInt(APP_VERSION_CODE, app_version_code);
			} catch (Exception e) {

			}
			// Increment launch counter
			launch_count++;
			editor.putLong(LAUNCH_COUNT, launch_count);

			// A value of 0 means no launch has been recorded yet, so the first launch time is set
			// once and then kept.
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong(DATE_FIRST_LAUNCHED, date_firstLaunch);
			}
			editor.commit();
		}
		
		public boolean isRated()
		{
			SharedPreferences prefs = m_activity.getSharedPreferences(
					m_activity.getPackageName() + ".RateMe", 0);
			return prefs.getBoolean(DONT_SHOW, false)
					|| prefs.getBoolean(RATE_CLICKED, false);
		}
		
		/**
		 * Returns true only when the user has neither rated nor declined, the launch count has
		 * reached the configured minimum, the configured number of days has passed since the first
		 * launch, and, if Later was pressed, the same number of days has passed since then.
		 */
		public boolean canRate()
		{
			SharedPreferences prefs = m_activity.getSharedPreferences(
					m_activity.getPackageName() + ".RateMe", 0);
			if (!(prefs.getBoolean(DONT_SHOW, false)
					|| prefs.getBoolean(RATE_CLICKED, false))) {
				// Get 'App launched' events count & dates
				long launch_count = prefs.getLong(LAUNCH_COUNT, 0);
				long date_firstLaunch = prefs.getLong(DATE_FIRST_LAUNCHED, 0);
				long date_refuse_pressed = prefs.getLong(DATE_REMINDER_PRESSED,
						0);
				Resources resource = m_activity.getResources();
				int rate_days_until_prompt = resource
						.getInteger(R.integer.rate_days_until_prompt);
				int rate_uses_until_prompt = resource
						.getInteger(R.integer.rate_uses_until_prompt);
				// 24L forces long arithmetic, because the int product would overflow from 25 days
				// up; for 3 days the delta is 3*24*60*60*1000 = 259,200,000 ms.
				long time_delta = rate_days_until_prompt * 24L * 60 * 60
						* 1000;
				if (launch_count >= rate_uses_until_prompt
						&& System.currentTimeMillis() >= date_firstLaunch
								+ time_delta) {
					if (date_refuse_pressed == 0) {
						return true;
					} else {
						if (System.currentTimeMillis() >= date_refuse_pressed + time_delta) {
							return true;
						}
					}
				}
			}
			return false;
		}
	  	  /**
	  	   * Shows a three-button dialog on the UI thread. Rate opens the review page and sets
	  	   * RATE_CLICKED; Later stamps DATE_REMINDER_PRESSED, which restarts the waiting period in
	  	   * canRate; Cancel sets DONT_SHOW, which stops both prompting and launch counting.
	  	   */
	  	  public void rateApp(String title, String message)
	  	  {
			  m_activity.runOnUiThread(new Runnable() {
				  public void run() {
					  onShowRateMe();
					  SharedPreferences prefs = m_activity.getSharedPreferences(
							  m_activity.getPackageName() + ".RateMe", 0);
					  final SharedPreferences.Editor editor = prefs.edit();
					  AlertDialog.Builder m_rateInPalyDialog = new AlertDialog.Builder(
							  m_activity);
					  final AlertDialog dialog;
					  m_rateInPalyDialog.setTitle(title);
					  m_rateInPalyDialog.setMessage(message);
					  Resources resource = m_activity.getResources();
					  m_rateInPalyDialog.setPositiveButton(
							  resource.getString(R.string.rate),
							  new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int id) 
								  {
									m_activity.startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse("https://www.taptap.com/app/41449/review")));
									editor.putBoolean(RATE_CLICKED, true);
									editor.commit();
									
									onRate();
								  }
							  });
					  m_rateInPalyDialog.setNeutralButton(
							  resource.getString(R.string.rate_later),
							  new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int id) {
									  editor.putLong(DATE_REMINDER_PRESSED,
											  System.currentTimeMillis());
									  editor.commit();
									  
									  onLater();
								  }
							  });
					  m_rateInPalyDialog.setNegativeButton(
							  resource.getString(R.string.rate_cancel),
							  new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int id) {
									  editor.putBoolean(DONT_SHOW, true);
									  editor.commit();
									  
									  onDecline();
								  }
							  });
					  dialog = m_rateInPalyDialog.create();
					  // Back presses and outside touches cannot dismiss the dialog, so the user
					  // has to pick a button and its native callback fires.
					  dialog.setCancelable(false);
					  dialog.setCanceledOnTouchOutside(false);
					  dialog.show();
				  }
			  });
	  	  }
	}
	
	/**
	 * Native hooks fired when the rate dialog opens and for each button choice.
	 */
	public native void onShowRateMe();
	public native void onRate();
	public native void onLater();
	public native void onDecline();
}
