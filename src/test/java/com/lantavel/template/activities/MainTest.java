/*
 * Robolectric tests for the Main screen: the timed loader and start interstitial, the shortcuts,
 * the setup step shown for each keyboard state, the buttons' targets, the native ad, the exit ad
 * and four screens' banners. Tests open screens with start, or with a controller when they must
 * pause, resume or destroy them. They move the clock with idle and set the keyboard state with
 * keyboard. An interstitial fills only once its id is in the static InterstitialAd.FILLED; a shown
 * one opens at once and posts its close to the main looper.
 */
package com.lantavel.template.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lantavel.template.Manager.WebelinxAdManager;
import com.lantavel.template.R;
import com.lantavel.template.services.MyIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {

    @Test
    public void startFadesTheLoaderAfterSixSecondsAndMakesThreeShortcuts() {
        // The loader is checked at 5900 ms, just short of the six-second mark, and again at 6600
        // ms, which leaves 600 ms for the fade to end.
        Main main = start(Main.class);
        idle(5900);
        assertEquals(VISIBLE, main.loadingHolder.getVisibility());
        idle(700);
        assertEquals(GONE, main.loadingHolder.getVisibility());

        // Shortcuts are keyed by id, so a repeated id would collapse into one entry, and the size
        // of 3 also proves three distinct ids.
        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        Map<String, Intent> byId = new HashMap<>();
        for (ShortcutInfo shortcut : shortcuts) byId.put(shortcut.getId(), shortcut.getIntent());
        assertEquals(3, byId.size());
        assertEquals(Main.class.getName(), byId.get("id0").getComponent().getClassName());
        assertEquals(MoreKeyboards.class.getName(), byId.get("id1").getComponent().getClassName());
        assertEquals(main.getString(R.string.link_to_channel), byId.get("id2").getDataString());
    }

    @Test
    public void pausedDuringTheWaitTheOneSecondTimerHidesTheLoader() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        idle(2000);
        // Paused at 2000 ms, the loader stays up through 10000 ms more, far past the six-second
        // mark. After resume a one-second timer hides it: it still shows at 999 ms and is gone at
        // 1000.
        controller.pause();
        idle(10000);
        assertEquals(VISIBLE, controller.get().loadingHolder.getVisibility());
        controller.resume();
        idle(999);
        assertEquals(VISIBLE, controller.get().loadingHolder.getVisibility());
        idle(1);
        assertEquals(GONE, controller.get().loadingHolder.getVisibility());
    }

    @Test
    public void aFilledStartAdKeepsTheLoaderUntilItCloses() {
        InterstitialAd.FILLED.add("StartAd");
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create();
        // The wait's end is taken after create, before start, resume and visible run.
        long waitEnd = SystemClock.uptimeMillis() + 6000;
        Main main = controller.start().resume().visible().get();
        idle(waitEnd - 1 - SystemClock.uptimeMillis());
        // runOneTask runs only the next queued task, and anything it posts, such as the
        // interstitial's onAdClosed, stays queued. So the spinner is seen while the ad is open,
        // and the following 600 ms let the close run.
        shadowOf(getMainLooper()).runOneTask();
        assertEquals(VISIBLE, main.avi.getVisibility());
        idle(600);
        assertEquals(GONE, main.loadingHolder.getVisibility());
    }

    @Test
    public void exactlyOneStepShowsForEachKeyboardState() {
        // Each fresh start shows one step: enable with no state set, set default after
        // keyboard(true, false), and customize after keyboard(true, true).
        assertSteps(start(Main.class), VISIBLE, GONE, GONE);
        keyboard(true, false);
        assertSteps(start(Main.class), GONE, VISIBLE, GONE);
        keyboard(true, true);
        Main main = start(Main.class);
        assertSteps(main, GONE, GONE, VISIBLE);

        main.settingsKB.performClick();
        assertEquals(MainSettingsActivity.class.getName(), started());
    }

    private static void assertSteps(Main main, int enable, int setDefault, int customize) {
        assertEquals(enable, main.enableKB.getVisibility());
        assertEquals(setDefault, main.defaultKB.getVisibility());
        assertEquals(customize, main.settingsKB.getVisibility());
    }

    @Test
    public void enableWatchesOpensTheSettingsAndTriesTheAdOnceBack() {
        InterstitialAd.FILLED.add("EnableKbBack");
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        // One click both starts MyIntentService and opens the input method settings for result,
        // with request code 2000.
        main.enableKB.performClick();
        assertEquals(MyIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.intent.getAction());
        assertEquals(2000, settings.requestCode);

        keyboard(true, false);
        final List<String> shown = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Two pause and resume rounds stand for coming back from the settings twice; before
            // each resume a new listener is set, and all of them add to the same list.
            controller.pause();
            // Proxy builds the listener interface at run time; the listener records
            // onInterstitialShow's first argument and returns null for every call.
            WebelinxAdManager.getInstance().setAdManagerListener((WebelinxAdManager.AdManagerListener)
                    Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class<?>[]{WebelinxAdManager.AdManagerListener.class}, (proxy, method, args) -> {
                                if (method.getName().equals("onInterstitialShow")) shown.add((String) args[0]);
                                return null;
                            }));
            controller.resume();
            idle(10);
        }
        // A single EnableKbBack entry means the ad is tried on the first return only.
        assertEquals(List.of("EnableKbBack"), shown);
        assertSteps(main, GONE, VISIBLE, GONE);
    }

    @Test
    public void setDefaultRechecksOnceFocusHasGoneAndComeBack() {
        keyboard(true, false);
        Main main = start(Main.class);
        main.defaultKB.performClick();
        keyboard(true, true);
        // Losing focus alone does not recheck, so the old step stays even though the keyboard is
        // now the default; regaining focus then shows the customize step.
        main.onWindowFocusChanged(false);
        assertSteps(main, GONE, VISIBLE, GONE);
        main.onWindowFocusChanged(true);
        assertSteps(main, GONE, GONE, VISIBLE);
    }

    @Test
    public void instructionsShowTheTutorialUntilItsButtonCloses() {
        Main main = start(Main.class);
        main.infoKB.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.main_tutorial_caption),
                ((TextView) dialog.findViewById(R.id.dialog_text_caption)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString()
                .contains(main.getString(R.string.english_ime_name)));
        dialog.findViewById(R.id.dialog_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moreKeyboardsOpensTheListWhoseRowsOpenTheirLinksOrTheChannel() {
        Main main = start(Main.class);
        assertEquals(VISIBLE, main.findViewById(R.id.more_kb_holder).getVisibility());
        main.moreKB.performClick();
        assertEquals(MoreKeyboards.class.getName(), started());
        // moreAppsMode 2 makes the same button open the channel link in a view intent instead of
        // the list screen.
        main.moreAppsMode = 2;
        main.moreKB.performClick();
        Intent channel = next();
        assertEquals(Intent.ACTION_VIEW, channel.getAction());
        assertEquals(main.getString(R.string.link_to_channel), channel.getDataString());

        MoreKeyboards more = start(MoreKeyboards.class);
        ListView list = more.findViewById(R.id.more_keyboards_list);
        assertEquals(2, list.getCount());
        // Position 1 opens the link at index 1 of more_keyboards_links.
        list.performItemClick(null, 1, 1);
        assertEquals(more.getResources().getStringArray(R.array.more_keyboards_links)[1], next().getDataString());
    }

    @Test
    public void aLoadedNativeAdShowsShortenedTextsAndReportsClicks() {
        Main main = start(Main.class);
        assertEquals(GONE, main.nativeAdHolder.getVisibility());
        // fill calls the listener's onAdLoaded, which is what makes the holder visible.
        WebelinxAdManager.getInstance().getNativeAd()
                .fill("A native title of forty characters long.", "Install the keyboard now", null);
        assertEquals(VISIBLE, main.nativeAdHolder.getVisibility());
        TextView title = main.nativeAdHolder.findViewById(R.id.main_native_title);
        // The 40-character title comes out as 30 characters, its first 27 plus three dots; the
        // 24-character call to action comes out as 20, its first 17 plus three dots.
        assertEquals("A native title of forty cha...", title.getText().toString());
        assertEquals("Install the keybo...",
                ((TextView) main.nativeAdHolder.findViewById(R.id.main_native_cta_text)).getText().toString());

        // The click reaches onAdClicked through registerViewForInteraction, and afterwards the
        // holder's first child is a new view.
        View shown = main.nativeAdHolder.getChildAt(0);
        title.performClick();
        assertNotSame(shown, main.nativeAdHolder.getChildAt(0));
    }

    @Test
    public void backShowsTheExitAdAndFinishesWhenItCloses() {
        // Back finishes at once when no exit ad fills. Once ExitAd is filled, back shows the ad
        // and the finish waits for it to close.
        assertTrue(backFinishesAtOnce(Main.class));
        InterstitialAd.FILLED.add("ExitAd");
        assertFalse(backFinishesAtOnce(Main.class));
    }

    @Test
    public void eachScreenReplacesItsClickedBannerAndDestroysIt() {
        // With keyboard(true, false) the settings and language screens finish as soon as they
        // start, so the full state is set first.
        keyboard(true, true);
        bannerIsReplaced(Main.class, R.id.adsdkContent);
        bannerIsReplaced(MainSettingsActivity.class, R.id.adsdkContent);
        bannerIsReplaced(LanguageSelectionActivity.class, R.id.adsdkContent);
        bannerIsReplaced(CustomizeActivity.class, R.id.BannerLayout);
    }

    /**
     * Checks that the holder starts with an AdView. A click reaches the banner's onAdClicked and
     * must leave exactly one child in the holder, a new one.
     */
    private static void bannerIsReplaced(Class<? extends android.app.Activity> screen, int holderId) {
        ActivityController<? extends android.app.Activity> controller = Robolectric.buildActivity(screen).setup();
        android.view.ViewGroup holder = controller.get().findViewById(holderId);
        View banner = holder.getChildAt(0);
        assertTrue(banner instanceof AdView);
        banner.performClick();
        assertEquals(1, holder.getChildCount());
        assertNotSame(banner, holder.getChildAt(0));
        controller.pause().stop().destroy();
    }
}
