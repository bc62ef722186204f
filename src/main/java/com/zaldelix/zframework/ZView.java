/*
 * Hosts the game's OpenGL ES 2 surface and acts as the Java hub for the native engine from the
 * thieves library. The constructor builds each platform service (resources, events, sound, video,
 * storage, analytics, billing, ads, pushes, Facebook, keyboard) and registers it in jniManager
 * under one of the string keys. Services that need Activity callbacks also go into the lifecycle
 * or onActivityResultListeners lists. Calls into the native renderer are queued with queueEvent so
 * they run on the GL thread, while lifecycle members are called directly on the caller's thread in
 * list order. The host must forward its Activity callbacks to these methods, and renderer must be
 * non-null before any of them runs.
 */
package com.zaldelix.zframework;

import a.a.b;
import a.a.c;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.amazon.ags.api.AmazonGamesFeature;
import com.zaldelix.zframework.ads.AdMarvelLifecycle;
import com.zaldelix.zframework.ads.interstitial.AdMarvelDailyGiftInterstitial;
import com.zaldelix.zframework.ads.interstitial.AdMarvelInterstitial;
import com.zaldelix.zframework.ads.interstitial.AdMarvelStaticInterstitial;
import com.zaldelix.zframework.ads.interstitial.AdMarvelVideoInterstitial;
import com.zaldelix.zframework.ads.interstitial.CycleSwitchInterstitial;
import com.zaldelix.zframework.ads.nativeads.AdMarvelNativeBanner;
import com.zaldelix.zframework.billing.ZBillingManager;
import com.zaldelix.zframework.billing.amazon.ZAmazonBillingManager;
import com.zaldelix.zframework.cloudstorage.ZCloudStorage;
import com.zaldelix.zframework.cloudstorage.ZFileStorage;
import com.zaldelix.zframework.cloudstorage.ZGameCircleCloudStorage;
import com.zaldelix.zframework.font.ZFontGeneratorFactory;
import com.zaldelix.zframework.pushes.ZPushesLocalScheduler;
import com.zaldelix.zframework.pushes.ZPushesManagerOL;
import com.zaldelix.zframework.socialgamingnetwork.ZAmazonGameCircle;
import com.zaldelix.zframework.socialgamingnetwork.ZFacebook;
import com.zaldelix.zframework.socialgamingnetwork.ZSocialGamingNetwork;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ZView extends GLSurfaceView
{
	/**
	 * Keys under which the constructor registers services in jniManager; addEvent, finishJobs and
	 * setIntentInterpreter read services back by the same keys.
	 */
	public static final String WidgetAccessorJNIKey			= "widgetAccessor";
	public static final String EventDispatcherJNIKey		= "eventDispatcher";
	public static final String LoaderJNIKey					= "loader";
	public static final String SoundPlayerJNIKey			= "soundPlayer";
	public static final String ActivitiesJNIKey             = "activities";
	public static final String GameNetworkJNIKey			= "gameNetwork";
	public static final String FontGeneratorFactoryJNIKey	= "fontGeneratorFactory";
	public static final String SaveManagerJNIKey			= "saveManager";
	public static final String BillingManagerJNIKey			= "billing";
	public static final String PreferencesJNIKey			= "preferences";
	public static final String AnalyticsJNIKey				= "analytics";
	public static final String PushManagerJNIKey			= "pushManager";
	public static final String FacebookJNIKey				= "facebook";
	public static final String ReviewRequestJNIKey			= "reviewRequest";
	public static final String AdInterstitialJNIKey			= "adInterstitial";
    public static final String AdBannerJNIKey 				= "adBanner";
    public static final String AdmarvelJNIKey               = "admarvel";

    public static final String CloudplayerJNIKey			= "cloudVideoPlayer";
    public static final String PushLocalScheduler           = "pushLocalScheduler";

    public static final String pushesGCMJNIKey				= "pushesGCM";

    public static final String SystemInfoJNIKey             = "systemInfo";
    public static final String RewardsJNIKey 				= "rewards";

    public static final String YoutubeServiceJNIKey 		= "youtubeService";

    public static final String VideoPlayerJNIKey 			= "videoPlayer";

    public static final String virtualCurrencyManagerJNIKey = "virtualCurrencyManager";

    public static final String KeyboardManagerJNIKey = "keyboardManager";

    /*--------------------------------
     * members goes here
     *-------------------------------*/

	protected ZRenderer	   							    renderer;
	/**
	 * Set when the window loses focus; while it is set, onResume does not resume the native
	 * renderer, and the next focus gain clears it and resumes instead.
	 */
	protected boolean									onFocusChangedFalseReceived = false;
	protected FragmentActivity							activity;
	protected ZSocialGamingNetwork						gameNetwork;
	protected ZBillingManager							billingManager;
	protected ZAnalytics								analytics;
	protected ZFontGeneratorFactory						fontGeneratorFactory;
	protected RelativeLayout                            mainLayout;
	/**
	 * Components told of pause, resume and destroy, in the order the constructor adds them: game
	 * network (API 9 and up), analytics, billing, ad lifecycle, pushes, Facebook.
	 */
	protected ArrayList<ZLifecycle>						lifecycle					= new ArrayList<ZLifecycle>();
	protected ZJNIManager 								jniManager;
	/**
	 * Asked in order about each activity result until one returns true.
	 */
	protected ArrayList<ZOnActivityResultListener>		onActivityResultListeners	= new ArrayList<ZOnActivityResultListener>();
    /**
     * Collects the interstitial ad sources added in the constructor; it is registered under
     * AdInterstitialJNIKey only if it holds at least one.
     */
    protected CycleSwitchInterstitial                   adInterstitial              = new CycleSwitchInterstitial();

	private final ZPreferences					        prefs;
	private AdMarvelNativeBanner                        admarvel;

	/*--------------------------------
	 * methods goes here
	 *-------------------------------*/
	static
	{
        // Loads the native library when the class is initialised, before nativeInitAdMarvelAds or
        // any other native call can run.
        System.loadLibrary("thieves");
	}

	/**
	 * Looks the dispatcher up in jniManager on every call, so it works only once the constructor
	 * has registered it under EventDispatcherJNIKey.
	 */
	public void addEvent(int event)
	{
		ZEventDispatcher eventDispatcher = (ZEventDispatcher) jniManager.get(EventDispatcherJNIKey);
		eventDispatcher.addEvent(event);
	}

	@SuppressLint("NewApi")
	/**
	 * Constructor for the ZView-class
	 * @param activity host activity
	 * @param mainLayout layout the view and its overlays are placed in
	 */
	public ZView(FragmentActivity activity, RelativeLayout mainLayout)
	{
		super(activity);

		this.activity = activity;
        this.mainLayout = mainLayout;

        // Requests a 32-bit RGBA surface, matching the 8/8/8/8 colour config chosen below along
        // with a 16-bit depth and 8-bit stencil buffer.
        getHolder().setFormat(PixelFormat.RGBA_8888);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			boolean setPreserveEGLContextOnPauseValue = !"release".contains("debug");
			try
			{
				// Keeping the EGL context across pause lets GL resources survive onPause; any
				// exception here is only printed, so construction continues.
				setPreserveEGLContextOnPause(setPreserveEGLContextOnPauseValue);
			}
			catch (Exception e)
			{
                e.printStackTrace();
			}
		}
		setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, 8, 16, 8);

		// Installs ZDeadThreadController for every thread in the process that has no
		// uncaught-exception handler of its own, not only for this view.
		Thread.setDefaultUncaughtExceptionHandler(new ZDeadThreadController());

		// Creating JNI Managers
		jniManager = new ZJNIManager();

		// Setting Thieves assets path to JNI
		ZResourceLoader rLoader = new ZResourceLoader(activity, this);
		jniManager.put(LoaderJNIKey, rLoader);
		// Widget accessor is disabled in this build
		if (false)
		{
			jniManager.put(WidgetAccessorJNIKey, null);
		}

		// Event listener
		ZEventDispatcher eventDispatcher = new ZEventDispatcher(activity);
		jniManager.put(EventDispatcherJNIKey, eventDispatcher);

		// Sound player
		ZSoundPlayer soundPlayer = new ZSoundPlayer(activity.getAssets());
		jniManager.put(SoundPlayerJNIKey, soundPlayer);

        // Video player
        ZVideoPlayer videoPlayer = new ZVideoPlayer(activity);
        jniManager.put(VideoPlayerJNIKey, videoPlayer);

		// Launcher
		ZActivities activities = new ZActivities(activity);
		jniManager.put(ActivitiesJNIKey, activities);

        // System info
        ZSystemInfo systemInfo = new ZSystemInfo(activity);
        jniManager.put(SystemInfoJNIKey, systemInfo);

		// Social network
		ZCloudStorage saveManager = null;

        // preferences
        prefs = new ZPreferences(activity, "thieves");
        jniManager.put(PreferencesJNIKey, new b(prefs));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			// gameNetwork stays null below API 9, which is why GameNetworkJNIKey is registered
			// only when it is set.
			gameNetwork = new ZAmazonGameCircle(activity, this);
			lifecycle.add((ZAmazonGameCircle)gameNetwork);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			ZAmazonGameCircle.addFeature(AmazonGamesFeature.Whispersync);

            if (false)
			{
				throw new RuntimeException("SaveManager conflict on creation.");
			}
			// The cast depends on the identical API check above having created the
			// ZAmazonGameCircle.
			saveManager = new ZGameCircleCloudStorage((ZAmazonGameCircle)gameNetwork, this);
		}
		// Falls back to local file storage when no cloud storage was created, for example below
		// API 9 where both checks fail, so SaveManagerJNIKey always gets a value.
		if (saveManager == null)
		{
			saveManager = new ZFileStorage();
		}
		jniManager.put(SaveManagerJNIKey, saveManager);

		// Analytics
        analytics = new ZAnalytics(activity, systemInfo, prefs);
        jniManager.put(AnalyticsJNIKey, analytics);
		lifecycle.add(analytics);

		fontGeneratorFactory = new ZFontGeneratorFactory();
		jniManager.put(FontGeneratorFactoryJNIKey, fontGeneratorFactory);
		if (gameNetwork != null)
		{
			jniManager.put(GameNetworkJNIKey, gameNetwork);
		}

		// Billing is created unconditionally; onStart asks it for product data each time the
		// activity starts.
		billingManager = new ZAmazonBillingManager(activity, this);
		lifecycle.add((ZAmazonBillingManager)billingManager);
		if (billingManager != null)
		{
			jniManager.put(BillingManagerJNIKey, new c(billingManager));
		}

        AdMarvelLifecycle adMarvelLifecycle = new AdMarvelLifecycle(activity, prefs);
        lifecycle.add(adMarvelLifecycle);
        // Ad banner is disabled in this build
        if (false)
        {
            jniManager.put(AdBannerJNIKey, null);
        }
        // The shared interstitial setup runs before the static and video interstitial instances
        // are constructed.
        AdMarvelInterstitial.init(activity, this, prefs);
        adInterstitial.add(new AdMarvelStaticInterstitial(activity, this, prefs));
        adInterstitial.add(new AdMarvelVideoInterstitial(activity, this, prefs));
		if ("".length() > 0 && "".length() > 0) {
			adInterstitial.add(new AdMarvelDailyGiftInterstitial(activity, this, prefs));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
		}
		if (adInterstitial.size() > 0)
		{
			jniManager.put(AdInterstitialJNIKey, adInterstitial);
		}
		jniManager.put(ReviewRequestJNIKey, new ZReviewRequest(activity, this));
		jniManager.put(PushLocalScheduler, new ZPushesLocalScheduler(activity));

        ZPushesManagerOL pushesManager = new ZPushesManagerOL();
        // Initialised with both the application context and the activity before it is registered
        // and added to the lifecycle.
        pushesManager.initialize(activity.getApplicationContext(), activity, prefs, systemInfo, this);
        jniManager.put(PushManagerJNIKey, pushesManager);
        lifecycle.add(pushesManager);

		ZFacebook facebook = new ZFacebook(activity, this);
		lifecycle.add(facebook);
		// The constructor adds no other listener, so onActivityResult reaches only Facebook unless
		// more are added later.
		onActivityResultListeners.add(facebook);
		jniManager.put(FacebookJNIKey, facebook);
        ZKeyboardManager keyboardManager = new ZKeyboardManager(activity, this, mainLayout);
        jniManager.put(KeyboardManagerJNIKey, keyboardManager);
        
        admarvel = new AdMarvelNativeBanner(this, activity, mainLayout, prefs);
        jniManager.put(AdmarvelJNIKey, admarvel);
        // Called last, after the native banner is registered under AdmarvelJNIKey, so every
        // service above is in jniManager before native ad setup starts.
        nativeInitAdMarvelAds();
	}

	/**
	 * Flushes preferences first, then whatever storage is registered under SaveManagerJNIKey; the
	 * null checks let it run even if either is absent.
	 */
	public void finishJobs()
	{
		if (prefs != null)
		{
			prefs.flush();
		}
		ZCloudStorage saveManager = (ZCloudStorage) jniManager.get(SaveManagerJNIKey);
		if (saveManager != null)
		{
			saveManager.flush();
		}
	}

	/**
	 * Offers the result to each listener in registration order and stops at the first that returns
	 * true, so later listeners never see a handled result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Iterator<ZOnActivityResultListener> iterator = onActivityResultListeners.iterator();
		while (iterator.hasNext())
		{
			if ((iterator.next()).onActivityResult(requestCode, resultCode, intent))
			{
				return;
			}
		}
	}

	public void onBackPressed()
	{
		// Runs on the GL thread; if native code does not handle the back press, the activity is
		// finished from that thread.
		queueEvent(new Runnable()
		{
			public void run()
			{
				if (!renderer.nativeBackPressed())
				{
					activity.finish();
				}
			}
		});
	}

	public void onDestroy()
	{
		// A one-element array gives the anonymous Runnable a mutable flag and also serves as the
		// monitor for wait and notify.
		final boolean[] finished = new boolean[] {false};
		queueEvent(new Runnable()
		{
			public void run()
			{
				synchronized (finished) {
					renderer.nativeOnDestroy();
					finished[0] = true;
					finished.notify();
				}
			}
		});
		// Lifecycle components are destroyed on this thread while the native destroy may still be
		// running on the GL thread.
		Iterator<ZLifecycle> iterator = lifecycle.iterator();
		while (iterator.hasNext())
		{
			iterator.next().zOnDestroy();
		}

		// Wait until the GL thread has destroyed the native side
		synchronized (finished) {
			// Testing the flag in a loop covers the GL thread finishing before this thread reaches
			// wait, and spurious wakeups; interrupts are swallowed, so this returns only after
			// native destruction is done.
			while (!finished[0]) {
				try {
					finished.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public void onMenuPressed()
	{
		queueEvent(new Runnable()
		{
			public void run()
			{
				renderer.nativeMenuPressed();
			}
		});
	}

	public void onPause()
	{
		// The native pause is queued before lifecycle components pause and before
		// GLSurfaceView.onPause pauses the GL thread.
		queueEvent(new Runnable()
		{
			public void run()
			{
				renderer.nativeOnPause();
			}
		});

		Iterator<ZLifecycle> iterator = lifecycle.iterator();
		while (iterator.hasNext())
		{
			iterator.next().zOnPause();
        }
        super.onPause();
	}

	public void onResume()
	{
		// Lifecycle components resume first, then the GL thread through super.onResume, and only
		// then is the native resume queued.
		Iterator<ZLifecycle> iterator = lifecycle.iterator();
		while (iterator.hasNext())
		{
			iterator.next().zOnResume();
		}
		super.onResume();

		// Example: if focus was lost while paused (flag true), the native resume waits for
		// onWindowFocusChanged(true); with the flag false it is queued now.
		if (!onFocusChangedFalseReceived)
		{
			resumeRenderer();
		}
	}

    public void onSensorChanged(SensorEvent sensorEvent, int rotation) {
        renderer.onSensorChanged(sensorEvent, rotation);
    }

    public void onStart()
	{
		analytics.onStart();
		billingManager.requestProductsData();
	}

	public void onStop()
	{
		analytics.onStop();
	}

	public boolean onTouchEvent(final MotionEvent event)
	{
        // Touch handling is left entirely to the renderer, whose return value tells Android
        // whether the event was consumed.
        return renderer.onTouchEvent(event);
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		// A focus gain resumes the renderer only after a recorded loss, and clears the flag so
		// later onResume calls resume normally again.
		if (!hasFocus)
		{
			onFocusChangedFalseReceived = true;
		}
		else if (hasFocus && onFocusChangedFalseReceived)
		{
			onFocusChangedFalseReceived = false;
			resumeRenderer();
		}
	}

	public void restoreState(Bundle bundle)
	{
		// Passed straight to native code on the calling thread, unlike the queued calls.
		renderer.nativeRestoreState(bundle);
	}

	public void resumeRenderer()
	{
        // Queued so nativeOnResume runs on the GL thread.
        queueEvent(new Runnable()
        {
            public void run()
            {
                renderer.nativeOnResume();
            }
        });
	}

	public void saveState(Bundle bundle)
	{
		renderer.nativeSaveState(bundle);
	}

	public void setDebugMenuEnabled(boolean enabled)
	{
	}

	public void setIntentInterpreter(AbstractIntentInterpreter intentInterpreter)
	{
		ZWidgetAccessor wa = (ZWidgetAccessor) jniManager.get(WidgetAccessorJNIKey);
		// The null check makes the call a no-op when the lookup finds no accessor under
		// WidgetAccessorJNIKey.
		if (wa != null) {
			wa.setIntentInterpreter(intentInterpreter);
		}
	}

	/**
	 * Implemented in the native library loaded by the static block; the constructor calls it once,
	 * at its end.
	 */
	public native void nativeInitAdMarvelAds();
}
