/*
 * Two launcher checks: tapping a banner opens the matching list, and start-up keeps retrying the
 * server until it answers and later sends a refresh. The second test controls both the looper
 * clock and the LinksServer, and reads what the device last sent from server.devices.
 */
package com.evsarex.telegramlinks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import linksserver.LinksServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class LauncherTest extends AppTestBase {

    @Test
    public void launcherOpensTheTappedTypesList() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewGroup list = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // Five banners, one for each LINK_TYPES entry; index 1 is the group banner.
        assertEquals(5, list.getChildCount());
        BannerSlideView groups = (BannerSlideView) list.getChildAt(1);
        assertEquals("Groups", ((TextView) groups.findViewById(R.id.txtTitle)).getText().toString());
        // The icon comes from LinkInfo.getDefaultImageId for group.
        assertEquals(R.drawable.group, shadowOf(((ImageView) groups.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        groups.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        LinkListActivity screen = Robolectric.buildActivity(LinkListActivity.class, next).setup().get();
        // The list screen takes its title from the linkType extra.
        assertEquals("Groups", screen.getTitle().toString());
    }

    /** Waits until the main looper's next task is due at least this far ahead. */
    private static void waitForScheduled(final long millis) throws Exception {
        // Polls until the looper's next task is due at least millis ahead of the clock, which
        // shows a task has been scheduled that far out.
        waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                >= SystemClock.uptimeMillis() + millis);
    }

    @Test
    public void startupRetriesUntilTheServerAnswersThenRefreshes() throws Exception {
        // The port is kept so the restarted server answers on the address already stored in
        // preferences.
        int port = server.getPort();
        server.stop();
        // Lets the start-up request run and fail against the stopped server.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // A task due at least 19 seconds ahead is the scheduled retry.
        waitForScheduled(19000);
        server = new LinksServer(port);
        // Twenty seconds of clock runs that retry, this time against the restarted server.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // The device's entry appears once the retried request arrives.
        waitFor(() -> server.devices.containsKey(""));
        assertEquals("user.startup", server.devices.get("").getString("method"));
        // Start-up sends the device model along with the method.
        assertEquals(Build.MODEL, server.devices.get("").getString("device_model"));
        // After start-up succeeds, the next task is due at least nine minutes ahead, and ten
        // minutes of clock runs it as a refresh.
        waitForScheduled(9 * 60000);
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        waitFor(() -> server.devices.get("").getString("method").equals("user.refresh"));
    }
}
