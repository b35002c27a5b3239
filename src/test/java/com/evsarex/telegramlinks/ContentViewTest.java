/*
 * Drives ContentViewActivity as the send-link page, opened from a bot list's round button. It
 * checks the address the page loads with, the purchase round trip through InAppPurchaseActivity
 * back into page script, and the error page shown when a load fails.
 */
package com.evsarex.telegramlinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

public class ContentViewTest extends AppTestBase {

    /** Opens the send-a-link page the way the list screen's round button does. */
    private ContentViewActivity openSendLink() {
        // A bot list, so the page's type parameter should be bot.
        LinkListActivity list = Robolectric.buildActivity(LinkListActivity.class,
                new Intent().putExtra("linkType", "bot")).setup().get();
        list.findViewById(R.id.fab).performClick();
        // Robolectric only records the intent the list started, so the test builds the page from
        // that intent itself.
        return Robolectric.buildActivity(ContentViewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void sendLinkPageGetsTheUsersInfoAndType() throws Exception {
        ContentViewActivity page = openSendLink();
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The user's info travels URL-encoded in the info parameter, and the type comes last.
        assertTrue(url, url.startsWith("http://links.example/account/send_link.php?info="));
        assertTrue(url, url.endsWith("&type=bot"));
        // Encoding the expected piece with the activity's own urlencode keeps the check
        // independent of how it escapes characters.
        assertTrue(url, url.contains(ContentViewActivity.urlencode("\"mac_address\":\"" + MyApplication.userMan.macAddress + "\"")));
    }

    @Test
    public void purchaseAnswerGoesBackToThePage() throws Exception {
        ContentViewActivity page = openSendLink();
        // Called directly, as page script would call it; the apostrophe in the sku tests escaping.
        page.javaScriptHandler.inAppPurchase("gold'pack", "payload");
        // inAppPurchase posts to the UI thread, so the looper must run before the purchase start
        // can be seen.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult buy = shadowOf(page).getNextStartedActivityForResult();
        Activity purchase = Robolectric.buildActivity(InAppPurchaseActivity.class, buy.intent).setup().get();
        // The purchase activity finishes during its own onCreate.
        assertTrue(purchase.isFinishing());
        // Hands its result code and intent back to the page, as onActivityResult would receive
        // them.
        shadowOf(page).receiveResult(buy.intent, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
        // Expects failure with empty data, and the sku's quote escaped by escapeParameter inside
        // the script call.
        assertEquals("inAppPurchaseResult(false,'gold\\'pack','')",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastEvaluatedJavascript());
    }

    @Test
    public void failedLoadShowsTheErrorPage() throws Exception {
        ContentViewActivity page = openSendLink();
        WebView webView = (WebView) page.findViewById(R.id.webView);
        // Calls the page's WebViewClient as WebView would on a load error.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", "http://links.example/");
        ShadowWebView.LoadData data = shadowOf(webView).getLastLoadData();
        assertTrue(data.data.contains("Could not load page"));
        // The spinner is hidden once the error page is shown.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.spinner).getVisibility());
    }
}
