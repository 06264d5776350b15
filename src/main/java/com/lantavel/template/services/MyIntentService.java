package com.lantavel.template.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.lantavel.template.activities.Main;

/**
 * Started by Main's Enable step while the system's input method settings are open. It checks the
 * enabled input methods for at most WATCH_TIME ms and, once this package's keyboard is among them,
 * brings Main back to the front.
 */
public class MyIntentService extends IntentService {

    private static final long WATCH_TIME = 60000;
    private static final long CHECK_INTERVAL = 500;

    public MyIntentService() {
        super("MyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        long end = SystemClock.uptimeMillis() + WATCH_TIME;
        while (SystemClock.uptimeMillis() < end) {
            for (InputMethodInfo imi : imm.getEnabledInputMethodList()) {
                if (imi.getPackageName().equals(getPackageName())) {
                    Intent main = new Intent(this, Main.class);
                    main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(main);
                    return;
                }
            }
            SystemClock.sleep(CHECK_INTERVAL);
        }
    }
}
