/*
 * Settings screen for this app's keyboard. It loads vibration, sound and key-preview flags from
 * the default shared preferences into three toggles and writes each change straight back, and it
 * opens the language, number-string and customization screens. A banner and back-press
 * interstitials come from the WebelinxAdManager singleton, with this activity registered as its
 * listener in onResume. A rate prompt sits in front of the customization entry; it uses stored
 * keys for the rated state, a click counter and the last shown date, plus a static flag for the
 * current process. onResume closes the screen unless the system default input method belongs to
 * this package.
 */
package com.lantavel.template.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.lantavel.template.Manager.WebelinxAdManager;
import com.lantavel.template.R;
import com.lantavel.template.SharedPreferencesCompat;

import java.util.Calendar;
import java.util.List;

public class MainSettingsActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener ,WebelinxAdManager.AdManagerListener  {
    Typeface tf;
    TextView languageText, hotKeysText, customizeText, setTheKbText;
    /**
     * These start true only until onCreate overwrites them from the preferences; they are Boolean
     * objects so onCreate can log them with toString.
     */
    Boolean vibrationOn = true, soundOn = true, previewOn = true;
    ToggleButton vibrationToggle, soundToggle, previewToggle;
    private static final int THEME_REQUEST_CODE = 10001;
    EditText testEditText;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    View header;
    RelativeLayout languageSelection,numberStrings,themeSelection,setTheKeyboard,BannerHolder;
    ImageView backButton;
    /**
     * Static, so it is shared by every instance in the process: once the dialog has been shown, it
     * is suppressed until the process restarts, whatever the stored date says.
     */
    public static boolean rateShown = false;
    Calendar calendar;
    /**
     * Holds a "day/month" string built from Calendar.DATE and the zero-based Calendar.MONTH, so
     * March 5 is stored as "5/2".
     */
    public String rateShownOn = "";
    private String firstTimeSP = "FIRST_TIME_SP", ratedSP = "RATED_SP", rateClick = "RATE_CLICK_SP";
    private boolean firstTime, rated;
    private int rateClickCounter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_settings);

        // The manager is created only when getInstance returns null. The new object is not kept
        // here; later code reaches the manager only through getInstance.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext());
        }

        testEditText = findViewById(R.id.test_edit_text);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sp.edit();
        vibrationOn = sp.getBoolean("vibrate_on", true);
        soundOn = sp.getBoolean("sound_on", true);
        previewOn = sp.getBoolean("popup_on", true);

        // Captured once, so every date string built later in this activity reflects the moment it
        // was created, not the moment of the click.
        calendar = Calendar.getInstance();
        rateShownOn = sp.getString("RATE_DATE", "");
        // Must run after the three flags are loaded, because it sets the toggles from them. It
        // must also run before the writes below, because those read the toggle states.
        initializeViews();

        // Writing the toggle states back means missing keys get stored with their default of true
        // on first run.
        editor.putBoolean("vibrate_on", vibrationToggle.isChecked());
        editor.putBoolean("sound_on", soundToggle.isChecked());
        editor.putBoolean("popup_on", previewToggle.isChecked());
        SharedPreferencesCompat.apply(editor);
        Log.v("SETTINGS_KB", vibrationOn.toString() + soundOn.toString() + previewOn.toString());

            // firstTime defaults to true, and while it is true the rate dialog is never offered
            // from the theme click.
            firstTime = sp.getBoolean(firstTimeSP, true);
            rated = sp.getBoolean(ratedSP, false);
            rateClickCounter = sp.getInt(rateClick, 0);

            // Clears the Customize flag at creation; onInterstitialClose treats a true value as a
            // reason to stay open instead of finishing.
            SharedPreferences sharedPref = this.getSharedPreferences("Customize", Context.MODE_PRIVATE);
            sharedPref.edit().putBoolean("Customize", false).apply();

            // Must follow initializeViews, which assigns BannerHolder; if BannerHolder were still
            // null nothing would be added here and onResume would fill it instead.
            initBannerAM();

    }

    private void initBannerAM() {
        // If the manager is missing, the else branch looks up the holder again and clears it, but
        // it adds a banner only if the manager has appeared by the second check.
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
            else{
                BannerHolder = findViewById(R.id.adsdkContent);
                BannerHolder.removeAllViews();

                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }
    }

    private void showRateDialog() {

        // The date and the static flag are recorded before the dialog is built, so later theme
        // clicks on the same day, or in the same process, skip the prompt.
        rateShownOn = calendar.get(Calendar.DATE) + "/" + calendar.get(Calendar.MONTH);
        rateShown = true;
        editor.putString("RATE_DATE", rateShownOn);
        SharedPreferencesCompat.apply(editor);

        final Dialog rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.setContentView(R.layout.dialog_layout_yn);
        TextView dialogText = rateDialog.findViewById(R.id.dialog_text);
        dialogText.setTypeface(tf);
        dialogText.setText(getString(R.string.settings_activity_rate_text));
        Button dialogButtonYes = rateDialog.findViewById(R.id.dialog_button_yes);
        dialogButtonYes.setBackgroundResource(R.drawable.btn_empty);
        dialogButtonYes.setTypeface(tf);
        dialogButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rated is stored before the store check, so it stays true even when no store app
                // can open the link.
                editor.putBoolean(ratedSP, true);
                SharedPreferencesCompat.apply(editor);
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // The store intent is launched only when some activity resolves it; otherwise a
                // toast appears and the dialog stays open.
                if (getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0){
                    rateDialog.dismiss();
                    // Request code 1234 is picked up in onActivityResult, which then opens
                    // customization, so the user lands there after visiting the store.
                    startActivityForResult(goToMarket, 1234);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Rate not available.", Toast.LENGTH_SHORT).show();
                }

            }
        });
        Button dialogButtonNo = rateDialog.findViewById(R.id.dialog_button_no);
        dialogButtonNo.setBackgroundResource(R.drawable.btn_empty);
        dialogButtonNo.setTypeface(tf);
        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining skips the store and goes straight to customization, the same place a
                // theme click would have led.
                rateDialog.dismiss();

                final Intent i = new Intent(MainSettingsActivity.this, CustomizeActivity.class);
                startActivityForResult(i, THEME_REQUEST_CODE);

            }
        });
        rateDialog.show();
    }

    private void initializeViews() {
        tf = Typeface.createFromAsset(getAssets(), "arial.ttf");
        languageText = findViewById(R.id.language_selection_text);
        hotKeysText = findViewById(R.id.string_selection_text);
        customizeText = findViewById(R.id.theme_selection_text);
        setTheKbText = findViewById(R.id.set_the_keyboard_text);
        languageText.setTypeface(tf);
        hotKeysText.setTypeface(tf);
        customizeText.setTypeface(tf);
        setTheKbText.setTypeface(tf);
        testEditText.setTypeface(tf);

        BannerHolder = findViewById(R.id.adsdkContent);

        header = findViewById(R.id.header);
        backButton = header.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close soft keyboard on back press
                InputMethodManager imm =
                        (InputMethodManager) MainSettingsActivity.this
                                .getSystemService(INPUT_METHOD_SERVICE);
                // The soft keyboard is hidden before the back logic runs, which may show an
                // interstitial or finish.
                imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
                MainSettingsActivity.this.onBackPressed();
            }
        });

        vibrationToggle = findViewById(R.id.vibration_onoff);
        vibrationToggle.setTypeface(tf);
        soundToggle = findViewById(R.id.sound_onoff);
        soundToggle.setTypeface(tf);
        previewToggle = findViewById(R.id.previewn_onoff);
        previewToggle.setTypeface(tf);
        Log.v("CHECK_TEST","vibrationOn = "+vibrationOn);
        // The checked states are set before the listeners are attached below, so these initial
        // settings do not trigger onCheckedChanged writes.
        if (vibrationOn) {
            vibrationToggle.setChecked(true);
        } else {
            vibrationToggle.setChecked(false);
        }
        if (soundOn) {
            soundToggle.setChecked(true);
        } else {
            soundToggle.setChecked(false);
        }
        if (previewOn) {
            previewToggle.setChecked(true);
        } else {
            previewToggle.setChecked(false);
        }
        vibrationToggle.setOnCheckedChangeListener(this);
        soundToggle.setOnCheckedChangeListener(this);
        previewToggle.setOnCheckedChangeListener(this);

        themeSelection = findViewById(R.id.theme_selection_layout);
        themeSelection.setOnClickListener(this);
        languageSelection = findViewById(R.id.language_selection_layout);
        languageSelection.setOnClickListener(this);
        numberStrings = findViewById(R.id.string_selection_layout);
        numberStrings.setOnClickListener(this);
        setTheKeyboard = findViewById(R.id.set_the_keyboard_button);
        setTheKeyboard.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        // Close soft keyboard on onPause
        InputMethodManager imm =
                (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.language_selection_layout:
                final Intent i2 = new Intent(this, LanguageSelectionActivity.class);
                startActivity(i2);
                break;
            case R.id.theme_selection_layout:

                // Rate dialog: shown once a day until rated, then every tenth click
                Log.v("RATE_TEST","first = "+ firstTime +", rated = "+ rated +", shown = "+rateShown +", rateClick = "+ rateClickCounter);
                // Once rated, every theme click advances the stored counter and wraps past 10 back
                // to 0. Starting from 0, the tenth click reaches 10, and the branch below shows
                // the dialog and resets the counter to 0.
                if(rated){
                    rateClickCounter++;
                    if (rateClickCounter > 10)rateClickCounter = 0;
                    editor.putInt(rateClick,rateClickCounter);
                    SharedPreferencesCompat.apply(editor);
                }


                // The daily prompt appears only when this is not a first run, the app is unrated,
                // the dialog has not been shown in this process, and the stored date differs from
                // today's "day/month" string; otherwise control falls to the branches below.
                if (!firstTime && !rated && !rateShown && !(rateShownOn.equalsIgnoreCase(calendar.get(Calendar.DATE) + "/" + calendar.get(Calendar.MONTH)))) {

                    showRateDialog();

                }
                else if (rated && !rateShown){
                    // After rating, the dialog comes back only on the tenth counted click.
                    // Clearing the counter first means the next cycle starts again from 0.
                    if (rateClickCounter == 10){
                        rateClickCounter = 0;
                        editor.putInt(rateClick,rateClickCounter);
                        SharedPreferencesCompat.apply(editor);
                        showRateDialog();
                    }
                    else{
                        final Intent i = new Intent(this, CustomizeActivity.class);
                        startActivityForResult(i, THEME_REQUEST_CODE);
                    }
                }
                else{

                    // Any other case, such as a first run or a prompt already shown today, opens
                    // customization for a result, which onActivityResult uses to show the
                    // keyboard.
                    final Intent i = new Intent(this, CustomizeActivity.class);
                    startActivityForResult(i, THEME_REQUEST_CODE);
                }
                break;
            case R.id.set_the_keyboard_button:
                InputMethodManager imm =
                        (InputMethodManager)
                                getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
                // Leaving through this button goes through the same ad-gated back path as the
                // header arrow.
                MainSettingsActivity.this.onBackPressed();
                break;
            case R.id.string_selection_layout:
                final Intent i3 = new Intent(this, StringsForNumbersActivity.class);
                startActivity(i3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        if (WebelinxAdManager.getInstance() != null) {
            // When showAd returns false, no ad is shown and the activity finishes now. When it
            // returns true, finishing is left to onInterstitialClose, which matches this same ad
            // type.
            if (!WebelinxAdManager.getInstance().showAd(getString(R.string.CustomizeKbBack))) {
                finish();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The first child of the holder is taken to be the AdView added by initBannerAM or
        // onResume, and it is destroyed to release the ad.
        AdView adView = (AdView) BannerHolder.getChildAt(0);
        adView.destroy();

    }
    @Override
    public void onResume() {
        super.onResume();

        if (WebelinxAdManager.getInstance() != null) {
            // The listener is set again on every resume, so interstitial callbacks from the
            // singleton manager reach this instance after other screens have used it.
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }

        // A replacement banner is built only if the holder was never assigned; normally
        // initializeViews has already set it.
        if(BannerHolder ==null){
            BannerHolder = findViewById(R.id.adsdkContent);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }

        // Close if this keyboard is not the default input method
        if (!isEnabled()) {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case stores the state under the same key that onCreate reads, so the choice
        // persists across launches.
        switch (buttonView.getId()) {
            case R.id.vibration_onoff:
                editor.putBoolean("vibrate_on", vibrationToggle.isChecked());
                Log.v("CHECK_TEST","check = "+vibrationToggle.isChecked());
                SharedPreferencesCompat.apply(editor);
                break;
            case R.id.sound_onoff:
                editor.putBoolean("sound_on", soundToggle.isChecked());
                Log.v("CHECK_TEST","check = "+soundToggle.isChecked());
                SharedPreferencesCompat.apply(editor);
                break;
            case R.id.previewn_onoff:
                editor.putBoolean("popup_on", previewToggle.isChecked());
                Log.v("CHECK_TEST","check = "+previewToggle.isChecked());
                SharedPreferencesCompat.apply(editor);
                break;
            default:
                break;
        }
        // Close soft keyboard on toggle
        InputMethodManager imm =
                (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden after every toggle change, including changes to ids that no case
        // matches.
        imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == THEME_REQUEST_CODE) {
            if(resultCode == RESULT_OK){
                // After customization returns RESULT_OK, the test field gets focus and the soft
                // keyboard is forced open, so the user can try the keyboard at once.
                testEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
            }
        }
        else if(requestCode == 1234){
            // Coming back from the store, request 1234, always continues to customization,
            // whatever the result code.
            final Intent i = new Intent(this, CustomizeActivity.class);
            startActivityForResult(i, THEME_REQUEST_CODE);
        }
    }

    public boolean isEnabled() {
        //Check if Keyboard is enabled
        String pkgName = getPackageName();
        boolean isEnabled = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The loop compares each enabled input method's id with the system default input method
        // id. Only a match decides the result: true if that method's package is this app, false
        // otherwise. When nothing matches, the result stays false.
        List<InputMethodInfo> mInputMethodProperties = imm.getEnabledInputMethodList();
        final int N = mInputMethodProperties.size();
        for (int i = 0; i < N; i++) {
            InputMethodInfo imi = mInputMethodProperties.get(i);
            if (imi.getId().equals(
                    Settings.Secure.getString(
                            this.getContentResolver(),
                            Settings.Secure.DEFAULT_INPUT_METHOD)
            )) {
                if (imi.getPackageName().equals(pkgName)) {
                    isEnabled = true;
                } else {
                    isEnabled = false;
                }
            }
        }
        return isEnabled;
    }

    @Override
    public void onInterstitialShow(String adType) {

    }

    @Override
    public void onInterstitialClose(String adType) {

        // A true Customize flag is consumed here: it is reset and the activity stays open for this
        // one close.
        SharedPreferences sharedPref = this.getSharedPreferences("Customize", Context.MODE_PRIVATE);
        if (sharedPref.getBoolean("Customize", false)) {
            sharedPref.edit().putBoolean("Customize",false).apply();
        }
        else
        {
            // Closing any of the three back-press ad types finishes the screen. Other ad types
            // leave it open.
            if (adType.equalsIgnoreCase(getString(R.string.OtherBack))) {
                finish();
            } else if (adType.equalsIgnoreCase(getString(R.string.CustomizeKbBack))) {
                finish();
            } else if (adType.equalsIgnoreCase(getString(R.string.EnableKbBack))) {
                finish();
            }
        }

    }

    @Override
    public void onNativeLoaded(NativeAd nativeAd) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerClicked() {

        // A clicked banner is destroyed and removed, then the holder gets a fresh banner from the
        // manager if one exists.
        AdView adView = (AdView) BannerHolder.getChildAt(0);
        adView.destroy();

        BannerHolder.removeAllViews();

        if (WebelinxAdManager.getInstance() != null) {
            BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }


    }
}
