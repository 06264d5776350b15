/*
 * Drives the launcher screen of a keyboard app. It covers the screen with a loading overlay while
 * a start ad may show, then offers step buttons to enable the keyboard, make it the default, open
 * its settings, read instructions or see more keyboards. checkIfEnabledAndDefaultKB reads the
 * system's enabled and default input methods, and enableOrDisableOptions then shows only the next
 * useful step; this runs on create, on resume, on the default click and after the picker closes.
 * Ad work goes through the WebelinxAdManager singleton, which calls back here as listener for
 * interstitials, native ads and banner clicks, while flags carry state between those callbacks and
 * the lifecycle methods.
 */
package com.lantavel.template.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.lantavel.template.Manager.WebelinxAdManager;
import com.lantavel.template.R;
import com.lantavel.template.SharedPreferencesCompat;
import com.lantavel.template.helpers.CountDownTimer;
import com.lantavel.template.services.MyIntentService;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class Main extends Activity implements View.OnClickListener ,WebelinxAdManager.AdManagerListener {

	Typeface tf;
	RelativeLayout defaultKB;
	RelativeLayout enableKB;
	RelativeLayout infoKB;
	RelativeLayout settingsKB;
	RelativeLayout moreKB;
	RelativeLayout BannerHolder;
	RelativeLayout nativeAdHolder;
	ImageLoader imageLoader;
	RelativeLayout loadingHolder;

	/**
	 * Parsed from the has_more_apps string in initializeViews: 0 hides the more-keyboards entry, 1
	 * opens MoreKeyboards and 2 opens the channel link; any other value shows the entry but its
	 * click does nothing.
	 */
	int moreAppsMode = 0;
	String channelLink = "";

	TextView enableKBtext;
	TextView defaultKBtext;
	TextView settingsKBtext;
	TextView moreKbText;
	TextView instructionsText;

	/**
	 * Set when the user is sent to the input-method settings; the next onResume clears it and asks
	 * the ad manager for the EnableKbBack ad.
	 */
	public static boolean EnableKeyboardRequest = false;
	private boolean isDefaultKB;
	private boolean isEnabledKB;
	/**
	 * Tracks the input method picker: PICKING once it is opened, CHOSEN after the first focus
	 * change, back to NONE after the second one triggers a re-check.
	 */
	private int mState;
	private static final int NONE = 0;
	private static final int PICKING = 1;
	private static final int CHOSEN = 2;

	private boolean isBannerClicked;
	private boolean isInterstitialShow;

	AVLoadingIndicatorView avi;


	RelativeLayout emptyView;

	private static final int DIALOG_INTRO = 0;
	private static final int DIALOG_INFO = 1;

	NativeAd nativeAd;
	CountDownTimer mCountDownTimer;
	CountDownTimer mCountDownTimerSecond = null;

	/**
	 * Stays true until the start ad shows or a timer finds no start ad to show; onResume uses it
	 * to choose between the short timer and resuming the long one.
	 */
	boolean showAppStart = true;
	boolean resumeCounter = false;
	boolean inFocus = true;

	/**
	 * Starts a 6 second timer whose finish asks the manager to show the start ad; if showStartAd
	 * returns false, the spinner hides and the overlay fades to alpha 0 over 500 ms and is then
	 * set GONE. If it returns true, the overlay stays until onInterstitialClose fades it. The 1
	 * second timer is built but not started here; onResume starts it when the screen returns
	 * before the start ad settled.
	 */
	private void initLoading() {
		avi = findViewById(R.id.avi);
		avi.show();
		loadingHolder = findViewById(R.id.loading_holder);
		mCountDownTimer = new CountDownTimer(6000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if ((WebelinxAdManager.getInstance() != null) && (!WebelinxAdManager.getInstance().showStartAd())) {
					showAppStart = false;
					avi.hide();
					loadingHolder.animate()
							.alpha(0f)
							.setDuration(500)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);
									loadingHolder.setVisibility(View.GONE);
								}
							});
					// Cleared so onPause no longer pauses it and onResume no longer resumes it.
					mCountDownTimer = null;
					Log.e("TICK", "FINISH");
				}
			}
		}.start();

		mCountDownTimerSecond = new CountDownTimer(1000, 1000) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				// Same check as the long timer, but the overlay is hidden at once with no fade.
				if ((WebelinxAdManager.getInstance() != null) && (!WebelinxAdManager.getInstance().showStartAd())) {
					avi.hide();
					loadingHolder.setVisibility(View.GONE);
					showAppStart = false;
					mCountDownTimerSecond = null;
				}
			}
		};
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AdSettings.addTestDevice("adb1fd17596b97e004ff3720d7f9603d");
		// Every later ad call goes through WebelinxAdManager.getInstance() and is skipped when
		// that returns null.
		new WebelinxAdManager(getApplicationContext(), true);
		initLoading();

		nativeAdHolder = findViewById(R.id.native_ad_holder);
		nativeAdHolder.setVisibility(View.GONE);

		initializeViews();
		initializeVariables();

		// Must follow initializeViews, because it toggles the step layouts found there.
		checkIfEnabledAndDefaultKB();
		mState = NONE;

		createShortcuts();

		initImageLoader();

		if (WebelinxAdManager.getInstance() != null) {
			WebelinxAdManager.getInstance().setAdManagerListener(this);
			WebelinxAdManager.getInstance().loadUnityExitAd(this);
			nativeAd = WebelinxAdManager.getInstance().getNativeAd();
		}

		// Starting with isBannerClicked true makes the first onResume, which follows onCreate,
		// skip the native ad refresh and only reset both flags.
		isBannerClicked = true;
		isInterstitialShow = false;
		initBannerAM();
	}

	/**
	 * Adds the manager's banner view to the holder found by initializeViews; onResume adds one
	 * again only when the holder field is null.
	 */
	private void initBannerAM() {
		if (BannerHolder != null) {
			if (WebelinxAdManager.getInstance() != null) {
				BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
			} else {
				BannerHolder = findViewById(R.id.adsdkContent);
				BannerHolder.removeAllViews();
				if (WebelinxAdManager.getInstance() != null) {
					BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
				}
			}
		}
	}


	/**
	 * Configures the shared image loader with disc caching, exact stretched scaling, RGB_565
	 * bitmaps at two bytes per pixel and a weak-reference memory cache; onNativeLoaded uses it for
	 * the ad icon.
	 */
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache());

		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/**
	 * On API 25 (N_MR1) and above, sets three dynamic launcher shortcuts: reopen this screen, open
	 * MoreKeyboards, and view the channel link. setDynamicShortcuts replaces the whole dynamic
	 * set, so each create leaves exactly these three.
	 */
	private void createShortcuts() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

			ShortcutInfo idMainSettings = new ShortcutInfo.Builder(this, "id0")
					.setShortLabel(getString(R.string.shortcut_text_open_app_short))
					.setLongLabel(getString(R.string.shortcut_text_open_app, getString(R.string.english_ime_name)))
					.setIcon(Icon.createWithResource(this, R.drawable.ic_open_app))
					.setIntent(new Intent(Intent.ACTION_MAIN, Uri.EMPTY, getApplicationContext(), Main.class))
					.build();

			ShortcutInfo idMoreKeyboards = new ShortcutInfo.Builder(this, "id1")
					.setShortLabel(getString(R.string.shortcut_text_more_kb_short))
					.setLongLabel(getString(R.string.shortcut_text_more_kb))
					.setIcon(Icon.createWithResource(this, R.drawable.ic_more_keyboards))
					.setIntent(new Intent(Intent.ACTION_MAIN, Uri.EMPTY, getApplicationContext(), MoreKeyboards.class))
					.build();

			ShortcutInfo idOpenChannel = new ShortcutInfo.Builder(this, "id2")
					.setShortLabel(getString(R.string.shortcut_text_open_channel_short))
					.setLongLabel(getString(R.string.shortcut_text_open_channel))
					.setIcon(Icon.createWithResource(this, R.drawable.ic_channel_link))
					.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_to_channel))))
					.build();

			ArrayList<ShortcutInfo> shortcuts = new ArrayList<>();
			shortcuts.add(idMainSettings);
			shortcuts.add(idMoreKeyboards);
			shortcuts.add(idOpenChannel);
			shortcutManager.setDynamicShortcuts(shortcuts);
		}
	}

	/**
	 * Applies the Arial asset font to the labels, makes this activity the click listener of the
	 * step layouts, and reads the more-apps mode and channel link from string resources.
	 * Integer.parseInt throws NumberFormatException if has_more_apps is not a whole number.
	 */
	private void initializeViews() {
		tf = Typeface.createFromAsset(getAssets(), "arial.ttf");
		moreAppsMode = Integer.parseInt(getString(R.string.has_more_apps));
		channelLink = getString(R.string.link_to_channel);

		BannerHolder = findViewById(R.id.adsdkContent);

		nativeAdHolder = findViewById(R.id.native_ad_holder);
		nativeAdHolder.setVisibility(View.GONE);



		emptyView = findViewById(R.id.empty);
		emptyView.setVisibility(View.VISIBLE);

		enableKB = findViewById(R.id.enable_kb_layout);
		enableKB.setOnClickListener(this);

		defaultKB = findViewById(R.id.default_kb_layout);
		defaultKB.setOnClickListener(this);

		settingsKB = findViewById(R.id.customize_kb_layout);
		settingsKB.setOnClickListener(this);

		infoKB = findViewById(R.id.instructions_layout);
		infoKB.setOnClickListener(this);

		enableKBtext = findViewById(R.id.enable_kb_text);
		enableKBtext.setTypeface(tf);

		defaultKBtext = findViewById(R.id.default_kb_text);
		defaultKBtext.setTypeface(tf);

		settingsKBtext = findViewById(R.id.customize_kb_text);
		settingsKBtext.setTypeface(tf);

		moreKbText = findViewById(R.id.more_keyboards_text);
		moreKbText.setTypeface(tf);

		instructionsText = findViewById(R.id.instructions_text);
		instructionsText.setTypeface(tf);

		moreKB = findViewById(R.id.more_keyboards);
		moreKB.setOnClickListener(this);

		if (moreAppsMode == 0) {
			findViewById(R.id.more_kb_holder).setVisibility(View.GONE);

		} else {
			findViewById(R.id.more_kb_holder).setVisibility(View.VISIBLE);
		}
	}

	private void initializeVariables() {
		isEnabledKB = false;
		isDefaultKB = false;
	}


	/**
	 * Builds a title-less dialog with a transparent background from dialog_layout. DIALOG_INTRO
	 * fills it with the warning text and DIALOG_INFO with the tutorial, each formatted with the
	 * keyboard's name; any other type keeps the layout's own texts. The button only dismisses it.
	 */
	private void showAlertDialog(int type) {
		final Dialog alertDialog = new Dialog(this);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertDialog.setContentView(R.layout.dialog_layout);
		TextView dialogCaption = alertDialog.findViewById(R.id.dialog_text_caption);
		dialogCaption.setTypeface(tf);
		TextView dialogText = alertDialog.findViewById(R.id.dialog_text);
		dialogText.setTypeface(tf);

		if (type == DIALOG_INTRO) {
			dialogCaption.setText(getString(R.string.main_warning_caption));
			dialogText.setText(getString(R.string.main_warning_warning,
					getString(R.string.english_ime_name)));

		} else if (type == DIALOG_INFO) {
			dialogCaption.setText(getString(R.string.main_tutorial_caption));
			dialogText.setText(getString(R.string.main_tutorial_text_1,
					getString(R.string.english_ime_name),
					getString(R.string.english_ime_name)));
		}

		Button dialogButton = alertDialog.findViewById(R.id.dialog_button);
		dialogButton.setTypeface(tf);
		dialogButton.setBackgroundResource(R.drawable.btn_empty);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * Shows exactly one step: enable when the keyboard is not enabled, default when it is enabled
	 * but not default, and settings when both hold.
	 */
	private void enableOrDisableOptions() {
		if (isEnabledKB) {
			enableKB.setVisibility(View.GONE);
			if (isDefaultKB) {
				defaultKB.setVisibility(View.GONE);
				settingsKB.setVisibility(View.VISIBLE);
			} else {
				defaultKB.setVisibility(View.VISIBLE);
				settingsKB.setVisibility(View.GONE);
			}
		} else {
			enableKB.setVisibility(View.VISIBLE);
			defaultKB.setVisibility(View.GONE);
			settingsKB.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.more_keyboards: {
				if (moreAppsMode == 1) {
					Intent intent = new Intent(this, MoreKeyboards.class);
					startActivity(intent);
				} else if (moreAppsMode == 2) {
					// Any exception from parsing the link or starting the viewer is caught and
					// ignored, so the click then does nothing.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(getString(R.string.link_to_channel)));
						startActivity(intent);
					} catch (Exception ex) {
					}
				}
				break;
			}

			case R.id.instructions_layout: {
				showAlertDialog(DIALOG_INFO);
				break;
			}

			case R.id.enable_kb_layout: {
				// The flag makes the onResume that follows the return from system settings request
				// the EnableKbBack ad; MyIntentService is started alongside the settings screen.
				EnableKeyboardRequest = true;
				Intent intent = new Intent(this, MyIntentService.class);
				startService(intent);
				Intent actionInputIntent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
				startActivityForResult(actionInputIntent, 2000);
				break;
			}

			case R.id.default_kb_layout: {
				InputMethodManager imeManager = (InputMethodManager)getSystemService(
						INPUT_METHOD_SERVICE);
				if (imeManager != null) {
					// The picker opens without blocking, so the check below still sees the old
					// default; PICKING lets onWindowFocusChanged check again after the picker
					// closes.
					imeManager.showInputMethodPicker();
					mState = PICKING;
				} else {
					Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
				}
				checkIfEnabledAndDefaultKB();
				break;
			}

			case R.id.customize_kb_layout: {
				Intent i = new Intent(this, MainSettingsActivity.class);
				startActivity(i);
				break;
			}

			default:
				break;
		}
	}

	// Re-checks the default keyboard once the input method picker has been shown and closed
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The first focus change after opening the picker is focus leaving for the picker, so it
		// only advances to CHOSEN; the next one, focus returning, runs the check.
		if (mState == PICKING) {
			mState = CHOSEN;
		} else if (mState == CHOSEN) {
			checkIfEnabledAndDefaultKB();
			mState = NONE;
		}
	}

	/**
	 * The keyboard counts as enabled when any enabled input method belongs to this package, and as
	 * default when the secure DEFAULT_INPUT_METHOD id matches an enabled method of this package.
	 * Both flags reset first, so a disabled keyboard leaves both false. Example: with our method
	 * and one other enabled, and the other as default, isEnabledKB is true and isDefaultKB is
	 * false, so only the default step shows.
	 */
	private void checkIfEnabledAndDefaultKB() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		List<InputMethodInfo> mInputMethodProperties = imm.getEnabledInputMethodList();
		isEnabledKB = false;
		isDefaultKB = false;
		final int N = mInputMethodProperties.size();
		for (int i = 0; i < N; i++) {
			InputMethodInfo imi = mInputMethodProperties.get(i);
			if (imi.getPackageName().equals(getPackageName())) {
				isEnabledKB = true;
			}
			if (imi.getId().equals(Settings.Secure.getString(getContentResolver(),
					Settings.Secure.DEFAULT_INPUT_METHOD))) {
				if (imi.getPackageName().equals(getPackageName())) {
					isDefaultKB = true;
				} else {
					isDefaultKB = false;
				}
			}
		}
		enableOrDisableOptions();
	}

	@Override
	public void onBackPressed() {
		// Back finishes at once only when the manager exists and showUnityAd returns false.
		// onInterstitialClose finishes the screen when the ExitAd zone closes, and with no manager
		// back does nothing.
		if ((WebelinxAdManager.getInstance() != null) && !WebelinxAdManager.getInstance().showUnityAd()) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		inFocus = false;
		// Only the long timer is paused; resumeCounter tells onResume to act on the return.
		if (mCountDownTimer != null) {
			mCountDownTimer.pause();
			resumeCounter = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		inFocus = true;

		// A return while the start ad has not settled cancels the long timer and starts the 1
		// second one, so the start-ad check runs again soon; otherwise a long timer that is still
		// set resumes from where it paused.
		if (showAppStart && resumeCounter) {
			mCountDownTimer.cancel();
			mCountDownTimerSecond.start();
		} else if ((mCountDownTimer != null) && resumeCounter) {
			mCountDownTimer.resume();
		}
		checkIfEnabledAndDefaultKB();

		if (EnableKeyboardRequest) {
			// Cleared before the ad request, so the request is made once per trip to the
			// input-method settings.
			EnableKeyboardRequest = false;
			if (WebelinxAdManager.getInstance() != null) {
				WebelinxAdManager.getInstance().showAd(getString(R.string.EnableKbBack));
			}
		}

		if (WebelinxAdManager.getInstance() != null)
			WebelinxAdManager.getInstance().setAdManagerListener(this);

		// The native ad is refreshed only when neither a banner click nor an interstitial marked
		// this resume; otherwise both flags are reset, so the next resume refreshes it.
		if (!(isBannerClicked || isInterstitialShow) || EnableKeyboardRequest) {
			initNativeAdFB();
		} else {
			isInterstitialShow = false;
			isBannerClicked = false;
		}

		// Rebuilds the banner only when the holder field was never set.
		if (BannerHolder == null) {
			BannerHolder = findViewById(R.id.adsdkContent);
			BannerHolder.removeAllViews();
			if (WebelinxAdManager.getInstance() != null) {
				BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
			}
		}
	}

	/**
	 * Fetches the manager's current native ad and renders it only if it has already loaded.
	 */
	private void initNativeAdFB() {
		if (WebelinxAdManager.getInstance() != null) {
			nativeAd = WebelinxAdManager.getInstance().getNativeAd();
			if (nativeAd.isAdLoaded()) {
				onNativeLoaded(nativeAd);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Resets the rate flag on MainSettingsActivity and stores FIRST_TIME_SP as false in the
		// default preferences.
		MainSettingsActivity.rateShown = false;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("FIRST_TIME_SP", false);
		SharedPreferencesCompat.apply(editor);

		Log.v("TEST_TEST_TEST", "ON DESTROY");

		// The holder's first child is cast to AdView and destroyed before the manager's exitApp
		// runs.
		AdView adView = (AdView)BannerHolder.getChildAt(0);
		adView.destroy();

		if (WebelinxAdManager.getInstance() != null) {
			WebelinxAdManager.getInstance().exitApp();
		}
	}

	@Override
	public void onInterstitialShow(String zoneId) {
		// Only the StartAd zone, compared case-insensitively, counts: showAppStart false keeps
		// onResume from switching to the short timer, and isInterstitialShow makes the next
		// onResume skip the native refresh.
		if (zoneId.equalsIgnoreCase(getString(R.string.StartAd))) {
			Log.v("INIT_NATIVE_AD", "Interstitial Start Show");
			showAppStart = false;
			isInterstitialShow = true;
		}
	}

	@Override
	public void onInterstitialClose(String zoneId) {
		// Closing the start ad fades out the overlay the same way the long timer does; closing the
		// ExitAd zone ends the activity.
		if (zoneId.equalsIgnoreCase(getString(R.string.StartAd))) {
			avi.hide();

			loadingHolder.animate()
					.alpha(0f)
					.setDuration(500)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							loadingHolder.setVisibility(View.GONE);
						}
					});
		} else if (zoneId.equalsIgnoreCase(getString(R.string.ExitAd))) {
			finish();
		}
	}

	@Override
	public void onNativeLoaded(NativeAd ad) {
		// Reads the nativeAd field, not the ad argument, so callers set the field first, as
		// initNativeAdFB and onNativeClicked do.
		if ((nativeAd != null) && nativeAd.isAdLoaded()) {

			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			RelativeLayout nativeContainer = (RelativeLayout)
					inflater.inflate(R.layout.layout_native_ad, null);

			ImageView nativeIcon = nativeContainer.findViewById(R.id.main_native_icon);
			// An icon load error is only logged; title and button are still filled.
			try {
				imageLoader.displayImage(nativeAd.getAdIcon().getUrl(), nativeIcon);
			} catch (Exception e) {
				Log.e("NATIVE_TEST", "Can not load ad icon for error: " + e.toString());
			}

			TextView nativeText = nativeContainer.findViewById(R.id.main_native_title);
			String titleText = nativeAd.getAdTitle();
			// Titles over 30 characters become their first 27 plus three dots, so a 35-character
			// title shows as 30 characters.
			if ((titleText != null) && (titleText.length() > 30)) {
				titleText = titleText.substring(0, 27) + "...";
			}

			nativeText.setText(titleText);

			TextView nativeButton = nativeContainer.findViewById(R.id.main_native_cta_text);
			String buttonText = nativeAd.getAdCallToAction();
			// Call-to-action text over 20 characters becomes its first 17 plus three dots, 20 in
			// all.
			if ((buttonText != null) && (buttonText.length() > 20)) {
				buttonText = buttonText.substring(0, 17) + "...";
			}

			nativeButton.setText(buttonText);

			List<View> viewsForClick = new ArrayList<>();
			viewsForClick.add(nativeButton);
			viewsForClick.add(nativeIcon);
			viewsForClick.add(nativeText);
			// Clicks are tracked on the holder, with the button, icon and title as the clickable
			// views.
			nativeAd.registerViewForInteraction(nativeAdHolder, viewsForClick);

			View nativeChoiseView = new AdChoicesView(this, nativeAd, true);

			RelativeLayout chView = nativeContainer.findViewById(R.id.choise_holder);
			if (nativeChoiseView != null) {
				chView.removeAllViews();
				chView.addView(nativeChoiseView);
			}
			// Old content is removed first, so repeated calls leave a single native layout in the
			// holder.
			nativeAdHolder.removeAllViews();
			nativeAdHolder.setVisibility(View.VISIBLE);
			nativeAdHolder.addView(nativeContainer);
		} else {
			if (nativeAdHolder != null) {
				nativeAdHolder.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onNativeClicked() {
		if (WebelinxAdManager.getInstance() != null) {
			nativeAd = WebelinxAdManager.getInstance().getNativeAd();
			isBannerClicked = true;
			onNativeLoaded(nativeAd);
		}
	}

	@Override
	public void onBannerClicked() {
		// Marks the click so the next onResume skips the native refresh, then destroys the clicked
		// AdView and puts a fresh banner from the manager in its place.
		isBannerClicked = true;
		AdView adView = (AdView)BannerHolder.getChildAt(0);
		adView.destroy();
		BannerHolder.removeAllViews();
		if (WebelinxAdManager.getInstance() != null) {
			BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
		}
	}
}
