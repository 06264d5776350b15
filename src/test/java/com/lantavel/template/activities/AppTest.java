/*
 * Base of the screen tests, giving each one the application and its default preferences. After
 * every test it clears the static state of the app that would otherwise carry into the next test
 * in the same run. The helpers start a screen fully, advance the main looper, read the next
 * started activity and set which keyboards the host has enabled.
 */
package com.lantavel.template.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.InterstitialAd;
import com.lantavel.template.GlobalKeyboardSettings;
import com.lantavel.template.Manager.WebelinxAdManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the screens' tests share: the host's keyboard state, and the app's static state reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Statics outlive a single test, so a manager, a flag or an image from one test would
     * otherwise change the next.
     */
    @After
    public void resetStaticState() {
        if (WebelinxAdManager.getInstance() != null) {
            // exitApp() also sets the instance to null, so a following test starts with no
            // manager.
            WebelinxAdManager.getInstance().exitApp();
        }
        InterstitialAd.FILLED.clear();
        Main.EnableKeyboardRequest = false;
        MainSettingsActivity.rateShown = false;
        CustomizeActivity.croppedImage = null;
        GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION = "";
    }

    /** This package's keyboard enabled or not, and the default input method or another one. */
    public static void keyboard(boolean enabled, boolean isDefault) {
        Application app = RuntimeEnvironment.getApplication();
        // Its package name is the app's own, which is what MyIntentService compares with each
        // enabled input method.
        InputMethodInfo ours = new InputMethodInfo(app.getPackageName(), "Ime", "Ours", null);
        InputMethodInfo other = new InputMethodInfo("other.keyboard", "Ime", "Other", null);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(enabled ? Arrays.asList(other, ours) : Arrays.asList(other));
        // The default input method is stored by id, so the screens under test can tell ours from
        // the other one by that id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                (isDefault ? ours : other).getId());
    }

    static <T extends Activity> T start(Class<T> screen) {
        // setup() runs create, start and resume, so the returned screen is in front.
        return Robolectric.buildActivity(screen).setup().get();
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Each call takes the next started activity from the queue, so a second call sees the one
     * after it.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String started() {
        return next().getComponent().getClassName();
    }

    /** Presses back and tells whether the screen finished at once; it has finished once an ad closed. */
    static boolean backFinishesAtOnce(Class<? extends Activity> screen) {
        // Dropping any earlier manager means getInstance() returns null until the new screen makes
        // one.
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().exitApp();
        }
        Activity activity = start(screen);
        activity.onBackPressed();
        // Read before idling: true only when back finished the screen without waiting for anything
        // posted.
        boolean atOnce = activity.isFinishing();
        // Ten milliseconds let posted work, such as an ad's close, run; the screen must be
        // finishing by then either way.
        idle(10);
        assertTrue(activity.isFinishing());
        return atOnce;
    }
}
