/*
 * Polls the system's list of enabled input methods twice a second on the IntentService worker
 * thread, so the sleeps never block the main thread. It stops when MainActivity clears the request
 * flag, after 120 s (about 240 checks), or as soon as this package's input method shows up and
 * MainActivity has been started.
 */
package com.lantavel.template.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.lantavel.template.activities.MainActivity;

/**
 * Started while the user is in the system input method settings. As long as
 * MainActivity.EnableKeyboardRequest is set, for at most TIME_LIMIT, it checks whether an input
 * method of this package has been enabled, and then brings MainActivity back to the front.
 */
public class MyIntentService extends IntentService {

    private static final long CHECK_INTERVAL = 500;
    private static final long TIME_LIMIT = 120000;

    public MyIntentService() {
        super("MyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long endTime = SystemClock.elapsedRealtime() + TIME_LIMIT;
        while (MainActivity.EnableKeyboardRequest && SystemClock.elapsedRealtime() < endTime) {
            if (isKeyboardEnabled()) {
                Intent mainIntent = new Intent(this, MainActivity.class);
                // NEW_TASK is required to start an activity from a service; CLEAR_TOP with
                // SINGLE_TOP brings an existing MainActivity forward and hands it this intent
                // instead of stacking a new copy.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mainIntent);
                return;
            }
            SystemClock.sleep(CHECK_INTERVAL);
        }
    }

    private boolean isKeyboardEnabled() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        for (InputMethodInfo imi : imm.getEnabledInputMethodList()) {
            if (imi.getPackageName().equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
