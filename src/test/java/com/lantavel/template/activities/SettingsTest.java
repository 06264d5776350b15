/*
 * Robolectric tests for the settings screens: the toggles and their stored keys, the rows and the
 * theme result, when the rate dialog shows, the rate answer, how back and set-keyboard end a
 * screen, the language list and the number strings. Each test reads and writes the shared
 * preferences through sp, and checks started activities, dialogs and toasts through Robolectric's
 * shadows. Some screen state, such as the selected-language count and rateShown, is static, so it
 * outlives a screen and is set or checked directly.
 */
package com.lantavel.template.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;

import com.google.android.gms.ads.InterstitialAd;
import com.lantavel.template.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    @Before
    public void keyboardIsTheDefault() {
        // The settings and language screens finish as soon as they start under keyboard(true,
        // false), so every test begins with the full state.
        keyboard(true, true);
    }

    @Test
    public void togglesStoreTheirStateAndShowItOnTheNextOpening() {
        MainSettingsActivity settings = start(MainSettingsActivity.class);
        settings.vibrationToggle.performClick();
        settings.soundToggle.performClick();
        // Each key is read with the opposite default, so the result proves a stored value.
        // popup_on reads true even though its toggle was never clicked.
        assertFalse(sp.getBoolean("vibrate_on", true));
        assertFalse(sp.getBoolean("sound_on", true));
        assertTrue(sp.getBoolean("popup_on", false));

        settings = start(MainSettingsActivity.class);
        assertFalse(settings.vibrationToggle.isChecked());
        assertFalse(settings.soundToggle.isChecked());
        assertTrue(settings.previewToggle.isChecked());
    }

    @Test
    public void rowsOpenTheirScreensAndTheThemesResultShowsTheKeyboard() {
        MainSettingsActivity settings = start(MainSettingsActivity.class);
        settings.languageSelection.performClick();
        assertEquals(LanguageSelectionActivity.class.getName(), started());
        settings.numberStrings.performClick();
        assertEquals(StringsForNumbersActivity.class.getName(), started());

        // Themes open CustomizeActivity for result with code 10001. A RESULT_OK answer focuses the
        // test field and raises the soft keyboard.
        settings.themeSelection.performClick();
        ShadowActivity.IntentForResult customize = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CustomizeActivity.class.getName(), customize.intent.getComponent().getClassName());
        assertEquals(10001, customize.requestCode);
        shadowOf(settings).receiveResult(customize.intent, Activity.RESULT_OK, null);
        assertTrue(settings.testEditText.isFocused());
        assertTrue(shadowOf((InputMethodManager) app.getSystemService(Activity.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void theRateDialogShowsOnceADayUntilRatedThenEveryTenthThemeClick() {
        MainSettingsActivity settings = start(MainSettingsActivity.class);
        settings.themeSelection.performClick();
        // With FIRST_TIME_SP unset, the first theme click shows no dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        sp.edit().putBoolean("FIRST_TIME_SP", false).commit();
        settings = start(MainSettingsActivity.class);
        settings.themeSelection.performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        // No dismisses the dialog and still opens CustomizeActivity.
        rate.findViewById(R.id.dialog_button_no).performClick();
        assertFalse(rate.isShowing());
        assertEquals(CustomizeActivity.class.getName(), shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // getShownDialogs counts every dialog shown in this test. A count still at 1 means that
        // clearing rateShown did not bring the dialog back on the same day.
        MainSettingsActivity.rateShown = false;
        start(MainSettingsActivity.class).themeSelection.performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Once rated, the click count decides: from 8 the first click makes 9 and shows nothing,
        // and the second makes 10, shows the dialog and resets the count to 0.
        sp.edit().putBoolean("RATED_SP", true).putInt("RATE_CLICK_SP", 8).commit();
        settings = start(MainSettingsActivity.class);
        settings.themeSelection.performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        settings.themeSelection.performClick();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(0, sp.getInt("RATE_CLICK_SP", -1));
    }

    @Test
    public void yesStoresRatedAndOpensTheStoreWhereOneExistsElseAToast() {
        sp.edit().putBoolean("FIRST_TIME_SP", false).commit();
        MainSettingsActivity settings = start(MainSettingsActivity.class);
        settings.themeSelection.performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        // Yes stores RATED_SP first. With nothing to handle the market link, it shows a toast and
        // keeps the dialog open.
        rate.findViewById(R.id.dialog_button_yes).performClick();
        assertTrue(sp.getBoolean("RATED_SP", false));
        assertEquals("Rate not available.", ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isShowing());

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        // Once a ResolveInfo answers the market intent, yes dismisses the dialog and opens the
        // store for result. A canceled result from the store goes on to CustomizeActivity with
        // code 10001.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
        rate.findViewById(R.id.dialog_button_yes).performClick();
        assertFalse(rate.isShowing());
        ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(store.getData(), opened.intent.getData());
        shadowOf(settings).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(10001, shadowOf(settings).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void backAndSetTheKeyboardFinishUnlessAnAdShowsAndNeedTheDefaultKeyboard() {
        MainSettingsActivity settings = start(MainSettingsActivity.class);
        settings.setTheKeyboard.performClick();
        assertTrue(settings.isFinishing());

        assertTrue(backFinishesAtOnce(MainSettingsActivity.class));
        assertTrue(backFinishesAtOnce(LanguageSelectionActivity.class));
        assertTrue(backFinishesAtOnce(CustomizeActivity.class));
        // Filling these units makes back on the settings and language screens show an ad instead
        // of finishing at once.
        InterstitialAd.FILLED.add("CustomizeKbBack");
        InterstitialAd.FILLED.add("OtherBack");
        assertFalse(backFinishesAtOnce(MainSettingsActivity.class));
        assertFalse(backFinishesAtOnce(LanguageSelectionActivity.class));

        // Without the default keyboard, both screens finish as soon as they start.
        keyboard(true, false);
        assertTrue(start(MainSettingsActivity.class).isFinishing());
        assertTrue(start(LanguageSelectionActivity.class).isFinishing());
    }

    @Test
    public void languagesShowTheStoredChecksAndSaveTheCheckedCodesInOrder() {
        // The stored list is language codes, each followed by a comma. Of the 8 rows, with English
        // at row 0 and German at row 1, only German starts checked.
        sp.edit().putString("selected_languages", "de,").commit();
        LanguageSelectionActivity languages = start(LanguageSelectionActivity.class);
        assertEquals(8, languages.languageListRecycler.getAdapter().getItemCount());
        CheckBox english = check(languages, 0), german = check(languages, 1);
        assertFalse(english.isChecked());
        assertTrue(german.isChecked());
        assertEquals(1, LanguageSelectionActivity.numberOfSelectedLanguages);

        english.performClick();
        assertTrue(LanguageSelectionActivity.checkedLanguagesArray.get("en"));
        assertEquals(2, LanguageSelectionActivity.numberOfSelectedLanguages);
        // Save writes the checked codes in row order, en before de, even though de was checked
        // first, and then finishes the screen.
        languages.saveButton.performClick();
        assertEquals("en,de,", sp.getString("selected_languages", null));
        assertTrue(languages.isFinishing());

        languages = start(LanguageSelectionActivity.class);
        // With every box cleared the count is 0, and save removes the key instead of storing an
        // empty list.
        check(languages, 0).performClick();
        check(languages, 1).performClick();
        assertEquals(0, LanguageSelectionActivity.numberOfSelectedLanguages);
        languages.saveButton.performClick();
        assertFalse(sp.contains("selected_languages"));
    }

    private static CheckBox check(LanguageSelectionActivity languages, int row) {
        // Finds the language_check box of the row at that adapter position through the row's view
        // holder.
        RecyclerView.ViewHolder holder = languages.languageListRecycler.findViewHolderForAdapterPosition(row);
        return holder.itemView.findViewById(R.id.language_check);
    }

    @Test
    public void stringsForNumbersLoadTheTenFieldsAndSaveOnlyOnSave() {
        sp.edit().putString("number_string_3", "abc").commit();
        StringsForNumbersActivity strings = start(StringsForNumbersActivity.class);
        assertEquals("abc", strings.numberStrings[3].getText().toString());
        // Edits reach the preferences only through the save button. Back leaves number_string_7
        // unwritten, while save writes it, keeps the untouched number_string_3 and finishes.
        strings.numberStrings[7].setText("xyz");
        strings.onBackPressed();
        assertFalse(sp.contains("number_string_7"));

        strings = start(StringsForNumbersActivity.class);
        strings.numberStrings[7].setText("xyz");
        strings.findViewById(R.id.save_strings).performClick();
        assertEquals("xyz", sp.getString("number_string_7", null));
        assertEquals("abc", sp.getString("number_string_3", null));
        assertTrue(strings.isFinishing());
    }
}
