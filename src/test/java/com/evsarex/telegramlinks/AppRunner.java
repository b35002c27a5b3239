/*
 * The launcher starts with the api address already written to the preferences that Setting reads,
 * so every request at start-up and afterwards goes to that address.
 */
package com.evsarex.telegramlinks;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here, against the server stand-in at -Dapi (default
 * http://127.0.0.1:8080/api/), prints what the launcher shows, then lets the clock run for two
 * minutes so that start-up reaches the server. It does the host's part and tests nothing; the
 * plain test command does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        // commit, not apply, so the value is stored before MainActivity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putString("api_address", System.getProperty("api", "http://127.0.0.1:8080/api/")).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The launcher's LinearLayout is the only child of the content frame, and each banner's
        // title sits in its txtTitle view.
        ViewGroup list = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println("launcher: " + ((TextView) list.getChildAt(i).findViewById(R.id.txtTitle)).getText());
        // 120 steps of one second of looper time, each with a short real sleep so background
        // requests can finish and post their results.
        for (int i = 0; i < 120; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
    }
}
