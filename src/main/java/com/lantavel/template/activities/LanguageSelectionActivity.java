/*
 * Lets the user pick which languages are active and saves the choice to the default shared
 * preferences as comma-separated two-character codes. onCreate reads the saved string, rebuilds
 * the static code-to-checked map and count, then sets up the views and the banner. The save button
 * turns the map back into a string and closes the screen. The static fields are public, so other
 * classes can read or change the selection while this screen is open. The screen also closes on
 * resume unless this app's keyboard is the system default input method, and it asks the ad manager
 * to show an ad on back presses.
 */
package com.lantavel.template.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.lantavel.template.Manager.WebelinxAdManager;
import com.lantavel.template.R;
import com.lantavel.template.SharedPreferencesCompat;
import com.lantavel.template.adapters.LanguageListRecyclerAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the ad manager's listener so that closing an interstitial can finish the
 * screen.
 */
public class LanguageSelectionActivity extends Activity implements WebelinxAdManager.AdManagerListener {

    ImageView backButton;
    Typeface tf;
    View header;
    public static String selectedLanguagePref;
    RecyclerView languageListRecycler;
    /**
     * Maps each two-character code to whether it is checked; it is rebuilt on every onCreate, and
     * its keys come from the language resource array.
     */
    public static HashMap<String, Boolean> checkedLanguagesArray;
    /**
     * Counts the languages checked at load time; in this class it is set only in onCreate.
     */
    public static int numberOfSelectedLanguages = 0;
    public static String checkedLanguages;
    RelativeLayout saveButton;
    String[] languageList;
    LanguageListRecyclerAdapter languageAdapter;
    TextView saveLanguagesText;
    boolean cmsShouldExit = false;
    RelativeLayout BannerHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);
        if(WebelinxAdManager.getInstance() == null){
            // Passes the application context rather than the activity when the ad manager has to
            // be created here.
            new WebelinxAdManager(getApplicationContext());
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved form is codes joined by commas, such as "en,de,"; a missing key yields the
        // empty string and leaves every language unchecked.
        selectedLanguagePref = sharedPreferences.getString("selected_languages", "");
        languageList = getResources().getStringArray(R.array.languages_list_array);
        checkedLanguagesArray = new HashMap<>();
        numberOfSelectedLanguages = 0;
        for (int i = 0; i < languageList.length; i++) {
            // The two-character language code sits just before the last character of each entry
            String lang = languageList[i].substring(languageList[i].length() - 3, languageList[i].length() - 1);
            boolean isChecked = false;
            // This is a plain substring test: with "en,de," saved, "en" and "de" come out checked
            // and every other code unchecked.
            if(selectedLanguagePref.contains(lang)) {
                isChecked = true;
            }
            checkedLanguagesArray.put(lang, isChecked);
            if(isChecked) numberOfSelectedLanguages++;
        }
        if(WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        initializeViews();
        SharedPreferences sharedPref = getSharedPreferences("Customize", Context.MODE_PRIVATE);
        // Resets the Customize flag, kept in its own private preferences file, each time this
        // screen is created.
        sharedPref.edit().putBoolean("Customize", false).apply();
        // Must run after initializeViews, which looks up BannerHolder; before that the field is
        // null and no banner would be added.
        initBannerAM();
    }
    private void initBannerAM() {
        if(BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
            else {
                BannerHolder = findViewById(R.id.adsdkContent);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }
    }

    private void initializeViews() {
        // Loads the font from the app's assets and applies it only to the save button's label.
        tf = Typeface.createFromAsset(this.getAssets(), "arial.ttf");
        saveLanguagesText = findViewById(R.id.save_languages_text);
        saveLanguagesText.setTypeface(tf);

        BannerHolder = findViewById(R.id.adsdkContent);

        header = findViewById(R.id.header);
        backButton = header.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        languageListRecycler = findViewById(R.id.languages_recycler_view);
        // The adapter gets the same language array, so its row positions match the languageList
        // indices used when saving.
        languageAdapter = new LanguageListRecyclerAdapter(this, getResources().getStringArray(R.array.languages_list_array));
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        languageListRecycler.setAdapter(languageAdapter);
        languageListRecycler.setHasFixedSize(true);
        languageListRecycler.setLayoutManager(llm);
        languageListRecycler.setItemAnimator(new DefaultItemAnimator());
        checkedLanguages = "";
        saveButton = findViewById(R.id.save_languages);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedLanguages = "";
                // Walks the languages by array position, so the saved string lists codes in
                // resource order whatever the click order. For an entry such as "English (en)"
                // (length 12), substring(9, 11) gives "en".
                for (int i = 0; i < checkedLanguagesArray.size(); i++) {
                    String lang = languageList[i].substring(languageList[i].length() - 3, languageList[i].length() - 1);
                    if (checkedLanguagesArray.get(lang)) {
                        checkedLanguages = checkedLanguages + lang + ",";
                    }
                }
                // If no language is checked the string stays empty and is stored as null instead,
                // so the next onCreate reads the empty default.
                if(checkedLanguages.length() < 1) {
                    checkedLanguages = null;
                }
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LanguageSelectionActivity.this);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("selected_languages", checkedLanguages);
                // The preference write is handed to the helper before finish returns to the
                // previous screen.
                SharedPreferencesCompat.apply(editor);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Treats the banner as the holder's first child and destroys it together with the
        // activity.
        AdView adView = (AdView) BannerHolder.getChildAt(0);
        adView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // When showAd returns true, closing waits for onInterstitialClose; when it returns false,
        // the screen finishes at once.
        if (WebelinxAdManager.getInstance() != null)
            if(!WebelinxAdManager.getInstance().showAd(this.getString(R.string.OtherBack)))
                finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Leaves the screen whenever this app is not the current default keyboard, for example
        // after the user switches input methods in system settings.
        if(!isEnabled())
        {
            finish();
        }
        if(cmsShouldExit){
            finish();
        }

    }

    /**
     * Returns true only when the enabled input method whose id matches the system default belongs
     * to this app's package. If the default is not in the enabled list, the result stays false.
     */
    public boolean isEnabled() {
        boolean enabled = false;
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethods = imm.getEnabledInputMethodList();
        int count = inputMethods.size();
        for (int i = 0; i < count; i++) {
            InputMethodInfo imi = inputMethods.get(i);
            if (imi.getId().equals(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {

                if (imi.getPackageName().equals(this.getPackageName()))
                    enabled = true;
                else
                    enabled = false;
            }
        }
        return enabled;
    }

    @Override
    public void onInterstitialShow(String action) {
    }

    @Override
    public void onInterstitialClose(String action) {
        // Any of the three back actions closes the screen once its interstitial is dismissed;
        // other actions are ignored.
        if (action.equalsIgnoreCase(this.getString(R.string.OtherBack))) {
            this.finish();
        }else if (action.equalsIgnoreCase(this.getString(R.string.CustomizeKbBack))) {
            this.finish();
        }
        else if (action.equalsIgnoreCase(this.getString(R.string.EnableKbBack))) {
            this.finish();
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
        // Replaces a clicked banner: the old AdView is destroyed and removed, then a fresh banner
        // from the manager is added.
        AdView adView = (AdView) BannerHolder.getChildAt(0);
        adView.destroy();
        BannerHolder.removeAllViews();
        if (WebelinxAdManager.getInstance() != null) {
            BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }
}
