/*
 * Calls the service's onHandleIntent directly on the test thread. While the keyboard state is
 * unset, the call spans at least 60000 ms of uptime and starts nothing. Once keyboard(true, false)
 * holds, it starts Main with FLAG_ACTIVITY_REORDER_TO_FRONT.
 */
package com.lantavel.template.services;

import android.content.Intent;
import android.os.SystemClock;

import com.lantavel.template.activities.AppTest;
import com.lantavel.template.activities.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyIntentServiceTest extends AppTest {

    @Test
    public void bringsMainBackOnceTheKeyboardIsEnabledElseStopsWhenTimeIsUp() {
        MyIntentService service = Robolectric.setupService(MyIntentService.class);
        long start = SystemClock.uptimeMillis();
        // Uptime is measured across the whole call, so the 60000 ms bound covers the full wait
        // before the service stops.
        service.onHandleIntent(null);
        assertTrue(SystemClock.uptimeMillis() - start >= 60000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        keyboard(true, false);
        service.onHandleIntent(null);
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }
}
